package com.quanetro.cmpp.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quanetro.cmpp.Connection;
import com.quanetro.cmpp.message.CMPPPacket;
import com.quanetro.cmpp.message.CMPPRequest;
import com.quanetro.cmpp.message.CMPPResponse;
import com.quanetro.cmpp.message.CMPPSubmit;
import com.quanetro.cmpp.message.CMPPSubmitResp30;
import com.quanetro.cmpp.stub.GatewayStandIn;
import com.quanetro.cmpp.util.PropertyNotFoundException;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExampleTest {
	/**
	 * Gives each test a throwaway directory for the property files it writes.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private GatewayStandIn gateway;

	@Before
	public void startGateway() throws Exception {
		gateway = new GatewayStandIn(0, "901234", "secret");
	}

	@After
	public void stopGateway() throws Exception {
		gateway.close();
	}

	/**
	 * A link that counts as bound and answers each request with the next of its statuses, the
	 * last one over and over; null stands for a request that gets no response.
	 */
	static class ScriptedLink extends Connection {
		/**
		 * Counts every sendRequest call, including ones that time out, so tests can limit how
		 * often an example submits.
		 */
		final AtomicInteger sent = new AtomicInteger();
		private final Integer[] statuses;

		ScriptedLink(Integer... statuses) throws Exception {
			super("127.0.0.1", 0);
			this.statuses = statuses;
		}

		@Override
		public boolean isBound() {
			return true;
		}

		@Override
		public CMPPResponse sendRequest(CMPPRequest request) throws IOException {
			// Picks the status by call count and stays on the last entry: statuses 0, 8, 0 give 0,
			// 8, 0, 0 and so on, and a null entry throws SocketTimeoutException instead.
			Integer status = statuses[Math.min(sent.getAndIncrement(), statuses.length - 1)];
			if (status == null) {
				throw new SocketTimeoutException("no response");
			}
			CMPPSubmitResp30 resp = new CMPPSubmitResp30();
			resp.setCommandStatus(status);
			return resp;
		}
	}

	private List<CMPPSubmit> submits() {
		List<CMPPSubmit> submits = new ArrayList<CMPPSubmit>();
		for (CMPPPacket packet : gateway.received) {
			if (packet instanceof CMPPSubmit) {
				submits.add((CMPPSubmit) packet);
			}
		}
		return submits;
	}

	@Test
	public void configureNeedsTheFileAndItsConnectionSettings() throws Exception {
		SyncTransmitterExample example = new SyncTransmitterExample();
		try {
			// Relative paths, so these tests must run from a directory holding
			// config/mtTest.properties and config/hwMtConf30.properties.
			example.configure("config/no-such.properties");
			fail("a missing file is a configuration error");
		} catch (ConfigurationException e) {
			// expected
		}
		File noPassword = folder.newFile("noPassword.properties");
		// Host, port and icpId but no password must fail with a message that names the missing
		// key.
		Files.write(noPassword.toPath(), "hostName=127.0.0.1\nport=7890\nicpId=901234\n"
				.getBytes(StandardCharsets.ISO_8859_1));
		try {
			example.configure(noPassword.getPath());
			fail("a missing password is a configuration error");
		} catch (ConfigurationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("password"));
		}

		example.configure("config/mtTest.properties");
		assertEquals("13800000001", example.getProperty("destTerm"));
		try {
			example.getProperty("noSuchKey");
			fail("a missing property has no value");
		} catch (PropertyNotFoundException e) {
			assertEquals("noSuchKey", e.getProperty());
		}
	}

	@Test
	public void syncTransmitterExampleSubmitsItsMessage() throws Exception {
		SyncTransmitterExample example = new SyncTransmitterExample();
		example.configure("config/mtTest.properties");
		example.port = gateway.getPort();
		example.execute();

		List<CMPPSubmit> submits = submits();
		assertEquals(1, submits.size());
		assertEquals("发送测试，费用0.00元。", submits.get(0).getMsgText());
		assertEquals("13800000001", submits.get(0).getDestTerminalId()[0]);
	}

	@Test
	public void longSmsTestSendsOneSegmentPer67CharactersUnderOneReference() throws Exception {
		StringBuilder text = new StringBuilder();
		// 150 consecutive CJK characters split at 67 per segment into 67, 67 and 16, giving three
		// submits.
		for (int i = 0; i < 150; i++) {
			text.append((char) ('一' + i));
		}
		LongSMSTest example = new LongSMSTest();
		example.configure("config/mtTest.properties");
		example.port = gateway.getPort();
		assertEquals(0, example.execute("13800000001", text.toString()));

		List<CMPPSubmit> submits = submits();
		assertEquals(3, submits.size());
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			// Each user data header must carry the first segment's reference at byte 3, total 3 at
			// byte 4 and its 1-based part number at byte 5; the segment texts must join back into
			// the input.
			byte[] udh = submits.get(i).getMessage();
			assertEquals(submits.get(0).getMessage()[3], udh[3]);
			assertEquals(3, udh[4]);
			assertEquals(i + 1, udh[5]);
			joined.append(submits.get(i).getMsgText());
		}
		assertEquals(text.toString(), joined.toString());
	}

	@Test
	public void longSmsTestFailsWhenALaterSegmentFails() throws Exception {
		String text = String.join("", Collections.nCopies(150, "x"));
		LongSMSTest example = new LongSMSTest();
		example.configure("config/mtTest.properties");
		// The second segment is refused with 8, so execute returns 8; when the second entry is
		// null, that segment times out and execute returns -1.
		example.myConnection = new ScriptedLink(0, 8, 0);
		assertEquals(8, example.execute("13800000001", text));
		example.myConnection = new ScriptedLink(0, null);
		assertEquals(-1, example.execute("13800000001", text));
	}

	@Test
	public void transceiverPausesBeforeSubmittingARefusedMessageAgain() throws Exception {
		SyncTransceiverExample30 example = new SyncTransceiverExample30();
		example.configure("config/hwMtConf30.properties");
		// Every submit is refused with 8, yet at most two submits may occur in 1.5 s, so
		// Transmitter must pause after a refusal; an interrupt must end it within 2 s.
		ScriptedLink link = new ScriptedLink(8);
		link.setVersion((byte) 0x30);
		Thread transmitter = new Thread(example.new Transmitter(link));
		transmitter.setDaemon(true);
		transmitter.start();
		Thread.sleep(1500);
		transmitter.interrupt();
		transmitter.join(2000);
		assertFalse(transmitter.isAlive());
		assertTrue("submits in 1.5 s: " + link.sent, link.sent.get() <= 2);
	}

	@Test
	public void aNewSubmitsBufferIsTheWholeEncodedPacket() throws Exception {
		CMPPSubmit sm = (CMPPSubmit) new Connection("127.0.0.1", gateway.getPort()).newInstance(4);
		sm.setSpCode("901234");
		sm.setServiceId("TEST");
		sm.setSourceAddr("1065901234");
		sm.setDestTerminalId("13800000000");
		sm.setMessage(new byte[] {1, 2, 3});
		byte[] buffer = sm.getBuffer();
		// 138 bytes of fields, one 21-byte destination and the 3-byte message
		assertEquals(162, buffer.length);
		// Header bytes 8 to 11 hold the sequence number big-endian, so byte 11 is its low byte;
		// this comparison holds only while the number is below 128.
		assertEquals(sm.getSequenceNum(), buffer[11]);
	}
}
