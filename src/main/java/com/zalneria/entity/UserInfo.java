/*
 * Holds the login details given at construction; only the password can change afterwards, through
 * setPassword.
 */
package com.zalneria.entity;

/**
 * The account the client is logged in with. isLocalMode is true for local save mode (save mode 1).
 */
public class UserInfo {

	private String address;
	private String userName;
	private String password;
	private String imsi;
	private int port;
	private boolean isLocalMode;

	/**
	 * Stores each argument as given, without checks, so null strings stay null.
	 */
	public UserInfo(String address, String userName, String password,
			String imsi, int port, boolean isLocalMode) {
		this.address = address;
		this.userName = userName;
		this.password = password;
		this.imsi = imsi;
		this.port = port;
		this.isLocalMode = isLocalMode;
	}

	public String getAddress() {
		return address;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getImsi() {
		return imsi;
	}

	public int getPort() {
		return port;
	}

	public boolean isLocalMode() {
		return isLocalMode;
	}
}
