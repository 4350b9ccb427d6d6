package com.quanetro.cmpp;

/**
 * Thrown when a bind, or a CMPP_CONNECT, is attempted on a link that is already bound or binding.
 */
public class AlreadyBoundException extends Exception {

	public AlreadyBoundException() {
		super();
	}

	public AlreadyBoundException(String msg) {
		super(msg);
	}
}
