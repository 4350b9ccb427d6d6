/*
 * The 3.0 form of the cancel response. It keeps the same header, but the result at offset 12
 * widens to four bytes, so the frame grows to 16 bytes. The command ID comes from the parent
 * constructor, and readFrom and getBytes are overridden to handle the wider field.
 */
package com.quanetro.cmpp.message;

import com.quanetro.cmpp.util.CMPPIO;
import com.quanetro.cmpp.util.InvalidDateFormatException;

import java.io.UnsupportedEncodingException;

public class CMPPCancelResp30 extends CMPPCancelResp {

    public CMPPCancelResp30() {
        // The implicit super() call first sets totalLength to 13 and allocates a 13-byte buffer;
        // both are then replaced with the 16-byte size.
        totalLength = 16;
        buffer = new byte[totalLength];
    }

    public CMPPCancelResp30(byte[] buf) throws InvalidParameterValueException,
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
        // With an offset of 0 the input needs at least 16 bytes, three more than the parent type
        // requires.
        if ((buf == null) || (buf.length < totalLength + offset)) {
            throw new InvalidParameterValueException("input data is not validate.", "");
        }
        sequenceNum = CMPPIO.bytesToInt(buf, 8 + offset, 4);
        // The result is read as four bytes at offset 12, bytes 12 to 15, where the parent reads a
        // single byte.
        successId = CMPPIO.bytesToInt(buf, 12 + offset, 4);
        System.arraycopy(buf, offset, buffer, 0, totalLength);
    }

    @Override
    protected byte[] getBytes() throws InvalidParameterValueException {
        validate();
        buffer = new byte[totalLength];
        CMPPIO.intToBytes(totalLength, 4, buffer, 0);
        CMPPIO.intToBytes(commandId, 4, buffer, 4);
        CMPPIO.intToBytes(sequenceNum, 4, buffer, 8);
        CMPPIO.intToBytes(successId, 4, buffer, 12);
        return buffer;
    }
}
