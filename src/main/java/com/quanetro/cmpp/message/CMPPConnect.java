/*
 * Builds and parses the 39-byte connect request: a 12-byte header (length, command id 1, sequence
 * number), a 6-byte source address at 12, a 16-byte MD5 authenticator at 18, a one-byte version at
 * 34 and a four-byte timestamp at 35. Every constructor first stamps the current local time as a
 * MMDDHHMMSS number. The String constructor and getBytes then hash the id, the key and the
 * zero-padded ten-digit timestamp through genAuthenticatorSource, and lay all fields into buffer.
 * readFrom works the other way: it fills the fields from a received frame and keeps a raw copy in
 * buffer.
 */
package com.quanetro.cmpp.message;

import com.quanetro.cmpp.util.CMPPIO;
import com.quanetro.cmpp.util.SecurityTools;

import java.text.DecimalFormat;
import java.util.Calendar;

public class CMPPConnect extends CMPPRequest {

	public static final int AUTH_FROM_IP = 0;
	public static final int AUTH_FROM_LICENSE = 1;

	protected String sourceAddr = null;

	protected byte [] authenticatorSource = null;

	protected String secretKey = null;

	protected int version;

	protected int authType;

	protected String macAddr;

	/**
	 * The no-arg constructor overwrites this default, and every constructor calls it first.
	 */
	protected int timestamp = 1227105600;

	/**
	 * Pads the timestamp to the ten digits that genAuthenticatorSource copies, so 305140709
	 * becomes 0305140709.
	 */
	private static final DecimalFormat df = new DecimalFormat(
			"0000000000");


	public CMPPConnect() {
		super(1);
		this.totalLength = 39;
		buffer = new byte[totalLength];
		Calendar calendar = Calendar.getInstance(); // gets a calendar using the
		// default time zone and
		// locale.
		// timestamp is built as MMDDHHMMSS
		timestamp = calendar.get(Calendar.MONTH) + 1;
		timestamp = timestamp * 100 + calendar.get(Calendar.DAY_OF_MONTH);
		timestamp = timestamp * 100 + calendar.get(Calendar.HOUR_OF_DAY);

		timestamp = timestamp * 100 + calendar.get(Calendar.MINUTE);

		timestamp = timestamp * 100 + calendar.get(Calendar.SECOND);
	}

	public CMPPConnect(byte [] buf) throws InvalidParameterValueException {
		this();
		// Only the length is checked here; readFrom repeats the check with its offset.
		if (buf == null || buf.length < this.totalLength) {
			throw new InvalidParameterValueException("input data is invalid.",
					"");
		} else {
			this.readFrom(buf, 0);
		}
	}


	public void validate() throws InvalidParameterValueException {
		if ( sourceAddr == null ) {
			throw new InvalidParameterValueException("sourceAddr is invalid.","null");
		}
		// Six characters is the width of the source address field at bytes 12 to 17.
		if ( sourceAddr.length() > 6 ) {
			throw new InvalidParameterValueException("sourceAddr is invalid.","null");
		}
		
	}

	public CMPPConnect(String sourceAddr, String passwd)
			throws InvalidParameterValueException {
		this();

		this.sourceAddr = sourceAddr;
		this.secretKey = passwd;
		this.validate();

		// authType and version are both still 0 at this point, so this constructor always computes
		// the authenticator from sourceAddr and writes a zero version byte.
		buffer = new byte[totalLength];
		CMPPIO.intToBytes(totalLength, 4, buffer, 0);
		CMPPIO.intToBytes(commandId, 4, buffer, 4);
		CMPPIO.intToBytes(sequenceNum, 4, buffer, 8);
		System.arraycopy(sourceAddr.getBytes(), 0, buffer, 12, sourceAddr
				.length());
		authenticatorSource = genAuthenticatorSource(this.sourceAddr,
				this.secretKey, df.format(this.timestamp));
		System.arraycopy(authenticatorSource, 0, buffer, 18,
				authenticatorSource.length);
		CMPPIO.intToBytes(version, 1, buffer, 34);
		CMPPIO.intToBytes(timestamp, 4, buffer, 35);
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getSourceAddr() {
		return sourceAddr;
	}

	public void setSourceAddr(String sourceAddr) {
		this.sourceAddr = sourceAddr;
	}

	public byte [] getBytes() throws InvalidParameterValueException {
		this.validate();
		buffer = new byte[totalLength];

		CMPPIO.intToBytes(totalLength, 4, buffer, 0);
		CMPPIO.intToBytes(commandId, 4, buffer, 4);
		CMPPIO.intToBytes(sequenceNum, 4, buffer, 8);
		System.arraycopy(sourceAddr.getBytes(), 0, buffer, 12, sourceAddr
				.length());
		// Any authType other than AUTH_FROM_IP hashes macAddr instead of sourceAddr, so macAddr
		// must be set in that case.
		if ( authType == CMPPConnect.AUTH_FROM_IP ) {
			authenticatorSource = genAuthenticatorSource(sourceAddr, secretKey,
					df.format(this.timestamp));
		} else {
			authenticatorSource = genAuthenticatorSource(this.macAddr,
					this.secretKey, df.format(this.timestamp));
		}

		System.arraycopy(this.authenticatorSource, 0, this.buffer, 18,
				this.authenticatorSource.length);

		buffer[34] = (byte) version;
		CMPPIO.intToBytes(timestamp, 4, buffer, 35);

		return buffer;
	}

	/**
	 * MD5 over id, nine zero bytes, key and the ten-digit timestamp.
	 */
	public static byte [] genAuthenticatorSource(String id, String key, String timestamp) {
		// len counts the id, nine zero bytes, the key and ten timestamp characters, so a 6-char id
		// with a 3-char key gives 6 + 19 + 3 = 28.
		int len = 0 ;
		if ( key != null  ) {
			len = id.length() + 19 + key.length();
		} else {
			len = id.length() + 19 ;
		}
		byte [] tmpbuf = new byte[len];
		int tmploc = 0;
		System.arraycopy(id.getBytes(),0,tmpbuf,0,id.length());
		// The nine skipped bytes stay zero from array creation; with a 6-char id the key starts at
		// 15 and the timestamp at 18.
		tmploc = 9 + id.length();
		if ( key != null ) {
			System.arraycopy(key.getBytes(), 0, tmpbuf,tmploc, key.length());
			tmploc += key.length();
		}
		// Exactly ten characters are taken, so timestamp must be at least that long; df.format
		// supplies ten digits.
		System.arraycopy(timestamp.getBytes(),0,tmpbuf,tmploc,10);
		byte [] dest = new byte[16];
		SecurityTools.md5(tmpbuf, 0, len, dest, 0);
		return dest;
	}

	/**
	 * Hex of whatever bytes were last stored by a constructor, getBytes, readFrom or the setter.
	 */
	public String getAuthenticatorSource() {
		return CMPPIO.encodeHex(this.authenticatorSource);
	}

	public void readFrom(byte [] buf, int offset) throws InvalidParameterValueException {
		if (buf == null || buf.length < this.totalLength + offset) {
			throw new InvalidParameterValueException(
					"input data is not validate.", "");
		} else {
			// totalLength and commandId are not read from buf; the whole frame is then copied raw
			// into buffer.
			this.sequenceNum = CMPPIO.bytesToInt(buf, 8 + offset, 4);
			this.sourceAddr = CMPPIO.readString(buf, 12 + offset, 6);
			this.authenticatorSource = new byte[16];
			System.arraycopy(buf, 18 + offset, this.authenticatorSource, 0,
					this.authenticatorSource.length);
			this.version = CMPPIO.bytesToInt(buf, 34 + offset, 1);
			this.timestamp = CMPPIO.bytesToInt(buf, 35 + offset, 4);
			System.arraycopy(buf, offset, buffer, 0, this.totalLength);
		}
	}


	public int getVersion() {
		return version;
	}

	public void setVersion(byte version) {
		this.version = version;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * getBytes recomputes authenticatorSource, so a value set here lasts only until the next
	 * getBytes call.
	 */
	public void setAuthenticatorSource(String authenticatorSource) {
		this.authenticatorSource = CMPPIO
				.hexToBytes(authenticatorSource);
	}

	public void setVersion(int version) {
		this.version = version;
	}


	public int getAuthType() {
		return authType;
	}

	public void setAuthType(int authType) {
		this.authType = authType;
	}

	public String getMacAddr() {
		return macAddr;
	}

	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}

}
