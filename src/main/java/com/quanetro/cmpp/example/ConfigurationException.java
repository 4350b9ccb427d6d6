/*
 * Checked exception from configure that each example's main catches and prints.
 */
package com.quanetro.cmpp.example;

public class ConfigurationException extends Exception {
	
	public ConfigurationException() {
		super();
	}

	public ConfigurationException(String msg) {
		super(msg);
	}
}
