/*
 * Stand-in for Openfire's AuthFactory, not Openfire itself: checks a user's password against the
 * ofUser table.
 */
package org.jivesoftware.openfire.auth;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.jivesoftware.database.DbConnectionManager;

public class AuthFactory {
	private static String CHECK_PASSWORD = "SELECT username FROM ofUser WHERE username=? AND plainPassword=?";

	public static AuthToken authenticate(String username, String password)
			throws UnauthorizedException, SQLException {
		Connection con = DbConnectionManager.getConnection();
		try {
			PreparedStatement pstmt = con.prepareStatement(CHECK_PASSWORD);
			pstmt.setString(1, username);
			pstmt.setString(2, password);
			if (!pstmt.executeQuery().next()) {
				throw new UnauthorizedException("User '" + username + "' not allowed to login.");
			}
			return new AuthToken(username);
		} finally {
			con.close();
		}
	}
}
