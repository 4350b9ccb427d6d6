/*
 * Sends one text as a concatenated long message, splitting it into UCS2 segments that each start
 * with a six-byte user data header. execute waits for a connection and fills one CMPPSubmit from
 * the config properties. It then reuses that packet for every segment, changing only its message
 * bytes before each send. A static, synchronized counter supplies the reference byte that all
 * segments of one call share.
 */
package com.quanetro.cmpp.example;

import com.quanetro.cmpp.message.CMPPSubmit;
import com.quanetro.cmpp.message.CMPPSubmitResp;
import com.quanetro.cmpp.util.UCS2Encoding;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;

public class LongSMSTest extends CMPPAPIExample {
	private Log logger = LogFactory.getLog(LongSMSTest.class);
	
	/**
	 * Splits content into 67-character segments and submits each one with a concatenation header.
	 * Returns 0 when every segment was accepted, the first other status a segment got, or -1 when
	 * a segment got no response.
	 */
	public int execute(String mobile,String content) {
		int result = -1;
		try {
			int refences = getRefence();
			while (true) {
				if(isConnected()){
					CMPPSubmit sm = (CMPPSubmit) myConnection
							.newInstance(4);
					sm.setSpCode(spCode);
					sm.setServiceId(serviceId);
					sm.setSourceAddr(sourceAddr);
					sm.setFeeTerminalId(getProperty("feeTerm"));
					sm.setDestTerminalId(mobile);
					sm.setFeeUserType(3);
					sm.setRegistered(1);
					sm.setFeeType(getProperty("feeType"));
					sm.setFeeCode(getProperty("feeCode"));
					sm.setTpUdhi(1);
					
					
					// 67 UCS2 characters per segment
					int chlen = content.length();
					// Ceiling division, with empty content still sent as one segment: 140 chars
					// gives (139)/67+1 = 3 segments covering 0-67, 67-134 and 134-140.
					int count = chlen == 0 ? 1 : (chlen - 1)/67+1;
					logger.info("count=="+count);
					for ( int i = 1 ; i <= count ; i ++ ){
						int startpos = (i - 1) * 67;
						int endpos = startpos + 67;
						endpos = (endpos>chlen)?chlen:endpos;
						String subcontent = content.substring(startpos, endpos);
						byte[] subMsg = UCS2Encoding.getInstance().encodeString(subcontent);
						// Six header bytes plus two bytes per UCS2 character, so a full 67-char
						// segment makes 6+134 = 140 bytes.
						byte[] msg = new byte[6+subMsg.length];
						msg[0] = 5;	//UDHL
						msg[1] = 0;	//information identifier: 00 0X
						msg[2] = 3;	//length of the information element data
						// Bytes 3 to 5 hold the shared reference, the segment count and this
						// segment's 1-based index; all three are cast to a byte.
						msg[3] = (byte)refences;	//refences
						msg[4] = (byte)count;
						msg[5] = (byte)i;
						
						System.arraycopy(subMsg, 0, msg, 6, subMsg.length);
						sm.setMessage(msg);
						sm.setMsgCoding(24);
						
						
						CMPPSubmitResp smr = (CMPPSubmitResp) myConnection.sendRequest(sm);
						
						if (smr.getCommandStatus() == 0)
							logger.info("下发长短信.成功:("+i+"/"+count+") MOBILE="+mobile+" 内容="+subcontent+"  发送返回状态:"+ smr.getMsgIdStr());
						else
							logger.info("下发长短信.失败: ("+i+"/"+count+")MOBILE="+mobile+" 内容="+subcontent+"  发送返回状态:"+ smr.getCommandStatus());
						// The first status is kept, and later ones overwrite it only while it is
						// zero or negative, so the first positive error sticks.
						if (result <= 0)
							result = smr.getCommandStatus();
					}
					
					break;

				}else{
					reConnect(0,false);
				}
			}
		} catch (Exception x) {
			logger.info("An exception occurred.");
			x.printStackTrace(System.err);
			result = -1;
		}finally{
			// Runs on success and failure alike, so each call ends by unbinding and closing the
			// link; exceptions from either call are swallowed.
			try {
				if (myConnection != null) {
					myConnection.unbind();
					myConnection.closeLink();
		
				}
			} catch (Exception e1) {
			}
		}
		return result;
	}
	
	private static int refence = 1;
	/**
	 * 自增并返回一个refences
	 */
	private synchronized static int getRefence(){
		// Starting from 1, calls return 2, 3, ..., 127, then 1 again, so the value always fits in
		// a positive byte.
		if ( refence > 126 ){
			refence = 1;
		}else{
			refence ++;
		}
		return refence;
	}
	
	public static void main(String[] arg) {
		PropertyConfigurator.configure("config/log4j.properties");
		LongSMSTest st = new LongSMSTest();
		try {
			st.configure("config/mtTest.properties");	
			st.execute(arg[0],arg[1]);
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
	}
}
