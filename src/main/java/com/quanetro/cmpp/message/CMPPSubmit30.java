/*
 * Encodes and decodes a request packet that carries one short message to a list of destination
 * numbers, together with its fee, priority and timing fields. getBytes validates the fields, fills
 * in defaults, and writes every field at a fixed offset into a new buffer. readFrom, reached
 * directly or through the byte-array constructor, reads the same offsets back and checks the sizes
 * first. The message bytes and their encoding are kept together: the setters that take an encoding
 * store a copy of the bytes and set msgCoding from that encoding. getMsgText decodes with the
 * stored encoding, or resolves one from msgCoding when none is set.
 */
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

public class CMPPSubmit30 extends CMPPRequest
{
	
	protected long msgId = 0;            //信息标识
	
	protected int pkTotal = 1;           //相同ID条数总数
	protected int pkNumber = 1;           //相同ID条数次序号

	
	protected int registered = 0;         //是否返报告
	protected int msgLevel = 0;            //信息优先级

	protected String serviceId = null;    //业务类型
	
	protected int feeUserType = 0;        //计费用户类型字段
	
	protected String feeTerminalId = null;//计费用户号码
	protected byte feeTerminalType = 0; //计费用户号码类型
	
	protected int tpPid = 0;           //信息格式
	protected int tpUdhi = 0;          //信息头，是否包含用户附加消息
	
	/**
	 * Null until a setter or getEncoding fills it. readFrom sets only msgCoding, so a freshly
	 * parsed object resolves its encoding lazily when getMsgText runs.
	 */
	private MessageEncoding encoding = null; //内容的编码格式
	protected int msgCoding = 0;      //信息内容编码
	
	protected String spCode = null; //SP代码
	
	protected String feeType = null;
	protected String feeCode = null;

	protected CMPPDate validateTime = null;  //有效时间
	protected CMPPDate atTime = null;  //定时发送时间

	protected String sourceAddr = null;  //发送方号码

	protected int destUserTotal = 0;        //接收方号码个数
	protected String destTerminalId[] = null;  //接收方的手机号码

	protected byte destTerminalType = 0; //接收方号码类型
	
	/**
	 * Every setter and readFrom keep this equal to message.length. getBytes writes it as a single
	 * byte and copies exactly that many message bytes.
	 */
	protected int msgLength = 0;        //信息长度
	protected byte message[] = null;             //信息内容

	protected String linkId = null;           //点播业务使用的LinkID
	
	public CMPPSubmit30()
	{
		super(4);
		// This is the packet size with one destination and an empty message: 163 fixed bytes plus
		// 32 for the number, as computed in getBytes. It is also the smallest buffer that the
		// byte-array constructor and readFrom accept.
		this.totalLength = 195;
	}


	public CMPPSubmit30(byte buf[]) throws InvalidParameterValueException, InvalidDateFormatException, UnsupportedEncodingException
	{
		this();

		// Accepts 195 to 195 + 3200 + 160 = 3555 bytes. A null buffer, or one of any other size,
		// is rejected before any field is read.
		if(buf == null || buf.length < this.totalLength || buf.length > (this.totalLength + 3200 + 20*8))
		{
			throw new InvalidParameterValueException("input data is invalid.","");
		}
		else
		{
			this.readFrom(buf,0);
		}
	}


	public CMPPDate getAtTime() {
		return atTime;
	}


	public void setAtTime(CMPPDate atTime) {
		this.atTime = atTime;
	}

	/**
	 * A null date leaves atTime unchanged rather than clearing it. The CMPPDate overload accepts
	 * null and stores it.
	 */
	public void setAtTime(Date atTime) 
	{
		if(atTime != null)
		{
			this.atTime = new CMPPDate(atTime);
		}
	}

	public String [] getDestTerminalId() {
		return destTerminalId;
	}

	/**
	 * When no array exists yet, or the one there is too short, at least 100 slots are made and the
	 * entries are copied into them; validate rejects more than 100. Slots past the new count keep
	 * their old values but are ignored, since destUserTotal bounds every read. A null argument
	 * throws NullPointerException.
	 */
	public void setDestTerminalId(String [] destTerminalId) {
		
		if(this.destTerminalId == null || this.destTerminalId.length < destTerminalId.length)
		{
			this.destTerminalId = new String[Math.max(100, destTerminalId.length)];
		}
		
		this.destUserTotal = destTerminalId.length;

		for(int i =0;i<destUserTotal;i++)
		{
			this.destTerminalId[i]=destTerminalId[i];
		}
	}

	/**
	 * Appends one number, growing a full array, such as the one readFrom leaves.
	 */
	public void addDestTerminalId(String mobile)
	{
		// A null array gets 100 fresh slots. When the count has reached the array length, the
		// array is copied into max(100, count + 1) slots. Example: readFrom with 3 numbers leaves
		// a 3-slot array, so adding a fourth number grows it to 100 slots.
		if(this.destTerminalId == null)
		{
			this.destTerminalId = new String[100];
			this.destUserTotal = 0;
		}
		else if(this.destUserTotal >= this.destTerminalId.length)
		{
			this.destTerminalId = Arrays.copyOf(this.destTerminalId, Math.max(100, this.destUserTotal + 1));
		}
		
		this.destUserTotal++;
		this.destTerminalId[destUserTotal-1] = mobile;
	}
	
	/**
	 * Replaces the array with 100 empty slots rather than nulling each entry, so the next add
	 * starts at index 0 without growing the array.
	 */
	public void clearDestTerminalId()
	{
		this.destUserTotal = 0;
		this.destTerminalId = new String[100];
	}
	
	/**
	 * Makes this the only destination: the count becomes 1 and slot 0 is overwritten. An existing
	 * array of any non-zero length is reused. The zero-length array that readFrom builds for a
	 * count of 0 is replaced.
	 */
	public void setDestTerminalId(String mobile) 
	{
		if(this.destTerminalId == null || this.destTerminalId.length == 0)
		{
			this.destTerminalId = new String[100];
		}
		
		this.destUserTotal = 1;
		this.destTerminalId[0]=mobile;
	}
	
	public int getDestUserTotal() {
		return destUserTotal;
	}

	public String getFeeCode() {
		return feeCode;
	}

	public void setFeeCode(String feeCode) {
		this.feeCode = feeCode;
	}

	public String getFeeTerminalId() {
		return feeTerminalId;
	}

	public void setFeeTerminalId(String feeTerminalId) {
		this.feeTerminalId = feeTerminalId;
	}

	public String getFeeType() {
		return feeType;
	}

	public void setFeeType(String feeType) {
		this.feeType = feeType;
	}

	public int getFeeUserType() {
		return feeUserType;
	}

	public void setFeeUserType(int feeUserType) {
		this.feeUserType = feeUserType;
	}


	public int getMsgCoding() {
		return msgCoding;
	}

	/**
	 * Looks the encoding up from the new code so that getMsgText decodes with it. If the lookup
	 * yields null, getMsgText falls back to getEncoding.
	 */
	public void setMsgCoding(int msgCoding) {
		this.msgCoding = msgCoding;
		encoding=MessageEncoding.getEncoding(msgCoding);
	}
	
	/**
	 * Returns decoded text only when the encoding is an alphabet encoding. Any other encoding, or
	 * a code that getEncoding cannot map, gives the raw bytes as hex from CMPPIO.encodeHex.
	 */
	public String getMsgText() {
		
		if(encoding == null)
		{
			encoding=getEncoding();
		}
		
		if(encoding!=null && encoding instanceof AlphabetEncoding)
		{
			// With tpUdhi set to 1, the first byte gives the header length, and that byte plus the
			// header are skipped. Example: a first byte of 5 means decoding starts at index 6.
			if(this.tpUdhi == 1)
			{
				int len = CMPPIO.bytesToInt(this.message,0,1);//消息头长度
				byte []tmp = new byte[this.message.length-len-1];
				System.arraycopy(this.message,len+1,tmp,0,tmp.length);

				return ((AlphabetEncoding) encoding).decodeString(tmp);
			}
			else
			{
				return ((AlphabetEncoding) encoding).decodeString(this.message);
			}
		}
		else
		{
			return CMPPIO.encodeHex(this.message);
		}
	}

	public void setMsgText(String msgText) throws InvalidParameterValueException
	{
		// instanceof is also false for null, so a missing or non-alphabet encoding is replaced by
		// the default alphabet. setMessage then sets msgCoding from it and may reject text that is
		// too long.
		if( ! (encoding instanceof AlphabetEncoding))
		{
			encoding = AlphabetFactory.getDefaultAlphabet();
		}
		AlphabetEncoding alphabetEncoding =  (AlphabetEncoding)encoding;
		setMessage(alphabetEncoding.encodeString(msgText),alphabetEncoding);
	}
	
	
	
	public void setMsgText(String text, AlphabetEncoding alphabet)throws InvalidParameterValueException
	{
		// Unlike the one-argument form, no default alphabet is substituted here: a null alphabet
		// throws at once.
		if(alphabet == null){
			throw new NullPointerException("Alphabet cannot be null");
		}
		setMessage(alphabet.encodeString(text), alphabet);
	}

	public void setMessage(byte[] message , MessageEncoding encoding) throws InvalidParameterValueException{
		setMessage(message, 0, message.length, encoding);
	}
	
	public void setMessage(byte[] message , int start, int len, MessageEncoding encoding)throws InvalidParameterValueException
	{
		int dcs = -1;
		

		// A null encoding means raw bytes, so msgCoding becomes the binary encoding's data coding.
		if(encoding == null)
		{
			encoding = BinaryEncoding.getInstance();
		}
		dcs = encoding.getDataCoding();

		if(message != null)
		{
			// start and len must address bytes inside the array. An out-of-range span throws
			// before anything is stored.
			if (start < 0 || len < 0 || message.length < (start+len))
			{
				throw new ArrayIndexOutOfBoundsException("Not enough bytes in array");
			}
			
			int encodedLength = len;
			int encodingLength = encoding.getEncodingLength();

			// Converts a count of units of encodingLength bits into bytes. Example: with 7 bits
			// per unit, 160 units give 160*7/8 = 140 bytes, which passes the 140-byte limit that
			// applies to every data coding except 0. Data coding 0 allows 160 bytes.
			if (encodingLength != 8)
			{
				encodedLength = (len*encodingLength)/8;
			} 
			
			if(dcs == 0)//ASCII编码
			{
				if (encodedLength > 160) //不支持超长短信
				{
					throw new InvalidParameterValueException("Message is too long",message);
				}
			}
			else if (encodedLength > 140)//不支持超长短信
			{
				throw new InvalidParameterValueException("Message is too long",message);
			}
			
			// The bytes are copied into a fresh array, so later changes to the caller's array do
			// not reach the packet. The encoding and msgCoding are updated only after the length
			// check passes, so a rejected call leaves the old state intact.
			this.message = new byte[len];
			msgLength = len;
			
			System.arraycopy(message, start, this.message, 0, len);
			
			this.encoding = encoding;
			msgCoding = dcs;
		}
		else
		{
			// A null message clears the content but keeps the current encoding and msgCoding;
			// validate will then reject the packet.
			this.msgLength = 0;
			this.message = null;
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


	public int getMsgLength() {
		return msgLength;
	}



	public int getMsgLevel() {
		return msgLevel;
	}

	public void setMsgLevel(int msgLevel) {
		this.msgLevel = msgLevel;
	}

	public int getPkNumber() {
		return pkNumber;
	}

	public void setPkNumber(int pkNumber) {
		this.pkNumber = pkNumber;
	}

	public int getPkTotal() {
		return pkTotal;
	}

	public void setPkTotal(int pkTotal) {
		this.pkTotal = pkTotal;
	}

	public int getRegistered() {
		return registered;
	}

	public void setRegistered(int registered) {
		this.registered = registered;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getSourceAddr() {
		return sourceAddr;
	}

	public void setSourceAddr(String sourceAddr) {
		this.sourceAddr = sourceAddr;
	}

	public String getSpCode() {
		return spCode;
	}

	public void setSpCode(String spCode) {
		this.spCode = spCode;
	}

	public int getTpPid() {
		return tpPid;
	}

	public void setTpPid(int tpPid) {
		this.tpPid = tpPid;
	}

	public int getTpUdhi() {
		return tpUdhi;
	}

	public void setTpUdhi(int tpUdhi) {
		this.tpUdhi = tpUdhi;
	}

	public CMPPDate getValidateTime() {
		return validateTime;
	}

	public void setValidateTime(CMPPDate validateTime) {
		this.validateTime = validateTime;
	}

	public void setValidateTime(Date validateTime) 
	{
		// There is no null check here, unlike setAtTime(Date).
		this.validateTime = new CMPPDate(validateTime);
	}

	/**
	 * The checks run in order and the first failure throws; defaults are filled in only after
	 * every check passes. The content may be 160 bytes for coding 0 and 140 bytes for any other
	 * coding. The packet needs 1 to 100 destinations. serviceId, spCode and sourceAddr must be
	 * present and no longer than their 10, 6 and 21 byte fields.
	 */
	public void validate() throws InvalidParameterValueException
	{
		if(this.message == null)
		{
			throw new InvalidParameterValueException("The msgContent is invalid.","");
		}
		else if(this.msgCoding == 0 && this.message.length > 160)
		{
			throw new InvalidParameterValueException("The msgContent's length must be less than 160 bytes.","");
		}
		else if(this.msgCoding != 0 && this.message.length > 140)
		{
			throw new InvalidParameterValueException("The msgContent's length must be less than 140 bytes.","");
		}
		else if(this.destUserTotal == 0 || this.destUserTotal > 100)
		{
			throw new InvalidParameterValueException("The destination users must be less than 100","");
		}
		else if(this.serviceId == null || this.serviceId.length() > 10)
		{
			throw new InvalidParameterValueException("The service code must be less than 10 bytes.","");
		}
		else if(this.spCode == null || this.spCode.length() > 6)
		{
			throw new InvalidParameterValueException("The spcode must be less than 6 bytes.","");
		}
		else if(this.sourceAddr == null || this.sourceAddr.length() > 21)
		{
			throw new InvalidParameterValueException("The source address must be less than 21 bytes.","");
		}
		else
		{
			if(this.validateTime == null)
			{
				// Defaults the validity time to one day ahead: 24*60*60*1000 = 86,400,000 ms after
				// now.
				this.validateTime = new CMPPDate(System.currentTimeMillis()+24*60*60*1000);
			}
			if(this.encoding == null)
			{
				this.encoding = AlphabetFactory.getDefaultAlphabet();
			}
			if(this.linkId == null)
			{
				// getBytes copies linkId without a null check. Turning null into an empty string
				// leaves that 20-byte field zeroed.
				this.linkId = "";
			}
		}
	}

	@Override
	public byte[] getBytes() 
	{
		this.validate();
		
		// Adds the fixed fields to the variable parts: 163 + 32 per destination + msgLength.
		// Example: 2 numbers and a 70-byte message give 163 + 64 + 70 = 297.
		this.totalLength = 4+4+4+8+1+1+1+1+10+1+32+1+1+1+1+6+2+6+17+17+21+1+(32*this.destUserTotal)+1+1+this.msgLength+20;

		// The new array is zero-filled, so strings shorter than their field are padded with zero
		// bytes and unset optional fields stay zero.
		buffer = new byte[this.totalLength];

		CMPPIO.intToBytes(this.totalLength,4,buffer,0);

		CMPPIO.intToBytes(this.commandId,4,buffer,4);

		CMPPIO.intToBytes(this.sequenceNum,4,buffer,8);
		
		CMPPIO.longToBytes(this.msgId,8,buffer,12);
		
		buffer[20] = CMPPIO.intToBytes(this.pkTotal,1)[0];//包个数
		buffer[21] = CMPPIO.intToBytes(this.pkNumber,1)[0];//包序号
		
		buffer[22] = CMPPIO.intToBytes(this.registered,1)[0];
		buffer[23] = CMPPIO.intToBytes(this.msgLevel,1)[0];
		
		// Each string is copied with as many bytes as it has characters, at its fixed offset. The
		// gap between two offsets is the width of the field.
		System.arraycopy(this.serviceId.getBytes(),0,buffer,24,this.serviceId.length());
		//offset+10
		
		buffer[34] = CMPPIO.intToBytes(this.feeUserType,1)[0];
		if(this.feeTerminalId != null)
		{
			System.arraycopy(this.feeTerminalId.getBytes(),0,buffer,35,this.feeTerminalId.length());
		}
		//offset+32
		
		buffer[67] = this.feeTerminalType;
		buffer[68] = CMPPIO.intToBytes(this.tpPid,1)[0];
		buffer[69] = CMPPIO.intToBytes(this.tpUdhi,1)[0];
		buffer[70] = CMPPIO.intToBytes(this.msgCoding,1)[0];

		if(this.spCode != null)
		{
			System.arraycopy(this.spCode.getBytes(),0,buffer,71,this.spCode.length());
		}
		//offset+6
		
		if(this.feeType != null)
		{
			System.arraycopy(this.feeType.getBytes(),0,buffer,77,this.feeType.length());
		}
		//offset+2
		
		if(this.feeCode != null)
		{
			System.arraycopy(this.feeCode.getBytes(),0,buffer,79,this.feeCode.length());
		}
		//offset+6
		
		if(this.validateTime != null)
		{
			String ss = this.validateTime.toString();
			System.arraycopy(ss.getBytes(),0,buffer,85,ss.length());
		}
		//offset+17
		
		if(this.atTime != null)
		{
			String ss = this.atTime.toString();
			System.arraycopy(ss.getBytes(),0,buffer,102,ss.length());
		}
		//offset+17
		
		System.arraycopy(this.sourceAddr.getBytes(),0,buffer,119,this.sourceAddr.length());
		//offset+21
		
		
		buffer[140] = CMPPIO.intToBytes(this.destUserTotal,1)[0];
		//offset+1
		for(int i = 0;i<destUserTotal;i++)
		{
			// Each number gets its own 32-byte slot, starting at offset 141.
			System.arraycopy(destTerminalId[i].getBytes(),0,buffer,(141+i*32),destTerminalId[i].length());
		}
		
		// After the destination list, the offsets depend on the count, so loc tracks the position:
		// the destination type, the one-byte length, the message, and then 20 bytes of linkId.
		int loc = 141+this.destUserTotal*32;
		
		buffer[loc] = destTerminalType;
		loc++;
		CMPPIO.intToBytes(this.msgLength,1,buffer,loc);
		//offset+1
		loc ++;
		System.arraycopy(this.message,0,buffer,loc,msgLength);
		//offset+msgLength
		loc=loc+msgLength;
		
		System.arraycopy(this.linkId.getBytes(),0,buffer,loc,linkId.length());
		
		return buffer;
	}

	/**
	 * Reads the same layout as getBytes, starting at offset. Before each variable part is touched,
	 * its size is checked against the bytes available from offset.
	 */
	@Override
	public void readFrom(byte[] buf,int offset) throws InvalidParameterValueException, InvalidDateFormatException 
	{

		if(buf == null || buf.length < (195 + offset))
		{
			throw new InvalidParameterValueException("input data is not validate.","");
		}
		else
		{
			int available = buf.length - offset;
			int length = CMPPIO.bytesToInt(buf,offset,4);
			// The declared length must fit in the bytes that are present. It also sizes the raw
			// copy kept in buffer at the end.
			if(length < 0 || length > available)
			{
				throw new InvalidParameterValueException("input data is not validate.","");
			}
			this.totalLength = length;
			this.buffer = new byte[this.totalLength];
			
			this.sequenceNum =CMPPIO.bytesToInt(buf,(8+offset),4);
			
			this.msgId = CMPPIO.bytesToLong(buf,(12+offset),8);
			
			this.pkTotal = CMPPIO.bytesToInt(buf,(20+offset),1);
			
			this.pkNumber = CMPPIO.bytesToInt(buf,(21+offset),1);
			
			this.registered = CMPPIO.bytesToInt(buf,(22+offset),1);

			this.msgLevel = CMPPIO.bytesToInt(buf,(23+offset),1);
			
			this.serviceId = CMPPIO.readString(buf,(24+offset),10);
			
			this.feeUserType = CMPPIO.bytesToInt(buf,(34+offset),1);
			
			this.feeTerminalId = CMPPIO.readString(buf,(35+offset),32);
			
			this.feeTerminalType = buf[67+offset];
			
			this.tpPid = CMPPIO.bytesToInt(buf,(68+offset),1);
			
			this.tpUdhi = CMPPIO.bytesToInt(buf,(69+offset),1);
			
			this.msgCoding = CMPPIO.bytesToInt(buf,(70+offset),1);
			
			this.spCode = CMPPIO.readString(buf,(71+offset),6);

			this.feeType = CMPPIO.readString(buf,(77+offset),2);

			this.feeCode = CMPPIO.readString(buf,(79+offset),6);

			// Both times are 17-character fields parsed by CMPPDate.parseCMPPDate, whose
			// InvalidDateFormatException propagates to the caller.
			this.validateTime = CMPPDate.parseCMPPDate(CMPPIO.readString(buf,(85+offset),17));

			this.atTime = CMPPDate.parseCMPPDate(CMPPIO.readString(buf,(102+offset),17));

			this.sourceAddr = CMPPIO.readString(buf,(119+offset),21);

			this.destUserTotal = CMPPIO.bytesToInt(buf,(140+offset),1);
			
			// 143 + 32 * count covers the numbers plus the destination-type and length bytes that
			// follow them. Example: 3 numbers need 239 bytes.
			if(this.destUserTotal < 0 || (143 + this.destUserTotal*32) > available)
			{
				throw new InvalidParameterValueException("input data is not validate.","");
			}
			
			// Sized to exactly destUserTotal here, unlike the 100-slot array the setters create; they
			// grow it when it is too short.
			destTerminalId = new String[this.destUserTotal];
			
			for(int i =0;i<destUserTotal;i++)
			{
				this.destTerminalId[i]=CMPPIO.readString(buf,(141+offset)+i*32,32);
			}
			
			this.destTerminalType = buf[141+this.destUserTotal*32+offset];
			
			this.msgLength = CMPPIO.bytesToInt(buf,(142+this.destUserTotal*32+offset),1);

			// 163 + 32 * count + msgLength is the whole packet, including the 20-byte linkId.
			// Example: 3 numbers and a 50-byte message need 309 bytes.
			if(this.msgLength < 0 || (163 + this.destUserTotal*32 + this.msgLength) > available)
			{
				throw new InvalidParameterValueException("input data is not validate.","");
			}

			this.message = new byte[this.msgLength];
			
			// The message is copied out of buf, so the object does not share the caller's array.
			System.arraycopy(buf,(143+this.destUserTotal*32+offset),this.message,0,this.msgLength);

			linkId = CMPPIO.readString(buf,(143+this.destUserTotal*32+offset+this.msgLength),20);
			
			// Keeps the first totalLength raw bytes from offset in buffer.
			System.arraycopy(buf,offset,buffer,0,totalLength);
		}
	}


	public byte[] getMessage() {
		return message;
	}


	/**
	 * Checks the size against the current msgCoding and leaves encoding and msgCoding untouched,
	 * so set the coding first. A null array is rejected here instead of clearing the content.
	 */
	public void setMessage(byte[] message) throws InvalidParameterValueException 
	{
		if(message == null)
		{
			throw new InvalidParameterValueException("input data is not validate.","");
		}
		else if(msgCoding == 0 && message.length > 160)
		{
			throw new InvalidParameterValueException("input data must be less than 160 bytes.","");
		}
		else if(msgCoding != 0 && message.length > 140)
		{
			throw new InvalidParameterValueException("input data must be less than 140 bytes.","");
		}
		else
		{
			this.msgLength = message.length;
			this.message = new byte[message.length];
			
			System.arraycopy(message,0,this.message,0,msgLength);
		
		}
	}

	/**
	 * Resolves the encoding lazily by comparing msgCoding with each known encoding's data coding;
	 * 24 also selects UCS2. A match is cached in encoding. An unmatched code returns null without
	 * caching. An UnsupportedEncodingException is printed and leaves the result null.
	 */
	public MessageEncoding getEncoding() 
	{
		if(encoding == null)
		{
			try
			{
				if(msgCoding == ASCIIEncoding.getInstance().getDataCoding())
				{
					encoding = ASCIIEncoding.getInstance();
				}
				else if (msgCoding ==24 || msgCoding == UCS2Encoding.getInstance().getDataCoding())
				{
					encoding = UCS2Encoding.getInstance();
				}
				else if (msgCoding == GBKEncoding.getInstance().getDataCoding())
				{
					encoding = GBKEncoding.getInstance();
				}
				else if (msgCoding == HPRoman8Encoding.getInstance().getDataCoding())
				{
					encoding = HPRoman8Encoding.getInstance();
				}
				else if (msgCoding == Latin1Encoding.getInstance().getDataCoding())
				{
					encoding = Latin1Encoding.getInstance();
				}
				else if (msgCoding == UTF16Encoding.getInstance().getDataCoding())
				{
					encoding = UTF16Encoding.getInstance();
				}
				else
				{
					return null;
				}
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
		}
		return encoding;
	}

	/**
	 * Null selects the default alphabet. msgCoding is then taken from whichever encoding is
	 * stored, so the two stay in step.
	 */
	public void setEncoding(MessageEncoding encoding) 
	{
		if(encoding == null)
		{
			this.encoding = AlphabetFactory.getDefaultAlphabet();	
		}
		else
		{
			this.encoding = encoding;
		}
		msgCoding = this.encoding.getDataCoding();
	}

	public byte getDestTerminalType() {
		return destTerminalType;
	}

	public void setDestTerminalType(byte destTerminalType) {
		this.destTerminalType = destTerminalType;
	}

	public byte getFeeTerminalType() {
		return feeTerminalType;
	}

	public void setFeeTerminalType(byte feeTerminalType) {
		this.feeTerminalType = feeTerminalType;
	}

	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}
	
	/**
	 * Tab-separated dump of all fields. A time that is not set is written as null.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(this.getMsgIdStr()).append("\t").append(this.getPkTotal()).append("\t")
		.append(this.getRegistered()).append("\t").append(this.getMsgLevel()).append("\t")
		.append(this.getServiceId()).append("\t").append(this.getFeeUserType()).append("\t")
		.append(this.getFeeTerminalId()).append("\t").append(this.getFeeTerminalType()).append("\t")
		.append(this.getTpPid()).append("\t").append(this.getTpUdhi()).append("\t").append(this.getMsgCoding()).append("\t")
		.append(this.getSpCode()).append("\t").append(this.getFeeType()).append("\t").append(this.getFeeCode()).append("\t")
		.append(this.getValidateTime()).append("\t").append(this.getAtTime()).append("\t")
		.append(this.getSourceAddr()).append("\t").append(this.getDestUserTotal()).append("\t");
		for(int i=0;i<this.getDestUserTotal();i++)
		{
			sb.append(this.getDestTerminalId()[i]).append("\t");
		}
		sb.append(this.getDestTerminalType()).append("\t").append(this.getMsgLength()).append("\t")
		.append(this.getMsgText()).append("\t").append(this.getLinkId());
		
		
		return sb.toString();
	}

	/**
	 * The copy gets its own destination array, so setting or adding numbers on one leaves the
	 * other as it was.
	 */
	@Override
	public CMPPSubmit30 clone()
	{
		CMPPSubmit30 copy = (CMPPSubmit30) super.clone();
		if(this.destTerminalId != null)
		{
			copy.destTerminalId = this.destTerminalId.clone();
		}
		return copy;
	}
}
