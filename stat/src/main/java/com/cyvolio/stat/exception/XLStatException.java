/*
 * A checked exception, since it extends Exception; the three constructors forward message and
 * cause directly to Exception.
 */
package com.cyvolio.stat.exception;

public class XLStatException extends Exception {

	private static final long serialVersionUID = 1L;

	public XLStatException(String message) 
	{
		super(message);
	}
	
	public XLStatException(String message, Throwable cause)
	{
		super(message, cause);
	}
	
	public XLStatException(Throwable cause)
	{
		super(cause);
	}
}
