package com.quanetro.cmpp.util;

import java.io.UnsupportedEncodingException;

/**
 * An encoding of a short message's content, named by its CMPP Msg_Fmt code.
 */
public abstract class MessageEncoding {
	private final int dataCoding;

	protected MessageEncoding(int dataCoding) {
		this.dataCoding = dataCoding;
	}

	public int getDataCoding() {
		return dataCoding;
	}

	/**
	 * Bits per character, which the message length checks read: 8 for every encoding here.
	 */
	public int getEncodingLength() {
		return 8;
	}

	/**
	 * The encoding of a Msg_Fmt code, or null for a code it does not know. Where two encodings
	 * share a code, the first of Binary, ASCII, UCS2, GBK and Latin-1 wins.
	 */
	public static MessageEncoding getEncoding(int dataCoding) {
		try {
			switch (dataCoding) {
				case 4:
					return BinaryEncoding.getInstance();
				case 0:
					return ASCIIEncoding.getInstance();
				case 8:
					return UCS2Encoding.getInstance();
				case 15:
					return GBKEncoding.getInstance();
				case 3:
					return Latin1Encoding.getInstance();
				default:
					return null;
			}
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
