package com.quanetro.cmpp.util;

/**
 * Binary content (Msg_Fmt 4), which is not text.
 */
public class BinaryEncoding extends MessageEncoding {
	private static final BinaryEncoding instance = new BinaryEncoding();

	private BinaryEncoding() {
		super(4);
	}

	public static BinaryEncoding getInstance() {
		return instance;
	}
}
