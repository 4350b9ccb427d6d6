package com.quanetro.cmpp.message;

import com.quanetro.cmpp.util.CMPPIO;
import com.quanetro.cmpp.util.InvalidDateFormatException;

import java.io.UnsupportedEncodingException;

/**
 * 封装CMPP Query 响应类.
 */
public class CMPPQueryResp extends CMPPResponse {

  protected String queryTime = null;

  protected int queryType = 0;

  protected String queryCode = null;

  protected int mtTlMsg = 0;

  protected int mtTlUsr = 0;

  protected int mtScs = 0;

  protected int mtWt = 0;

  protected int mtFl = 0;

  protected int moScs = 0;

  protected int moWt = 0;

  protected int moFl = 0;
  
 
  
  public CMPPQueryResp() {
    // CMPP_QUERY_RESP
    super(0x80000006);
    // Fixed wire length of 63 bytes: 31 bytes of header and fields, followed by eight 4-byte
    // counters.
    this.totalLength = 63;
    buffer = new byte[totalLength];
  }

  /**
   * @param buf
   */
  public CMPPQueryResp(byte[] buf) throws InvalidParameterValueException,
      InvalidDateFormatException, UnsupportedEncodingException {
    this();
    if (buf == null || buf.length < totalLength) {
      throw new InvalidParameterValueException("input data is not validate.", "");
    }
    readFrom(buf, 0);
  }

  /**
   * Query响应总长度为63字节
   * 
   * @see com.quanetro.cmpp.message.CMPPPacket#readFrom(byte[], int)
   */
  @Override
  public void readFrom(byte[] buf, int offset)
      throws InvalidParameterValueException {
    // The offset counts toward the required length: with offset 10, buf needs at least 73 bytes.
    if (buf == null || buf.length < (totalLength+offset) ) {
      throw new InvalidParameterValueException("input bytes is invalid.", "");
    }

    // header 12 + time 8 + type 1 + code 10 + 4*8 counters = 63
    sequenceNum = CMPPIO.bytesToInt(buf, 8+offset, 4);
    // Fields are decoded at fixed positions relative to offset; only the sequence id is read from
    // the header.
    queryTime = CMPPIO.readString(buf, 12+offset, 8);
    queryType = CMPPIO.bytesToInt(buf, 20+offset, 1);
    queryCode = CMPPIO.readString(buf, 21+offset, 10);
    // The MT counters sit at 31, 35, 39, 43 and 47, and the MO counters at 51, 55 and 59. The last
    // ends at 59 + 4 = 63.
    mtTlMsg = CMPPIO.bytesToInt(buf, 31+offset, 4);
    mtTlUsr = CMPPIO.bytesToInt(buf, 35+offset, 4);
    mtScs = CMPPIO.bytesToInt(buf, 39+offset, 4);
    mtWt = CMPPIO.bytesToInt(buf, 43+offset, 4);
    mtFl = CMPPIO.bytesToInt(buf, 47+offset, 4);
    moScs = CMPPIO.bytesToInt(buf, 51+offset, 4);
    moWt = CMPPIO.bytesToInt(buf, 55+offset, 4);
    moFl = CMPPIO.bytesToInt(buf, 59+offset, 4);
    // Keeps the received 63 bytes as the buffer, so getBuffer does not re-encode.
    System.arraycopy(buf, offset, buffer, 0, totalLength);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.quanetro.cmpp.message.CMPPPacket#getBytes()
   */
  @Override
  protected byte[] getBytes() throws InvalidParameterValueException {
    validate();
    // Allocates a new zeroed buffer on every call, so strings shorter than their field are
    // zero-padded.
    buffer = new byte[totalLength];

    CMPPIO.intToBytes(totalLength, 4, buffer, 0);
    CMPPIO.intToBytes(commandId, 4, buffer, 4);
    CMPPIO.intToBytes(sequenceNum, 4, buffer, 8);
    // The time string encoded in the default charset must fit its 8-byte field at 12..19, and is
    // written without the spaces that validate allows around it.
    byte[] tmpbuf  = queryTime.trim().getBytes();
    System.arraycopy(tmpbuf, 0, buffer, 12, tmpbuf.length);

    // queryType
    buffer[20] = CMPPIO.intToBytes(queryType, 1)[0];
    // query_code may be absent for a total query
    if (queryCode != null) {
      tmpbuf  = queryCode.getBytes();
      System.arraycopy(tmpbuf, 0, buffer, 21, tmpbuf.length);
    }
    CMPPIO.intToBytes(mtTlMsg, 4, buffer, 31);
    CMPPIO.intToBytes(mtTlUsr, 4, buffer, 35);
    CMPPIO.intToBytes(mtScs, 4, buffer, 39);
    CMPPIO.intToBytes(mtWt, 4, buffer, 43);
    CMPPIO.intToBytes(mtFl, 4, buffer, 47);
    CMPPIO.intToBytes(moScs, 4, buffer, 51);
    CMPPIO.intToBytes(moWt, 4, buffer, 55);
    CMPPIO.intToBytes(moFl, 4, buffer, 59);
    return buffer;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.quanetro.cmpp.message.CMPPPacket#validate()
   */
  @Override
  protected void validate() throws InvalidParameterValueException {
    // Same rules as the request: 8 trimmed characters for the time, and a code of at most 10 bytes,
    // required unless the type is 0.
    if (queryTime == null || queryTime.trim().length() != 8) {
      throw new InvalidParameterValueException("the query_time is invalid.", "");
    }
    if (queryType != 0) {
      if (queryCode == null) {
        throw new InvalidParameterValueException("the query_code is null.", "");
      }
    }
    if (queryCode != null && queryCode.getBytes().length > 10) {
      throw new InvalidParameterValueException("the query_code is longer than 10 bytes.", queryCode);
    }
  }

  /**
   * @return the moFl
   */
  public int getMoFl() {
    return moFl;
  }

  /**
   * @param moFl the moFl to set
   */
  public void setMoFl(int moFl) {
    this.moFl = moFl;
  }

  /**
   * @return the moScs
   */
  public int getMoScs() {
    return moScs;
  }

  /**
   * @param moScs the moScs to set
   */
  public void setMoScs(int moScs) {
    this.moScs = moScs;
  }

  /**
   * @return the moWt
   */
  public int getMoWt() {
    return moWt;
  }

  /**
   * @param moWt the moWt to set
   */
  public void setMoWt(int moWt) {
    this.moWt = moWt;
  }

  /**
   * @return the mtFl
   */
  public int getMtFl() {
    return mtFl;
  }

  /**
   * @param mtFl the mtFl to set
   */
  public void setMtFl(int mtFl) {
    this.mtFl = mtFl;
  }

  /**
   * @return the mtScs
   */
  public int getMtScs() {
    return mtScs;
  }

  /**
   * @param mtScs the mtScs to set
   */
  public void setMtScs(int mtScs) {
    this.mtScs = mtScs;
  }

  /**
   * @return the mtTlMsg
   */
  public int getMtTlMsg() {
    return mtTlMsg;
  }

  /**
   * @param mtTlMsg the mtTlMsg to set
   */
  public void setMtTlMsg(int mtTlMsg) {
    this.mtTlMsg = mtTlMsg;
  }

  /**
   * @return the mtTlUsr
   */
  public int getMtTlUsr() {
    return mtTlUsr;
  }

  /**
   * @param mtTlUsr the mtTlUsr to set
   */
  public void setMtTlUsr(int mtTlUsr) {
    this.mtTlUsr = mtTlUsr;
  }

  /**
   * @return the mtWt
   */
  public int getMtWt() {
    return mtWt;
  }

  /**
   * @param mtWt the mtWt to set
   */
  public void setMtWt(int mtWt) {
    this.mtWt = mtWt;
  }

  /**
   * @return Returns the queryCode.
   */
  public String getQueryCode() {
    return queryCode;
  }

  /**
   * @param queryCode
   *          The queryCode to set.
   */
  public void setQueryCode(String queryCode) {
    this.queryCode = queryCode;
  }

  /**
   * @return Returns the queryTime.
   */
  public String getQueryTime() {
    return queryTime;
  }

  /**
   * @param queryTime
   *          The queryTime to set.
   */
  public void setQueryTime(String queryTime) {
    this.queryTime = queryTime;
  }

  /**
   * @return Returns the queryType.
   */
  public int getQueryType() {
    return queryType;
  }

  /**
   * @param queryType
   *          The queryType to set.
   */
  public void setQueryType(int queryType) {
    this.queryType = queryType;
  }
}
