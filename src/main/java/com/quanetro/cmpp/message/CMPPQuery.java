package com.quanetro.cmpp.message;

import com.quanetro.cmpp.util.CMPPIO;

/**
 * 封装Query消息
 */
public class CMPPQuery extends CMPPRequest {
  protected String queryTime = null;

  protected int queryType = 0;

  protected String queryCode = null;

  
  public CMPPQuery() {
    // Command id 6, with a fixed wire length of 39 bytes.
    super(6);
    this.totalLength = 39;
    buffer = new byte[totalLength];
  }

  /**
   * @param buf
   */
  public CMPPQuery(byte[] buf) {
    this();
    // Fails on short input before any field is touched.
    if (buf == null || buf.length < totalLength) {
      throw new InvalidParameterValueException("input data is invalid.", "");
    }
    readFrom(buf, 0);
  }

  /**
   * Query总长度为39字节
   * 
   * @see com.quanetro.cmpp.message.CMPPPacket#readFrom(byte[], int)
   */
  @Override
  public void readFrom(byte[] buf, int offset)
      throws InvalidParameterValueException {
    // header 12 + time 8 + type 1 + code 10 + reserved 8 = 39
    if (buf == null || buf.length < (totalLength+offset) ) {
      throw new InvalidParameterValueException("input data is not validate.", "");
    }
    // Only the sequence id is taken from the header; total length and command id keep their
    // constructor values.
    sequenceNum = CMPPIO.bytesToInt(buf, 8+offset, 4);
    queryTime = CMPPIO.readString(buf, 12+offset, 8);
    queryType = CMPPIO.bytesToInt(buf, 20+offset, 1);
    queryCode = CMPPIO.readString(buf, 21+offset, 10);
    reserved = CMPPIO.readCString(buf, 31+offset);
    // Keeps the raw 39 bytes so getBuffer returns the received form unchanged.
    System.arraycopy(buf, offset, buffer, 0, totalLength);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.quanetro.cmpp.message.CMPPPacket#getBytes()
   */
  @Override
  protected byte[] getBytes() throws InvalidParameterValueException {
    byte[] tmpbuf = null;
    validate();
    // A fresh zeroed buffer, so shorter strings are zero-padded: a 6-byte code fills 21..26 and
    // leaves 27..30 zero.
    buffer = new byte[totalLength];

    CMPPIO.intToBytes(totalLength, 4, buffer, 0);
    CMPPIO.intToBytes(commandId, 4, buffer, 4);
    CMPPIO.intToBytes(sequenceNum, 4, buffer, 8);
    // Each string must encode in the default charset to no more than its width (time 8, code 10,
    // reserved 8); the time is written without the spaces that validate allows around it.
    tmpbuf  = queryTime.trim().getBytes();
    System.arraycopy(tmpbuf, 0, buffer, 12, tmpbuf.length);

    CMPPIO.intToBytes(queryType, 1, buffer, 20);
    // query_code may be absent for a total query
    if (queryCode != null) {
      tmpbuf  = queryCode.getBytes();
      System.arraycopy(tmpbuf, 0, buffer, 21, tmpbuf.length);
    }
    tmpbuf = reserved.getBytes();
    System.arraycopy(tmpbuf, 0, buffer, 31, tmpbuf.length);
    return buffer;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.quanetro.cmpp.message.CMPPPacket#validate()
   */
  @Override
  protected void validate() throws InvalidParameterValueException {
    // Time must be exactly 8 characters after trimming. Type 0 allows a null code; any other type
    // requires one, and a code must fit its 10 bytes.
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
