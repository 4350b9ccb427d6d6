/*
 * Builds and parses the response to a deliver packet. It is a 21-byte packet: the 12-byte header,
 * an 8-byte msgId at offset 12 and a one-byte result at offset 20. The no-argument constructor
 * gives msgId a value built from the current time, a fixed gateway number and the sequence number.
 * The constructors that take a request then replace sequenceNum and msgId with the request's, so
 * the response echoes the deliver it answers. readFrom and getBytes use the same offsets.
 */
package com.quanetro.cmpp.message;

import com.quanetro.cmpp.util.Bits;
import com.quanetro.cmpp.util.CMPPIO;
import com.quanetro.cmpp.util.InvalidDateFormatException;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

/**
 *
 * <p>Deliver 响应</p>
 *
 */
public class CMPPDeliverResp extends CMPPResponse {

    protected long msgId ;  //消息标识

    public CMPPDeliverResp() {
        // The command id is the deliver request's id 5 with the top bit set.
        super(0x80000005);
        totalLength = 21;
        buffer = new byte[totalLength];
        // generateMsgid runs before any request values are copied in, so it sees the sequenceNum
        // this object has at construction time.
        msgId = CMPPIO.bytesToLong(generateMsgid(),0,8);
    }
    public CMPPDeliverResp(CMPPDeliver rq) {
        this();
        sequenceNum = rq.getSequenceNum();
        msgId  = rq.getMsgId();
    }
    public CMPPDeliverResp(CMPPDeliver30 rq){
        this();
        sequenceNum = rq.getSequenceNum();
        msgId  = rq.getMsgId();
    }

    // 由当前时间、网关标识和序列号拼出64位消息标识
    private byte[] generateMsgid(){
     long resp_msg_id = 0;
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        int ismg_Id = 9999;
        // Keeps the low 22 bits, the width of the 16..37 bit slot. 9999 is below 2^22 and passes
        // unchanged.
        ismg_Id &= ((int) Math.pow(2, 22) - 1);
        // For example, sequenceNum 40000 gives 40000 % 32767 = 7233, the index stored in the low
        // 16 bits.
        short submit_msg_id_index = (short) (sequenceNum % Short.MAX_VALUE);
        // Month takes bits 60-63, day 55-59, hour 50-54, minute 44-49 and second 38-43. Each value
        // fits its slot, so the ORs do not overlap.
        resp_msg_id |= ((long) month) << 60;
        resp_msg_id |= ((long) day) << 55;
        resp_msg_id |= ((long) hour) << 50;
        resp_msg_id |= ((long) minute) << 44;
        resp_msg_id |= ((long) second) << 38;
        resp_msg_id |= ((long) ismg_Id) << 16;
        resp_msg_id |= (long) submit_msg_id_index & 0xFFFF;
        byte[] resp_msg_id_bytes = new byte[8];
        // The long is turned into 8 bytes and read back by the constructor with
        // CMPPIO.bytesToLong.
        Bits.putLong(resp_msg_id_bytes, 0, resp_msg_id);
        return resp_msg_id_bytes;
    }

    public CMPPDeliverResp(byte[] buf) throws InvalidParameterValueException,InvalidDateFormatException,UnsupportedEncodingException {
       this();
       // Input shorter than 21 bytes is rejected before readFrom.
       if(buf == null || buf.length < totalLength) throw new InvalidParameterValueException("input bytes is invlid.","");
       readFrom(buf,0);
    }

    /**
     * 从字节数组中读取回报对象，客户端使用
     * @param buf byte[]，缓冲区
     * @param offset int，缓冲区偏移量
     * @throws InvalidParameterValueException 输入数据不合法
     */
    @Override
    public void readFrom(byte[] buf,int offset) throws InvalidParameterValueException {
       if (buf == null || buf.length < (totalLength + offset)) throw new InvalidParameterValueException("input data is not validate.","");
       // The length and command id at offsets 0 and 4 are not read back. Only the sequence, msgId
       // and the one-byte result are parsed.
       sequenceNum = CMPPIO.bytesToInt(buf, 8 + offset, 4);
       msgId = CMPPIO.bytesToLong(buf, 12 + offset, 8);
       commandStatus = CMPPIO.bytesToInt(buf, 20 + offset, 1);
       buffer = new byte[totalLength];
       System.arraycopy(buf, offset, buffer, 0, totalLength);//copy buffer
    }

    /**
     * 获得消息字节数组。只能由接口管理器调用
     * @return byte[] 消息字节数组
     * @throws InvalidParameterValueException 数据不合法
     */
    @Override
    protected byte[] getBytes() throws InvalidParameterValueException{
      // validate is empty, so the fields are written as they are, into a fresh buffer of
      // totalLength bytes.
      buffer = new byte[totalLength];
      CMPPIO.intToBytes(  totalLength, 4,  buffer, 0);
      CMPPIO.intToBytes(  commandId,4,  buffer, 4);
      CMPPIO.intToBytes(  sequenceNum, 4,  buffer, 8);
      CMPPIO.longToBytes(  msgId, 8,  buffer, 12);
      CMPPIO.intToBytes(  commandStatus, 1,  buffer, 20);

      return buffer;
    }

    /**
     * 合法性验证
     * @throws InvalidParameterValueException
     */
    @Override
    protected void validate() throws InvalidParameterValueException{
    }

    /**
     * 获得消息Id
     * @return long
     */
    public long getMsgId() {
        return msgId;
    }
    public String getMsgIdStr() {
        return CMPPIO.getMsgId(msgId);
    }

    public void setMsgId(long msg_id) {
        this.msgId = msg_id;
    }

}
