package com.quanetro.cmpp.event;

/**
 * Tells the observers why an asynchronous connection's receiver thread ended: reason 0 for a
 * normal end, 1 when a bind got no answer in time, 2 for an exception, which getException gives.
 */
public class ReceiverExitEvent {
	private final int reason;
	private final Exception exception;

	public ReceiverExitEvent(int reason, Exception exception) {
		this.reason = reason;
		this.exception = exception;
	}

	public int getReason() {
		return reason;
	}

	public Exception getException() {
		return exception;
	}
}
