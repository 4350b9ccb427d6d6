/*
 * Connects to the gateway, builds one submit request and sends it synchronously, then logs the
 * returned status or message ID. The request is filled from inherited fields and from the feeTerm,
 * destTerm, feeUserType, feeType and feeCode properties. main loads the log4j settings and then
 * calls configure, which must succeed before execute runs. Every checked exception from building
 * or sending is logged and printed, and execute then returns without retrying.
 */
package com.quanetro.cmpp.example;

import com.quanetro.cmpp.AlreadyBoundException;
import com.quanetro.cmpp.BadCommandIDException;
import com.quanetro.cmpp.message.CMPPProtocolException;
import com.quanetro.cmpp.message.CMPPSubmit;
import com.quanetro.cmpp.message.CMPPSubmitResp;
import com.quanetro.cmpp.util.UCS2Encoding;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;

public class SyncTransmitterExample extends CMPPAPIExample {

    private Log logger = LogFactory.getLog(SyncTransmitterExample.class);

    public void execute() {

        try {

            // reConnect's boolean result is ignored, and there is no attempt limit, so this loop
            // keeps calling it until isConnected reports true.
            while (isConnected() == false) {

                reConnect(0, false);

            }

            // 4 = CMPP_SUBMIT
            CMPPSubmit sm = (CMPPSubmit) myConnection.newInstance(4);
            //设置服务代码,以下值根据具体情况逐一修改或根据默认情况测试即可。
            //设置SP的企业代码
            sm.setSpCode(spCode);
            //设置业务代码
            sm.setServiceId(serviceId);
            //设置SP端显示给用户的发送号码
            sm.setSourceAddr(sourceAddr);
            //设置收费号码
            sm.setFeeTerminalId(getProperty("feeTerm"));
            //设置接收方号码
            sm.setDestTerminalId(getProperty("destTerm"));
            //0-不计费；1-按条计费；2-按包月收取月租费；3-信息费
            sm.setFeeUserType(Integer.parseInt(getProperty("feeUserType")));
            //设置是否回复返回报告。SDK支持CMPP2.0，默认为1。
            sm.setRegistered(1);
            //0-3参考feeUserType
            sm.setFeeType(getProperty("feeType"));
            //资费代码，以分为单位(demo-0.00)
            sm.setFeeCode(getProperty("feeCode"));
            //Msg_Fmt
            //0：ASC码
            //3：短消息写卡操作
            //4：二进制信息
            //8：UCS2编码
            //15：含GB汉字
            sm.setMessage(UCS2Encoding.getInstance().encodeString("发送测试，费用0.00元。"));
            //设置消息编码
            sm.setMsgCoding(24);

            // The log line reads index 0 of getDestTerminalId, so the destination set above must
            // give at least one entry. The thread ID prefix separates lines written by concurrent
            // senders.
            logger.info(Thread.currentThread().getId() + ".send text msg:" + sm.getFeeType() + "|" + sm.getFeeUserType()
                        + "|" + sm.getFeeCode() + "|" + sm.getSourceAddr() + "|" + sm.getDestTerminalId()[0] + "|"
                        + sm.getFeeTerminalId() + "|" + sm.getMsgCoding() + "|" + sm.getMsgText() + "|"
                        + sm.getRegistered() + "|" + sm.getTpUdhi());

            // Sends synchronously: the response comes back as the return value, and a wait that
            // runs out surfaces as the SocketTimeoutException handled below.
            CMPPSubmitResp smr = (CMPPSubmitResp) myConnection.sendRequest(sm);

            if (smr == null) {
                logger.info("Submitted message returned null.");
            } else {
                // Only a command status of 0 is treated as acceptance; only then is the message ID
                // string logged.
                if (smr.getCommandStatus() == 0) {
                    logger.info("Submitted message ID: " + smr.getMsgIdStr());
                } else {
                    logger.info("Submit message returned error:" + smr.getCommandStatus());
                }
            }
        } catch (com.quanetro.cmpp.UnsupportedOperationException e) {
            // Each handler does the same thing: it logs the message and prints the stack trace,
            // and execute then returns without another attempt.
            logger.info("An exception occurred." + e.getMessage());
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            logger.info("An exception occurred." + e.getMessage());
            e.printStackTrace();
        } catch (AlreadyBoundException e) {
            logger.info("An exception occurred." + e.getMessage());
            e.printStackTrace();
        } catch (CMPPProtocolException e) {
            logger.info("An exception occurred." + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            logger.info("An exception occurred." + e.getMessage());
            e.printStackTrace();
        } catch (BadCommandIDException e) {
            logger.info("An exception occurred." + e.getMessage());
            e.printStackTrace();
        }

    }

    public static void main(String[] arg) {

        // Logging is configured first so that output from configure and execute goes through these
        // settings.
        PropertyConfigurator.configure("config/log4j.properties");

        SyncTransmitterExample st = new SyncTransmitterExample();
        try {
            // A ConfigurationException from configure skips execute entirely, so no connection is
            // attempted with incomplete settings.
            st.configure("config/mtTest.properties");

            st.execute();
        } catch (ConfigurationException e) {
            e.printStackTrace();

        }
    }
}
