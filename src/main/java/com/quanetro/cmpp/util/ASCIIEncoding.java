/*
 * One shared US-ASCII alphabet for Msg_Fmt 0; the private constructor leaves getInstance the only
 * way to reach it.
 */
package com.quanetro.cmpp.util;

import java.nio.charset.StandardCharsets;

/**
 * ASCII text (Msg_Fmt 0), the default alphabet.
 */
public class ASCIIEncoding extends AlphabetEncoding {
	private static final ASCIIEncoding instance = new ASCIIEncoding();

	private ASCIIEncoding() {
		super(0, StandardCharsets.US_ASCII);
	}

	public static ASCIIEncoding getInstance() {
		return instance;
	}
}
