package com.quanetro.cmpp.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * HP-Roman8 text (data coding 0, the SMSC default alphabet). The JDK has no such character set,
 * so the upper half, 0xA0 to 0xFF, comes from the table below (0xFF is undefined); the lower
 * half is ASCII.
 */
public class HPRoman8Encoding extends AlphabetEncoding {
	private static final HPRoman8Encoding instance = new HPRoman8Encoding();

	private static final String UPPER_HALF =
			  "\u00A0\u00C0\u00C2\u00C8\u00CA\u00CB\u00CE\u00CF"
			+ "\u00B4\u02CB\u02C6\u00A8\u02DC\u00D9\u00DB\u20A4"
			+ "\u00AF\u00DD\u00FD\u00B0\u00C7\u00E7\u00D1\u00F1"
			+ "\u00A1\u00BF\u00A4\u00A3\u00A5\u00A7\u0192\u00A2"
			+ "\u00E2\u00EA\u00F4\u00FB\u00E1\u00E9\u00F3\u00FA"
			+ "\u00E0\u00E8\u00F2\u00F9\u00E4\u00EB\u00F6\u00FC"
			+ "\u00C5\u00EE\u00D8\u00C6\u00E5\u00ED\u00F8\u00E6"
			+ "\u00C4\u00EC\u00D6\u00DC\u00C9\u00EF\u00DF\u00D4"
			+ "\u00C1\u00C3\u00E3\u00D0\u00F0\u00CD\u00CC\u00D3"
			+ "\u00D2\u00D5\u00F5\u0160\u0161\u00DA\u0178\u00FF"
			+ "\u00DE\u00FE\u00B7\u00B5\u00B6\u00BE\u2014\u00BC"
			+ "\u00BD\u00AA\u00BA\u00AB\u25A0\u00BB\u00B1\uFFFD";

	private HPRoman8Encoding() {
		super(0, StandardCharsets.US_ASCII);
	}

	public static HPRoman8Encoding getInstance() throws UnsupportedEncodingException {
		return instance;
	}

	/**
	 * Characters outside HP-Roman8 become '?'.
	 */
	@Override
	public byte[] encodeString(String text) {
		byte[] bytes = new byte[text.length()];
		for (int i = 0; i < bytes.length; i++) {
			char c = text.charAt(i);
			int upper = UPPER_HALF.indexOf(c);
			bytes[i] = (byte) (c < 0x80 ? c : upper >= 0 ? 0xA0 + upper : '?');
		}
		return bytes;
	}

	@Override
	public String decodeString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length);
		for (byte b : bytes) {
			int code = b & 0xFF;
			sb.append(code < 0xA0 ? (char) code : UPPER_HALF.charAt(code - 0xA0));
		}
		return sb.toString();
	}
}
