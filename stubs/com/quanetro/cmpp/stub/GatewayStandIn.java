/*
 * STAND-IN for an operator's CMPP gateway (ISMG), which cannot be had here. It is not a gateway:
 * it serves one account on loopback so that the examples and the tests have a peer, reading and
 * writing with the project's own message classes.
 */
package com.quanetro.cmpp.stub;

import com.quanetro.cmpp.message.CMPPActiveTest;
import com.quanetro.cmpp.message.CMPPActiveTestResp;
import com.quanetro.cmpp.message.CMPPCancel;
import com.quanetro.cmpp.message.CMPPCancelResp;
import com.quanetro.cmpp.message.CMPPCancelResp30;
import com.quanetro.cmpp.message.CMPPConnect;
import com.quanetro.cmpp.message.CMPPConnectResp;
import com.quanetro.cmpp.message.CMPPDeliver;
import com.quanetro.cmpp.message.CMPPDeliver30;
import com.quanetro.cmpp.message.CMPPDeliverResp;
import com.quanetro.cmpp.message.CMPPPacket;
import com.quanetro.cmpp.message.CMPPQuery;
import com.quanetro.cmpp.message.CMPPQueryResp;
import com.quanetro.cmpp.message.CMPPSubmit;
import com.quanetro.cmpp.message.CMPPSubmit30;
import com.quanetro.cmpp.message.CMPPSubmitResp;
import com.quanetro.cmpp.message.CMPPTerminate;
import com.quanetro.cmpp.message.CMPPTerminateResp;
import com.quanetro.cmpp.util.ASCIIEncoding;
import com.quanetro.cmpp.util.AlphabetEncoding;
import com.quanetro.cmpp.util.CMPPIO;
import com.quanetro.cmpp.util.PacketFactory;
import com.quanetro.cmpp.util.SecurityTools;
import com.quanetro.cmpp.util.UCS2Encoding;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves each client on its own thread: it checks CMPP_CONNECT against its one account and
 * secret, answers submits with new Msg_Ids, active tests, terminates, queries and cancels, and
 * sends mobile-originated messages, and status reports where a submit asks for one, to every
 * bound client. Start it with: port account secret; then type {@code <mobile> <destination> <text>}.
 */
public class GatewayStandIn {
	/**
	 * Runs a loopback CMPP peer for one account: an acceptor thread hands each socket to a Session
	 * thread, which reads length-prefixed packets, builds them through PacketFactory in the
	 * version set by CMPP_CONNECT, records them in received and answers them; the counters and the
	 * issued Msg_Ids are shared by all sessions.
	 */
	private static final int GATEWAY_ID = 1;

	private final String account;
	private final String secret;
	private final ServerSocket server;
	private final Thread acceptor;
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	private final Set<Long> issued = ConcurrentHashMap.newKeySet();
	private final AtomicInteger sequence = new AtomicInteger();
	private final AtomicInteger messages = new AtomicInteger();
	private final AtomicInteger users = new AtomicInteger();
	private final AtomicInteger reports = new AtomicInteger();
	private final AtomicInteger mos = new AtomicInteger();

	/** Every packet received from the clients, in order. */
	public final List<CMPPPacket> received = new CopyOnWriteArrayList<CMPPPacket>();

	/**
	 * Listens on the loopback port (0 picks a free one) and serves until closed.
	 */
	public GatewayStandIn(int port, String account, String secret) throws IOException {
		this.account = account;
		this.secret = secret;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		acceptor = new Thread(this::accept, "gateway stand-in");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
		for (Session session : sessions) {
			session.socket.close();
		}
	}

	private void accept() {
		try {
			while (true) {
				Session session = new Session(server.accept());
				sessions.add(session);
				Thread thread = new Thread(session, "gateway session");
				thread.setDaemon(true);
				thread.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	/**
	 * Sends a mobile-originated message to every bound client, in its version; returns how many
	 * got it.
	 */
	public int deliverMo(String mobile, String destination, String text) {
		int count = broadcast(destination, mobile, text, 0);
		mos.incrementAndGet();
		log("MO from " + mobile + " to " + destination + " \"" + text + "\" went to " + count + " client(s)");
		return count;
	}

	/**
	 * Sends a CMPP_DELIVER to every bound client of the account, the submitting link among them:
	 * a receiver link gets the reports of what a transmitter link sent.
	 */
	private int broadcast(String destId, String mobile, String text, long reportOf) {
		int count = 0;
		// An MO goes to every bound session, not routed by its destination number as an ISMG does.
		for (Session session : sessions) {
			if (session.bound) {
				try {
					session.deliver(destId, mobile, text, reportOf);
					count++;
				} catch (Exception e) {
					log("CMPP_DELIVER to a client failed: " + e);
				}
			}
		}
		return count;
	}

	/**
	 * A Msg_Id in CMPP's layout: month, day, hour, minute, second, gateway ID and sequence.
	 */
	private long newMsgId() {
		Calendar now = Calendar.getInstance();
		return (long) (now.get(Calendar.MONTH) + 1) << 60 | (long) now.get(Calendar.DAY_OF_MONTH) << 55
				| (long) now.get(Calendar.HOUR_OF_DAY) << 50 | (long) now.get(Calendar.MINUTE) << 44
				| (long) now.get(Calendar.SECOND) << 38 | (long) GATEWAY_ID << 16
				| (sequence.incrementAndGet() & 0xFFFF);
	}

	private static void log(String line) {
		System.out.println("[gateway] " + line);
	}

	private class Session implements Runnable {
		private final Socket socket;
		private final DataInputStream in;
		private final OutputStream out;
		private byte version = 0x20;
		private volatile boolean bound = false;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = socket.getOutputStream();
		}

		public void run() {
			try {
				boolean open = true;
				while (open) {
					byte[] buf = new byte[in.readInt()];
					CMPPIO.intToBytes(buf.length, 4, buf, 0);
					in.readFully(buf, 4, buf.length - 4);
					CMPPPacket packet = PacketFactory.newInstance(CMPPIO.bytesToInt(buf, 4, 4), version);
					packet.readFrom(buf, 0);
					received.add(packet);
					open = answer(packet);
				}
			} catch (EOFException e) {
				log("client closed the link");
			} catch (Exception e) {
				log("link ended: " + e);
			} finally {
				bound = false;
				sessions.remove(this);
				try {
					socket.close();
				} catch (IOException e) {
					// closed already
				}
			}
		}

		/**
		 * Answers a packet; false when the link is to close.
		 */
		private boolean answer(CMPPPacket packet) throws Exception {
			if (packet instanceof CMPPConnect) {
				return connect((CMPPConnect) packet);
			} else if (packet instanceof CMPPSubmit || packet instanceof CMPPSubmit30) {
				submit(packet);
			} else if (packet instanceof CMPPActiveTest) {
				log("CMPP_ACTIVE_TEST seq=" + packet.getSequenceNum());
				send(new CMPPActiveTestResp((CMPPActiveTest) packet));
			} else if (packet instanceof CMPPTerminate) {
				log("CMPP_TERMINATE seq=" + packet.getSequenceNum());
				send(new CMPPTerminateResp((CMPPTerminate) packet));
				return false;
			} else if (packet instanceof CMPPQuery) {
				query((CMPPQuery) packet);
			} else if (packet instanceof CMPPCancel) {
				final int result = issued.contains(((CMPPCancel) packet).getMsgId()) ? 0 : 1;
				CMPPCancelResp resp = version == 0x20 ? new CMPPCancelResp() {{ successId = result; }}
						: new CMPPCancelResp30() {{ successId = result; }};
				resp.setSequenceNum(packet.getSequenceNum());
				log("CMPP_CANCEL " + CMPPIO.getMsgId(((CMPPCancel) packet).getMsgId()) + " result=" + result);
				send(resp);
			} else if (packet instanceof CMPPDeliverResp) {
				log("CMPP_DELIVER_RESP seq=" + packet.getSequenceNum() + " status=" + packet.getCommandStatus());
			} else {
				log("ignored command 0x" + Integer.toHexString(packet.getCommandId()));
			}
			return true;
		}

		/**
		 * Checks the account and recomputes AuthenticatorSource from the secret and the request's
		 * timestamp: status 2 for another account, 3 for a wrong authenticator.
		 */
		private boolean connect(CMPPConnect request) throws Exception {
			version = (byte) request.getVersion();
			byte[] expected = CMPPConnect.genAuthenticatorSource(account, secret,
					String.format("%010d", request.getTimestamp()));
			// The stub never answers status 4 and takes whatever version the client names, unlike
			// an ISMG, which rejects a version it does not support.
			int status = !account.equals(request.getSourceAddr()) ? 2
					: !CMPPIO.encodeHex(expected).equals(request.getAuthenticatorSource()) ? 3 : 0;
			CMPPConnectResp resp = (CMPPConnectResp) PacketFactory.newInstance(0x80000001, version);
			resp.setSequenceNum(request.getSequenceNum());
			resp.setCommandStatus(status);
			resp.setVersion(version);
			if (status == 0) {
				// AuthenticatorISMG = MD5(Status, AuthenticatorSource, secret); Status is 1 byte
				// in 2.0 and 4 in 3.0, all zero here.
				int width = version == 0x20 ? 1 : 4;
				byte[] src = new byte[width + 16 + secret.length()];
				System.arraycopy(expected, 0, src, width, 16);
				System.arraycopy(secret.getBytes(), 0, src, width + 16, secret.length());
				byte[] digest = new byte[16];
				SecurityTools.md5(src, 0, src.length, digest, 0);
				resp.setAuthenticatorISMG(CMPPIO.encodeHex(digest));
			}
			log("CMPP_CONNECT from " + request.getSourceAddr() + " version 0x"
					+ Integer.toHexString(version) + ": status " + status);
			bound = status == 0;
			send(resp);
			return bound;
		}

		private void submit(CMPPPacket packet) throws Exception {
			String source;
			String[] destinations;
			int coding;
			int udhi;
			byte[] message;
			String text;
			int registered;
			if (packet instanceof CMPPSubmit) {
				CMPPSubmit sm = (CMPPSubmit) packet;
				source = sm.getSourceAddr();
				destinations = Arrays.copyOf(sm.getDestTerminalId(), sm.getDestUserTotal());
				coding = sm.getMsgCoding();
				udhi = sm.getTpUdhi();
				message = sm.getMessage();
				text = sm.getMsgText();
				registered = sm.getRegistered();
			} else {
				CMPPSubmit30 sm = (CMPPSubmit30) packet;
				source = sm.getSourceAddr();
				destinations = Arrays.copyOf(sm.getDestTerminalId(), sm.getDestUserTotal());
				coding = sm.getMsgCoding();
				udhi = sm.getTpUdhi();
				message = sm.getMessage();
				text = sm.getMsgText();
				registered = sm.getRegistered();
			}
			long msgId = newMsgId();
			issued.add(msgId);
			messages.incrementAndGet();
			users.addAndGet(destinations.length);
			String header = udhi == 1 && coding != 4 && message.length > 0
					? " udh=" + CMPPIO.encodeHex(Arrays.copyOf(message, (message[0] & 0xFF) + 1)) : "";
			log("CMPP_SUBMIT seq=" + packet.getSequenceNum() + " from " + source + " to "
					+ Arrays.toString(destinations) + " coding=" + coding + header + " msgId="
					+ CMPPIO.getMsgId(msgId) + (coding == 4 ? " hex: " : " text: ") + text);
			CMPPSubmitResp resp = (CMPPSubmitResp) PacketFactory.newInstance(0x80000004, version);
			resp.setSequenceNum(packet.getSequenceNum());
			resp.setMsgId(msgId);
			send(resp);
			// Every submit is accepted with status 0, and a requested report follows at once as
			// DELIVRD; an ISMG can refuse a submit and reports the handset's real outcome only
			// after delivery.
			if (registered == 1) {
				broadcast(source, destinations[0], null, msgId);
				reports.incrementAndGet();
			}
		}

		private void query(CMPPQuery request) throws IOException {
			CMPPQueryResp resp = new CMPPQueryResp();
			resp.setSequenceNum(request.getSequenceNum());
			resp.setQueryTime(request.getQueryTime());
			resp.setQueryType(request.getQueryType());
			resp.setQueryCode(request.getQueryCode());
			// The counts are totals since start for the whole stub, whatever date, type or service
			// code the query names; an ISMG answers per day and, for type 1, per service code.
			resp.setMtTlMsg(messages.get());
			resp.setMtTlUsr(users.get());
			resp.setMtScs(reports.get());
			resp.setMoScs(mos.get());
			log("CMPP_QUERY " + request.getQueryTime() + ": " + messages + " messages to " + users
					+ " users, " + reports + " reports, " + mos + " MOs");
			send(resp);
		}

		/**
		 * Sends a CMPP_DELIVER: the text of a mobile-originated message or, with text null, a
		 * DELIVRD status report of reportOf.
		 */
		private void deliver(String destId, String mobile, String text, long reportOf) throws Exception {
			CMPPPacket packet = PacketFactory.newInstance(5, version);
			packet.setSequenceNum(sequence.incrementAndGet());
			AlphabetEncoding alphabet = text == null || text.matches("\\p{ASCII}*")
					? ASCIIEncoding.getInstance() : UCS2Encoding.getInstance();
			String time = new SimpleDateFormat("yyMMddHHmm").format(new Date());
			if (packet instanceof CMPPDeliver) {
				CMPPDeliver dm = (CMPPDeliver) packet;
				dm.setMsgId(newMsgId());
				dm.setDestId(destId);
				dm.setServiceId("");
				dm.setSrcTerminalId(mobile);
				if (text == null) {
					dm.setRegistered(1);
					dm.setStatusMsgId(reportOf);
					dm.setStat("DELIVRD");
					dm.setSubmitTime(time);
					dm.setDoneTime(time);
					dm.setDestTerminalId(mobile);
				} else {
					dm.setMsgText(text, alphabet);
				}
			} else {
				CMPPDeliver30 dm = (CMPPDeliver30) packet;
				dm.setMsgId(newMsgId());
				dm.setDestId(destId);
				dm.setServiceId("");
				dm.setSrcTerminalId(mobile);
				dm.setLinkId("");
				if (text == null) {
					dm.setRegistered(1);
					dm.setStatusMsgId(reportOf);
					dm.setStat("DELIVRD");
					dm.setSubmitTime(time);
					dm.setDoneTime(time);
					dm.setDestTerminalId(mobile);
				} else {
					dm.setMsgText(text, alphabet);
				}
			}
			log("CMPP_DELIVER seq=" + packet.getSequenceNum() + (text == null
					? " status report DELIVRD of " + CMPPIO.getMsgId(reportOf) : " from " + mobile));
			send(packet);
		}

		private void send(CMPPPacket packet) throws IOException {
			packet.writeTo(out);
		}
	}

	public static void main(String[] args) throws Exception {
		GatewayStandIn gateway = new GatewayStandIn(Integer.parseInt(args[0]), args[1], args[2]);
		log("stand-in for an operator's CMPP gateway on 127.0.0.1:" + gateway.getPort()
				+ ", account " + args[1] + ". Type <mobile> <destination> <text> to send a mobile-originated message.");
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = console.readLine()) != null) {
			String[] words = line.trim().split("\\s+", 3);
			if (words.length == 3) {
				gateway.deliverMo(words[0], words[1], words[2]);
			} else if (!line.trim().isEmpty()) {
				log("type <mobile> <destination> <text>");
			}
		}
		// no console: serve until stopped
		gateway.acceptor.join();
	}
}
