package com.quanetro.cmpp;

/**
 * A command ID that no CMPP packet class answers to.
 */
public class BadCommandIDException extends Exception {

	public BadCommandIDException() {
		super();
	}

	public BadCommandIDException(String msg) {
		super(msg);
	}
}
