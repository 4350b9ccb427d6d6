/*
 * Builds and parses the 12-byte active test request, which holds only the header: total length,
 * command ID and sequence number, each 4 bytes. getBytes writes a new buffer from those fields.
 * readFrom takes the sequence number from offset 8 and copies the 12-byte frame into buffer.
 */
package com.quanetro.cmpp.message;

import com.quanetro.cmpp.util.CMPPIO;
import com.quanetro.cmpp.util.InvalidDateFormatException;

import java.io.UnsupportedEncodingException;

public class CMPPActiveTest extends CMPPRequest {

    public CMPPActiveTest() {
        // 8 = CMPP_ACTIVE_TEST
        super(8);
        totalLength = 12;
        buffer = new byte[totalLength];
    }

    /**
     * The byte constructor relies on readFrom, which ignores null or short input. In that case the
     * sequence number stays as the no-argument constructor left it.
     */
    public CMPPActiveTest(byte[] buf) throws InvalidParameterValueException,
                                     InvalidDateFormatException,
                                     UnsupportedEncodingException {
        this();
        readFrom(buf, 0);
    }

    @Override
    public void readFrom(byte[] buf, int offset) throws InvalidParameterValueException {
        // The sequence number and the bytes are read only when 12 bytes are available past the
        // offset; otherwise both keep their previous values.
        if (buf != null && buf.length >= totalLength + offset) {
            sequenceNum = CMPPIO.bytesToInt(buf, 8 + offset, 4);
            System.arraycopy(buf, offset, buffer, 0, totalLength);
        }
    }

    @Override
    protected byte[] getBytes() throws InvalidParameterValueException {
        validate();
        // A fresh 12-byte array replaces buffer on each call, so an array returned by an earlier
        // call is not rewritten.
        buffer = new byte[12];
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
