/*
 * Builds and parses the 13-byte active test response: the 12-byte header plus one reserved byte at
 * offset 12. The constructor that takes a request copies its sequence number, so the reply pairs
 * with that request. Both the byte constructor and readFrom reject null or short input with
 * InvalidParameterValueException, unlike the request class, which ignores such input.
 */
package com.quanetro.cmpp.message;

import com.quanetro.cmpp.util.CMPPIO;
import com.quanetro.cmpp.util.InvalidDateFormatException;

import java.io.UnsupportedEncodingException;

public class CMPPActiveTestResp extends CMPPResponse {

    /**
     * Occupies the one byte at offset 12. It stays 0 unless readFrom fills it from incoming data.
     */
    protected int reserved = 0;

    public CMPPActiveTestResp() {
        // CMPP_ACTIVE_TEST_RESP
        super(0x80000008);
        totalLength = 13;
        buffer = new byte[totalLength];
    }

    public CMPPActiveTestResp(CMPPActiveTest rq) {
        this();
        // Copying the request's sequence number is what ties this response to the request it
        // answers.
        sequenceNum = rq.getSequenceNum();
    }

    public CMPPActiveTestResp(byte[] buf) throws InvalidParameterValueException,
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
        // With an offset of 4, for example, the buffer needs at least 17 bytes, because the frame
        // spans bytes 4 to 16.
        if ((buf == null) || (buf.length < totalLength + offset)) {
            throw new InvalidParameterValueException("input data is not validate.", "");
        }
        sequenceNum = CMPPIO.bytesToInt(buf, 8 + offset, 4);
        reserved = CMPPIO.bytesToInt(buf, 12 + offset, 1);
        System.arraycopy(buf, offset, buffer, 0, totalLength);
    }

    @Override
    public byte[] getBytes() throws InvalidParameterValueException {
        validate();
        buffer = new byte[13];
        CMPPIO.intToBytes(totalLength, 4, buffer, 0);
        CMPPIO.intToBytes(commandId, 4, buffer, 4);
        CMPPIO.intToBytes(sequenceNum, 4, buffer, 8);
        CMPPIO.intToBytes(reserved, 1, buffer, 12);
        return buffer;
    }

    @Override
    protected void validate() throws InvalidParameterValueException {
        // nothing to do.
    }

}
