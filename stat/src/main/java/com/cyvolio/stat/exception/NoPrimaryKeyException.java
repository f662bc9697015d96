package com.cyvolio.stat.exception;

/**
 * Checked exception for an entity written without a value in a required key.
 */
public class NoPrimaryKeyException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoPrimaryKeyException(String message)
	{
		super(message);
	}
}
