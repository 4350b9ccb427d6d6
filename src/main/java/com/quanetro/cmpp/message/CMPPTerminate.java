/*
 * Holds CMPP_TERMINATE as its 12-byte header alone: length, command ID 2 and sequence number, four
 * big-endian bytes each; readFrom keeps only the sequence number.
 */
package com.quanetro.cmpp.message;

import com.quanetro.cmpp.util.CMPPIO;

/**
 * A logout request made of the header only, with no body.
 */
public class CMPPTerminate extends CMPPRequest {

    public CMPPTerminate() {
        // 2 = CMPP_TERMINATE
        super(2);
        totalLength = 12;
        buffer = new byte[totalLength];
    }

    @Override
    public void readFrom(byte[] buf, int offset) throws InvalidParameterValueException {
        // A 20-byte buffer at offset 10 fails, since only 10 bytes remain of the 12 needed.
        if ((buf == null) || (buf.length < totalLength + offset)) {
            throw new InvalidParameterValueException("input data is not validate.", "");
        }
        sequenceNum = CMPPIO.bytesToInt(buf, 8 + offset, 4);
        System.arraycopy(buf, offset, buffer, 0, totalLength);
    }

    @Override
    protected byte[] getBytes() throws InvalidParameterValueException {
        // Rebuilt on each call, so a sequence number set after construction is written.
        buffer = new byte[totalLength];
        CMPPIO.intToBytes(totalLength, 4, buffer, 0);
        CMPPIO.intToBytes(commandId, 4, buffer, 4);
        CMPPIO.intToBytes(sequenceNum, 4, buffer, 8);
        return buffer;
    }

    @Override
    protected void validate() throws InvalidParameterValueException {
        // nothing to do.
    }

}
