package com.quanetro.cmpp.message;

import com.quanetro.cmpp.CMPPRuntimeException;
import com.quanetro.cmpp.util.CMPPIO;

/**
 * Thrown when a field or an input buffer does not fit the packet's layout. A non-empty offending
 * value is added to the message, as hex for bytes.
 */
public class InvalidParameterValueException extends CMPPRuntimeException {

	public InvalidParameterValueException(String msg, String value) {
		super(value == null || value.isEmpty() ? msg : msg + " (" + value + ")");
	}

	public InvalidParameterValueException(String msg, byte[] value) {
		this(msg, CMPPIO.encodeHex(value));
	}
}
