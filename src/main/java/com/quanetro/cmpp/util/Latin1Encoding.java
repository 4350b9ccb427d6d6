/*
 * Supplies one shared Latin-1 encoding for Msg_Fmt code 3, which MessageEncoding.getEncoding(3)
 * returns.
 */
package com.quanetro.cmpp.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Latin-1 text (data coding 3).
 */
public class Latin1Encoding extends AlphabetEncoding {
	private static final Latin1Encoding instance = new Latin1Encoding();

	private Latin1Encoding() {
		super(3, StandardCharsets.ISO_8859_1);
	}

	/**
	 * Declares UnsupportedEncodingException but never throws it, since the instance is built when
	 * the class loads.
	 */
	public static Latin1Encoding getInstance() throws UnsupportedEncodingException {
		return instance;
	}
}
