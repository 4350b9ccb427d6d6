/*
 * Checks the message classes byte for byte against packets built by hand. Layout writes fields
 * big-endian with zero-padded text, encode captures what writeTo emits, and atOffset3 surrounds a
 * packet with noise so decoders must honour the offset they are given. The tests cover the connect
 * authenticator, 2.0 and 3.0 submits and delivers, responses, query packets, fixed-length packets,
 * the packet factory and version lookup. They also cover the lengths and widths that make encoding
 * or decoding throw.
 */
package com.quanetro.cmpp.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quanetro.cmpp.BadCommandIDException;
import com.quanetro.cmpp.util.ASCIIEncoding;
import com.quanetro.cmpp.util.CMPPDate;
import com.quanetro.cmpp.util.PacketFactory;
import com.quanetro.cmpp.version.CMPPVersion;
import com.quanetro.cmpp.version.VersionException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;

/**
 * Encodes and decodes the message classes against bytes laid out by hand from CMPP's field tables.
 */
public class MessageCodecTest {

	/** Lays a packet out field by field; packet() fills in Total_Length. */
	static class Layout {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		/**
		 * Starts with a zero Total_Length that packet() overwrites, then Command_Id and
		 * Sequence_Id, four bytes each.
		 */
		Layout(int commandId, int sequence) {
			num(0, 4).num(commandId, 4).num(sequence, 4);
		}

		/**
		 * Writes the low width bytes of value, most significant first: num(0x1234, 8) gives six
		 * zero bytes, then 0x12 and 0x34; bits above width are dropped.
		 */
		Layout num(long value, int width) {
			for (int i = width - 1; i >= 0; i--) {
				out.write((int) (value >>> (8 * i)));
			}
			return this;
		}

		/**
		 * Pads with zeros or cuts to exactly width bytes: text("", 17) gives 17 zeros, and
		 * text("TEST", 10) gives four letters and six zeros.
		 */
		Layout text(String value, int width) {
			out.write(Arrays.copyOf(value.getBytes(StandardCharsets.ISO_8859_1), width), 0, width);
			return this;
		}

		Layout raw(byte[] bytes) {
			out.write(bytes, 0, bytes.length);
			return this;
		}

		/**
		 * Sets only the low two bytes of Total_Length, enough for packets under 65536 bytes; a
		 * bare header gives 12.
		 */
		byte[] packet() {
			byte[] bytes = out.toByteArray();
			bytes[2] = (byte) (bytes.length >> 8);
			bytes[3] = (byte) bytes.length;
			return bytes;
		}
	}

	static byte[] encode(CMPPPacket packet) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		packet.writeTo(out);
		return out.toByteArray();
	}

	/** The packet between three leading and two trailing bytes of noise. */
	static byte[] atOffset3(byte[] packet) {
		// A 12-byte packet becomes 17 bytes: the packet sits at indexes 3 to 14, with 0x5A
		// everywhere else.
		byte[] buf = new byte[packet.length + 5];
		Arrays.fill(buf, (byte) 0x5A);
		System.arraycopy(packet, 0, buf, 3, packet.length);
		return buf;
	}

	static byte[] ucs2(String text) {
		return text.getBytes(StandardCharsets.UTF_16BE);
	}

	@Test
	public void connectCarriesTheMd5AuthenticatorOfSourceSecretAndTimestamp() throws Exception {
		CMPPConnect connect = new CMPPConnect("901234", "secret");
		connect.setVersion((byte) 0x30);
		connect.setTimestamp(1217153042);
		connect.setSequenceNum(7);

		// MD5 of the source address, nine zero bytes, the secret and the timestamp as ten decimal
		// digits.
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update("901234".getBytes(StandardCharsets.US_ASCII));
		md5.update(new byte[9]);
		md5.update("secret".getBytes(StandardCharsets.US_ASCII));
		byte[] authenticator = md5.digest("1217153042".getBytes(StandardCharsets.US_ASCII));

		// Source 6 bytes, authenticator 16, version 1 and timestamp 4 follow the header, 39 bytes
		// in all.
		byte[] expected = new Layout(1, 7).text("901234", 6).raw(authenticator).num(0x30, 1)
				.num(1217153042, 4).packet();
		assertArrayEquals(expected, encode(connect));
	}

	@Test
	public void submit20EncodesEveryFieldAtItsOffset() throws Exception {
		CMPPSubmit sm = new CMPPSubmit();
		sm.setSequenceNum(9);
		sm.setRegistered(1);
		sm.setServiceId("TEST");
		sm.setFeeUserType(2);
		sm.setFeeTerminalId("13800000000");
		sm.setSpCode("901234");
		sm.setFeeType("01");
		sm.setFeeCode("000100");
		CMPPDate valid = new CMPPDate(0L);
		sm.setValidateTime(valid);
		sm.setSourceAddr("1065901234");
		sm.setDestTerminalId(new String[] {"13800000001", "13800000002"});
		sm.setMsgText("hello");

		// Msg_Id is zero, the packet total and number default to 1, Msg_Fmt is 0 for "hello" and
		// At_Time is empty. Each 2.0 destination takes 21 bytes, and 8 zero bytes close the
		// packet.
		byte[] expected = new Layout(4, 9).num(0, 8).num(1, 1).num(1, 1).num(1, 1).num(0, 1)
				.text("TEST", 10).num(2, 1).text("13800000000", 21).num(0, 1).num(0, 1).num(0, 1)
				.text("901234", 6).text("01", 2).text("000100", 6).text(valid.toString(), 17)
				.text("", 17).text("1065901234", 21).num(2, 1).text("13800000001", 21)
				.text("13800000002", 21).num(5, 1).text("hello", 5).text("", 8).packet();
		assertArrayEquals(expected, encode(sm));
	}

	@Test
	public void submit20DecodesAtAnOffsetAndSkipsTheUserDataHeader() throws Exception {
		// UDH: length 5, concatenation element 00 of 3 bytes, reference 0x0A, part 1 of 2
		ByteArrayOutputStream udhAndText = new ByteArrayOutputStream();
		udhAndText.write(new byte[] {5, 0, 3, 0x0A, 2, 1});
		udhAndText.write(ucs2("你好"));
		byte[] message = udhAndText.toByteArray();
		// TP_udhi 1, Msg_Fmt 8 and 2 parts; Msg_Length is 10, the 6 header bytes plus 4 UCS2
		// bytes, and the decoded text must exclude the header.
		byte[] packet = new Layout(4, 11).num(0, 8).num(2, 1).num(1, 1).num(0, 1).num(0, 1)
				.text("TEST", 10).num(0, 1).text("", 21).num(0, 1).num(1, 1).num(8, 1)
				.text("901234", 6).text("01", 2).text("000000", 6).text("261218153042032+", 17)
				.text("", 17).text("1065901234", 21).num(2, 1).text("13800000001", 21)
				.text("13800000002", 21).num(message.length, 1).raw(message).text("", 8).packet();

		CMPPSubmit sm = new CMPPSubmit();
		sm.readFrom(atOffset3(packet), 3);

		assertEquals(11, sm.getSequenceNum());
		assertEquals(2, sm.getPkTotal());
		assertEquals("1065901234", sm.getSourceAddr());
		assertArrayEquals(new String[] {"13800000001", "13800000002"}, sm.getDestTerminalId());
		assertEquals("你好", sm.getMsgText());
		assertNull(sm.getAtTime());
		assertEquals(CMPPDate.parseCMPPDate("261218153042032+").toString(), sm.getValidateTime().toString());
		// getBuffer must equal the packet alone, so readFrom keeps none of the noise around offset
		// 3.
		assertArrayEquals(packet, sm.getBuffer());
	}

	@Test
	public void submit30EncodesAndDecodesItsWiderFields() throws Exception {
		CMPPSubmit30 sm = new CMPPSubmit30();
		sm.setSequenceNum(12);
		sm.setServiceId("TEST");
		sm.setFeeUserType(3);
		sm.setFeeTerminalId("13800000000");
		sm.setFeeTerminalType((byte) 1);
		sm.setSpCode("901234");
		sm.setFeeType("02");
		sm.setFeeCode("000010");
		CMPPDate valid = new CMPPDate(0L);
		sm.setValidateTime(valid);
		sm.setSourceAddr("1065901234");
		sm.setDestTerminalId(new String[] {"13800000001", "13800000002"});
		sm.setDestTerminalType((byte) 1);
		sm.setLinkId("LINK01");
		sm.setMsgText("CMCCTEST");

		// 3.0 widens the fee and destination terminal IDs to 32 bytes, adds a type byte after
		// each, and ends with a 20-byte LinkID instead of reserve bytes; registered delivery stays
		// 0 here.
		byte[] expected = new Layout(4, 12).num(0, 8).num(1, 1).num(1, 1).num(0, 1).num(0, 1)
				.text("TEST", 10).num(3, 1).text("13800000000", 32).num(1, 1).num(0, 1).num(0, 1)
				.num(0, 1).text("901234", 6).text("02", 2).text("000010", 6).text(valid.toString(), 17)
				.text("", 17).text("1065901234", 21).num(2, 1).text("13800000001", 32)
				.text("13800000002", 32).num(1, 1).num(8, 1).text("CMCCTEST", 8).text("LINK01", 20)
				.packet();
		assertArrayEquals(expected, encode(sm));

		CMPPSubmit30 decoded = new CMPPSubmit30(expected);
		assertArrayEquals(new String[] {"13800000001", "13800000002"}, decoded.getDestTerminalId());
		assertEquals("13800000000", decoded.getFeeTerminalId());
		assertEquals("LINK01", decoded.getLinkId());
		assertEquals("CMCCTEST", decoded.getMsgText());

		// the same text as the first 8 of 200 bytes, and a dump with no scheduled time
		sm.setMessage(Arrays.copyOf("CMCCTEST".getBytes(StandardCharsets.US_ASCII), 200), 0, 8,
				ASCIIEncoding.getInstance());
		// Only the 8 bytes at offset 0 of the 200-byte array are taken, so the encoding is
		// unchanged; the dump ends with the text and the LinkID, joined by a tab.
		assertArrayEquals(expected, encode(sm));
		assertTrue(sm.toString().endsWith("CMCCTEST\tLINK01"));
	}

	@Test
	public void submit30RejectsASourceAddressWiderThanItsField() {
		CMPPSubmit30 sm = new CMPPSubmit30();
		sm.setServiceId("TEST");
		sm.setSpCode("901234");
		sm.setDestTerminalId("13800000001");
		sm.setMsgText("x");
		// 22 characters exceed the 21-byte Src_Id field.
		sm.setSourceAddr("1065901234567890123456");
		try {
			sm.validate();
			fail("a 22-character Src_Id must not pass");
		} catch (InvalidParameterValueException e) {
			// expected
		}
	}

	@Test
	public void deliver20DecodesAMobileOriginatedMessageAndAStatusReport() throws Exception {
		// An 89-byte MO: Msg_Fmt 8, Registered_Delivery 0 and four UCS2 content bytes between the
		// 21-byte source terminal ID and 8 reserve bytes.
		byte[] mo = new Layout(5, 21).num(0x1234, 8).text("1065901234", 21).text("TEST", 10)
				.num(0, 1).num(0, 1).num(8, 1).text("13912345678", 21).num(0, 1).num(4, 1)
				.raw(ucs2("你好")).text("", 8).packet();
		CMPPDeliver dm = new CMPPDeliver(mo);
		assertEquals(0x1234, dm.getMsgId());
		assertEquals("1065901234", dm.getDestId());
		assertEquals("13912345678", dm.getSrcTerminalId());
		assertEquals("你好", dm.getMsgText());
		assertEquals(0x1234, new CMPPDeliverResp(dm).getMsgId());

		// A report has Registered_Delivery 1 and Msg_Length 60: Msg_Id 8, Stat 7, two times of 10,
		// the 21-byte terminal ID and a 4-byte SMSC sequence.
		byte[] report = new Layout(5, 22).num(0x99, 8).text("1065901234", 21).text("", 10)
				.num(0, 1).num(0, 1).num(0, 1).text("13800000001", 21).num(1, 1).num(60, 1)
				.num(0x5678, 8).text("DELIVRD", 7).text("2612171530", 10).text("2612171531", 10)
				.text("13800000001", 21).num(42, 4).text("", 8).packet();
		dm = new CMPPDeliver(report);
		assertEquals(1, dm.getRegisteredDelivery());
		assertEquals(0x5678, dm.getStatusMsgId());
		assertEquals("DELIVRD", dm.getStat());
		assertEquals("2612171531", dm.getDoneTime());
		assertEquals("13800000001", dm.getDestTerminalId());
		assertEquals(42, dm.getSmscSequence());

		try {
			new CMPPDeliver(Arrays.copyOf(mo, 60));
			fail("60 bytes are too short for a CMPP_DELIVER");
		} catch (InvalidParameterValueException e) {
			// expected
		}
	}

	@Test
	public void deliver30DecodesAMobileOriginatedMessageAndAStatusReport() throws Exception {
		// The 3.0 MO has a 32-byte source terminal ID with its type byte and a 20-byte LinkID, 114
		// bytes in all.
		byte[] mo = new Layout(5, 31).num(0x1234, 8).text("1065901234", 21).text("TEST", 10)
				.num(0, 1).num(0, 1).num(0, 1).text("13912345678", 32).num(0, 1).num(0, 1).num(5, 1)
				.text("hello", 5).text("LINK01", 20).packet();
		CMPPDeliver30 dm = new CMPPDeliver30(mo);
		assertEquals("13912345678", dm.getSrcTerminalId());
		assertEquals("hello", dm.getMsgText());
		assertEquals("LINK01", dm.getLinkId());

		CMPPDeliver30 built = new CMPPDeliver30();
		built.setDestId("1065901234");
		built.setSrcTerminalId("13912345678");
		built.setMsgText("hello");
		assertEquals("hello", new CMPPDeliver30(encode(built)).getMsgText());

		// 3.0 report content is 71 bytes, the 2.0 layout with the terminal ID widened to 32.
		byte[] report = new Layout(5, 32).num(0x99, 8).text("1065901234", 21).text("", 10)
				.num(0, 1).num(0, 1).num(0, 1).text("13800000001", 32).num(0, 1).num(1, 1).num(71, 1)
				.num(0x5678, 8).text("DELIVRD", 7).text("2612171530", 10).text("2612171531", 10)
				.text("13800000001", 32).num(42, 4).text("", 20).packet();
		dm = new CMPPDeliver30(report);
		assertEquals(0x5678, dm.getStatusMsgId());
		assertEquals("DELIVRD", dm.getStat());
		assertEquals("13800000001", dm.getDestTerminalId());
		assertEquals(42, dm.getSmscSequence());

		try {
			// 100 of the 114 bytes are too few, so the constructor must throw.
			new CMPPDeliver30(Arrays.copyOf(mo, 100));
			fail("100 bytes are too short for a CMPP 3.0 CMPP_DELIVER");
		} catch (InvalidParameterValueException e) {
			// expected
		}
	}

	@Test
	public void packetFactoryChoosesTheClassOfTheVersion() throws Exception {
		// The class depends on both command ID and version; response IDs set the top bit, 0x30
		// still yields CMPPTerminateResp, and an unknown ID throws BadCommandIDException.
		assertEquals(CMPPSubmit.class, PacketFactory.newInstance(4, (byte) 0x20).getClass());
		assertEquals(CMPPSubmit30.class, PacketFactory.newInstance(4, (byte) 0x30).getClass());
		assertEquals(CMPPConnectResp.class, PacketFactory.newInstance(0x80000001, (byte) 0x20).getClass());
		assertEquals(CMPPDeliverResp30.class, PacketFactory.newInstance(0x80000005, (byte) 0x30).getClass());
		assertEquals(CMPPTerminateResp.class, PacketFactory.newInstance(0x80000002, (byte) 0x30).getClass());
		try {
			PacketFactory.newInstance(0x80000009, (byte) 0x20);
			fail("0x80000009 is no CMPP command");
		} catch (BadCommandIDException e) {
			// expected
		}
	}

	@Test
	public void versionIdsAreTheBytesCmppSends() {
		// Version IDs are the raw bytes 0x20 and 0x30; an unknown byte throws, and its hex value
		// appears in the message.
		assertEquals(CMPPVersion.V20, CMPPVersion.getVersion(0x20));
		assertEquals(CMPPVersion.V30, CMPPVersion.getVersion(0x30));
		assertTrue(CMPPVersion.V20.isOlder(CMPPVersion.V30));
		assertTrue(CMPPVersion.V30.isNewer(CMPPVersion.V20));
		assertTrue(!CMPPVersion.V30.isOlder(CMPPVersion.V20));
		try {
			CMPPVersion.getVersion(0x31);
			fail("0x31 is no CMPP version");
		} catch (VersionException e) {
			assertEquals("Unknown version id: 0x31", e.getMessage());
		}
	}

	@Test
	public void submitResponseReadsItsStatusUnsigned() throws Exception {
		// A status byte of 200 must read as 200, not as the signed value -56.
		byte[] packet = new Layout(0x80000004, 3).num(0x1234, 8).num(200, 1).packet();
		CMPPSubmitResp resp = new CMPPSubmitResp(packet);
		assertEquals(200, resp.getCommandStatus());
		assertEquals(0x1234, resp.getMsgId());
	}

	@Test
	public void queryResponseEncodesItsCounters() throws Exception {
		CMPPQueryResp resp = new CMPPQueryResp();
		resp.setSequenceNum(4);
		resp.setQueryTime("20261217");
		resp.setMtTlMsg(1);
		resp.setMtTlUsr(2);
		resp.setMtScs(3);
		resp.setMtWt(4);
		resp.setMtFl(5);
		resp.setMoScs(6);
		resp.setMoWt(7);
		resp.setMoFl(8);
		// Time 8, Query_Type 1 and Query_Code 10 precede eight 4-byte counters, 63 bytes with the
		// header; decoding must read the sixth counter back.
		byte[] expected = new Layout(0x80000006, 4).text("20261217", 8).num(0, 1).text("", 10)
				.num(1, 4).num(2, 4).num(3, 4).num(4, 4).num(5, 4).num(6, 4).num(7, 4).num(8, 4).packet();
		assertArrayEquals(expected, encode(resp));
		assertEquals(6, new CMPPQueryResp(expected).getMoScs());
	}

	@Test
	public void queryIsEncodedOnGetBufferWithinItsFieldWidths() throws Exception {
		CMPPQuery query = new CMPPQuery();
		query.setSequenceNum(4);
		// The 10-character time with two trailing spaces must fit its 8-byte field, and getBuffer
		// alone must produce the encoded packet.
		query.setQueryTime("20261217  ");
		assertArrayEquals(new Layout(6, 4).text("20261217", 8).num(0, 1).text("", 10).text("", 8).packet(),
				query.getBuffer());

		query.setQueryType(1);
		// An 11-character Query_Code must make writeTo throw rather than be cut to 10 bytes.
		query.setQueryCode("TEST0123456");
		try {
			encode(query);
			fail("an 11-byte Query_Code does not fit its 10 bytes");
		} catch (InvalidParameterValueException e) {
			// expected
		}
	}

	@Test
	public void fixedLengthPacketsKeepTheirOwnBytesWhenReadAtAnOffset() throws Exception {
		CMPPPacket[] packets = {new CMPPActiveTest(), new CMPPActiveTestResp(), new CMPPCancel(),
				new CMPPCancelResp(), new CMPPCancelResp30(), new CMPPTerminate(), new CMPPTerminateResp()};
		// In order: a bare header, one reserve byte, an 8-byte Msg_Id, a 1-byte result for the 2.0
		// cancel response and a 4-byte result for 3.0, then two bare headers.
		byte[][] layouts = {new Layout(8, 5).packet(), new Layout(0x80000008, 5).num(0, 1).packet(),
				new Layout(7, 5).num(0x1234, 8).packet(), new Layout(0x80000007, 5).num(1, 1).packet(),
				new Layout(0x80000007, 5).num(1, 4).packet(), new Layout(2, 5).packet(),
				new Layout(0x80000002, 5).packet()};
		for (int i = 0; i < packets.length; i++) {
			packets[i].readFrom(atOffset3(layouts[i]), 3);
			assertEquals(5, packets[i].getSequenceNum());
			assertArrayEquals(packets[i].getClass().getSimpleName(), layouts[i], packets[i].getBuffer());
		}
		// an active test skips input that holds no whole header
		packets[0].readFrom(null, 0);
		// Neither null nor the 11 bytes left after offset 1 hold a whole 12-byte header, so the
		// sequence number stays 5.
		packets[0].readFrom(layouts[0], 1);
		assertEquals(5, packets[0].getSequenceNum());
	}
}
