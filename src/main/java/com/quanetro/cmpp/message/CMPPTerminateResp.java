package com.quanetro.cmpp.message;

import com.quanetro.cmpp.util.CMPPIO;

/**
 * The reply to a logout request: the 12-byte header only.
 */
public class CMPPTerminateResp extends CMPPResponse {

    public CMPPTerminateResp() {
        // CMPP_TERMINATE_RESP
        super(0x80000002);
        totalLength = 12;
        buffer = new byte[totalLength];
    }

    /**
     * Copies the request's sequence number so that this reply pairs with the logout it answers.
     */
    public CMPPTerminateResp(CMPPTerminate rq) {
        this();
        sequenceNum = rq.getSequenceNum();
    }

    @Override
    public void readFrom(byte[] buf, int offset) throws InvalidParameterValueException {
        if ((buf == null) || (buf.length < totalLength + offset)) {
            throw new InvalidParameterValueException("input data is not validate.", "");
        }
        sequenceNum = CMPPIO.bytesToInt(buf, 8 + offset, 4);
        System.arraycopy(buf, offset, buffer, 0, totalLength);
    }

    @Override
    protected byte[] getBytes() throws InvalidParameterValueException {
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
