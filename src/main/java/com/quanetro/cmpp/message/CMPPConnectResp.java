/*
 * Models the connect response as a fixed 30-byte frame with command id 0x80000001: the header, one
 * status byte at 12, 16 authenticator bytes at 13 and one version byte at 29. getBytes fills the
 * preallocated buffer from the fields, and validate supplies a zeroed authenticator for failure
 * statuses. readFrom fills the fields from received bytes and keeps a raw copy.
 */
package com.quanetro.cmpp.message;

import com.quanetro.cmpp.util.CMPPIO;

public class CMPPConnectResp extends CMPPResponse {

	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_ERR_PACKET = 1;
	public static final int STATUS_ERR_SOURCE = 2;
	public static final int STATUS_ERR_AUTH = 3;
	public static final int STATUS_ERR_VERSION = 4;
	public static final int STATUS_ERR_MAXCONN = 5;
	public static final int STATUS_ERR_STATUS = 6;

	protected byte [] authenticatorISMG = null;

	protected int version;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}



	public CMPPConnectResp() {
		super(0x80000001);
		totalLength = 30;
		buffer = new byte[totalLength];

	}

	public CMPPConnectResp(byte [] data)
			throws InvalidParameterValueException {
		this();
		if (data == null || data.length < this.totalLength) {
			throw new InvalidParameterValueException("input data is invalid.",
					"");
		} else {
			this.readFrom(data, 0);
		}
	}


	public String getAuthenticatorISMG() {
		return CMPPIO.encodeHex(authenticatorISMG);
	}

	public void validate() throws InvalidParameterValueException {
		// A failure status may omit the authenticator, which is then sent as 16 zero bytes; a
		// success status must have one.
		if ( this.commandStatus != 0 && authenticatorISMG == null ) {
			authenticatorISMG = new byte[16];
		}
		if ( this.commandStatus ==0 && authenticatorISMG == null ) {
			throw new InvalidParameterValueException("the authenticatorISMG is null.","");
		}
	}

	public byte [] getBytes() {
		// The same buffer is reused on each call, so an array returned earlier changes along with
		// it.
		CMPPIO.intToBytes(totalLength, 4, this.buffer, 0);
		CMPPIO.intToBytes(commandId, 4, this.buffer, 4);
		CMPPIO.intToBytes(sequenceNum, 4, this.buffer, 8);
		CMPPIO.intToBytes(commandStatus, 1, buffer, 12);
		// validate runs after the header is written, so a rejected success response still leaves
		// those header bytes in buffer.
		this.validate();
		System.arraycopy(authenticatorISMG, 0, this.buffer, 13,
				authenticatorISMG.length);
		CMPPIO.intToBytes(version, 1, this.buffer, 29);
		return this.buffer;
	}

	public void setAuthenticatorISMG(String authenticatorISMG) {
		this.authenticatorISMG = CMPPIO.hexToBytes(authenticatorISMG);
	}

	public void readFrom(byte [] data, int offset)
			throws InvalidParameterValueException {
		if (data == null || data.length < this.totalLength + offset) {
			throw new InvalidParameterValueException(
					"input data is not validate.", "");
		} else {
			this.sequenceNum = CMPPIO.bytesToInt(data, 8 + offset, 4);
			// Only sequenceNum, status, authenticator and version are parsed; length and command
			// id keep their constructor values.
			this.commandStatus = CMPPIO.bytesToInt(data, 12 + offset, 1);
			this.authenticatorISMG = new byte[16];
			System.arraycopy(data, 13 + offset, this.authenticatorISMG, 0,
					this.authenticatorISMG.length);
			this.version = CMPPIO.bytesToInt(data, 29 + offset, 1);
			System.arraycopy(data, offset, buffer, 0, this.totalLength);
		}
	}


}
