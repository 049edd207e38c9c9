/*
 * Holds the settings of an incoming mail server as private fields behind plain getter and setter
 * pairs, with no checks and no defaults. Strings stay null and the port stays 0 until set. Being
 * Serializable, an instance can be written whole, for example with FileUtil.saveObject, and read
 * back with openObject.
 */
package com.galdatec.fieldandroid.email;

import java.io.Serializable;

/**
 * The incoming server of a mail account: protocol (imap, pop or exchange), server, port, security type (ssl or none) and login.
 */
public class AccountIncoming implements Serializable {
	/**
	 * Changing this value stops objects serialized under the old value from reading back;
	 * openObject would then return null.
	 */
	private static final long serialVersionUID = 18898662766361L;

	private String incomingProtocol;
	private String incomingServer;
	/**
	 * There is no range check, so any int is stored as given.
	 */
	private int incomingPort;
	private String incomingSecurityType;
	private String incomingUsername;
	private String incomingPassword;

	public String getIncomingProtocol() {
		return incomingProtocol;
	}

	public void setIncomingProtocol(String incomingProtocol) {
		this.incomingProtocol = incomingProtocol;
	}

	public String getIncomingServer() {
		return incomingServer;
	}

	public void setIncomingServer(String incomingServer) {
		this.incomingServer = incomingServer;
	}

	public int getIncomingPort() {
		return incomingPort;
	}

	public void setIncomingPort(int incomingPort) {
		this.incomingPort = incomingPort;
	}

	public String getIncomingSecurityType() {
		return incomingSecurityType;
	}

	public void setIncomingSecurityType(String incomingSecurityType) {
		this.incomingSecurityType = incomingSecurityType;
	}

	public String getIncomingUsername() {
		return incomingUsername;
	}

	public void setIncomingUsername(String incomingUsername) {
		this.incomingUsername = incomingUsername;
	}

	public String getIncomingPassword() {
		return incomingPassword;
	}

	public void setIncomingPassword(String incomingPassword) {
		this.incomingPassword = incomingPassword;
	}
}
