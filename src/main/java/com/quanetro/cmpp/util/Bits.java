package com.quanetro.cmpp.util;

/**
 * Writes numbers into byte arrays in CMPP's big-endian order.
 */
public class Bits {
	private Bits() {
	}

	public static void putLong(byte[] bytes, int off, long value) {
		CMPPIO.longToBytes(value, 8, bytes, off);
	}
}
