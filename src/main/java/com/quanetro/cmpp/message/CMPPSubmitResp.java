/*
 * Encodes and decodes a fixed 21-byte reply. It holds a 12-byte header (length, command id,
 * sequence number), an 8-byte message id, and a one-byte result at offset 20, which the constants
 * name. The constructor allocates buffer at full size and readFrom fills it with a raw copy, while
 * getBytes rebuilds it from the fields on each call.
 */
package com.quanetro.cmpp.message;

import com.quanetro.cmpp.util.CMPPIO;
import com.quanetro.cmpp.util.InvalidDateFormatException;

import java.io.UnsupportedEncodingException;

public class CMPPSubmitResp extends CMPPResponse
{
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_ERR_PACKET = 1;
	public static final int STATUS_ERR_COMMAND = 2;
	public static final int STATUS_ERR_SEQUENCE = 3;
	public static final int STATUS_ERR_MSGLEN = 4;
	public static final int STATUS_ERR_FEECODE = 5;
	public static final int STATUS_ERR_MAXLEN = 6;
	public static final int STATUS_ERR_SERVICE = 7;
	public static final int STATUS_ERR_SPEED = 8;
	public static final int STATUS_ERR_FEETERM = 9;
	public static final int STATUS_ERR_SOURCE = 10;
	public static final int STATUS_ERR_SPCODE = 11;
	public static final int STATUS_ERR_FEEID = 12;
	public static final int STATUS_ERR_DEST = 13;
	public static final int STATUS_ERR_NOTLOGIN = 14;
	public static final int STATUS_ERR_UDHI = 15;
	public static final int STATUS_ERR_NOSPACE = 16;
	public static final int STATUS_ERR_DAYMAX = 17;
	
	protected long msgId;

	public CMPPSubmitResp()
	{
		super(0x80000004);
		// 8+4+8+1 = 21: the 12-byte header, the 8-byte message id and the 1-byte status.
		this.totalLength = 8+4+8+1;
		buffer = new byte[this.totalLength];
	}

	public CMPPSubmitResp(byte buf[]) throws InvalidParameterValueException, InvalidDateFormatException, UnsupportedEncodingException
	{
		this();
		if(buf == null || buf.length < this.totalLength)
		{
			throw new InvalidParameterValueException("input bytes is invlid.","");
		}
		else
		{
			this.readFrom(buf,0);
		}
	}
	
	public long getMsgId() {
		return msgId;
	}

	public String getMsgIdStr() {
		return CMPPIO.getMsgId(msgId);
	}
	
	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public byte[] getBytes() 
	{
		buffer = new byte[this.totalLength];

		CMPPIO.intToBytes(this.totalLength,4,buffer,0);

		CMPPIO.intToBytes(this.commandId,4,buffer,4);

		CMPPIO.intToBytes(this.sequenceNum,4,buffer,8);
		
		CMPPIO.longToBytes(this.msgId,8,buffer,12);
		
		CMPPIO.intToBytes(this.commandStatus,1,buffer,20);
		
		return buffer;
	}

	public void readFrom(byte[] buf,int offset) throws InvalidParameterValueException
	{

		if(buf == null || buf.length < (this.totalLength + offset))
		{
			throw new InvalidParameterValueException("input bytes is invlid.","");
		}
		else
		{
			// Only the sequence number, message id and status are read into fields. The length and
			// command id stay as constructed, while buffer receives the raw 21 bytes.
			this.sequenceNum =CMPPIO.bytesToInt(buf,(8+offset),4);
			
			this.msgId = CMPPIO.bytesToLong(buf,(12+offset),8);
			
			this.commandStatus = CMPPIO.bytesToInt(buf,(20+offset),1);
			
			System.arraycopy(buf,offset,buffer,0,this.totalLength);
		}
	}

	protected void validate() throws InvalidParameterValueException {
	}
}
