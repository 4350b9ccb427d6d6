/*
 * Runtime exception carrying the name of a missing property; getProperty returns an empty string
 * after the no-argument constructor.
 */
package com.quanetro.cmpp.util;

import com.quanetro.cmpp.CMPPRuntimeException;

/**
 * Thrown when a requested property cannot be found.
 */
public class
PropertyNotFoundException
	extends CMPPRuntimeException
{
	private static final long serialVersionUID = 8021724394776003072L;
	private String property = "";

	public
	PropertyNotFoundException(){
	}

	public
	PropertyNotFoundException(String prop){
		property = prop;
	}

	public String
	getProperty(){
		return property;
	}
}
