package com.quanetro.cmpp.example;

import com.quanetro.cmpp.AlreadyBoundException;
import com.quanetro.cmpp.CMPPRuntimeException;
import com.quanetro.cmpp.Connection;
import com.quanetro.cmpp.message.CMPPConnectResp;
import com.quanetro.cmpp.util.CMPPIO;
import com.quanetro.cmpp.util.PropertyNotFoundException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The base of the example programs: it loads their settings from a properties file and keeps
 * their connection to the gateway.
 */
public abstract class CMPPAPIExample {
	private Log logger = LogFactory.getLog(CMPPAPIExample.class);

	protected Connection myConnection = null;
	protected String hostName = null;
	protected int port = 0;
	protected String icpId = null;
	protected String password = null;
	protected String spCode = null;
	protected String serviceId = null;
	protected String sourceAddr = null;
	private Properties properties = new Properties();

	/**
	 * Loads the settings from a properties file: hostName, port, icpId and password are required,
	 * spCode, serviceId and sourceAddr optional, and getProperty reads the rest.
	 */
	public void configure(String file) throws ConfigurationException {
		properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (IOException e) {
			throw new ConfigurationException("Cannot read " + file + ": " + e.getMessage());
		}
		try {
			hostName = getProperty("hostName");
			port = Integer.parseInt(getProperty("port"));
			icpId = getProperty("icpId");
			password = getProperty("password");
		} catch (PropertyNotFoundException e) {
			throw new ConfigurationException(file + " has no " + e.getProperty() + ".");
		}
		spCode = properties.getProperty("spCode");
		serviceId = properties.getProperty("serviceId");
		sourceAddr = properties.getProperty("sourceAddr");
	}

	public String getProperty(String name) {
		String value = properties.getProperty(name);
		if (value == null) {
			throw new PropertyNotFoundException(name);
		}
		return value;
	}

	/**
	 * Whether there is a connection and it counts as bound.
	 */
	protected boolean isConnected() {
		return myConnection != null && myConnection.isBound();
	}

	/**
	 * Unbinds and closes the connection, if there is one, and swallows its errors.
	 */
	protected void disConnect() {
		if (myConnection == null) {
			return;
		}
		try {
			myConnection.unbind();
		} catch (Exception e) {
			// the link may be gone already
		}
		try {
			myConnection.closeLink();
		} catch (Exception e) {
			// nothing more to close
		}
	}

	/**
	 * Builds a fresh connection after a one-second pause and binds it with the given type.
	 * Returns false when binding throws or is refused.
	 */
	protected boolean reConnect(int type, boolean asyc) {
		try {
			Thread.sleep(1000);
			myConnection = new Connection(hostName, port, asyc);
			logger.info("Binding to the SMSG..");
			CMPPConnectResp resp = myConnection.bind(type, icpId, password);
			if (resp != null) {
				logger.info("The SMSG version is " + resp.getVersion());
				if (resp.getCommandStatus() != 0) {
					logger.info("SMSG bind failed.");
					return false;
				}
			}
		} catch (InterruptedException | AlreadyBoundException | IOException
				| CMPPRuntimeException | IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
		logger.info("Bind successful.");
		return true;
	}

	public static String encodeHex(byte[] bytes) {
		return CMPPIO.encodeHex(bytes);
	}

	public static byte[] hexToBytes(String hex) {
		return CMPPIO.hexToBytes(hex);
	}
}
