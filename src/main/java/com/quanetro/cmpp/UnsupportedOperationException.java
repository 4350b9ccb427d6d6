package com.quanetro.cmpp;

/**
 * Thrown when a link of the wrong type is asked for an operation, such as a submit on a receiver link.
 */
public class UnsupportedOperationException extends Exception {

	public UnsupportedOperationException() {
		super();
	}

	public UnsupportedOperationException(String msg) {
		super(msg);
	}
}
