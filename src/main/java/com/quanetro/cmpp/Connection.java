package com.quanetro.cmpp;

import com.quanetro.cmpp.event.CMPPEventAdapter;
import com.quanetro.cmpp.event.ReceiverExitEvent;
import com.quanetro.cmpp.message.CMPPActiveTest;
import com.quanetro.cmpp.message.CMPPActiveTestResp;
import com.quanetro.cmpp.message.CMPPCancel;
import com.quanetro.cmpp.message.CMPPConnect;
import com.quanetro.cmpp.message.CMPPConnectResp;
import com.quanetro.cmpp.message.CMPPDeliver;
import com.quanetro.cmpp.message.CMPPDeliver30;
import com.quanetro.cmpp.message.CMPPDeliverResp;
import com.quanetro.cmpp.message.CMPPDeliverResp30;
import com.quanetro.cmpp.message.CMPPPacket;
import com.quanetro.cmpp.message.CMPPProtocolException;
import com.quanetro.cmpp.message.CMPPQuery;
import com.quanetro.cmpp.message.CMPPRequest;
import com.quanetro.cmpp.message.CMPPResponse;
import com.quanetro.cmpp.message.CMPPSubmit;
import com.quanetro.cmpp.message.CMPPSubmit30;
import com.quanetro.cmpp.message.CMPPTerminate;
import com.quanetro.cmpp.message.CMPPTerminateResp;
import com.quanetro.cmpp.util.CMPPIO;
import com.quanetro.cmpp.util.DefaultSequenceScheme;
import com.quanetro.cmpp.util.InvalidDateFormatException;
import com.quanetro.cmpp.util.PacketFactory;
import com.quanetro.cmpp.util.SequenceNumberScheme;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One TCP link to a CMPP gateway (ISMG). On a synchronous link sendRequest returns its response,
 * and the other incoming packets wait for packetAvailable and readNextPacket. On an asynchronous
 * link one receiver thread reads every packet and hands it to the observers.
 */
public class Connection {
	/** The bind type of a link that only receives; 0 is a transmitter and 2 a transceiver. */
	private static final int RECEIVER = 1;

	private static final int UNBOUND = 0;
	private static final int BINDING = 1;
	private static final int BOUND = 2;

	/** ReceiverExitEvent's reasons. */
	private static final int EXIT_NORMAL = 0;
	private static final int EXIT_BIND_TIMEOUT = 1;
	private static final int EXIT_EXCEPTION = 2;

	/** How long a response may take, in milliseconds: CMPP's 60 seconds. */
	private static final int TIMEOUT = 60000;

	/** The longest packet read: a CMPP 3.0 submit to 100 destinations is some 3,600 bytes. */
	private static final int MAX_LENGTH = 8192;

	private final InetAddress address;
	private final int port;
	private final boolean async;
	private byte version = 0x20;
	private int type;
	private volatile int state = UNBOUND;
	private Socket socket;
	private DataInputStream in;
	private OutputStream out;
	private volatile boolean ackingLinks = false;
	private volatile boolean ackingMessages = false;
	private final SequenceNumberScheme sequence = new DefaultSequenceScheme();
	private final List<CMPPEventAdapter> observers = new CopyOnWriteArrayList<CMPPEventAdapter>();

	/** Guards reading, incoming and the slots of awaited. */
	private final Object readLock = new Object();
	/** Incoming packets kept for readNextPacket. */
	private final Queue<CMPPPacket> incoming = new ArrayDeque<CMPPPacket>();
	/** For each sequence number a sendRequest waits on, the slot its response goes into. */
	private final Map<Integer, CMPPPacket[]> awaited = new ConcurrentHashMap<Integer, CMPPPacket[]>();

	public Connection(String host, int port) throws UnknownHostException {
		this(host, port, false);
	}

	public Connection(String host, int port, boolean async) throws UnknownHostException {
		this.address = InetAddress.getByName(host);
		this.port = port;
		this.async = async;
	}

	/**
	 * Sets the version byte sent in CMPP_CONNECT, which also chooses the packet classes of this
	 * link: 0x20 (CMPP 2.0) by default, 0x30 for CMPP 3.0.
	 */
	public void setVersion(byte version) {
		this.version = version;
	}

	/**
	 * A new packet of this link's version, carrying the next sequence number.
	 */
	public CMPPPacket newInstance(int commandId) throws BadCommandIDException {
		CMPPPacket packet = PacketFactory.newInstance(commandId, version);
		packet.setSequenceNum(sequence.nextNumber());
		return packet;
	}

	/**
	 * Opens the link and sends CMPP_CONNECT; type is 0 for a transmitter, 1 for a receiver and 2
	 * for a transceiver. Synchronous, it returns the gateway's response, and any status but 0
	 * closes the link. Asynchronous, it starts the receiver thread and returns null; the response
	 * reaches the observers. From here until the link is refused, unbound, closed or broken, it
	 * counts as bound.
	 */
	public CMPPConnectResp bind(int type, String sourceAddr, String secret)
			throws IOException, AlreadyBoundException {
		if (state != UNBOUND) {
			throw new AlreadyBoundException("The link is already bound.");
		}
		CMPPConnect request = new CMPPConnect(sourceAddr, secret);
		request.setVersion(version);
		request.setSequenceNum(sequence.nextNumber());
		this.type = type;
		socket = new Socket(address, port);
		socket.setSoTimeout(TIMEOUT);
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		out = socket.getOutputStream();
		state = BINDING;
		if (async) {
			write(request);
			Thread receiver = new Thread(this::receive, "CMPP receiver");
			receiver.setDaemon(true);
			receiver.start();
			return null;
		}
		CMPPConnectResp response = null;
		try {
			response = (CMPPConnectResp) exchange(request);
		} finally {
			if (response != null && response.getCommandStatus() == 0) {
				state = BOUND;
			} else {
				closeLink();
			}
		}
		return response;
	}

	/**
	 * Whether the link counts as bound: from a sent bind until it is refused, unbound, closed or
	 * broken.
	 */
	public boolean isBound() {
		return state != UNBOUND;
	}

	/**
	 * Sends a request. Synchronous, it returns the response with the request's sequence number, or
	 * throws SocketTimeoutException when none comes in time. Asynchronous, it returns null and the
	 * response reaches the observers.
	 */
	public CMPPResponse sendRequest(CMPPRequest request)
			throws IOException, AlreadyBoundException, UnsupportedOperationException {
		if (request instanceof CMPPConnect && state != UNBOUND) {
			throw new AlreadyBoundException("The link is already bound.");
		}
		if (type == RECEIVER && (request instanceof CMPPSubmit || request instanceof CMPPSubmit30
				|| request instanceof CMPPQuery || request instanceof CMPPCancel)) {
			throw new UnsupportedOperationException("A receiver link sends no "
					+ request.getClass().getSimpleName() + ".");
		}
		if (async) {
			write(request);
			return null;
		}
		return exchange(request);
	}

	public void sendResponse(CMPPResponse response) throws IOException {
		write(response);
	}

	public void ackEnquireLink(CMPPActiveTest request) throws IOException {
		sendResponse(new CMPPActiveTestResp(request));
	}

	public void ackDeliverSm(CMPPDeliver request) throws IOException {
		sendResponse(version == 0x20 ? new CMPPDeliverResp(request) : new CMPPDeliverResp30(request));
	}

	public void ackDeliverSm(CMPPDeliver30 request) throws IOException {
		sendResponse(version == 0x20 ? new CMPPDeliverResp(request) : new CMPPDeliverResp30(request));
	}

	/**
	 * Whether the receiver thread of an asynchronous link answers CMPP_ACTIVE_TEST itself.
	 */
	public void autoAckLink(boolean ack) {
		ackingLinks = ack;
	}

	public boolean isAckingLinks() {
		return ackingLinks;
	}

	/**
	 * Whether the receiver thread of an asynchronous link answers CMPP_DELIVER itself.
	 */
	public void autoAckMessages(boolean ack) {
		ackingMessages = ack;
	}

	public boolean isAckingMessages() {
		return ackingMessages;
	}

	public void addObserver(CMPPEventAdapter observer) {
		observers.add(observer);
	}

	/**
	 * Sends CMPP_TERMINATE. Synchronous, it returns the response and the link is then unbound;
	 * asynchronous, it returns null and the receiver thread ends at the response.
	 */
	public CMPPTerminateResp unbind() throws IOException {
		CMPPTerminate request = new CMPPTerminate();
		request.setSequenceNum(sequence.nextNumber());
		if (async) {
			write(request);
			return null;
		}
		CMPPTerminateResp response = (CMPPTerminateResp) exchange(request);
		state = UNBOUND;
		return response;
	}

	/**
	 * Closes the socket, which ends the receiver thread. Safe to call twice, or from an observer.
	 */
	public void closeLink() throws IOException {
		state = UNBOUND;
		if (socket != null) {
			socket.close();
		}
	}

	/**
	 * Synchronous links only: 2 when a whole incoming packet is ready, 1 for part of one, 0 for
	 * none.
	 */
	public int packetAvailable() throws IOException, InvalidOperationException {
		checkSynchronous();
		synchronized (readLock) {
			if (!incoming.isEmpty()) {
				return 2;
			}
			int available = in.available();
			if (available < 4) {
				return available == 0 ? 0 : 1;
			}
			in.mark(4);
			int length = in.readInt();
			in.reset();
			return available >= length ? 2 : 1;
		}
	}

	/**
	 * Synchronous links only: the next incoming packet, or null when the one read was the response
	 * that a sendRequest waits for.
	 */
	public CMPPPacket readNextPacket() throws IOException, InvalidOperationException {
		checkSynchronous();
		synchronized (readLock) {
			CMPPPacket packet = incoming.poll();
			if (packet != null) {
				return packet;
			}
			socket.setSoTimeout(TIMEOUT);
			packet = read();
			return handOver(packet) ? null : packet;
		}
	}

	private void checkSynchronous() throws InvalidOperationException, SocketException {
		if (async) {
			throw new InvalidOperationException("An asynchronous link hands its packets to its observers.");
		}
		if (in == null) {
			throw new SocketException("The link is not open.");
		}
	}

	/**
	 * Writes a request and reads until its response comes. Packets read on the way go to the
	 * sendRequest that waits for them, or to the queue of readNextPacket.
	 */
	private CMPPResponse exchange(CMPPRequest request) throws IOException {
		int seq = request.getSequenceNum();
		CMPPPacket[] slot = new CMPPPacket[1];
		awaited.put(seq, slot);
		try {
			write(request);
			long deadline = System.currentTimeMillis() + TIMEOUT;
			while (true) {
				synchronized (readLock) {
					if (slot[0] != null) {
						return (CMPPResponse) slot[0];
					}
					long left = deadline - System.currentTimeMillis();
					if (left <= 0) {
						throw new SocketTimeoutException("No response to sequence number " + seq + ".");
					}
					socket.setSoTimeout((int) left);
					CMPPPacket packet = read();
					if (!handOver(packet)) {
						incoming.add(packet);
					}
				}
			}
		} finally {
			awaited.remove(seq);
		}
	}

	/**
	 * Puts a response into the slot of the sendRequest that waits for it; false for any other
	 * packet.
	 */
	private boolean handOver(CMPPPacket packet) {
		CMPPPacket[] slot = awaited.get(packet.getSequenceNum());
		if (!(packet instanceof CMPPResponse) || slot == null) {
			return false;
		}
		slot[0] = packet;
		return true;
	}

	/**
	 * Reads a packet on a synchronous link, which a failure other than a timeout closes.
	 */
	private CMPPPacket read() throws IOException {
		try {
			return readPacket();
		} catch (SocketTimeoutException e) {
			throw e;
		} catch (IOException | RuntimeException e) {
			closeLink();
			throw e;
		}
	}

	private CMPPPacket readPacket() throws IOException {
		int length = in.readInt();
		if (length < 12 || length > MAX_LENGTH) {
			throw new CMPPProtocolException("Invalid packet length: " + length);
		}
		byte[] buf = new byte[length];
		CMPPIO.intToBytes(length, 4, buf, 0);
		in.readFully(buf, 4, length - 4);
		try {
			CMPPPacket packet = PacketFactory.newInstance(CMPPIO.bytesToInt(buf, 4, 4), version);
			packet.readFrom(buf, 0);
			return packet;
		} catch (BadCommandIDException e) {
			throw new CMPPProtocolException("Unknown command ID in: " + CMPPIO.encodeHex(buf), e);
		} catch (InvalidDateFormatException e) {
			throw new CMPPProtocolException(e);
		}
	}

	private void write(CMPPPacket packet) throws IOException {
		if (out == null) {
			throw new SocketException("The link is not open.");
		}
		try {
			packet.writeTo(out);
		} catch (IOException e) {
			closeLink();
			throw e;
		}
	}

	/**
	 * The receiver thread of an asynchronous link: it reads until the link is refused, unbound,
	 * closed or broken, then tells each observer why it ended.
	 */
	private void receive() {
		int reason = EXIT_NORMAL;
		Exception failure = null;
		try {
			while (state != UNBOUND) {
				CMPPPacket packet;
				try {
					packet = readPacket();
				} catch (SocketTimeoutException e) {
					if (state == BINDING) {
						reason = EXIT_BIND_TIMEOUT;
						break;
					}
					continue;
				}
				dispatch(packet);
			}
		} catch (EOFException e) {
			// the gateway closed the link
		} catch (Exception e) {
			// an exception after closeLink only tells that the socket was closed
			if (state != UNBOUND) {
				reason = EXIT_EXCEPTION;
				failure = e;
			}
		}
		try {
			closeLink();
		} catch (IOException e) {
			// the link is gone either way
		}
		ReceiverExitEvent event = new ReceiverExitEvent(reason, failure);
		for (CMPPEventAdapter observer : observers) {
			if (failure == null) {
				observer.receiverExit(this, event);
			} else {
				observer.receiverExitException(this, event);
			}
		}
	}

	/**
	 * Keeps the link's state, answers what acking covers and hands the packet to each observer.
	 */
	private void dispatch(CMPPPacket packet) throws IOException {
		if (packet instanceof CMPPConnectResp) {
			state = ((CMPPConnectResp) packet).getCommandStatus() == 0 ? BOUND : UNBOUND;
		} else if (packet instanceof CMPPTerminateResp) {
			state = UNBOUND;
		} else if (ackingLinks && packet instanceof CMPPActiveTest) {
			ackEnquireLink((CMPPActiveTest) packet);
		} else if (ackingMessages && packet instanceof CMPPDeliver) {
			ackDeliverSm((CMPPDeliver) packet);
		} else if (ackingMessages && packet instanceof CMPPDeliver30) {
			ackDeliverSm((CMPPDeliver30) packet);
		}
		for (CMPPEventAdapter observer : observers) {
			observer.update(this, packet);
		}
	}
}
