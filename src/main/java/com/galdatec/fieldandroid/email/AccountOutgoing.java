/*
 * Holds the settings of an outgoing mail server as private fields behind plain getter and setter
 * pairs, with no checks. Strings stay null, the port 0 and requireLogin false until set. Being
 * Serializable, an instance can be saved and read back whole, for example with FileUtil.
 */
package com.galdatec.fieldandroid.email;

import java.io.Serializable;

/**
 * The outgoing (smtp) server of a mail account.
 */
public class AccountOutgoing implements Serializable {
	/**
	 * Changing this value stops instances serialized under the old value from being read back.
	 */
	private static final long serialVersionUID = 22471545703811L;

	private String outgoingProtocol;
	private String outgoingServer;
	/**
	 * There is no range check, so any int is stored as given.
	 */
	private int outgoingPort;
	private String outgoingSecurityType;
	/**
	 * The username and password are stored whatever this flag says; nothing in this class ties
	 * them to it.
	 */
	private boolean outgoingRequireLogin;
	private String outgoingUsername;
	private String outgoingPassword;

	public String getOutgoingProtocol() {
		return outgoingProtocol;
	}

	public void setOutgoingProtocol(String outgoingProtocol) {
		this.outgoingProtocol = outgoingProtocol;
	}

	public String getOutgoingServer() {
		return outgoingServer;
	}

	public void setOutgoingServer(String outgoingServer) {
		this.outgoingServer = outgoingServer;
	}

	public int getOutgoingPort() {
		return outgoingPort;
	}

	public void setOutgoingPort(int outgoingPort) {
		this.outgoingPort = outgoingPort;
	}

	public String getOutgoingSecurityType() {
		return outgoingSecurityType;
	}

	public void setOutgoingSecurityType(String outgoingSecurityType) {
		this.outgoingSecurityType = outgoingSecurityType;
	}

	public boolean isOutgoingRequireLogin() {
		return outgoingRequireLogin;
	}

	public void setOutgoingRequireLogin(boolean outgoingRequireLogin) {
		this.outgoingRequireLogin = outgoingRequireLogin;
	}

	public String getOutgoingUsername() {
		return outgoingUsername;
	}

	public void setOutgoingUsername(String outgoingUsername) {
		this.outgoingUsername = outgoingUsername;
	}

	public String getOutgoingPassword() {
		return outgoingPassword;
	}

	public void setOutgoingPassword(String outgoingPassword) {
		this.outgoingPassword = outgoingPassword;
	}
}
