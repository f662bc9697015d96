package com.cyvolio.stat.exception;

/**
 * Unchecked failure of a data access call. JdbcOperations reports every SQL error as this type.
 */
public class DataAccessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DataAccessException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
