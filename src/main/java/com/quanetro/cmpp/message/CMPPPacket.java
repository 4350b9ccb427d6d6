package com.quanetro.cmpp.message;

import com.quanetro.cmpp.util.CMPPIO;
import com.quanetro.cmpp.util.InvalidDateFormatException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 封装CMPP协议消息的抽象类
 */
public abstract class CMPPPacket implements Cloneable {

  /**
   * The shared header is 12 bytes: total length at byte 0, command id at 4 and sequence id at 8,
   * each 4 bytes wide.
   */
  protected int totalLength = 0;

  protected int commandId = 0;

  protected int sequenceNum = 0;

  protected byte[] buffer = null;

  protected int commandStatus = 0;


  /**
   * return: 返回命令状态.
   */
  public int getCommandStatus() {
        return commandStatus;
  }

  /**
   * param: 设置命令状态.
    */
  public void setCommandStatus(int commandStatus) {
        this.commandStatus = commandStatus;
  }
  
  /**
   * @return Returns the buffer.
   */
  public byte[] getBuffer() {
    // Encodes when no packet is in the buffer yet: none at all, or the blank one a subclass
    // constructor allocates, whose Total_Length is still 0. A read or encoded packet is returned
    // as it is. Validation errors from getBytes propagate unchecked.
    if (buffer == null || CMPPIO.bytesToInt(buffer, 0, 4) == 0) {
      getBytes();
    }
    return buffer;
  }

  /**
   * @param buffer The buffer to set.
   */
  public void setBuffer(byte[] buffer) {
    this.buffer = buffer;
  }

  public CMPPPacket() {
    super();
  }

  /**
   * @param cmdId
   */
  public CMPPPacket(int cmdId) {
    this(cmdId, 0);
  }
  
  /**
   * @param cmdId
   * @param sequenceNum
   */
  public CMPPPacket(int cmdId, int sequenceNum) {
    super();
    this.commandId = cmdId;
    this.sequenceNum = sequenceNum;
  }

  /**
   * @param buf
   */
  public CMPPPacket(byte[] buf) throws InvalidParameterValueException,
      InvalidDateFormatException, UnsupportedEncodingException {
    super();
    // The base readFrom does nothing, so this decodes only when a subclass overrides it.
    readFrom(buf, 0);
  }

  /**
   * @return the commandId
   */
  public int getCommandId() {
    return commandId;
  }

  /**
   * @param commandId the commandId to set
   */
  public void setCommandId(int commandId) {
    this.commandId = commandId;
    // Patches bytes 4..7 only when a full 12-byte header is present; otherwise only the field
    // changes.
    if (null != this.buffer && this.buffer.length >= 12) {
    	// 4 => command_id
      CMPPIO.intToBytes(commandId, 4, this.buffer, 4);
    }
  }

  /**
   * @return the sequenceNum
   */
  public int getSequenceNum() {
    return sequenceNum;
  }

  /**
   * @param sequenceNum the sequenceNum to set
   */
  public void setSequenceNum(int sequenceNum) {
    this.sequenceNum = sequenceNum;
    // Patches bytes 8..11 only when a full 12-byte header is present; otherwise only the field
    // changes, and getBuffer still encodes the whole packet.
    if (null != this.buffer && this.buffer.length >= 12) {
      //4 => sequence_id
      CMPPIO.intToBytes(sequenceNum, 4, this.buffer, 8);
    }
  }

  /**
   * @return the totalLength
   */
  public int getTotalLength() {
    return totalLength;
  }

  /**
   * @param totalLength the totalLength to set
   */
  public void setTotalLength(int totalLength) {
    this.totalLength = totalLength;
  }

  /**
   * Encodes the packet into the buffer.
   *
   * @return the encoded buffer
   */
  protected abstract byte[] getBytes() throws InvalidParameterValueException;

  /**
   * @throws InvalidParameterValueException
   */
  protected abstract void validate() throws InvalidParameterValueException;

  /**
   * @param out
   * @throws IOException
   */
  public void writeTo(OutputStream out) throws IOException {
    // Re-encodes first so the bytes match the current fields.
    getBytes();
    // Locking the stream keeps whole packets from interleaving when threads share it.
    synchronized (out) {
      if (null != out && null != buffer) {
        out.write(buffer);
      }
    }
  }

  /**
   * @param buf
   * @throws InvalidParameterValueException
   * @throws InvalidDateFormatException
   * @throws UnsupportedEncodingException
   */
  public void readFrom(byte[] buf) throws InvalidParameterValueException,
      InvalidDateFormatException, UnsupportedEncodingException {
    this.readFrom(buf, 0);
  }

  /**
   * @param b
   * @param offset
   * @throws InvalidParameterValueException
   * @throws InvalidDateFormatException
   * @throws UnsupportedEncodingException
   */
  public void readFrom(byte[] b, int offset)
      throws InvalidParameterValueException, InvalidDateFormatException,
      UnsupportedEncodingException {
  }

  /**
   * duplicate an another new object from the current.
   */
  @Override
  public CMPPPacket clone() {
      try {
        // The clone gets its own copy of the buffer, so setSequenceNum on either one leaves the
        // other's bytes as they were.
        CMPPPacket copy = (CMPPPacket) super.clone();
        if (buffer != null) {
          copy.buffer = buffer.clone();
        }
        return copy;
      } catch (CloneNotSupportedException e) {
        e.printStackTrace();
        return null;
      }
    }
}
