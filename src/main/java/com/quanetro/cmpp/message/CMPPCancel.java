/*
 * Builds and parses the 20-byte cancel request: the 12-byte header followed by an 8-byte message
 * ID at offset 12. readFrom and the byte constructor reject null or short input with
 * InvalidParameterValueException. Valid input fills sequenceNum and msgId and is copied into
 * buffer. getBytes calls validate, which accepts any values, and then rebuilds the frame from the
 * fields.
 */
package com.quanetro.cmpp.message;

import com.quanetro.cmpp.util.CMPPIO;
import com.quanetro.cmpp.util.InvalidDateFormatException;

import java.io.UnsupportedEncodingException;

public class CMPPCancel extends CMPPRequest {

    /**
     * The ID of the message to cancel, held as a long and written as the 8 bytes at offset 12.
     */
    protected long msgId;

    public CMPPCancel() {
        // 7 = CMPP_CANCEL
        super(7);
        totalLength = 20;
        buffer = new byte[totalLength];
    }

    public CMPPCancel(byte[] buf) throws InvalidParameterValueException,
                                  InvalidDateFormatException,
                                  UnsupportedEncodingException {
        this();
        // This check covers offset 0 only; readFrom repeats it with the offset it is given.
        if ((buf == null) || (buf.length < totalLength)) {
            throw new InvalidParameterValueException("input data is invalid.", "");
        }
        readFrom(buf, 0);
    }

    @Override
    public void readFrom(byte[] buf, int offset) throws InvalidParameterValueException {
        if ((buf == null) || (buf.length < totalLength + offset)) {
            throw new InvalidParameterValueException("input data is not validate.", "");
        }
        sequenceNum = CMPPIO.bytesToInt(buf, 8 + offset, 4);
        // At offset 0 the message ID is taken from bytes 12 to 19, the last 8 bytes of the 20-byte
        // frame.
        msgId = CMPPIO.bytesToLong(buf, 12 + offset, 8);
        System.arraycopy(buf, offset, buffer, 0, totalLength);
    }

    @Override
    protected byte[] getBytes() throws InvalidParameterValueException {
        validate();
        buffer = new byte[totalLength];
        CMPPIO.intToBytes(totalLength, 4, buffer, 0);
        CMPPIO.intToBytes(commandId, 4, buffer, 4);
        CMPPIO.intToBytes(sequenceNum, 4, buffer, 8);
        CMPPIO.longToBytes(msgId, 8, buffer, 12);
        return buffer;
    }

    @Override
    protected void validate() throws InvalidParameterValueException {
        // nothing to do.
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

}
