/*
 * Runs a client on protocol version 0x30 whose sending and receiving happen on two threads started
 * after each successful bind. execute only keeps the link alive: while connected it sends an
 * active test every 30 seconds. When not connected it calls reConnect(2), which opens a fresh
 * Connection, binds, and starts one Transmitter and one Receiver on it. The Transmitter submits a
 * UCS2 test message until the gateway accepts one. The Receiver polls for incoming packets, acks
 * active tests and deliveries when auto-ack is on, and logs each delivery through deliverSM; each
 * thread stops on its own I/O or protocol errors.
 */
package com.quanetro.cmpp.example;

import com.quanetro.cmpp.AlreadyBoundException;
import com.quanetro.cmpp.BadCommandIDException;
import com.quanetro.cmpp.Connection;
import com.quanetro.cmpp.InvalidOperationException;
import com.quanetro.cmpp.message.CMPPActiveTest;
import com.quanetro.cmpp.message.CMPPActiveTestResp;
import com.quanetro.cmpp.message.CMPPConnectResp;
import com.quanetro.cmpp.message.CMPPDeliver30;
import com.quanetro.cmpp.message.CMPPPacket;
import com.quanetro.cmpp.message.CMPPProtocolException;
import com.quanetro.cmpp.message.CMPPSubmit30;
import com.quanetro.cmpp.message.CMPPSubmitResp30;
import com.quanetro.cmpp.message.InvalidParameterValueException;
import com.quanetro.cmpp.util.UCS2Encoding;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;

public class SyncTransceiverExample30 extends CMPPAPIExample {
	private Log logger = LogFactory.getLog(SyncTransceiverExample30.class);
	
	/**
	 * Opens a new Connection and binds it with the given type. Returns false when the bind is
	 * refused or one of the caught exceptions is thrown.
	 */
	protected boolean reConnect(int type) {
		try {
			// A one-second pause comes before every attempt, so execute's loop retries at most
			// about once a second while binding keeps failing.
			Thread.sleep(1000);
			// Each call replaces myConnection; threads from an earlier bind keep their own
			// reference to the old connection.
			myConnection = new Connection(hostName, port);
			myConnection.autoAckLink(true);
			myConnection.autoAckMessages(true);
			myConnection.setVersion((byte) 0x30);
			logger.info("Binding to the SMSG..");
			CMPPConnectResp resp = myConnection.bind(type, icpId, password);
			// With a null response neither branch runs, so no threads start, yet the method still
			// logs success and returns true.
			if( resp!=null ){
				logger.info("The SMSG version is " + resp.getVersion());
				if (resp.getCommandStatus() != 0) {
					logger.info("SMSG bind failed.");			
					return false;
				}
				else {
					// Spawn a transmitter thread to send messages
					new Thread(new Transmitter(myConnection)).start();
					// Spawn a receiver thread to consume messages
					new Thread(new Receiver(myConnection)).start();
				}
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		} catch (InvalidParameterValueException e) {
			e.printStackTrace();
			return false;
		} catch (AlreadyBoundException e) {
			e.printStackTrace();
			return false;
		} catch (CMPPProtocolException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalArgumentException e){
			e.printStackTrace();
			return false;
		} catch (IOException e){
			e.printStackTrace();
			return false;
		}
		logger.info("Bind successful.");
		return true;
	}
	
	public void execute() {
		// Never returns; any listed exception from the sleep or the keepalive only disconnects and
		// lets the loop continue.
		while (true) {
			if(isConnected()){
				try {
					Thread.sleep(30000);
					CMPPActiveTest at = (CMPPActiveTest) myConnection
					.newInstance(8);
					CMPPActiveTestResp atr = (CMPPActiveTestResp) myConnection
							.sendRequest(at);
					if (atr != null && atr.getCommandStatus() == 0) {
						logger.info("active test seq:"
								+ atr.getSequenceNum());
					}
				} catch (BadCommandIDException e) {
					e.printStackTrace();
					disConnect();
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					disConnect();
				} catch (AlreadyBoundException e) {
					e.printStackTrace();
					disConnect();
				} catch (CMPPProtocolException e) {
					e.printStackTrace();
					disConnect();
				} catch (com.quanetro.cmpp.UnsupportedOperationException e) {
					e.printStackTrace();
					disConnect();
				} catch (IOException e) {
					e.printStackTrace();
					disConnect();
				} catch (InterruptedException e) {
					e.printStackTrace();
					disConnect();
				}
				
			}else{
				// The return value is ignored; the loop tries again on the next pass if
				// isConnected is still false.
				reConnect(2);
			}
		}
	}


	class Transmitter implements Runnable {
		private Connection conn = null;
		
		public Transmitter(Connection conn) {
			this.conn = conn;
		}
		
		/**
		 * Retries with a fresh packet until one is accepted. A null response or non-zero status
		 * tries again after a one-second pause, while any exception from sendRequest, or an
		 * interrupt during the pause, ends the thread.
		 */
		public void run() {
			boolean stop = false;

			// Keep sending until a message is accepted or an exception occurs.
			while (!stop) {
				CMPPSubmit30 sm = null;
				try {
					sm = (CMPPSubmit30) conn.newInstance(4);
				} catch (BadCommandIDException e1) {
					e1.printStackTrace();
				}

				// Each retry builds a whole new packet from the outer instance's getProperty
				// values.
				sm.setSpCode(getProperty("spCode"));
				sm.setServiceId(getProperty("serviceId"));
				sm.setSourceAddr(getProperty("sourceAddr"));
				
				
				sm.setFeeTerminalId(getProperty("feeTerm"));				

				sm.setDestTerminalId(getProperty("destTerm"));

				sm.setFeeUserType(3);
				sm.setRegistered(1);
				sm.setFeeType(getProperty("feeType"));
				sm.setFeeCode(getProperty("feeCode"));
				sm.setLinkId(getProperty("linkId"));
				
				
				
				try {
					sm.setEncoding(UCS2Encoding.getInstance());
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				sm.setMsgCoding(8);
				// The text ends with the packet's at-time, or the word null when getAtTime returns
				// null.
				sm.setMsgText("短信发送测试:"+ ((sm.getAtTime()==null)?"null":sm.getAtTime().toString()));
								
				logger.info("submit message:"+sm.getFeeType()+"|"+sm.getFeeCode()+"|"+sm.getDestTerminalId()[0]+"|"+sm.getMsgText());
				
				try {
					CMPPSubmitResp30 smr = (CMPPSubmitResp30) conn.sendRequest(sm);
					// A null response is treated like a rejection: stop stays false, so the loop
					// sleeps and then retries.
					if( smr == null ){
						logger.info("Submitted message returned null.");
					}
					else if (smr.getCommandStatus() == 0){
						logger.info("Submitted message ID: " + smr.getMsgIdStr());
						stop = true;
					}else{
						logger.info("Submit message returned error:"
								+ smr.getCommandStatus() );	
					}				
				} catch (SocketTimeoutException e1) {
					e1.printStackTrace();
					stop = true;
				} catch (AlreadyBoundException e1) {
					e1.printStackTrace();
					stop = true;
				} catch (CMPPProtocolException e1) {
					e1.printStackTrace();
					stop = true;
				} catch (com.quanetro.cmpp.UnsupportedOperationException e1) {
					e1.printStackTrace();
					stop = true;
				} catch (IOException e1) {
					e1.printStackTrace();
					stop = true;
				}
				if (!stop) {
					// A second between submits, so a gateway that refuses them is not flooded.
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						stop = true;
					}
				}
			}
			logger.info("Transmitter thread stoped.");

		}
	}
	
	class Receiver implements Runnable {
		private Connection conn = null;
		
		public Receiver(Connection conn) {
			this.conn = conn;
		}
		
		public void run() {
			boolean stop = false;
			
			// Keep receiving till an exception occurs.
			while (!stop) {
				try {
					// A packet is read only when packetAvailable returns 2; any other value sleeps
					// one millisecond so the poll does not spin at full speed.
					if( conn.packetAvailable() == 2 ){				
						CMPPPacket p = conn.readNextPacket();
						// A null packet restarts the loop at once, without the one-millisecond
						// pause.
						if( p == null ){
							continue;
						}
						
						int id = p.getCommandId();
						switch (id) {
						// Command id 8 is cast to CMPPActiveTest and answered only when the
						// connection auto-acks links, which reConnect turns on.
						case 8:
							if (conn.isAckingLinks()) {
								conn.ackEnquireLink((CMPPActiveTest) p);
							}
							break;
	
						// Deliveries are acked before deliverSM logs them, so the ack goes out
						// even if the logging then throws.
						case 5:
							CMPPDeliver30 dm = (CMPPDeliver30) p;
							if (conn.isAckingMessages()) {
								conn.ackDeliverSm(dm);
							}
							deliverSM(dm);
							break;
	
						default:
							logger.info("Received a packet ,the id is:" + id);
							break;
	
						}
					}else{
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}	
					}
				} catch (SocketTimeoutException x) {
					// Any of these errors ends the thread; a new Receiver starts only through a
					// later successful bind.
					x.printStackTrace();
					stop = true;
				} catch (CMPPProtocolException e) {
					e.printStackTrace();
					stop = true;
				} catch (InvalidOperationException e) {
					e.printStackTrace();
					stop = true;
				} catch (IOException e) {
					e.printStackTrace();
					stop = true;
				}
			}
			logger.info("Receive thread stoped.");
		}
	}
	
	/**
	 * A registered-delivery value of 1 marks a status report, logged with its status fields;
	 * anything else is logged as an ordinary message with its text.
	 */
	private void deliverSM(CMPPDeliver30 dm) {
		if( dm.getRegisteredDelivery() == 1){
			logger.info("Received a stat report:"+dm.getMsgIdStr()+"|"+dm.getSrcTerminalId().trim()+"|"+dm.getDestTerminalId().trim()+"|"+dm.getStat().trim()+"|"+dm.getStatusMsgIdStr());
		}
		else {
			logger.info("Received a deliver message:"+dm.getMsgIdStr()+"|"+dm.getSrcTerminalId().trim()+"|"+dm.getDestId().trim()+"|"+dm.getMsgText());
		}
			
	}
	
	/**
	 * execute never returns, so main runs until the process is stopped.
	 */
	public static void main(String[] arg) {
		PropertyConfigurator.configure("config/log4j.properties");
		SyncTransceiverExample30 st = new SyncTransceiverExample30();
		try {
			st.configure("config/hwMtConf30.properties");	
			st.execute();
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
	}
}
