/*
 * Sends one submit over protocol version 0x30 and then keeps the link open. reConnect is
 * overridden to open a new Connection, set that version, and bind with the inherited icpId and
 * password. execute loops until connected and builds a CMPPSubmit30 with a fixed fee user type of
 * 3, a link ID and UCS2-encoded text. It sends that submit once, then enters a loop with no exit
 * that sends an active test every 30 seconds. A failed keep-alive round calls disConnect, and a
 * later round takes the reconnect branch.
 */
package com.quanetro.cmpp.example;

import com.quanetro.cmpp.AlreadyBoundException;
import com.quanetro.cmpp.BadCommandIDException;
import com.quanetro.cmpp.Connection;
import com.quanetro.cmpp.message.CMPPActiveTest;
import com.quanetro.cmpp.message.CMPPActiveTestResp;
import com.quanetro.cmpp.message.CMPPConnectResp30;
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

public class SyncTransmitterExample30 extends CMPPAPIExample {
    private Log logger = LogFactory.getLog(SyncTransmitterExample30.class);

    /**
     * Sleeps one second before each attempt, so the retry loops in execute make at most about one
     * bind attempt per second. It returns true when bind returns a zero status or returns null,
     * and returns false when any listed exception occurs.
     */
    @Override
    protected boolean reConnect(int type, boolean asyc) {
        try {
            Thread.sleep(1000);
            // Each attempt replaces myConnection with a new Connection and passes the asyc flag
            // through to it.
            myConnection = new Connection(hostName, port, asyc);
            // protocol version 0x30
            myConnection.setVersion((byte) 0x30);
            logger.info("Binding to the SMSG..");
            // setVersion runs before bind, and the bind result is cast to the 3.0 connect response
            // type. The type argument is passed as given; execute always passes 0.
            CMPPConnectResp30 resp = (CMPPConnectResp30) myConnection.bind(type, icpId, password);
            if (resp != null) {
                logger.info("The SMSG version is " + resp.getVersion());
                // A non-zero bind status is logged and returns false; the link is closed already.
                if (resp.getCommandStatus() != 0) {
                    logger.info("SMSG bind failed.");
                    return false;
                }
            }
        } catch (UnknownHostException e) {
            // Every exception is printed and turned into false, so callers see a failed attempt
            // rather than a thrown exception.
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
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        logger.info("Bind successful.");
        return true;
    }

    public void execute() {

        // The result of reConnect is ignored; the loop ends only once isConnected reports true.
        while (isConnected() == false) {
            reConnect(0, false);
        }

        CMPPSubmit30 sm = null;
        try {
            // 4 = CMPP_SUBMIT
            sm = (CMPPSubmit30) myConnection.newInstance(4);
        } catch (BadCommandIDException e1) {
            e1.printStackTrace();
        }

        // 设置SP的企业代码
        sm.setSpCode(spCode);

        // 设置业务代码

        sm.setServiceId(serviceId);

        // 设置SP端显示给用户的发送号码

        sm.setSourceAddr(sourceAddr);
        // 设置收费号码
        sm.setFeeTerminalId(getProperty("feeTerm"));
        // 设置接收方号码
        sm.setDestTerminalId(getProperty("destTerm"));
        // 0-不计费；1-按条计费；2-按包月收取月租费；3-信息费
        sm.setFeeUserType(3);
        // 设置是否回复返回报告。SDK支持CMPP2.0，默认为1。
        sm.setRegistered(1);
        // 0-3参考feeUserType
        sm.setFeeType(getProperty("feeType"));
        // 资费代码，以分为单位(demo-0.00)
        sm.setFeeCode(getProperty("feeCode"));
        // 点播业务使用的LinkID，非点播类型业务
        // 填空命子状态报告(SR)
        sm.setLinkId(getProperty("linkId"));
        // Msg_Fmt
        // 0：ASC码
        // 3：短消息写卡操作
        // 4：二进制信息
        // 8：UCS2编码
        // 15：含GB汉字

        try {
            // The encoding is set before setMsgText below, and setMsgCoding(8) matches the UCS2
            // entry in the format list above.
            sm.setEncoding(UCS2Encoding.getInstance());
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        sm.setMsgCoding(8);

        sm.setMsgText("CMCCTEST");

        // Reads index 0 of getDestTerminalId, so the destTerm property must give at least one
        // destination.
        logger.info("submit message:" + sm.getFeeType() + "|" + sm.getFeeCode() + "|"
                    + sm.getDestTerminalId()[0] + "|" + sm.getMsgText());

        try {
            // The single submit goes out before the keep-alive loop; its exceptions are only
            // printed, and the loop starts regardless.
            CMPPSubmitResp30 smr = (CMPPSubmitResp30) myConnection.sendRequest(sm);
            if (smr == null) {
                logger.info("Submitted message returned null.");
            } else {
                if (smr.getCommandStatus() == 0) {
                    logger.info("Submitted message ID: " + smr.getMsgIdStr());
                } else {
                    logger.info("Submit message returned error:" + smr.getCommandStatus());
                }
            }
        } catch (SocketTimeoutException e1) {
            e1.printStackTrace();
        } catch (AlreadyBoundException e1) {
            e1.printStackTrace();
        } catch (CMPPProtocolException e1) {
            e1.printStackTrace();
        } catch (com.quanetro.cmpp.UnsupportedOperationException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // keep the link alive with an active test every 30 seconds, reconnecting when it drops
        for (;;) {
            if (isConnected()) {
                try {
                    // The sleep comes first, so the first active test is sent 30 seconds after the
                    // submit, and each later one follows 30 seconds after the previous round.
                    Thread.sleep(30 * 1000);
                    // 8 = CMPP_ACTIVE_TEST
                    CMPPActiveTest at = (CMPPActiveTest) myConnection.newInstance(8);
                    CMPPActiveTestResp atr = (CMPPActiveTestResp) myConnection.sendRequest(at);
                    // A null or non-zero response is neither logged nor treated as a failure; only
                    // an exception leads to disConnect.
                    if ((atr != null) && (atr.getCommandStatus() == 0)) {
                        logger.info("active test seq:" + atr.getSequenceNum());
                    }
                } catch (BadCommandIDException e) {
                    e.printStackTrace();
                    // Each failure, including an interrupted sleep, drops the connection so a
                    // later round can take the else branch and rebind.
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
            } else {
                // A failed bind is simply tried again on the next pass, after reConnect's
                // one-second sleep.
                reConnect(0, false);
            }
        }

    }

    public static void main(String[] arg) {
        PropertyConfigurator.configure("config/log4j.properties");
        SyncTransmitterExample30 st = new SyncTransmitterExample30();

        try {
            // execute never returns on its own, because its keep-alive loop has no exit, so main
            // stays running once configure succeeds.
            st.configure("config/mtTest.properties");
            st.execute();
        } catch (ConfigurationException e) {
            e.printStackTrace();

        }
    }
}
