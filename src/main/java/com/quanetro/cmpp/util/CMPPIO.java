package com.quanetro.cmpp.util;

import java.nio.charset.StandardCharsets;

/**
 * Static helpers that read and write CMPP fields. Numbers are big-endian, as CMPP sends them.
 */
public class CMPPIO {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private CMPPIO() {
	}

	/**
	 * Writes the low len bytes of value into dest at off, most significant byte first.
	 */
	public static void intToBytes(int value, int len, byte[] dest, int off) {
		longToBytes(value, len, dest, off);
	}

	public static byte[] intToBytes(int value, int len) {
		byte[] dest = new byte[len];
		intToBytes(value, len, dest, 0);
		return dest;
	}

	/**
	 * Reads len bytes at off; 1 to 3 bytes give an unsigned value, 4 bytes a Java int.
	 */
	public static int bytesToInt(byte[] buf, int off, int len) {
		return (int) bytesToLong(buf, off, len);
	}

	public static void longToBytes(long value, int len, byte[] dest, int off) {
		for (int i = len - 1; i >= 0; i--) {
			dest[off + i] = (byte) value;
			value >>= 8;
		}
	}

	public static long bytesToLong(byte[] buf, int off, int len) {
		long value = 0;
		for (int i = 0; i < len; i++) {
			value = (value << 8) | (buf[off + i] & 0xFF);
		}
		return value;
	}

	/**
	 * Reads a fixed-width text field of len bytes, up to its first 0 byte.
	 */
	public static String readString(byte[] buf, int off, int len) {
		int end = off;
		while (end < off + len && buf[end] != 0) {
			end++;
		}
		return new String(buf, off, end - off, StandardCharsets.ISO_8859_1);
	}

	/**
	 * Reads a text field that ends at its first 0 byte or at the end of buf.
	 */
	public static String readCString(byte[] buf, int off) {
		return readString(buf, off, buf.length - off);
	}

	public static String encodeHex(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
		}
		return sb.toString();
	}

	/**
	 * The reverse of encodeHex; upper and lower case digits are both read.
	 */
	public static byte[] hexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * Gives a Msg_Id as text: MMDDhhmmss, the 7-digit gateway ID and the 5-digit sequence, read
	 * from its bit fields month 4, day 5, hour 5, minute 6, second 6, gateway 22 and sequence 16.
	 */
	public static String getMsgId(long msgId) {
		return String.format("%02d%02d%02d%02d%02d%07d%05d", (msgId >>> 60) & 0xF,
				(msgId >>> 55) & 0x1F, (msgId >>> 50) & 0x1F, (msgId >>> 44) & 0x3F,
				(msgId >>> 38) & 0x3F, (msgId >>> 16) & 0x3FFFFF, msgId & 0xFFFF);
	}
}
