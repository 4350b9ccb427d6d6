/*
 * Handles the same reply with a four-byte result instead of one byte. The implicit parent
 * constructor first sets a 21-byte size and buffer, and this constructor replaces both with 24
 * bytes. getBytes and readFrom write and read the status as four bytes at offset 20.
 */
package com.quanetro.cmpp.message;

import com.quanetro.cmpp.util.CMPPIO;
import com.quanetro.cmpp.util.InvalidDateFormatException;

import java.io.UnsupportedEncodingException;

public class CMPPSubmitResp30 extends CMPPSubmitResp
{
	public CMPPSubmitResp30()
	{
		// 8+4+8+4 = 24. The buffer is reallocated because the parent's holds only 21 bytes, and
		// readFrom copies totalLength bytes into it.
		this.totalLength = 8+4+8+4;
		buffer = new byte[this.totalLength];
	}

	public CMPPSubmitResp30(byte buf[]) throws InvalidParameterValueException, InvalidDateFormatException, UnsupportedEncodingException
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
	

	public byte[] getBytes() 
	{
		buffer = new byte[this.totalLength];

		CMPPIO.intToBytes(this.totalLength,4,buffer,0);

		CMPPIO.intToBytes(this.commandId,4,buffer,4);

		CMPPIO.intToBytes(this.sequenceNum,4,buffer,8);
		
		CMPPIO.longToBytes(this.msgId,8,buffer,12);
		
		CMPPIO.intToBytes(this.commandStatus,4,buffer,20);
		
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
			this.sequenceNum =CMPPIO.bytesToInt(buf,(8+offset),4);
			
			this.msgId = CMPPIO.bytesToLong(buf,(12+offset),8);
			
			this.commandStatus = CMPPIO.bytesToInt(buf,(20+offset),4);
			
			System.arraycopy(buf,offset,buffer,0,this.totalLength);
		}
	}
}
