/*
 * Encodes and decodes deliver messages with command id 5: fixed fields from 12 to 76, a body of
 * msgLength bytes at 77, then eight reserved bytes, so a frame is 85 plus msgLength long. When
 * registeredDelivery is 1, the body is instead a 60-byte status report whose fields live in their
 * own members. readFrom trusts the length field in the frame and checks each read against the
 * supplied array. getBytes calls validate, which fills defaults and forces the report length, then
 * writes every field. Text access goes through a MessageEncoding tied to msgCoding, chosen by
 * setMessage, setMsgCoding or readFrom, or resolved lazily by getEncoding.
 */
package com.quanetro.cmpp.message;

import com.quanetro.cmpp.util.ASCIIEncoding;
import com.quanetro.cmpp.util.AlphabetEncoding;
import com.quanetro.cmpp.util.AlphabetFactory;
import com.quanetro.cmpp.util.BinaryEncoding;
import com.quanetro.cmpp.util.CMPPIO;
import com.quanetro.cmpp.util.GBKEncoding;
import com.quanetro.cmpp.util.HPRoman8Encoding;
import com.quanetro.cmpp.util.InvalidDateFormatException;
import com.quanetro.cmpp.util.Latin1Encoding;
import com.quanetro.cmpp.util.MessageEncoding;
import com.quanetro.cmpp.util.UCS2Encoding;
import com.quanetro.cmpp.util.UTF16Encoding;

import java.io.UnsupportedEncodingException;

public class CMPPDeliver extends CMPPRequest {
	protected long msgId = 0;

	protected String destId = null;

	protected String serviceId = null;

	protected int tpPid = 0;

	protected int tpUdhi = 0;

	/**
	 * Declared before msgCoding so that it is already set when msgCoding copies its data coding.
	 */
	private MessageEncoding encoding = AlphabetFactory.getDefaultAlphabet();

	protected int msgCoding = this.encoding.getDataCoding();

	protected String srcTerminalId = null;

	protected int registeredDelivery = 0;

	protected int msgLength = 0;

	protected byte [] message = null;

	protected long statusMsgId = 0;

	protected String stat = null;

	protected String submitTime = null;

	protected String doneTime = null;

	protected String destTerminalId = null;

	protected int smscSequence = 0;

	public CMPPDeliver() {
		super(5);
		// 85 is the frame size with an empty body: 77 fixed bytes plus 8 reserved.
		totalLength = 85;
	}

	public CMPPDeliver(byte [] buf)
			throws InvalidParameterValueException, InvalidDateFormatException,
			UnsupportedEncodingException {
		this();
		if (buf == null || buf.length < totalLength) {
			throw new InvalidParameterValueException("input data is invalid.",
					"");
		} else {
			this.readFrom(buf, 0);
		}
	}

	public void readFrom(byte [] buf, int offset)
			throws InvalidParameterValueException {
		// This first check uses the current totalLength, which is 85 on a fresh object but the
		// last frame's length after an earlier readFrom.
		if (buf == null || buf.length < totalLength + offset) {
			throw new InvalidParameterValueException(
					"input data is not validate.", "");
		} else {
			// From here totalLength comes from the frame itself; a negative value is rejected
			// before it is used to size buffer.
			totalLength = CMPPIO.bytesToInt(buf, offset, 4);
			if (totalLength < 0) {
				throw new InvalidParameterValueException(
						"input data is not validate.", "");
			}
			// buffer keeps the raw frame, cut down to what buf actually holds when the length
			// field claims more.
			buffer = new byte[Math.min(totalLength, buf.length - offset)];
			sequenceNum = CMPPIO.bytesToInt(buf, 8 + offset, 4);
			msgId = CMPPIO.bytesToLong(buf, 12 + offset, 8);
			destId = CMPPIO.readString(buf, 20 + offset, 21);
			serviceId = CMPPIO.readString(buf, 41 + offset, 10);
			tpPid = CMPPIO.bytesToInt(buf, 51 + offset, 1);
			tpUdhi = CMPPIO.bytesToInt(buf, 52 + offset, 1);

			this.msgCoding = CMPPIO.bytesToInt(buf, 53 + offset, 1);
			// encoding follows the coding byte, so getMsgText decodes with it.
			this.encoding = MessageEncoding.getEncoding(this.msgCoding);
			srcTerminalId = CMPPIO.readString(buf, 54 + offset, 21);
			// Read as a signed byte, so only a stored 1 selects the status report parsing below.
			registeredDelivery = buf[75 + offset];
			msgLength = CMPPIO.bytesToInt(buf, 76 + offset, 1);
			// The body must fit in buf; with offset 0 and msgLength 10 it spans bytes 77 to 86.
			if (msgLength < 0 || 77 + offset + msgLength > buf.length) {
				throw new InvalidParameterValueException(
						"input data is not validate.", "");
			}
			// A status report needs bytes up to 136: after offset 77 come an 8-byte id, 7-byte
			// stat, two 10-byte times, a 21-byte terminal id and a 4-byte sequence.
			if (registeredDelivery == 1 && 137 + offset > buf.length) {
				throw new InvalidParameterValueException(
						"input data is not validate.", "");
			}
			message = new byte[msgLength];
			System.arraycopy(buf, 77 + offset, message, 0, msgLength);
			if (registeredDelivery == 1) {
				// status report: the message content holds the report fields
				msgLength = 60;
				statusMsgId = CMPPIO.bytesToLong(buf, 77 + offset, 8);
				stat = CMPPIO.readString(buf, 85 + offset, 7);
				submitTime = CMPPIO.readString(buf, 92 + offset, 10);
				doneTime = CMPPIO.readString(buf, 102 + offset, 10);
				destTerminalId = CMPPIO.readString(buf, 112 + offset, 21);
				smscSequence = CMPPIO.bytesToInt(buf, 133 + offset, 4);
			}
			// A frame too short for the reserved field leaves it empty rather than failing; for a
			// 10-byte body the field spans 87 to 94.
			if (77 + offset + msgLength + 8 > buf.length) {
				reserved = "";
			} else {
				reserved = CMPPIO.readString(buf, 77 + offset + msgLength,
						8);
			}
			// Copies the declared frame when buf holds all of it, otherwise everything from offset
			// to the end.
			if (totalLength + offset <= buf.length) {
				System.arraycopy(buf, offset, buffer, 0, totalLength);
			} else {
				System.arraycopy(buf, offset, buffer, 0, buf.length - offset);
			}
		}
	}

	public byte [] getBytes() throws InvalidParameterValueException {
		this.validate();
		// For example, a 20-byte body gives 105, and a report gives 85 + 60 = 145.
		this.totalLength = 85 + this.msgLength;
		this.buffer = new byte[totalLength];
		CMPPIO.intToBytes(totalLength, 4, this.buffer, 0);
		CMPPIO.intToBytes(commandId, 4, this.buffer, 4);
		CMPPIO.intToBytes(sequenceNum, 4, this.buffer, 8);
		CMPPIO.longToBytes(this.msgId, 8, this.buffer, 12);
		// Strings go into a zero-filled array, so shorter values end padded with zero bytes; the
		// char count is used as the byte count.
		System.arraycopy(this.destId.getBytes(), 0, this.buffer, 20, this.destId
				.length());
		System.arraycopy(this.serviceId.getBytes(), 0, this.buffer, 41, this.serviceId
				.length());
		this.buffer[51] = CMPPIO.intToBytes(this.tpPid, 1)[0];
		this.buffer[52] = CMPPIO.intToBytes(this.tpUdhi, 1)[0];
		this.buffer[53] = CMPPIO.intToBytes(this.msgCoding, 1)[0];
		System.arraycopy(this.srcTerminalId.getBytes(), 0, this.buffer, 54,
				this.srcTerminalId.length());
		this.buffer[75] = CMPPIO.intToBytes(this.registeredDelivery, 1)[0];
		this.buffer[76] = CMPPIO.intToBytes(this.msgLength, 1)[0];
		// msgLength bytes are taken from message, so message must hold at least that many.
		// setMessage with an encoding sets both together, while setMessage(byte[]) and
		// setMsgLength each change only one.
		if (this.registeredDelivery == 0)
			System.arraycopy(this.message, 0, this.buffer, 77, this.msgLength);

		if (this.registeredDelivery == 1) {
			// The report fields fill the 60 bytes from 77 to 136 in place of message.
			CMPPIO.longToBytes(this.statusMsgId, 8, this.buffer, 77);
			System.arraycopy(this.stat.getBytes(), 0, this.buffer, 85, this.stat.length());
			System.arraycopy(this.submitTime.getBytes(), 0, this.buffer, 92,
					this.submitTime.length());
			System.arraycopy(this.doneTime.getBytes(), 0, this.buffer, 102,
					this.doneTime.length());
			System.arraycopy(this.destTerminalId.getBytes(), 0, this.buffer, 112,
					this.destTerminalId.length());
			CMPPIO.intToBytes(this.smscSequence, 4, this.buffer, 133);
		}
		// reserved follows the body, at 77 + msgLength.
		System.arraycopy(this.reserved.getBytes(), 0, this.buffer, 77 + this.msgLength,
				this.reserved.length());
		return this.buffer;
	}

	protected void validate() throws InvalidParameterValueException {
		// This must run before getBytes computes totalLength from msgLength.
		if (registeredDelivery == 1) {
			msgLength = 60;
		}
		if (destId == null || destId.length() > 21) {
			throw new InvalidParameterValueException(
					"dest id is not validate.", "");
		}
		if (serviceId == null) {
			serviceId = "";
		}
		if (srcTerminalId == null || srcTerminalId.length() > 21) {
			throw new InvalidParameterValueException(
					"src terminal id is not validate.", "");
		}
		if (registeredDelivery == 0 && message == null) {
			throw new InvalidParameterValueException(
					"message is not validate.", "");
		}
		// Report fields get defaults even for plain deliveries, where getBytes never writes them.
		if (stat == null) {
			stat = "DELIVRD";
		}
		if (submitTime == null) {
			submitTime = "";
		}
		if (doneTime == null) {
			doneTime = "";
		}
		if (destTerminalId == null) {
			destTerminalId = "";
		}
		if (reserved == null) {
			reserved = "";
		}
	}

	/**
	 * @return Returns the destId.
	 */
	public String getDestId() {
		return destId;
	}

	/**
	 * @param destId
	 *            The destId to set.
	 */
	public void setDestId(String destId) {
		this.destId = destId;
	}

	/**
	 * @return Returns the destTerminalId.
	 */
	public String getDestTerminalId() {
		return destTerminalId;
	}

	/**
	 * @param destTerminalId
	 *            The destTerminalId to set.
	 */
	public void setDestTerminalId(String destTerminalId) {
		this.destTerminalId = destTerminalId;
	}


	/**
	 * @return Returns the doneTime.
	 */
	public String getDoneTime() {
		return doneTime;
	}

	/**
	 * @param doneTime
	 *            The doneTime to set.
	 */
	public void setDoneTime(String doneTime) {
		this.doneTime = doneTime;
	}

	/**
	 * @return Returns the msgCoding.
	 */
	public int getMsgCoding() {
		return msgCoding;
	}

	/**
	 * @param msgCoding
	 *            The msgCoding to set.
	 */
	public void setMsgCoding(int msgCoding) {
		this.msgCoding = msgCoding;
		// A negative coding updates msgCoding only and leaves the current encoding in place.
		if (msgCoding >= 0)
			this.encoding = MessageEncoding.getEncoding(msgCoding);
	}

	/**
	 * @return Returns the message text, or its hex form if the encoding is not an alphabet.
	 */
	public String getMsgText() {
		// Falls back to resolving the encoding from msgCoding when none is set.
		if (encoding == null) {
			encoding = this.getEncoding();
		}
		// A non-alphabet or unresolved encoding yields hex of the raw bytes.
		if (encoding == null || !(encoding instanceof AlphabetEncoding))
			return CMPPIO.encodeHex(message);
		else if ( this.tpUdhi == 1 ) {
			// skip the user data header (length byte plus header)
			int len = CMPPIO.bytesToInt(this.message, 0,1);
			// The first byte is the header length, so a header length of 5 skips 6 bytes, and a
			// 20-byte message leaves 14 to decode.
			byte [] tmp = new byte[this.message.length -len -1];
			System.arraycopy(message, len+1, tmp, 0, tmp.length);
			System.out.println("the hex content:" + CMPPIO.encodeHex(tmp));
			return ((AlphabetEncoding)encoding).decodeString(tmp);
		} else
			return ((AlphabetEncoding) encoding).decodeString(message);
	}

	public String getMsgText(AlphabetEncoding enc) {
		// Decodes the whole body with the given alphabet, including any user data header, and
		// ignores the stored encoding.
		return enc.decodeString(message);
	}

	/**
	 * @param text
	 *            The message text to set.
	 * @throws InvalidParameterValueException 
	 */
	public void setMsgText(String text) throws InvalidParameterValueException {
		// A non-alphabet encoding is replaced by the default alphabet before the text is encoded.
		if (!(encoding instanceof AlphabetEncoding)) {
			encoding = AlphabetFactory.getDefaultAlphabet();
		}

		AlphabetEncoding alphabet = (AlphabetEncoding) encoding;
		setMessage(alphabet.encodeString(text), alphabet);
	}

	public void setMsgText(String text, AlphabetEncoding alphabet) throws InvalidParameterValueException {
		if (alphabet == null) {
			throw new NullPointerException("Alphabet cannot be null");
		}
		setMessage(alphabet.encodeString(text), alphabet);
	}

	public void setMessage(byte [] message, MessageEncoding encoding) throws InvalidParameterValueException {
		// message must be non-null here, because its length is read before the delegate runs.
		setMessage(message, 0, message.length, encoding);
	}

	public void setMessage(byte [] message, int start, int len,
			MessageEncoding encoding) throws InvalidParameterValueException {
		int dcs = -1;
		// No encoding means binary, and its data coding becomes msgCoding.
		if (encoding == null) {
			encoding = BinaryEncoding.getInstance();
		}
		dcs = encoding.getDataCoding();
		if (message != null) {
			if (start < 0 || len < 0 || message.length < start + len)
				throw new ArrayIndexOutOfBoundsException(
						"Not enough bytes in array");

			int encodedLength = len;
			// encodingLength counts bits per unit; when it is not 8 the length is scaled to
			// octets, so 160 units at 7 bits give 160*7/8 = 140.
			int encodingLength = encoding.getEncodingLength();
			if (encodingLength != 8) {
				encodedLength = ((len * encodingLength) / 8);
			}
			// Data coding 0 allows 160 encoded bytes; every other coding allows 140.
			if(dcs == 0){
				if (encodedLength > 160) {
					throw new InvalidParameterValueException(
							"Message is too long", message);
				}
			}else{
				if (encodedLength > 140) {
					throw new InvalidParameterValueException(
							"Message is too long", message);
				}
			}
			// Copies the slice, so later changes to the caller's array don't affect this message.
			this.message = new byte[len];
			this.msgLength = len;
			System.arraycopy(message, start, this.message, 0, len);
			this.encoding = encoding;
			this.msgCoding = dcs;
		} else {
			// A null message clears only the body; msgLength, encoding and msgCoding keep their
			// previous values.
			this.message = null;
		}
	}

	/**
	 * @return Returns the msgId.
	 */
	public long getMsgId() {
		return msgId;
	}

	/**
	 * @return the string of msgid
	 */
	public String getMsgIdStr() {
		return CMPPIO.getMsgId(msgId);
	}

	/**
	 * @param msgId
	 *            The msgId to set.
	 */
	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	/**
	 * @return Returns the msgLength.
	 */
	public int getMsgLength() {
		return msgLength;
	}

	/**
	 * @param msgLength
	 *            The msgLength to set.
	 */
	public void setMsgLength(int msgLength) {
		this.msgLength = msgLength;
	}

	/**
	 * @return Returns the registeredDelivery.
	 */
	public int getRegisteredDelivery() {
		return registeredDelivery;
	}

	/**
	 * @param registered
	 *            The registeredDelivery to set.
	 */
	public void setRegistered(int registered) {
		this.registeredDelivery = registered;
	}

	/**
	 * @return Returns the serviceId.
	 */
	public String getServiceId() {
		return serviceId;
	}

	/**
	 * @param serviceId
	 *            The serviceId to set.
	 */
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	/**
	 * @return Returns the smscSequence.
	 */
	public int getSmscSequence() {
		return smscSequence;
	}

	/**
	 * @param smscSequence
	 *            The smscSequence to set.
	 */
	public void setSmscSequence(int smscSequence) {
		this.smscSequence = smscSequence;
	}

	/**
	 * @return Returns the srcTerminalId.
	 */
	public String getSrcTerminalId() {
		return srcTerminalId;
	}

	/**
	 * @param srcTerminalId
	 *            The srcTerminalId to set.
	 */
	public void setSrcTerminalId(String srcTerminalId) {
		this.srcTerminalId = srcTerminalId;
	}

	/**
	 * @return Returns the stat.
	 */
	public String getStat() {
		return stat;
	}

	/**
	 * @param stat
	 *            The stat to set.
	 */
	public void setStat(String stat) {
		this.stat = stat;
	}

	/**
	 * @return Returns the statusMsgId.
	 */
	public long getStatusMsgId() {
		return statusMsgId;
	}

	public String getStatusMsgIdStr() {
		return CMPPIO.getMsgId(statusMsgId);
	}

	/**
	 * @param statusMsgId
	 *            The statusMsgId to set.
	 */
	public void setStatusMsgId(long statusMsgId) {
		this.statusMsgId = statusMsgId;
	}

	/**
	 * @return Returns the submitTime.
	 */
	public String getSubmitTime() {
		return submitTime;
	}

	/**
	 * @param submitTime
	 *            The submitTime to set.
	 */
	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}

	/**
	 * @return Returns the tpPid.
	 */
	public int getTpPid() {
		return tpPid;
	}

	/**
	 * @param tpPid
	 *            The tpPid to set.
	 */
	public void setTpPid(int tpPid) {
		this.tpPid = tpPid;
	}

	/**
	 * @return Returns the tpUdhi.
	 */
	public int getTpUdhi() {
		return tpUdhi;
	}

	/**
	 * @param tpUdhi
	 *            The tpUdhi to set.
	 */
	public void setTpUdhi(int tpUdhi) {
		this.tpUdhi = tpUdhi;
	}



	/**
	 * @return Returns the encoding.
	 */
	public MessageEncoding getEncoding() {
		// Resolved lazily by comparing msgCoding with each known encoding's data coding in turn,
		// and the first match is cached.
		if (encoding == null) {
			try {
				// With no match, null is returned without caching, so the next call tries again.
				if (this.msgCoding == ASCIIEncoding.getInstance()
						.getDataCoding()) {
					encoding = ASCIIEncoding.getInstance();
				} else if (this.msgCoding == UCS2Encoding.getInstance()
						.getDataCoding()) {
					encoding = UCS2Encoding.getInstance();
				} else if (this.msgCoding == GBKEncoding.getInstance()
						.getDataCoding()) {
					encoding = GBKEncoding.getInstance();
				} else if (this.msgCoding == HPRoman8Encoding.getInstance().getDataCoding()){
					encoding = HPRoman8Encoding.getInstance();
				}else if (this.msgCoding == Latin1Encoding.getInstance().getDataCoding()) {
					encoding = Latin1Encoding.getInstance();
				}else if (this.msgCoding == UTF16Encoding.getInstance().getDataCoding()){
					encoding = UTF16Encoding.getInstance();
				}
					else
					return null;
			} catch (UnsupportedEncodingException e) {
				// If a getInstance call throws, encoding stays null and null is returned.
				e.printStackTrace();
			}
		}
		return encoding;
	}

	/**
	 * @param encoding
	 *            The encoding to set.
	 */
	public void setEncoding(MessageEncoding encoding) {
		// This does not change msgCoding, so getBytes still writes the old coding byte.
		this.encoding = encoding;
	}
	/**
	 * @return Returns the message.
	 */
	public byte [] getMessage() {
		return message;
	}
	/**
	 * @param message The message to set.
	 */
	public void setMessage(byte [] message) {
		// Leaves msgLength unchanged, so set that too before calling getBytes.
		this.message = message;
	}
	
}
