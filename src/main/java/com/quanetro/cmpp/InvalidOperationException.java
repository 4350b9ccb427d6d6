package com.quanetro.cmpp;

/**
 * Thrown when a call does not suit the connection's mode, such as reading packets by hand on an asynchronous link.
 */
public class InvalidOperationException extends Exception {

	public InvalidOperationException() {
		super();
	}

	public InvalidOperationException(String msg) {
		super(msg);
	}
}
