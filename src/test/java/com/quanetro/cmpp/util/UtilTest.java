/*
 * Unit tests for the util package's byte codings: round trips through the GBK, UCS-2 and HP-Roman8
 * alphabets, the mapping of Msg_Fmt codes to encodings, CMPP's absolute time form with its
 * quarter-hour zone offset, and the decimal text of a 64-bit Msg_Id.
 */
package com.quanetro.cmpp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.quanetro.cmpp.message.CMPPDeliverResp;

import java.util.TimeZone;

import org.junit.Test;

public class UtilTest {

	private static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}

	@Test
	public void alphabetsRoundTripTheirCharacters() throws Exception {
		byte[] gb = bytes(0xD6, 0xD0, 0xCE, 0xC4);
		assertArrayEquals(gb, GBKEncoding.getInstance().encodeString("中文"));
		assertEquals("中文", GBKEncoding.getInstance().decodeString(gb));

		byte[] ucs2 = bytes(0x4F, 0x60, 0x59, 0x7D, 0x00, 0x41);
		assertArrayEquals(ucs2, UCS2Encoding.getInstance().encodeString("你好A"));
		assertEquals("你好A", UCS2Encoding.getInstance().decodeString(ucs2));

		// HP-Roman8's upper half: A1 is À, C5 é, DE ß, F6 the em dash, FE ±
		byte[] roman8 = bytes('a', 0xA1, 0xC5, 0xDE, 0xF6, 0xFE);
		String text = "a\u00C0\u00E9\u00DF\u2014\u00B1";
		assertEquals(text, HPRoman8Encoding.getInstance().decodeString(roman8));
		assertArrayEquals(roman8, HPRoman8Encoding.getInstance().encodeString(text));
		// A character with no HP-Roman8 byte is encoded as a single '?'.
		assertArrayEquals(bytes('?'), HPRoman8Encoding.getInstance().encodeString("中"));
	}

	@Test
	public void getEncodingGivesTheFirstEncodingOfACode() throws Exception {
		assertSame(ASCIIEncoding.getInstance(), MessageEncoding.getEncoding(0));
		assertSame(UCS2Encoding.getInstance(), MessageEncoding.getEncoding(8));
		assertSame(BinaryEncoding.getInstance(), MessageEncoding.getEncoding(4));
		assertSame(GBKEncoding.getInstance(), MessageEncoding.getEncoding(15));
		// Code 24 has no registered encoding, so the lookup gives null rather than an exception.
		assertNull(MessageEncoding.getEncoding(24));
	}

	@Test
	public void cmppDateWritesAndReadsTheAbsoluteForm() throws Exception {
		TimeZone saved = TimeZone.getDefault();
		// The expected strings depend on the default zone, so it is pinned to UTC+8 here and
		// restored in finally for the other tests.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		try {
			// 2026-12-17 07:30:42.5 UTC is 15:30:42.5 at UTC+8, 32 quarter hours ahead
			long millis = 1797492642500L;
			assertEquals("261217153042532+", new CMPPDate(millis).toString());
			assertEquals("261217153042532+", CMPPDate.parseCMPPDate("261217073042500+").toString());
			// All three give the same instant: 07:30 with offset 00 is UTC, and 05:30 eight
			// quarter hours behind UTC is also 07:30 UTC, so each prints as 15:30 with 32+.
			assertEquals("261217153042532+", CMPPDate.parseCMPPDate("261217053042508-").toString());
		} finally {
			TimeZone.setDefault(saved);
		}
		assertNull(CMPPDate.parseCMPPDate(""));
		// The first is three characters short of the 16-character form, and the second names month
		// 13.
		for (String malformed : new String[] {"2612171530425", "261317153042532+"}) {
			try {
				CMPPDate.parseCMPPDate(malformed);
				fail(malformed + " is no CMPP date");
			} catch (InvalidDateFormatException e) {
				// expected
			}
		}
	}

	@Test
	public void msgIdTextDecodesTheFieldsOfTheId() {
		long msgId = 12L << 60 | 17L << 55 | 15L << 50 | 38L << 44 | 9L << 38 | 9999L << 16 | 4242;
		// The text reads month 12, day 17, 15:38:09, then the gateway as seven digits (0009999)
		// and the sequence as five (04242).
		assertEquals("1217153809000999904242", CMPPIO.getMsgId(msgId));
		// a deliver response's own id, packed from the clock, gateway 9999 and sequence 0
		assertEquals("000999900000", new CMPPDeliverResp().getMsgIdStr().substring(10));
	}
}
