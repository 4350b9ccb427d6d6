/*
 * Supplies one shared UCS2 encoding for Msg_Fmt 8, backed by UTF-16BE, which writes no byte order
 * mark; MessageEncoding.getEncoding(8) returns it.
 */
package com.quanetro.cmpp.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * UCS2 text (Msg_Fmt 8): two bytes a character, big-endian.
 */
public class UCS2Encoding extends AlphabetEncoding {
	private static final UCS2Encoding instance = new UCS2Encoding();

	private UCS2Encoding() {
		super(8, StandardCharsets.UTF_16BE);
	}

	public static UCS2Encoding getInstance() throws UnsupportedEncodingException {
		return instance;
	}
}
