package com.quanetro.cmpp.version;

import com.quanetro.cmpp.CMPPRuntimeException;

/**
 * Thrown when a version ID matches no known CMPP version.
 */
public class VersionException extends CMPPRuntimeException {

	public VersionException(String msg) {
		super(msg);
	}
}
