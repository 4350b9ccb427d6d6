/*
 * Abstract base for packets sent in reply, adding nothing to CMPPPacket but constructors and a
 * redeclared abstract getBytes, so each concrete response must supply its own encoder.
 */
package com.quanetro.cmpp.message;

import com.quanetro.cmpp.util.InvalidDateFormatException;

import java.io.UnsupportedEncodingException;

/**
 * 封装CMPP 响应消息的抽象类.
 */
public abstract class CMPPResponse extends CMPPPacket {

  public CMPPResponse() {
    super();
  }
  /**
   * @param cmdId
   */
  public CMPPResponse(int cmdId) {
    super(cmdId);
  }

  /**
   * @param cmdId
   * @param sequenceNum
   */
  public CMPPResponse(int cmdId, int sequenceNum) {
    super(cmdId, sequenceNum);
  }
  
  /**
   * @param buf
   */
  public CMPPResponse(byte[] buf) throws InvalidParameterValueException,
      InvalidDateFormatException, UnsupportedEncodingException {
    this();
    // readFrom dispatches to a subclass override, which runs here before that subclass's field
    // initializers and constructor body, so those initializers may then overwrite the fields it
    // read.
    this.readFrom(buf, 0);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.quanetro.cmpp.message.CMPPPacket#getBytes()
   */
  @Override
  protected abstract byte[] getBytes()
      throws InvalidParameterValueException;

}
