/*
 * Builds and parses the 13-byte cancel response: the header plus one result byte at offset 12,
 * which is held in successId. Parsing rejects null or short input, reads the sequence number and
 * the result, and keeps a copy of the frame in buffer. getBytes writes the fields into a new
 * 13-byte array.
 */
package com.quanetro.cmpp.message;

import com.quanetro.cmpp.util.CMPPIO;
import com.quanetro.cmpp.util.InvalidDateFormatException;

import java.io.UnsupportedEncodingException;

public class CMPPCancelResp extends CMPPResponse {

    /**
     * Holds the one-byte result at offset 12; CMPPCancelResp30 reads the same position as four
     * bytes instead.
     */
    protected int successId = 0;

    public CMPPCancelResp() {
        // CMPP_CANCEL_RESP
        super(0x80000007);
        totalLength = 13;
        buffer = new byte[totalLength];
    }

    public CMPPCancelResp(byte[] buf) throws InvalidParameterValueException,
                                    InvalidDateFormatException,
                                    UnsupportedEncodingException {
        this();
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
        successId = CMPPIO.bytesToInt(buf, 12 + offset, 1);
        System.arraycopy(buf, offset, buffer, 0, totalLength);
    }

    @Override
    protected byte[] getBytes() throws InvalidParameterValueException {
        validate();
        // The size here is the literal 13, not totalLength. A subclass that changes totalLength
        // therefore has to override getBytes, as CMPPCancelResp30 does.
        buffer = new byte[13];
        CMPPIO.intToBytes(totalLength, 4, buffer, 0);
        CMPPIO.intToBytes(commandId, 4, buffer, 4);
        CMPPIO.intToBytes(sequenceNum, 4, buffer, 8);
        CMPPIO.intToBytes(successId, 1, buffer, 12);
        return buffer;
    }

    @Override
    protected void validate() throws InvalidParameterValueException {
        // nothing to do.
    }

}
