/* Replacement for the TPC middleware's user and password context. */
package com.tivoli.sanmgmt.middleware.data;

public class UserSecurityContext implements SecurityContext {
	private final String userName;
	private final String password;

	public UserSecurityContext(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
