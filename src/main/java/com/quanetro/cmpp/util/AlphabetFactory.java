package com.quanetro.cmpp.util;

/**
 * Hands out the alphabet that text takes when none is chosen.
 */
public class AlphabetFactory {
	private AlphabetFactory() {
	}

	public static AlphabetEncoding getDefaultAlphabet() {
		return ASCIIEncoding.getInstance();
	}
}
