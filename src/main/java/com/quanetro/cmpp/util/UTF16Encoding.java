package com.quanetro.cmpp.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * UTF-16 text (Msg_Fmt 8), UCS2's superset, encoded with a byte order mark.
 */
public class UTF16Encoding extends AlphabetEncoding {
	private static final UTF16Encoding instance = new UTF16Encoding();

	private UTF16Encoding() {
		super(8, StandardCharsets.UTF_16);
	}

	public static UTF16Encoding getInstance() throws UnsupportedEncodingException {
		return instance;
	}
}
