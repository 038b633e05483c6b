/*
 * Stand-in for Openfire's User, not Openfire itself: a user's properties, kept in the ofUserProp
 * table.
 */
package org.jivesoftware.openfire.user;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.database.DbConnectionManager;

public class User {
	private static String LOAD_PROPERTY = "SELECT propValue FROM ofUserProp WHERE username=? AND name=?";
	private static String DELETE_PROPERTY = "DELETE FROM ofUserProp WHERE username=? AND name=?";
	private static String INSERT_PROPERTY = "INSERT INTO ofUserProp (username, name, propValue) VALUES (?, ?, ?)";

	private final String username;

	public User(String username, String name, String email, Date creationDate, Date modificationDate) {
		this.username = username;
	}

	public static String getPropertyValue(String username, String propertyName) {
		try {
			Connection con = DbConnectionManager.getConnection();
			try {
				PreparedStatement pstmt = con.prepareStatement(LOAD_PROPERTY);
				pstmt.setString(1, username);
				pstmt.setString(2, propertyName);
				ResultSet rs = pstmt.executeQuery();
				return rs.next() ? rs.getString(1) : null;
			} finally {
				con.close();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A map whose put and remove write the property to the database and delete it from there.
	 */
	public Map<String, String> getProperties() {
		return new HashMap<String, String>() {
			@Override
			public String put(String name, String value) {
				update(name, value);
				return super.put(name, value);
			}

			@Override
			public String remove(Object name) {
				update((String) name, null);
				return super.remove(name);
			}
		};
	}

	private void update(String name, String value) {
		try {
			Connection con = DbConnectionManager.getConnection();
			try {
				PreparedStatement pstmt = con.prepareStatement(DELETE_PROPERTY);
				pstmt.setString(1, username);
				pstmt.setString(2, name);
				pstmt.executeUpdate();
				if (value != null) {
					pstmt = con.prepareStatement(INSERT_PROPERTY);
					pstmt.setString(1, username);
					pstmt.setString(2, name);
					pstmt.setString(3, value);
					pstmt.executeUpdate();
				}
			} finally {
				con.close();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
