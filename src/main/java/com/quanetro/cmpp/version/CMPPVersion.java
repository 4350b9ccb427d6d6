package com.quanetro.cmpp.version;

/**
 * CMPPVersion represents various versions of the CMPP Specification.
 * 
 *
 *
 * @see CMPPVersion20
 * @see CMPPVersion30
 */
public
abstract class CMPPVersion{
	/**
	 * Shared instances returned by getVersion and getDefaultVersion; the subclasses here add no
	 * state beyond ID and name.
	 */
	public final static CMPPVersion V20 = new CMPPVersion20();
	public final static CMPPVersion V30 = new CMPPVersion30();

	public final static int
		MESSAGE_PAYLOAD = 5;


	private int versionID = 0;
	private String versionString = null;

	protected
	CMPPVersion(byte versionID, String versionString){
		this.versionID = versionID;
		this.versionString = versionString;
	}

	/**
	 * Leaves versionID 0 and versionString null, so toString returns null and getVersion never
	 * resolves to such an instance.
	 */
	public
	CMPPVersion(){
	}

	/**
	 * Get the default version.
	 *
	 * @return the default version
	 */
	public final static CMPPVersion
	getDefaultVersion(){
		return V20;
	}

	/**
	 * Factories for creating a CMPPVersion instance of the specified version.
	 *
	 * @param id version binary ID
	 * @return an CMPPVersion instance
	 * @exception VersionException throw if cannot create the specified instance of the version
	 */
	public static final CMPPVersion
	getVersion(int id)
	throws VersionException{
		// Matches by ID only. Any other value throws, e.g. 0x31 gives "Unknown version id: 0x31".
		if(id == V20.getVersionID())
			return V20;
		else if(id == V30.getVersionID())
			return V30;
		else
			throw new VersionException("Unknown version id: 0x" + Integer.toHexString(id));
	}

	public int
	getVersionID(){
		return versionID;
	}

	public boolean
	isOlder(CMPPVersion ver){
		// True when this has the lower ID, i.e. this is older than ver. Equal IDs return false
		// here and in isNewer.
		if(versionID < ver.versionID){
			return true;
		}
		return false;
	}

	public boolean
	isNewer(CMPPVersion ver){
		if(versionID > ver.versionID){
			return true;
		}
		return false;
	}

	@Override
	public boolean
	equals(Object ver){
		if(ver instanceof CMPPVersion){
			// Only the IDs are compared, so instances with the same ID are equal whatever their
			// class or name.
			if(((CMPPVersion)ver).versionID == versionID){
				return true;
			} else{
				return false;
			}
		} else{
			return false;
		}
	}

	public boolean
	equals(int versionNum){
		if(versionNum == versionID){
			return true;
		}
		return false;
	}

	@Override
	public String toString(){
		return versionString;
	}

/******* abstract methods *******/
	public abstract int getMaxLength(int field);
}
