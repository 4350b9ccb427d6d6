/*
 * Builds one binary message by hand from a fixed hex header, a URL and a title, submits it once,
 * then keeps the connection alive forever. The flow matches BinarySMSTest: wait for isConnected,
 * fill a CMPPSubmit from the inherited spCode, serviceId and sourceAddr, and log the fields and a
 * hex dump. It then sends the packet and logs the returned ID or status. After that, an endless
 * loop sends an active test every 30 seconds and reconnects when the link is down.
 */
package com.quanetro.cmpp.example;

import com.quanetro.cmpp.AlreadyBoundException;
import com.quanetro.cmpp.BadCommandIDException;
import com.quanetro.cmpp.message.CMPPActiveTest;
import com.quanetro.cmpp.message.CMPPActiveTestResp;
import com.quanetro.cmpp.message.CMPPProtocolException;
import com.quanetro.cmpp.message.CMPPSubmit;
import com.quanetro.cmpp.message.CMPPSubmitResp;
import com.quanetro.cmpp.util.BinaryEncoding;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;

public class PushTest extends CMPPAPIExample {
	private Log logger = LogFactory.getLog(PushTest.class);
	

	
	public void execute() {
		try {
			while (!isConnected())
				reConnect(0,false);
			CMPPSubmit sm = (CMPPSubmit) myConnection
					.newInstance(4);
			sm.setSpCode(spCode);
			sm.setServiceId(serviceId);
			sm.setSourceAddr(sourceAddr);
			sm.setFeeUserType(3);
			sm.setFeeType("01");
			sm.setFeeCode("000000");
			
			sm.setRegistered(1);
			
			sm.setFeeTerminalId("13800000000");	
			sm.setDestTerminalId("13800000000");
			
			sm.setTpUdhi(1);
			sm.setMsgCoding(4);
			sm.setEncoding(BinaryEncoding.getInstance());
			byte[] head = hexToBytes("0605040B8423F0DC0601AE02056A0045C60C03");
			
			String url = "203.0.113.10:8080/12580/test.jsp";
			// getBytes() with no argument uses the platform default charset; the URL is ASCII, so
			// an ASCII-compatible default yields 32 bytes.
			byte[] ubody = url.getBytes();
			
			String title = "测试WAPPUSH信息元素数据";
			byte[] tbody = title.getBytes("UTF-8");
			
			// Six extra bytes for the two three-byte markers that follow the URL and the title.
			// With an h-byte header, the 32-byte URL and the 31-byte UTF-8 title, the array is
			// h+69 long: URL at h, first marker at h+32, title at h+35, last marker at h+66.
			byte[] message = new byte[head.length+ubody.length+tbody.length+6];
			System.arraycopy(head, 0, message, 0, head.length);
			
			System.arraycopy(ubody, 0, message,head.length, ubody.length);
			message[head.length+ubody.length] = 0x00;
			message[head.length+ubody.length+1] = 0x01;
			message[head.length+ubody.length+2] = 0x03;
			
			
			System.arraycopy(tbody, 0, message, head.length+ubody.length+3, tbody.length);
			message[head.length+ubody.length+tbody.length+3] = 0x00;
			message[head.length+ubody.length+tbody.length+4] = 0x01;
			message[head.length+ubody.length+tbody.length+5] = 0x01;
			
			sm.setMessage(message);		
			
			logger.info(sm.getFeeType()+"|"+sm.getFeeUserType()+"|"+sm.getFeeCode()+"|"+sm.getSourceAddr()+"|"+sm.getDestTerminalId()[0]+"|"+sm.getFeeTerminalId()+"|"+sm.getMsgCoding()+"|"+CMPPAPIExample.encodeHex(sm.getMessage())+"|"+sm.getRegistered()+"|"+sm.getTpUdhi());
			
			// Both log lines run before sendRequest, so they appear even when the send then
			// throws.
			logger.info(CMPPAPIExample.encodeHex(sm.getBuffer()));
			CMPPSubmitResp smr = (CMPPSubmitResp) myConnection.sendRequest(sm);
			
			if (smr.getCommandStatus() == 0)
				logger.info("Submitted message ID: " + smr.getMsgIdStr());
			else
				logger.info("Submit message returned error:"
						+ smr.getCommandStatus() );
		} catch (Exception x) {
			logger.info("An exception occurred.");
			x.printStackTrace(System.err);
		}
		// Never returns: after the single submit, each pass sleeps 30 seconds and sends an active
		// test while connected. It calls disConnect on any listed exception and calls
		// reConnect(0,false) whenever isConnected is false.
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
				reConnect(0,false);
			}
		}
	}
	public static void main(String[] arg) {
		PropertyConfigurator.configure("config/mtLog4j.properties");
		PushTest st = new PushTest();
		try {
			st.configure("config/mtTest.properties");	
			st.execute();
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
	}
}
