package com.quanetro.cmpp.util;

/**
 * Thrown when a CMPP time field is not in the form YYMMDDhhmmsstnnp.
 */
public class InvalidDateFormatException extends Exception {

	public InvalidDateFormatException(String msg) {
		super(msg);
	}
}
