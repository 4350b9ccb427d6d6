/*
 * Describes CMPP 3.0 to the CMPPVersion base class through the ID 0x30 and the name "CMPP version
 * 3.0", which toString returns. The ID is decimal 48, so the test for 32 in
 * PacketFactory.newInstance fails and it builds the 3.0 message classes. Its methods mirror
 * CMPPVersion20 one for one: getMaxLength returns 0 and each boolean method returns false whatever
 * it is passed.
 */
package com.quanetro.cmpp.version;

/**
 * CMPPVersion30 is a CMPP version subclass which represents
 * CMPP version 3.0.
 */
public
class CMPPVersion30
	extends CMPPVersion{

	public
	CMPPVersion30(){
		// getVersion(0x30) returns V30. isOlder and isNewer order versions by this ID, so 3.0
		// ranks above 2.0 because 0x30 > 0x20.
		super((byte)0x30,"CMPP version 3.0");
	}

	/**
	 * Required because getMaxLength is abstract in CMPPVersion; without it the V30 static field in
	 * the base class could not create this object.
	 */
	@Override
	public int
	getMaxLength(int field){
		return 0;
	}

	public boolean
	isSupported(int commandID){
		return false;
	}

	public boolean
	isSupportOptionalParams(){
		return false;
	}

	public boolean
	validateEsmClass(int c){
		return false;
	}

	public boolean
	validateProtocolID(int id){
		return false;
	}

	public boolean
	validateDataCoding(int dc){
		return false;
	}

	public boolean
	validateDefaultMsg(int id){
		return false;
	}

	public boolean
	validateServiceType(String type){
		return false;
	}

	public boolean
	validateMessageId(String id){
		return false;
	}

	public boolean
	validateMessageState(int state){
		return false;
	}

	public boolean
	validateErrorCode(int code){
		return false;
	}

	public boolean
	validatePriorityFlag(int flag){
		return false;
	}

	public boolean
	validateRegisteredDelivery(int flag){
		return false;
	}

	public boolean
	validateReplaceIfPresent(int flag){
		return false;
	}

	public boolean
	validateNumberOfDests(int num){
		return false;
	}

	public boolean
	validateNumUnsuccessful(int num){
		return false;
	}

	public boolean
	validateDistListName(String name){
		return false;
	}

	public boolean
	validateSystemId(String sysId){
		return false;
	}

	public boolean
	validatePassword(String password){
		return false;
	}

	public boolean
	validateSystemType(String sysType){
		return false;
	}

	public boolean
	validateAddressRange(String addressRange){
		return false;
	}

	public boolean
	validateParamName(String paramName){
		return false;
	}

	public boolean
	validateParamValue(String paramValue){
		return false;
	}
}
