/*
 * Stand-in for Openfire's LoginLimitManager, not Openfire itself: it sets no login limit.
 */
package org.jivesoftware.admin;

public class LoginLimitManager {
	private static final LoginLimitManager INSTANCE = new LoginLimitManager();

	public static LoginLimitManager getInstance() {
		return INSTANCE;
	}

	public boolean hasHitConnectionLimit(String username, String address) {
		return false;
	}
}
