package com.quanetro.cmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quanetro.cmpp.event.CMPPEventAdapter;
import com.quanetro.cmpp.event.ReceiverExitEvent;
import com.quanetro.cmpp.message.CMPPConnect;
import com.quanetro.cmpp.message.CMPPConnectResp;
import com.quanetro.cmpp.message.CMPPDeliver30;
import com.quanetro.cmpp.message.CMPPDeliverResp;
import com.quanetro.cmpp.message.CMPPPacket;
import com.quanetro.cmpp.message.CMPPRequest;
import com.quanetro.cmpp.message.CMPPResponse;
import com.quanetro.cmpp.message.CMPPSubmit;
import com.quanetro.cmpp.message.CMPPSubmit30;
import com.quanetro.cmpp.message.CMPPSubmitResp;
import com.quanetro.cmpp.message.CMPPSubmitResp30;
import com.quanetro.cmpp.message.CMPPTerminate;
import com.quanetro.cmpp.message.CMPPTerminateResp;
import com.quanetro.cmpp.stub.GatewayStandIn;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConnectionTest {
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
	 * With async true, bind returns null and its response reaches the observers instead, as the
	 * asynchronous tests show.
	 */
	private Connection connection(byte version, boolean async) throws Exception {
		Connection connection = new Connection("127.0.0.1", gateway.getPort(), async);
		connection.setVersion(version);
		return connection;
	}

	/**
	 * Fails the test unless the connect response status is 0; these tests use type 0 for
	 * transmitters and type 1 for receivers.
	 */
	private Connection bound(int type, byte version) throws Exception {
		Connection connection = connection(version, false);
		assertEquals(0, connection.bind(type, "901234", "secret").getCommandStatus());
		return connection;
	}

	/** A submit of this link's version that asks for a status report. */
	private static CMPPRequest submit(Connection connection) throws Exception {
		// newInstance(4) yields a CMPPSubmit for 0x20 links and a CMPPSubmit30 for 0x30 links, so
		// both branches set the same fields; registered delivery 1 asks for the status report that
		// later tests wait for.
		CMPPPacket packet = connection.newInstance(4);
		if (packet instanceof CMPPSubmit) {
			CMPPSubmit sm = (CMPPSubmit) packet;
			sm.setSpCode("901234");
			sm.setServiceId("TEST");
			sm.setSourceAddr("1065901234");
			sm.setDestTerminalId("13800000001");
			sm.setRegistered(1);
			sm.setMsgText("hello");
		} else {
			CMPPSubmit30 sm = (CMPPSubmit30) packet;
			sm.setSpCode("901234");
			sm.setServiceId("TEST");
			sm.setSourceAddr("1065901234");
			sm.setDestTerminalId("13800000001");
			sm.setRegistered(1);
			sm.setMsgText("hello");
		}
		return (CMPPRequest) packet;
	}

	/**
	 * Polls every 10 ms for up to 500 rounds, about 5 seconds, then asserts exactly count matches;
	 * with count 2, a third matching packet fails the test.
	 */
	private static <T> void await(List<T> list, Predicate<T> condition, int count) throws Exception {
		for (int i = 0; i < 500 && list.stream().filter(condition).count() < count; i++) {
			Thread.sleep(10);
		}
		assertEquals(count, list.stream().filter(condition).count());
	}

	@Test
	public void synchronousBindTakesTheRightSecretOnly() throws Exception {
		Connection right = bound(0, (byte) 0x20);
		assertTrue(right.isBound());

		Connection wrong = connection((byte) 0x20, false);
		assertEquals(3, wrong.bind(0, "901234", "wrong").getCommandStatus());
		assertFalse(wrong.isBound());
	}

	@Test
	public void submitsOfBothVersionsAreAnsweredWithAMessageId() throws Exception {
		// Each version gets a fresh link; the cast to CMPPSubmitResp also covers the 3.0 response,
		// which must echo the submit's sequence number.
		for (byte version : new byte[] {0x20, 0x30}) {
			Connection connection = bound(0, version);
			CMPPRequest sm = submit(connection);
			CMPPResponse resp = connection.sendRequest(sm);
			assertEquals(version == 0x20 ? CMPPSubmitResp.class : CMPPSubmitResp30.class, resp.getClass());
			assertEquals(sm.getSequenceNum(), resp.getSequenceNum());
			assertEquals(0, resp.getCommandStatus());
			assertTrue(((CMPPSubmitResp) resp).getMsgId() != 0);
			connection.closeLink();
		}
	}

	@Test
	public void asynchronousReceiverGetsAndAcknowledgesAMessageAndAReport() throws Exception {
		final BlockingQueue<CMPPPacket> events = new LinkedBlockingQueue<CMPPPacket>();
		Connection receiver = connection((byte) 0x30, true);
		receiver.autoAckMessages(true);
		receiver.addObserver(new CMPPEventAdapter() {
			public void bindResponse(Connection source, CMPPConnectResp br) {
				events.add(br);
			}

			public void deliverSM(Connection source, CMPPDeliver30 dm) {
				events.add(dm);
			}
		});
		// The connect response arrives later through bindResponse and must be the first event
		// queued.
		assertNull(receiver.bind(1, "901234", "secret"));
		assertTrue(receiver.isBound());
		assertEquals(0, events.poll(5, TimeUnit.SECONDS).getCommandStatus());

		gateway.deliverMo("13912345678", "1065901234", "你好");
		CMPPDeliver30 mo = (CMPPDeliver30) events.poll(5, TimeUnit.SECONDS);
		assertEquals("13912345678", mo.getSrcTerminalId());
		assertEquals("你好", mo.getMsgText());

		// A second, 2.0 transmitter link submits with a report requested; the report reaches the
		// 3.0 receiver and must carry the submit response's Msg_Id as its Status Msg_Id.
		Connection transmitter = bound(0, (byte) 0x20);
		CMPPSubmitResp resp = (CMPPSubmitResp) transmitter.sendRequest(submit(transmitter));
		CMPPDeliver30 report = (CMPPDeliver30) events.poll(5, TimeUnit.SECONDS);
		assertEquals(1, report.getRegisteredDelivery());
		assertEquals("DELIVRD", report.getStat());
		assertEquals(resp.getMsgId(), report.getStatusMsgId());

		// each acknowledgement carries the sequence number and the Msg_Id of the deliver it answers
		await(gateway.received, p -> p instanceof CMPPDeliverResp
				&& (p.getSequenceNum() == mo.getSequenceNum() && ((CMPPDeliverResp) p).getMsgId() == mo.getMsgId()
				|| p.getSequenceNum() == report.getSequenceNum() && ((CMPPDeliverResp) p).getMsgId() == report.getMsgId()), 2);
	}

	@Test
	public void asynchronousBindThatIsRefusedEndsTheReceiver() throws Exception {
		// Bind statuses and receiver-exit reasons share one queue, so exit reasons are offset by
		// 100; the expected order is status 3, then reason 0.
		final BlockingQueue<Integer> events = new LinkedBlockingQueue<Integer>();
		Connection receiver = connection((byte) 0x20, true);
		receiver.addObserver(new CMPPEventAdapter() {
			public void bindResponse(Connection source, CMPPConnectResp br) {
				events.add(br.getCommandStatus());
			}

			public void receiverExit(Connection source, ReceiverExitEvent ev) {
				events.add(100 + ev.getReason());
			}
		});
		receiver.bind(1, "901234", "wrong");
		assertEquals(Integer.valueOf(3), events.poll(5, TimeUnit.SECONDS));
		assertEquals(Integer.valueOf(100), events.poll(5, TimeUnit.SECONDS));
		assertFalse(receiver.isBound());
	}

	@Test
	public void readerThreadGetsDeliveriesWhileSendRequestGetsItsOwnResponse() throws Exception {
		// This type 2 link both submits and receives, so a polling reader thread runs beside
		// sendRequest on the same link.
		final Connection connection = bound(2, (byte) 0x30);
		final List<CMPPPacket> read = new CopyOnWriteArrayList<CMPPPacket>();
		// waits on the link before the submit goes out, so sendRequest or the reader meets it first
		gateway.deliverMo("13912345678", "1065901234", "MO");
		// Reads only when packetAvailable returns 2 and otherwise sleeps 1 ms; it stops when the
		// link is unbound or a read throws after closeLink.
		Thread reader = new Thread(() -> {
			try {
				while (connection.isBound()) {
					if (connection.packetAvailable() == 2) {
						CMPPPacket packet = connection.readNextPacket();
						if (packet != null) {
							read.add(packet);
						}
					} else {
						Thread.sleep(1);
					}
				}
			} catch (Exception e) {
				// the link was closed
			}
		});
		reader.start();

		CMPPRequest sm = submit(connection);
		CMPPResponse resp = connection.sendRequest(sm);
		assertEquals(CMPPSubmitResp30.class, resp.getClass());
		assertEquals(sm.getSequenceNum(), resp.getSequenceNum());

		// Exactly two delivers, the queued MO and the status report, must reach the reader, and no
		// response may: sendRequest must take its own submit response.
		await(read, p -> p instanceof CMPPDeliver30, 2);
		assertFalse(read.stream().anyMatch(p -> p instanceof CMPPResponse));
		connection.closeLink();
		reader.join(5000);
	}

	@Test
	public void unbindWaitsForTheTerminateResponse() throws Exception {
		Connection connection = bound(0, (byte) 0x20);
		CMPPTerminateResp resp = connection.unbind();
		assertEquals(0, resp.getCommandStatus());
		assertFalse(connection.isBound());
		assertTrue(gateway.received.get(gateway.received.size() - 1) instanceof CMPPTerminate);
	}

	@Test
	public void misusesOfALinkThrowTheirExceptions() throws Exception {
		Connection receiver = bound(1, (byte) 0x20);
		try {
			receiver.bind(1, "901234", "secret");
			fail("a bound link cannot bind again");
		} catch (AlreadyBoundException e) {
			// expected
		}
		try {
			receiver.sendRequest(new CMPPConnect("901234", "secret"));
			fail("a bound link sends no CMPP_CONNECT");
		} catch (AlreadyBoundException e) {
			// expected
		}
		try {
			receiver.sendRequest(submit(receiver));
			fail("a receiver link sends no submit");
		} catch (UnsupportedOperationException e) {
			// expected
		}

		// This link is never bound; the calls must throw InvalidOperationException because it is
		// asynchronous.
		Connection async = connection((byte) 0x20, true);
		try {
			async.packetAvailable();
			fail("an asynchronous link has no packetAvailable");
		} catch (InvalidOperationException e) {
			// expected
		}
		try {
			async.readNextPacket();
			fail("an asynchronous link has no readNextPacket");
		} catch (InvalidOperationException e) {
			// expected
		}
	}
}
