package com.quanetro.cmpp.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * GB text (Msg_Fmt 15), in the GBK character set.
 */
public class GBKEncoding extends AlphabetEncoding {
	private static GBKEncoding instance = null;

	private GBKEncoding() {
		super(15, Charset.forName("GBK"));
	}

	/**
	 * @exception UnsupportedEncodingException where the JVM has no GBK character set
	 */
	public static synchronized GBKEncoding getInstance() throws UnsupportedEncodingException {
		if (instance == null) {
			if (!Charset.isSupported("GBK")) {
				throw new UnsupportedEncodingException("GBK");
			}
			instance = new GBKEncoding();
		}
		return instance;
	}
}
