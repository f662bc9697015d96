/*
 * A checked exception extending XLStatException; each constructor passes its message and cause
 * unchanged to the parent.
 */
package com.cyvolio.stat.exception;

public class XLStatDeadException extends XLStatException {
 
	private static final long serialVersionUID = 1L;

	public XLStatDeadException(String message) 
	{
		super(message);
	}
	
	public XLStatDeadException(String message, Throwable cause)
	{
		super(message, cause);
	}
	
	public XLStatDeadException(Throwable cause)
	{
		super(cause);
	}
}
