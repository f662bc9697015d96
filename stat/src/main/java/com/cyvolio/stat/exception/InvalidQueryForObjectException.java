package com.cyvolio.stat.exception;

/**
 * A query or statement of JdbcTemplate that failed, or a row that could not be mapped onto its
 * bean.
 */
public class InvalidQueryForObjectException extends DataAccessException {

	private static final long serialVersionUID = 1L;

	public InvalidQueryForObjectException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
