/*
 * Checked exception whose four constructors only pass message and cause through to Exception.
 */
package com.cyvolio.stat.server.http;

public class StatException extends Exception {

	private static final long serialVersionUID = -4868898204002455385L;

	public StatException() {
		super();
	}

	public StatException(String message, Throwable cause) {
		super(message, cause);
	}

	public StatException(String message) {
		super(message);
	}

	public StatException(Throwable cause) {
		super(cause);
	}
}
