/*
 * Stand-in for Openfire's AuthToken, not Openfire itself: the user a password check let in.
 */
package org.jivesoftware.openfire.auth;

public class AuthToken {
	private final String username;

	public AuthToken(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}
}
