package com.quanetro.cmpp.util;

import java.nio.charset.Charset;

/**
 * A message encoding that carries text, over a character set.
 */
public abstract class AlphabetEncoding extends MessageEncoding {
	private final Charset charset;

	protected AlphabetEncoding(int dataCoding, Charset charset) {
		super(dataCoding);
		this.charset = charset;
	}

	public byte[] encodeString(String text) {
		return text.getBytes(charset);
	}

	public String decodeString(byte[] bytes) {
		return new String(bytes, charset);
	}
}
