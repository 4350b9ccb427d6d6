/*
 * Sends one binary submit over the connection inherited from CMPPAPIExample, then keeps that
 * connection alive forever. execute blocks until isConnected holds, calling reConnect(0,false) on
 * each failed check. It builds a submit from the configured spCode, serviceId and sourceAddr plus
 * a fixed hex payload, and logs the returned message ID or error status. It then loops without
 * end: while connected it sends an active test every 30 seconds and drops the link on any listed
 * exception.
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

public class BinarySMSTest extends CMPPAPIExample {
	private Log logger = LogFactory.getLog(BinarySMSTest.class);
	
	public void execute() {
		try {
			while (!isConnected())
				reConnect(0,false);
			// The result of newInstance(4) is cast to CMPPSubmit, so any other packet type is
			// caught by the outer catch and control skips straight to the keepalive loop.
			CMPPSubmit sm = (CMPPSubmit) myConnection
					.newInstance(4);
			sm.setSpCode(spCode);
			sm.setServiceId(serviceId);
			sm.setSourceAddr(sourceAddr);
			sm.setFeeTerminalId("13800000000");
			sm.setDestTerminalId("13800000000");
			sm.setFeeUserType(3);
			sm.setFeeType("01");
			sm.setTpUdhi(1);
			sm.setMsgCoding(246);
			sm.setEncoding(BinaryEncoding.getInstance());
			// The payload goes in as raw bytes under the binary encoding set just above, so
			// setMessage receives exactly what hexToBytes returns.
			byte[] message = hexToBytes(
					"72027000006D6C6BC000100166078072316B7B4F60098072316211522B8D7009804E0D8981723162110d8053554EBA5E8A53CC4EBA623F058051AC81F309805E7F5C9B4E4B604B09805FFD71364E4B95F40f8090A34E4872314F604E3A4EC04E480f804F607ED96211591A5C1165F695F40b805982679C6CA167094F60");
			sm.setMessage(message);
			logger.info(CMPPAPIExample.encodeHex(sm.getMessage()));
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
		// Never exits: each pass either sleeps 30 seconds and sends a keepalive, or calls
		// reConnect when isConnected is false; every listed exception only disconnects and lets
		// the loop go on.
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
		PropertyConfigurator.configure("config/log4j.properties");
		BinarySMSTest st = new BinarySMSTest();
		try {
			st.configure("config/mtConf.properties");	
			st.execute();
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
	}
}
