/*
 * Reads and writes one deliver packet as a byte array. Each field sits at a fixed offset: a
 * 12-byte header, a 77-byte fixed body, the variable message content from offset 89, and a 20-byte
 * linkId right after the content. readFrom fills the fields from received bytes and keeps a copy
 * of the raw packet in buffer. getBytes first runs validate, which fills in defaults for null
 * fields, and then writes every field back at the same offsets. When registeredDelivery is 1, the
 * content area holds a 71-byte status report instead of text. The encoding and msgCoding fields
 * are kept in step so that getMsgText can decode the content.
 */
package com.quanetro.cmpp.message;

import com.quanetro.cmpp.util.ASCIIEncoding;
import com.quanetro.cmpp.util.AlphabetEncoding;
import com.quanetro.cmpp.util.AlphabetFactory;
import com.quanetro.cmpp.util.BinaryEncoding;
import com.quanetro.cmpp.util.CMPPIO;
import com.quanetro.cmpp.util.GBKEncoding;
import com.quanetro.cmpp.util.HPRoman8Encoding;
import com.quanetro.cmpp.util.InvalidDateFormatException;
import com.quanetro.cmpp.util.Latin1Encoding;
import com.quanetro.cmpp.util.MessageEncoding;
import com.quanetro.cmpp.util.UCS2Encoding;
import com.quanetro.cmpp.util.UTF16Encoding;

import java.io.UnsupportedEncodingException;

/**
 *Deliver 短消息上行请求
 *
 */
public class CMPPDeliver30 extends CMPPRequest {

	/**
	 * Stored as 8 bytes at offset 12 in both readFrom and getBytes.
	 */
	protected long msgId = 0; //信息标识
	protected String destId = null;    //目的号码,SP的服务代码
	protected String serviceId = null;//业务类型，数字和字母的组合

    protected int tpPid = 0;        //GSM协议类型
    protected int tpUdhi = 0;       //GSM协议类型
    /**
     * Java runs field initializers in textual order, so this assignment must stay above msgCoding,
     * which reads encoding.getDataCoding() during construction.
     */
    private MessageEncoding encoding = AlphabetFactory.getDefaultAlphabet();
    protected  int msgCoding = encoding.getDataCoding();  //消息编码，默认取自缺省字母表

    protected String srcTerminalId = null; //终端手机号码
    protected int srcTerminalType = 0;
    /**
     * Only the value 1 selects the status-report layout. In getBytes, a value other than 0 or 1
     * writes neither the message content nor the report fields.
     */
    protected int	registeredDelivery	= 0;	//是否为状态报告：0：普通消息，1：状态报告
    /*
     * Registed_Delivery为0时，是普通的MO消息，否则是下发的MT消息的Report
     */
    protected int	msgLength	= 0;	//消息长度
    /**
     * Holds the raw content bytes. readFrom copies them even for status reports, so for a report
     * they are the undecoded report bytes.
     */
    protected	byte[]	message	= null;	// 消息内容字符串
	/*
	 * 以下五个属性为信息报告字段，Registered_Delivery为1时该五个字段有内容。
	 */
    protected long		statusMsgId	= 0;// SMSC消息ID 与submit时对应
    protected String		stat	= null;	// 消息状态 长度7
    protected String		submitTime	= null;	//SUBMIT_TIME 长度10
    protected String		doneTime	= null;	//DONE_TIME	 长度10
    protected String		destTerminalId	= null;	//接收短消息的MSISDN号码	 长度32
    /**
     * Read and written as 4 bytes at offset 156, the last field of the 71-byte report.
     */
    protected int smscSequence	= 0;// 信息标识 //4
    protected String linkId = null; //长度20

    /**
     * 109 is the packet size with empty content: 89 bytes before the content plus the 20-byte
     * linkId. readFrom uses it as the minimum acceptable length.
     */
    public CMPPDeliver30() {
        super(5);
        totalLength = 109;
    }

    /**
     * 根据接收到的字节消息创建CMPPDeliver 消息对象
     * @param buf 接收到的消息字节
     */
    public CMPPDeliver30(byte[] buf) throws InvalidParameterValueException,InvalidDateFormatException,UnsupportedEncodingException {
        this();
        // Rejects input shorter than the 109-byte minimum before any parsing starts.
        if(buf == null || buf.length < totalLength) throw new InvalidParameterValueException("input data is invalid.","");
        readFrom(buf,0);
    }

    /**
     * 从字节数组中读取回报对象，接口管理器使用
     * @param buf byte[]，缓冲区
     * @param offset int，缓冲区偏移量
     * @throws InvalidParameterValueException 输入数据不合法
     */
    @Override
    public void readFrom(byte[] buf,int offset) throws InvalidParameterValueException {
        if(buf == null || buf.length < (totalLength + offset))  throw new InvalidParameterValueException("input data is not validate.","");

         //head params
         int packetLength = CMPPIO.bytesToInt(buf, 0+offset, 4);
         // The declared length must cover at least the fixed layout and must fit in the bytes
         // after offset. totalLength then takes this value, and the buffer copy at the end is
         // sized by it.
         if(packetLength < 109 || packetLength > buf.length - offset)
             throw new InvalidParameterValueException("input data is not validate.","");
         totalLength = packetLength;
         buffer = new byte[totalLength];
         // The command id at offset 4 is not read back; it keeps the value given by the
         // constructor.
         sequenceNum = CMPPIO.bytesToInt(buf, 8+offset, 4);

         //body params
         msgId = CMPPIO.bytesToLong(buf, 12+offset, 8);   //设置短消息标识
         destId = CMPPIO.readString(buf, 20+offset, 21); //设置接收短消息的网关号码
         serviceId = CMPPIO.readString(buf, 41+offset, 10);//服务类型
         tpPid = CMPPIO.bytesToInt(buf, 51+offset, 1);
         tpUdhi = CMPPIO.bytesToInt(buf, 52+offset, 1);
         // msgCoding and encoding are set together here, so that getMsgText decodes with the
         // coding given in the packet.
         msgCoding = CMPPIO.bytesToInt(buf, 53+offset, 1);
         encoding = MessageEncoding.getEncoding(msgCoding);
         srcTerminalId = CMPPIO.readString(buf, 54+offset, 32);// 短消息发送者ID
         srcTerminalType = CMPPIO.bytesToInt(buf, 86+offset, 1); //短消息发送者的号码类型
         registeredDelivery =  CMPPIO.bytesToInt(buf, 87+offset, 1); //短消息是否状态报告
         msgLength = CMPPIO.bytesToInt(buf, 88+offset, 1); // 消息长度
         // Content plus linkId must fit inside the declared length. For example, packetLength 129
         // with msgLength 20 gives 89+20+20 = 129, which is accepted; msgLength 21 is rejected.
         if(msgLength < 0 || 89 + msgLength + 20 > totalLength)
             throw new InvalidParameterValueException("input data is not validate.","");
         /*
          * 当Registered_Delivery为1时，则SMS_Id，Stat，SubmitTime，DoneTime,DestTermId是状态报告，且Msg_Length=71
          * 否则为普通短消息，Msg_Length>0
          */
         message = new byte[msgLength];
         // This uses the msgLength read from the packet, before the report branch below overrides
         // it.
         System.arraycopy(buf, 89+offset, message, 0, msgLength);
         if(registeredDelivery == 1) {
             // The report is 8+7+10+10+32+4 = 71 bytes. A report packet must therefore declare at
             // least 89+71+20 = 180 bytes, which the next check enforces.
             msgLength = 71;
             if(89 + msgLength + 20 > totalLength)
                 throw new InvalidParameterValueException("input data is not validate.","");
             statusMsgId = CMPPIO.bytesToLong(buf, 89+offset, 8);     // 消息的Id,网关发送的消息标识（短消息Id）
             stat = CMPPIO.readString(buf, 97 + offset, 7); //消息的状态
             submitTime = CMPPIO.readString(buf, 104+offset, 10);
             doneTime = CMPPIO.readString(buf, 114+offset, 10);
             destTerminalId = CMPPIO.readString(buf, 124+offset, 32);//接收短消息的号码
             smscSequence = CMPPIO.bytesToInt(buf,156+offset,4);
        }
        // linkId follows the content area: at 89+msgLength for ordinary messages, and at offset
        // 160 for reports.
        linkId = CMPPIO.readString(buf, 89 + offset + msgLength, 20);
        // Keeps the exact received bytes, trimmed to the declared length, separate from the parsed
        // fields.
        System.arraycopy(buf, offset, buffer, 0, totalLength);//copy buffer
    }

    /**
     * 取得消息字节包
     * @return byte[]
     * @throws InvalidParameterValueException
     */
    @Override
    public byte[] getBytes() throws InvalidParameterValueException{
        // validate must run first: it forces msgLength to 71 for reports and replaces null
        // strings, which the copies below would otherwise dereference.
        validate();
            // Grows from the 109-byte base with the content. For example, msgLength 20 gives a
            // 129-byte packet, and a report gives 180.
            totalLength = 109 + msgLength;
            buffer = new byte[totalLength];
            //sava head params
            CMPPIO.intToBytes( totalLength, 4, buffer, 0);
            CMPPIO.intToBytes( commandId, 4, buffer, 4);
            CMPPIO.intToBytes( sequenceNum, 4, buffer, 8);

            //sava body params
            CMPPIO.longToBytes(msgId, 8, buffer , 12);
            // Strings are copied at their own length into a freshly zeroed buffer, so shorter
            // values leave the rest of the field as zero bytes.
            System.arraycopy(destId.getBytes(), 0, buffer, 20, destId.length());

            System.arraycopy(serviceId.getBytes(), 0, buffer, 41, serviceId.length());
            CMPPIO.intToBytes ( tpPid, 1, buffer, 51);
            CMPPIO.intToBytes ( tpUdhi, 1, buffer, 52);
            CMPPIO.intToBytes ( msgCoding, 1, buffer, 53);
            System.arraycopy(srcTerminalId.getBytes(), 0, buffer, 54, srcTerminalId.length());
            CMPPIO.intToBytes( srcTerminalType, 1, buffer, 86);

            CMPPIO.intToBytes( registeredDelivery, 1, buffer, 87);
            CMPPIO.intToBytes( msgLength, 1, buffer, 88);
            // Ordinary messages copy msgLength bytes of message, so message must hold at least
            // that many bytes.
            if(registeredDelivery==0) { //save 0 type message body.
                System.arraycopy(message, 0, buffer, 89,  msgLength);
            }
            if(registeredDelivery ==1) { //save 1 type message body.
                CMPPIO.longToBytes(statusMsgId,8 , buffer,89);
                System.arraycopy(stat.getBytes(), 0, buffer, 97, stat.length());
                System.arraycopy(submitTime.getBytes(), 0, buffer, 104, submitTime.length());
                System.arraycopy(doneTime.getBytes(), 0, buffer, 114, doneTime.length());
                System.arraycopy(destTerminalId.getBytes(), 0, buffer, 124, destTerminalId.length());
                CMPPIO.intToBytes( smscSequence,4, buffer, 156);
            }
            // Written after the content or report area, mirroring where readFrom finds it.
            System.arraycopy(linkId.getBytes(), 0, buffer, 89 + msgLength, linkId.length());
        return buffer;
    }

    /**
     * 合法性验证
     * @throws InvalidParameterValueException
     */
    @Override
    protected void validate() throws InvalidParameterValueException  {
       //验证长度,并为需要一些为空的字段赋值
       if (registeredDelivery == 1) msgLength = 71;
        // These length limits match the field widths used by getBytes: 21 bytes at offset 20 and
        // 32 bytes at offset 54.
        if (destId == null || destId.length() > 21)
            throw new InvalidParameterValueException("dest id is not validate.","");
        if (serviceId == null) serviceId = "";
        if ((srcTerminalId ==null) || (srcTerminalId.length() > 32))
            throw new InvalidParameterValueException("src terminal id is not validate.","");
        // Content is required only for ordinary messages. Reports build their content from the
        // status fields.
        if (registeredDelivery == 0 && message == null)
            throw new InvalidParameterValueException("message is not validate.","");
        // The report fields get defaults even for ordinary messages; getBytes simply does not
        // write them in that case.
        if (stat == null) stat = "DELIVRD";
        if (submitTime == null) submitTime = "";
        if (doneTime == null) doneTime = "";
        if (destTerminalId == null) destTerminalId = "";
        if (reserved == null) reserved = "";
        if (linkId == null) linkId = "";
    }
    /*
     * The following is setters and getters methods
     */
    public String getDestId() {
        return destId;
    }
    public void setDestId(String destId ) {
        this.destId = destId;
    }

    public String getDestTerminalId() {
        return destTerminalId;
    }

    public void setDestTerminalId(String destTerminalId) {
        this.destTerminalId = destTerminalId;
    }

    public String getDoneTime() {
        return doneTime;
    }

    public void setDoneTime(String doneTime) {
        this.doneTime = doneTime;
    }

    public int getMsgCoding() {
        return msgCoding;
    }

    /**
     * 设置短消息的实际编码格式
     */
    public void setMsgCoding(int coding) {
        msgCoding = coding;
        // A negative code updates msgCoding but keeps the previous encoding object.
        if(msgCoding >= 0){
            encoding = MessageEncoding.getEncoding(msgCoding);
        }
    }

    public String getMsgText() {
        // If encoding is unset, it is resolved from msgCoding. Non-alphabet encodings, or codes
        // that match none, yield the content as hex instead of text.
        if (encoding == null)
            encoding = getEncoding();
        if(encoding == null || (!(encoding instanceof AlphabetEncoding)))
            return CMPPIO.encodeHex(message);
        if (tpUdhi == 1){
            // With tpUdhi 1, the first byte gives the header length and is itself skipped. For
            // example, a first byte of 5 drops 6 bytes before decoding.
            int len = CMPPIO.bytesToInt(message,0,1);
            byte[] tmp = new byte[message.length-len-1];
            System.arraycopy(message, len + 1, tmp, 0, tmp.length);
            return (((AlphabetEncoding)encoding).decodeString(tmp));
        }
        return ((AlphabetEncoding)encoding).decodeString(message);
    }

    public String getMsgText(AlphabetEncoding encoding) {
        // Decodes the whole array with the given alphabet, ignoring tpUdhi and the stored
        // encoding.
        return encoding.decodeString(message);
    }
    /**
     *
     * @param text
     * @throws InvalidParameterValueException
     */
    public void setMsgText(String text) throws
            InvalidParameterValueException {
        // If the current encoding cannot encode text, it falls back to the default alphabet, which
        // setMessage then records in msgCoding.
        if (!(encoding instanceof AlphabetEncoding))
            encoding = AlphabetFactory.getDefaultAlphabet();
        AlphabetEncoding alphabet = (AlphabetEncoding)encoding;
        setMessage(alphabet.encodeString(text), alphabet);
    }

    public void setMsgText(String text,
                           AlphabetEncoding alphabet)
            throws
            InvalidParameterValueException {
        if (alphabet == null)
            throw new NullPointerException("Alphabet cannot be null");
        setMessage(alphabet.encodeString(text), alphabet);
    }

    public void setMessage(byte[] message,
                           MessageEncoding encoding)
            throws
            InvalidParameterValueException {
        // message must be non-null here, because its length is read before the range overload
        // runs.
        setMessage(message, 0, message.length, encoding);
    }

    public void setMessage(byte[] message, int start,
                           int len,
                           MessageEncoding encoding)
            throws
            InvalidParameterValueException {
        int dcs = -1;
        // With no encoding given, the content is treated as binary, and msgCoding becomes that
        // encoding's data coding.
        if (encoding == null) {
            encoding = BinaryEncoding.getInstance();
        }
        dcs = encoding.getDataCoding();
        if (message != null) {
            if (start < 0 || len < 0 ||
                    message.length < start + len)
                throw new
                        ArrayIndexOutOfBoundsException(
                        "Not enough bytes in array");
            int encodedLength = len;
            int encodingLength = encoding.getEncodingLength();
            // For encodings that are not 8-bit, the length is scaled by bits per unit. For
            // example, len 160 with an encoding length of 7 gives 160*7/8 = 140.
            if (encodingLength != 8) {
                encodedLength = (len *
                        encodingLength) / 8;
            }
            // Data coding 0 allows up to 160 after scaling; every other coding allows 140. Failing
            // input throws before any field changes.
            if (dcs == 0) {
                if (encodedLength > 160)
                    throw new
                            InvalidParameterValueException(
                            "Message is too long",
                            message);
            }
            else if (encodedLength > 140)
                throw new
                        InvalidParameterValueException(
                        "Message is too long",
                        message);
            // Copies the range, so later changes to the caller's array do not reach this message.
            // msgLength, encoding and msgCoding are updated together only on this path.
            this.message= new byte[len];
            msgLength = len;
            System.arraycopy(message, start,
                    this.message, 0, len);
            this.encoding = encoding;
            msgCoding = dcs;
        } else
            this.message= null;
    }
    /**
     * @return long
     */
    public long getMsgId() {
        return msgId;
    }
    public String getMsgIdStr() {
        // Formats the 64-bit id through CMPPIO.getMsgId instead of printing the raw long.
        return CMPPIO.getMsgId(msgId);
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public int getMsgLength() {
        return msgLength;
    }

    public void setMsgLength(int msgLength) {
        // getBytes lays out the packet from this value, but validate overrides it with 71 for
        // reports.
        this.msgLength = msgLength;
    }

    public int getRegisteredDelivery() {
        return registeredDelivery;
    }

    public String getLinkId(){
       return linkId;
    }
    /**
     * A null linkId is written as an empty, zero-filled field by getBytes.
     */
    public void setLinkId(String link_id) {
        linkId = link_id;
    }

   /**
    *
    * @return int
    */
    public int getSrcTerminalType() {
        return srcTerminalType;
    }

    public void setSrcTerminalType(int srcTerminalType) {
        this.srcTerminalType = srcTerminalType;
    }

    /**
    *
    * @param registeredDelivery int
    */
    public void setRegisteredDelivery(int registeredDelivery ) {
        this.registeredDelivery = registeredDelivery;
    }

    /**
     *
     * @param registered int
     */
    public void setRegistered(int registered) {
       // Sets the same field as setRegisteredDelivery.
       registeredDelivery  = registered;
    }

    public String getServiceId() {
        return serviceId;
    }

    /**
     *
     * @param serviceId String
     */
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     *
     * @return int
     */
    public int getSmscSequence() {
        return smscSequence;
    }
    /**
     *
     * @param smscSequence int
     */
    public void setSmscSequence(int smscSequence) {
        this.smscSequence = smscSequence;
    }

    /**
     *
     * @return String
     */
    public String getSrcTerminalId() {
        return srcTerminalId;
    }

    /**
     *
     * @param srcTerminalId String
     */
    public void setSrcTerminalId(String srcTerminalId) {
        this.srcTerminalId = srcTerminalId;
    }

    public String getStat() {
        return stat;
    }

    /**
     *
     * @param stat String
     */
    public void setStat(String stat) {
        this.stat = stat;
    }

    /**
     *
     * @return long
     */
    public long getStatusMsgId() {
        return statusMsgId;
    }

    public String getStatusMsgIdStr() {
        return CMPPIO.getMsgId(statusMsgId);
    }

    /**
     *
     * @param statusMsgId long
     */
    public void setStatusMsgId(long statusMsgId) {
        this.statusMsgId = statusMsgId;
    }

    /**
     *
     * @return String
     */
    public String getSubmitTime() {
        return submitTime;
    }

    /**
     *
     * @param submitTime String
     */
    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }


    public int getTpPid() {
        return tpPid;
    }

    /**
     *
     * @param tpPid int
     */
    public void setTpPid(int tpPid) {
        this.tpPid = tpPid;
    }

    public int getTpUdhi() {
        return tpUdhi;
    }

    /**
     *
     * @param tpUdhi int
     */
    public void setTpUdhi(int tpUdhi) {
        this.tpUdhi = tpUdhi;
    }


    public MessageEncoding getEncoding() {
        if(encoding == null){
            try {
                // Compares msgCoding with each known encoding's data coding in this order; the
                // first match wins. An unmatched code returns null and leaves encoding unset.
                if(msgCoding == ASCIIEncoding.getInstance().getDataCoding())
                    encoding = ASCIIEncoding.getInstance();
                else if(msgCoding == UCS2Encoding.getInstance().getDataCoding())
                    encoding = UCS2Encoding.getInstance();
                else if(msgCoding == GBKEncoding.getInstance().getDataCoding())
                    encoding = GBKEncoding.getInstance();
                else if(msgCoding == HPRoman8Encoding.getInstance().getDataCoding()) {
                   encoding = HPRoman8Encoding.getInstance();
                }
                else if(msgCoding == Latin1Encoding.getInstance().getDataCoding())
                    encoding = Latin1Encoding.getInstance();
                else if(msgCoding == UTF16Encoding.getInstance().getDataCoding())
                    encoding = UTF16Encoding.getInstance();
                else
                    return null;
            } catch (UnsupportedEncodingException ex) {
                // If an encoding instance cannot be created, the trace is printed and encoding
                // stays null, so null is returned.
                ex.printStackTrace();
            }
        }
        return encoding;
    }

    /**
     * @param encoding setEncoding
     */
    public void setEncoding(MessageEncoding encoding) {
        // Does not touch msgCoding, so getBytes still writes the old coding byte unless
        // setMsgCoding is also called.
        this.encoding = encoding;
    }

    public byte[] getMessage() {
        return message;
    }

    public void setMessage(byte[] message) {
        // msgLength is not updated here; getBytes copies msgLength bytes of this array, so the
        // caller must keep them consistent.
        this.message = message;
    }

    @Override
    public String toString(){
       // Fields are tab-separated. Ordinary messages show the decoded text, and other
       // registeredDelivery values show the report fields, then linkId.
       StringBuffer sb = new StringBuffer();
       sb.append(getMsgIdStr()).append("\t");
       sb.append(getDestId()).append("\t");
       sb.append(getServiceId()).append("\t");
       sb.append(getTpPid()).append("\t");
       sb.append(getTpUdhi()).append("\t");
       sb.append(getMsgCoding()).append("\t");
       sb.append(getSrcTerminalId()).append("\t");
       sb.append(getSrcTerminalType()).append("\t");
       sb.append(getRegisteredDelivery()).append("\t");
       sb.append(getMsgLength()).append("\t");
        if(getRegisteredDelivery() == 0){ //普通消息
            sb.append(getMsgText()).append("\t");
        }else{
            sb.append(getStatusMsgIdStr()).append("\t");
            sb.append(getStat()).append("\t");
            sb.append(getSubmitTime()).append("\t");
            sb.append(getDoneTime()).append("\t");
            sb.append(getDestTerminalId()).append("\t");
            sb.append(getSmscSequence()).append("\t");
        }
        sb.append(getLinkId());
       return sb.toString();
   }
}
