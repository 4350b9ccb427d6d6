package com.quanetro.cmpp.message;

import com.quanetro.cmpp.util.ASCIIEncoding;
import com.quanetro.cmpp.util.AlphabetEncoding;
import com.quanetro.cmpp.util.AlphabetFactory;
import com.quanetro.cmpp.util.BinaryEncoding;
import com.quanetro.cmpp.util.CMPPDate;
import com.quanetro.cmpp.util.CMPPIO;
import com.quanetro.cmpp.util.GBKEncoding;
import com.quanetro.cmpp.util.HPRoman8Encoding;
import com.quanetro.cmpp.util.InvalidDateFormatException;
import com.quanetro.cmpp.util.Latin1Encoding;
import com.quanetro.cmpp.util.MessageEncoding;
import com.quanetro.cmpp.util.UCS2Encoding;
import com.quanetro.cmpp.util.UTF16Encoding;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;

public class CMPPSubmit extends CMPPRequest {

	protected long msgId = 0;
	protected int pkTotal = 1;
	protected int pkNumber = 1;
	protected int registered = 0;
	protected int msgLevel = 0;
	protected String serviceId = null;
	protected int feeUserType = 0;
	protected String feeTerminalId = null;
	protected int tpPid = 0;
	protected int tpUdhi = 0;
	private MessageEncoding encoding = null;
	protected int msgCoding = 0;
	protected String spCode = null;
	protected String feeType = null;
	protected String feeCode = null;
	protected CMPPDate validateTime = null;
	protected CMPPDate atTime = null;
	protected String sourceAddr = null;
	protected int destUserTotal = 0;
	protected String[] destTerminalId = null; // destination terminal number
	protected int msgLength = 0; // content length
	protected byte[] message = null;

	/**
	 * Creates a new CMPPSubmit object.
	 */
	public CMPPSubmit() {
		super(4);
		totalLength = 159;
	}

	public CMPPSubmit(byte[] data) throws InvalidParameterValueException, InvalidDateFormatException, UnsupportedEncodingException {
		this();
		if (data == null || data.length < totalLength || data.length > totalLength + 2100 + 160) {
			throw new InvalidParameterValueException("input data is invalid.", "");
		}
		readFrom(data, 0);
	}

	/**
	 * Returns the "AtTime".
	 * 
	 * @return Returns the CMPPDate.
	 */
	public CMPPDate getAtTime() {
		return atTime;
	}

	/**
	 * Sets the "AtTime".
	 * 
	 * @param atTime the "AtTime" value to set.
	 */
	public void setAtTime(CMPPDate atTime) {
		this.atTime = atTime;
	}

	/**
	 * Sets the "AtTime".
	 * 
	 * @param atTime Date
	 */
	public void setAtTime(Date atTime) {
		this.atTime = new CMPPDate(atTime);
	}

	/**
	 * Returns the "DestTerminalId".
	 * 
	 * @return Returns the string.
	 */
	public String[] getDestTerminalId() {
		return destTerminalId;
	}

	/**
	 * Sets the "DestTerminalId".
	 * 
	 * @param terminals the "DestTerminalId" values to set.
	 */
	public void setDestTerminalId(String[] terminals) {
		if (destTerminalId == null || destTerminalId.length < terminals.length) {
			destTerminalId = new String[Math.max(100, terminals.length)];
		}
		destUserTotal = terminals.length;
		for (int i = 0; i < destUserTotal; i++) {
			destTerminalId[i] = terminals[i];
		}
	}

	/**
	 * set destinationUsers
	 * 
	 * @param userId receivers number
	 */
	public void addDestTerminalId(String userId) {
		if (destTerminalId == null) {
			destTerminalId = new String[100];
			destUserTotal = 0;
		} else if (destUserTotal >= destTerminalId.length) {
			destTerminalId = Arrays.copyOf(destTerminalId, Math.max(100, destUserTotal + 1));
		}
		destUserTotal++;
		destTerminalId[destUserTotal - 1] = userId;
	}

	/**
	 * Sets the "DestTerminalId".
	 * 
	 * @param mobile the "DestTerminalId" value to set.
	 */
	public void setDestTerminalId(String mobile) {
		if (destTerminalId == null || destTerminalId.length == 0) {
			destTerminalId = new String[100];
		}
		destUserTotal = 1;
		destTerminalId[0] = mobile;
	}

	/**
	 * Returns the "DestUserTotal".
	 * 
	 * @return Returns the int.
	 */
	public int getDestUserTotal() {
		return destUserTotal;
	}

	/**
	 * Returns the "FeeCode".
	 * 
	 * @return Returns the string.
	 */
	public String getFeeCode() {
		return feeCode;
	}

	/**
	 * Sets the "FeeCode".
	 * 
	 * @param feeCode the "FeeCode" value to set.
	 */
	public void setFeeCode(String feeCode) {
		this.feeCode = feeCode;
	}

	/**
	 * Returns the "FeeTerminalId".
	 * 
	 * @return Returns the string.
	 */
	public String getFeeTerminalId() {
		return feeTerminalId;
	}

	/**
	 * Sets the "FeeTerminalId".
	 * 
	 * @param feeTerminalId the "FeeTerminalId" value to set.
	 */
	public void setFeeTerminalId(String feeTerminalId) {
		this.feeTerminalId = feeTerminalId;
	}

	/**
	 * Returns the "FeeType".
	 * 
	 * @return Returns the string.
	 */
	public String getFeeType() {
		return feeType;
	}

	/**
	 * Sets the "FeeType".
	 * 
	 * @param feeType the "FeeType" value to set.
	 */
	public void setFeeType(String feeType) {
		this.feeType = feeType;
	}

	/**
	 * Returns the "FeeUserType".
	 * 
	 * @return Returns the int.
	 */
	public int getFeeUserType() {
		return feeUserType;
	}

	/**
	 * Sets the "FeeUserType".
	 * 
	 * @param feeUserType the "FeeUserType" value to set.
	 */
	public void setFeeUserType(int feeUserType) {
		this.feeUserType = feeUserType;
	}

	/**
	 * Returns the "MsgCoding".
	 * 
	 * @return Returns the int.
	 */
	public int getMsgCoding() {
		return msgCoding;
	}

	/**
	 * Sets the "MsgCoding".
	 * 
	 * @param msgCoding the "MsgCoding" value to set.
	 */
	public void setMsgCoding(int msgCoding) {
		this.msgCoding = msgCoding;
		this.encoding = MessageEncoding.getEncoding(msgCoding);
	}

	/**
	 * 返回解码后的字符串，若带UDH则取UDH后的内容；非字母编码时返回十六进制串
	 * 
	 * Returns the "MsgContent".
	 * 
	 * @return Returns the message.
	 */
	public String getMsgText() {
		if (encoding == null) {
			encoding = this.getEncoding();
		}
		if (encoding == null || !(encoding instanceof AlphabetEncoding)) {
			return CMPPIO.encodeHex(message);
		}
		if (tpUdhi == 1) {
			int udhSize = CMPPIO.bytesToInt(message, 0, 1);
			byte[] tmp = new byte[message.length - udhSize - 1];
			System.arraycopy(message, udhSize + 1, tmp, 0, tmp.length);
			return ((AlphabetEncoding) encoding).decodeString(tmp);
		}
		return ((AlphabetEncoding) encoding).decodeString(message);
	}

	/**
	 * Sets the "MsgContent". Falls back to the default alphabet when no
	 * alphabet encoding has been set.
	 * 
	 * @param msgContent the "MsgContent" value to set.
	 * @throws InvalidParameterValueException
	 */
	public void setMsgText(String msgContent) throws InvalidParameterValueException {
		if (!(encoding instanceof AlphabetEncoding)) {
			encoding = AlphabetFactory.getDefaultAlphabet();
		}
		AlphabetEncoding alphabet = (AlphabetEncoding) encoding;
		setMessage(alphabet.encodeString(msgContent), alphabet);
	}

	public void setMsgText(String msgContent, AlphabetEncoding alphabet) throws InvalidParameterValueException {
		if (alphabet == null) {
			throw new NullPointerException("Alphabet cannot be null");
		}
		setMessage(alphabet.encodeString(msgContent), alphabet);
	}

	public void setMessage(byte[] bMessage, MessageEncoding msgEncoding) throws InvalidParameterValueException {
		setMessage(bMessage, 0, bMessage.length, msgEncoding);
	}

	public void setMessage(byte[] bMessage, int offSet, int len, MessageEncoding msgEncoding) throws InvalidParameterValueException {
		int dataCoding = -1;

		if (msgEncoding == null) {
			msgEncoding = BinaryEncoding.getInstance();
		}

		dataCoding = msgEncoding.getDataCoding();
		if (bMessage != null) {
			// Support for offset and length for short_message array
			if (offSet < 0 || len < 0 || bMessage.length < offSet + len) {
				throw new ArrayIndexOutOfBoundsException("Not enough bytes in array");
			}

			int encodedLength = len;
			int encodingLength = msgEncoding.getEncodingLength();
			if (encodingLength != 8) { // 7-bit encodings
				encodedLength = (len * encodingLength) / 8;
			}
			if (dataCoding == 0) {
				if (encodedLength > 160) {
					throw new InvalidParameterValueException("Message is too long", bMessage);
				}
			} else {
				if (encodedLength > 140) {
					throw new InvalidParameterValueException("Message is too long", bMessage);
				}
			}
			this.message = new byte[len];
			this.msgLength = len;
			System.arraycopy(bMessage, offSet, this.message, 0, len);
			this.encoding = msgEncoding;
			this.msgCoding = dataCoding;

		} else {
			this.msgLength = 0;
			this.message = null;
		}
	}

	/**
	 * Returns the "MsgID".
	 * 
	 * @return Returns the long.
	 */
	public long getMsgId() {
		return msgId;
	}

	/**
	 * 取得MSGID的字符串格式
	 * 
	 * @return
	 */
	public String getMsgIdStr() {
		return CMPPIO.getMsgId(msgId);
	}

	/**
	 * Sets the "MsgID".
	 * 
	 * @param msgId the "MsgID" value to set.
	 */
	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	/**
	 * Returns the "MsgLength".
	 * 
	 * @return Returns the int.
	 */
	public int getMsgLength() {
		return msgLength;
	}

	/**
	 * Returns the "MsgLevel".
	 * 
	 * @return Returns the int.
	 */
	public int getMsgLevel() {
		return msgLevel;
	}

	/**
	 * Sets the "MsgLevel".
	 * 
	 * @param msgLevel the "MsgLevel" value to set.
	 */
	public void setMsgLevel(int msgLevel) {
		this.msgLevel = msgLevel;
	}

	/**
	 * Returns the "PkNumber".
	 * 
	 * @return Returns the int.
	 */
	public int getPkNumber() {
		return pkNumber;
	}

	/**
	 * Sets the "PkNumber".
	 * 
	 * @param pkNumber the "PkNumber" value to set.
	 */
	public void setPkNumber(int pkNumber) {
		this.pkNumber = pkNumber;
	}

	/**
	 * Returns the "PkTotal".
	 * 
	 * @return Returns the int.
	 */
	public int getPkTotal() {
		return pkTotal;
	}

	/**
	 * Sets the "PkTotal".
	 * 
	 * @param pkTotal the "PkTotal" value to set.
	 */
	public void setPkTotal(int pkTotal) {
		this.pkTotal = pkTotal;
	}

	/**
	 * Returns the "Registered".
	 * 
	 * @return Returns the int.
	 */
	public int getRegistered() {
		return registered;
	}

	/**
	 * Sets the "Registered".
	 * 
	 * @param registered the "Registered" value to set.
	 */
	public void setRegistered(int registered) {
		this.registered = registered;
	}

	/**
	 * Returns the "ServiceId".
	 * 
	 * @return Returns the string.
	 */
	public String getServiceId() {
		return serviceId;
	}

	/**
	 * Sets the "ServiceId".
	 * 
	 * @param serviceId the "ServiceId" value to set.
	 */
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	/**
	 * Returns the "SourceAddr".
	 * 
	 * @return Returns the string.
	 */
	public String getSourceAddr() {
		return sourceAddr;
	}

	/**
	 * Sets the "SourceAddr".
	 * 
	 * @param sourceAddr the "SourceAddr" value to set.
	 */
	public void setSourceAddr(String sourceAddr) {
		this.sourceAddr = sourceAddr;
	}

	/**
	 * Returns the "SpCode".
	 * 
	 * @return Returns the string.
	 */
	public String getSpCode() {
		return spCode;
	}

	/**
	 * Sets the "SpCode".
	 * 
	 * @param spCode the "SpCode" value to set.
	 */
	public void setSpCode(String spCode) {
		this.spCode = spCode;
	}

	/**
	 * Returns the "TpPid".
	 * 
	 * @return Returns the int.
	 */
	public int getTpPid() {
		return tpPid;
	}

	/**
	 * Sets the "TpPid".
	 * 
	 * @param tpPid the "TpPid" value to set.
	 */
	public void setTpPid(int tpPid) {
		this.tpPid = tpPid;
	}

	/**
	 * Returns the "TpUdhi".
	 * 
	 * @return Returns the int.
	 */
	public int getTpUdhi() {
		return tpUdhi;
	}

	/**
	 * Sets the "TpUdhi".
	 * 
	 * @param tpUdhi the "TpUdhi" value to set.
	 */
	public void setTpUdhi(int tpUdhi) {
		this.tpUdhi = tpUdhi;
	}

	/**
	 * Returns the "ValidateTime".
	 * 
	 * @return Returns the CMPPDate.
	 */
	public CMPPDate getValidateTime() {
		return validateTime;
	}
	
	/**
	* Sets the "ValidateTime".
	* 
	* @param validateTime the "ValidateTime" value to set.
	*/
	public void setValidateTime(CMPPDate validateTime) {
		this.validateTime = validateTime;
	}

	/**
	 * valid time
	 * 
	 * @param vt Date
	 */
	public void setValidateTime(Date vt) {
		validateTime = new CMPPDate(vt);
	}

	@Override
	public void validate() throws InvalidParameterValueException {
		/**
		 * message MUST not be null msgCoding==0 ->msgLength<=160 msgCoding!=0
		 * ->msgLength<=140 destUserTotal in 1..100 serviceId.length <=10 spcode<=6
		 * sourceAddr<=21
		 */
		if (message == null) {
			throw new InvalidParameterValueException("The msgContent is invalid.", "");
		} else if (msgCoding == 0) {
			if (message.length > 160) {
				throw new InvalidParameterValueException("The msgContent's length must be less than 160 bytes.", "");
			}
		} else if (message.length > 140) {
			throw new InvalidParameterValueException("The msgContent's length must be less than 140 bytes.", "");
		}

		if (destUserTotal == 0 || destUserTotal > 100) {
			throw new InvalidParameterValueException("The destination users must be less than 100", "");
		} else if (serviceId == null || serviceId.length() > 10) {
			throw new InvalidParameterValueException("The service code must be less than 10 bytes.", "");
		} else if (spCode == null || spCode.length() > 6) {
			throw new InvalidParameterValueException("The spcode must be less than 6 bytes.", "");
		} else if (sourceAddr == null || sourceAddr.length() > 21) {
			throw new InvalidParameterValueException("The source address must be less than 21 bytes.", "");
		}

		// default validity: one day from now
		if (validateTime == null) {
			validateTime = new CMPPDate(System.currentTimeMillis() + 24 * 3600000);
		}
		if (encoding == null) {
			encoding = AlphabetFactory.getDefaultAlphabet();
		}
	}

	@Override
	public byte[] getBytes() {
		validate();

		totalLength = 138 + msgLength + destUserTotal * 21;
		buffer = new byte[totalLength];

		CMPPIO.intToBytes(totalLength, 4, buffer, 0);
		CMPPIO.intToBytes(commandId, 4, buffer, 4);
		CMPPIO.intToBytes(sequenceNum, 4, buffer, 8);
		CMPPIO.longToBytes(msgId, 8, buffer, 12);
		buffer[20] = CMPPIO.intToBytes(pkTotal, 1)[0];
		buffer[21] = CMPPIO.intToBytes(pkNumber, 1)[0];
		buffer[22] = CMPPIO.intToBytes(registered, 1)[0];
		buffer[23] = CMPPIO.intToBytes(msgLevel, 1)[0];
		System.arraycopy(serviceId.getBytes(), 0, buffer, 24, serviceId.length());
		buffer[34] = CMPPIO.intToBytes(feeUserType, 1)[0];

		if (feeTerminalId != null) {
			System.arraycopy(feeTerminalId.getBytes(), 0, buffer, 35, feeTerminalId.length());
		}

		buffer[56] = CMPPIO.intToBytes(tpPid, 1)[0];
		buffer[57] = CMPPIO.intToBytes(tpUdhi, 1)[0];
		buffer[58] = CMPPIO.intToBytes(msgCoding, 1)[0];

		if (spCode != null) {
			System.arraycopy(spCode.getBytes(), 0, buffer, 59, spCode.length());
		}

		if (feeType != null) {
			System.arraycopy(feeType.getBytes(), 0, buffer, 65, feeType.length());
		}

		if (feeCode != null) {
			System.arraycopy(feeCode.getBytes(), 0, buffer, 67, feeCode.length());
		}

		if (validateTime != null) {
			String ss = validateTime.toString();
			System.arraycopy(ss.getBytes(), 0, buffer, 73, ss.length());
		}

		if (atTime != null) {
			String ss = atTime.toString();
			System.arraycopy(ss.getBytes(), 0, buffer, 90, ss.length());
		}

		System.arraycopy(sourceAddr.getBytes(), 0, buffer, 107, sourceAddr.length());

		buffer[128] = CMPPIO.intToBytes(destUserTotal, 1)[0];
		for (int i = 0; i < destUserTotal; i++) {
			System.arraycopy(destTerminalId[i].getBytes(), 0, buffer, 129 + i * 21, destTerminalId[i].length());
		}

		int loc = 129 + destUserTotal * 21;
		CMPPIO.intToBytes(msgLength, 1, buffer, loc);
		System.arraycopy(message, 0, buffer, loc + 1, msgLength);
		loc = loc + 1 + msgLength;
		System.arraycopy(reserved.getBytes(), 0, buffer, loc, reserved.length());
		return buffer;
	}

	@Override
	public void readFrom(byte[] buf, int offset) throws InvalidParameterValueException, InvalidDateFormatException {
		if (buf == null || offset < 0 || buf.length < 159 + offset) {
			throw new InvalidParameterValueException("input data is not validate.", "");
		}
		totalLength = CMPPIO.bytesToInt(buf, offset, 4);
		if (totalLength < 0 || totalLength > buf.length - offset) {
			throw new InvalidParameterValueException("input data is not validate.", "");
		}
		buffer = new byte[totalLength];

		sequenceNum = CMPPIO.bytesToInt(buf, 8 + offset, 4);
		msgId = CMPPIO.bytesToLong(buf, 12 + offset, 8);
		pkTotal = CMPPIO.bytesToInt(buf, 20 + offset, 1);
		pkNumber = CMPPIO.bytesToInt(buf, 21 + offset, 1);
		registered = CMPPIO.bytesToInt(buf, 22 + offset, 1);
		msgLevel = CMPPIO.bytesToInt(buf, 23 + offset, 1);
		serviceId = CMPPIO.readString(buf, 24 + offset, 10);
		feeUserType = CMPPIO.bytesToInt(buf, 34 + offset, 1);
		feeTerminalId = CMPPIO.readString(buf, 35 + offset, 21);
		tpPid = CMPPIO.bytesToInt(buf, 56 + offset, 1);
		tpUdhi = CMPPIO.bytesToInt(buf, 57 + offset, 1);
		msgCoding = CMPPIO.bytesToInt(buf, 58 + offset, 1);
		spCode = CMPPIO.readString(buf, 59 + offset, 6);
		feeType = CMPPIO.readString(buf, 65 + offset, 2);
		feeCode = CMPPIO.readString(buf, 67 + offset, 6);
		validateTime = CMPPDate.parseCMPPDate(CMPPIO.readString(buf, 73 + offset, 17));
		atTime = CMPPDate.parseCMPPDate(CMPPIO.readString(buf, 90 + offset, 17));
		sourceAddr = CMPPIO.readString(buf, 107 + offset, 21);
		destUserTotal = CMPPIO.bytesToInt(buf, 128 + offset, 1);
		if (destUserTotal < 0 || 130 + destUserTotal * 21 > totalLength) {
			throw new InvalidParameterValueException("input data is not validate.", "");
		}
		destTerminalId = new String[destUserTotal];
		for (int i = 0; i < destUserTotal; i++) {
			destTerminalId[i] = CMPPIO.readString(buf, 129 + offset + 21 * i, 21);
		}
		msgLength = CMPPIO.bytesToInt(buf, 129 + destUserTotal * 21 + offset, 1);
		if (msgLength < 0 || 138 + destUserTotal * 21 + msgLength > totalLength) {
			throw new InvalidParameterValueException("input data is not validate.", "");
		}
		message = new byte[msgLength];
		System.arraycopy(buf, 130 + destUserTotal * 21 + offset, message, 0, msgLength);
		reserved = CMPPIO.readString(buf, 130 + destUserTotal * 21 + msgLength + offset, 8);
		System.arraycopy(buf, offset, buffer, 0, totalLength);
	}

	/**
	 * Returns the "MsgContent".
	 * 
	 * @return Returns the message.
	 */
	public byte[] getMessage() {
		return message;
	}

	/**
	 * Sets the "MessageContent"
	 * 
	 * @param message byte[] data
	 * @throws InvalidParameterValueException
	 */
	public void setMessage(byte[] message) throws InvalidParameterValueException {
		if (message == null) {
			throw new InvalidParameterValueException("input data is not validate.", "");
		} else if (msgCoding == 0) {
			if (message.length > 160) {
				throw new InvalidParameterValueException("input data must be less than 160 bytes.", "");
			}
		} else if (message.length > 140) {
			throw new InvalidParameterValueException("input data must be less than 140 bytes.", "");
		}

		msgLength = message.length;
		this.message = new byte[msgLength];
		System.arraycopy(message, 0, this.message, 0, msgLength);
	}

	/**
	 * Returns the "encoding".
	 * 
	 * @return Returns the encoding.
	 */
	public MessageEncoding getEncoding() {
		if (encoding == null) {
			try {
				if (this.msgCoding == ASCIIEncoding.getInstance().getDataCoding()) {
					encoding = ASCIIEncoding.getInstance();
				} else if ((this.msgCoding == 24) || (this.msgCoding == UCS2Encoding.getInstance().getDataCoding())) {
					encoding = UCS2Encoding.getInstance();
				} else if (this.msgCoding == GBKEncoding.getInstance().getDataCoding()) {
					encoding = GBKEncoding.getInstance();
				} else if (this.msgCoding == HPRoman8Encoding.getInstance().getDataCoding()) {
					encoding = HPRoman8Encoding.getInstance();
				} else if (this.msgCoding == Latin1Encoding.getInstance().getDataCoding()) {
					encoding = Latin1Encoding.getInstance();
				} else if (this.msgCoding == UTF16Encoding.getInstance().getDataCoding()) {
					encoding = UTF16Encoding.getInstance();
				} else {
					return null;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return encoding;
	}

	/**
	 * Set the encoding
	 * 
	 * @param encoding the encoding to set
	 */
	public void setEncoding(MessageEncoding encoding) {
		if (encoding == null) {
			this.encoding = AlphabetFactory.getDefaultAlphabet();
		} else {
			this.encoding = encoding;
		}
		this.msgCoding = this.encoding.getDataCoding();
	}

	@Override
	public CMPPSubmit clone() {
		CMPPSubmit copy = (CMPPSubmit) super.clone();
		if (destTerminalId != null) {
			copy.destTerminalId = destTerminalId.clone();
		}
		return copy;
	}
}
