/*
 * Widens the connect response to 33 bytes: the status takes four bytes at 12, which moves the
 * authenticator to 16 and the version to 32. It reuses the parent's fields, validate and hex
 * accessors, and overrides only the layout in getBytes and readFrom.
 */
package com.quanetro.cmpp.message;

import com.quanetro.cmpp.util.CMPPIO;

public class CMPPConnectResp30 extends CMPPConnectResp {

	public CMPPConnectResp30() {
		super();
		this.totalLength = 33;
		// Replaces the 30-byte buffer that the parent constructor allocated.
		this.buffer = new byte[this.totalLength];
	}

	public CMPPConnectResp30(byte [] data)
			throws InvalidParameterValueException {
		this();
		if (data == null || data.length < this.totalLength) {
			throw new InvalidParameterValueException("input data is invalid.",
					"");
		} else {
			this.readFrom(data, 0);
		}
	}

	public byte [] getBytes() {
		CMPPIO.intToBytes(this.totalLength, 4, this.buffer, 0);
		CMPPIO.intToBytes(this.commandId, 4, this.buffer, 4);
		CMPPIO.intToBytes(this.sequenceNum, 4, this.buffer, 8);
		CMPPIO.intToBytes(this.commandStatus, 4, buffer, 12);
		this.validate();
		System.arraycopy(this.authenticatorISMG, 0, this.buffer, 16,
				this.authenticatorISMG.length);
		CMPPIO.intToBytes(this.version, 1, this.buffer, 32);
		return this.buffer;
	}

	public void readFrom(byte [] data, int offset) throws InvalidParameterValueException {
		// Through this(), totalLength is 33 here, so 33 bytes past offset are required.
		if (data == null || data.length < this.totalLength + offset) {
			throw new InvalidParameterValueException(
					"input data is not validate.", "");
		} else {
			this.sequenceNum = CMPPIO.bytesToInt(data, 8 + offset, 4);
			this.commandStatus = CMPPIO.bytesToInt(data, 12 + offset, 4);
			this.authenticatorISMG = new byte[16];
			System.arraycopy(data, 16 + offset, this.authenticatorISMG, 0,
					this.authenticatorISMG.length);
			this.version = CMPPIO.bytesToInt(data, 32 + offset, 1);
			System.arraycopy(data, offset, this.buffer, 0,
					this.totalLength);
		}
	}
}
