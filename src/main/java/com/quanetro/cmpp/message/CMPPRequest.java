package com.quanetro.cmpp.message;

import com.quanetro.cmpp.util.InvalidDateFormatException;

import java.io.UnsupportedEncodingException;

/**
 * 封装CMPP 请求消息.
 */
public abstract class CMPPRequest extends CMPPPacket {
  /**
   * Becomes true through ack() and is never reset here.
   */
  protected boolean ackd = false;
  /**
   * Defaults to non-null because CMPPQuery.getBytes calls reserved.getBytes() without a null
   * check.
   */
  protected String reserved = "";

  /**
   * ackd.
   */
  public boolean isAckd() {
    return ackd;
  }
  
  /**
   * Marks this request as acknowledged.
   */
  public void ack() {
    this.ackd = true;
  }
  
  public CMPPRequest() {
    super();
  }

  /**
   * @param cmdId
   */
  public CMPPRequest(int cmdId) {
    super(cmdId);
  }

  /**
   * @param cmdId
   * @param sequenceNum
   */
  public CMPPRequest(int cmdId, int sequenceNum) {
    super(cmdId, sequenceNum);
  }
  
  /**
   * @param buf
   */
  public CMPPRequest(byte[] buf) throws InvalidParameterValueException,
      InvalidDateFormatException, UnsupportedEncodingException {
    this();
    this.readFrom(buf, 0);
  }

  /**
   * 返回8个字节的预留字段
   * @return Returns the reserved.
   */
  public String getReserved() {
    return reserved;
  }

  /**
   * 设置预留字段
   * @param reserved The reserved to set.
   */
  public void setReserved(String reserved) {
    this.reserved = reserved;
  }
  
  /**
   *  duplicate an another new object from the current.
   */
  @Override
  public CMPPRequest clone() {
    // Object.clone keeps the runtime class, so the cast holds. A null from a failed clone passes
    // through.
    return (CMPPRequest)super.clone();
  }
}
