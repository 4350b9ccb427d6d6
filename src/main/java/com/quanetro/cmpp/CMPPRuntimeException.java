package com.quanetro.cmpp;

/**
 * The unchecked base of the library's runtime errors.
 */
public class CMPPRuntimeException extends RuntimeException {

	public CMPPRuntimeException() {
		super();
	}

	public CMPPRuntimeException(String msg) {
		super(msg);
	}

	public CMPPRuntimeException(Throwable t) {
		super(t);
	}

	public CMPPRuntimeException(String msg, Throwable t) {
		super(msg, t);
	}
}
