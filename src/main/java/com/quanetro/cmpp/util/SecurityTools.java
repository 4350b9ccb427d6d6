package com.quanetro.cmpp.util;

import com.quanetro.cmpp.CMPPRuntimeException;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * The digest that CMPP's authenticators are built with.
 */
public class SecurityTools {
	private SecurityTools() {
	}

	/**
	 * Writes the 16-byte MD5 digest of len bytes of src at off into dest at destOff.
	 */
	public static void md5(byte[] src, int off, int len, byte[] dest, int destOff) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(src, off, len);
			md.digest(dest, destOff, 16);
		} catch (GeneralSecurityException e) {
			throw new CMPPRuntimeException(e);
		}
	}
}
