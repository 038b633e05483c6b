/*
 * Stand-in for Openfire's DbConnectionManager, not Openfire itself: a new connection to the
 * PostgreSQL database that the settings name.
 */
package org.jivesoftware.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.jivesoftware.util.JiveGlobals;

public class DbConnectionManager {

	public static Connection getConnection() throws SQLException {
		return DriverManager.getConnection(
				JiveGlobals.getProperty("database.defaultProvider.serverURL", "jdbc:postgresql://localhost:5432/zalmelor"),
				JiveGlobals.getProperty("database.defaultProvider.username", "zalmelor"),
				JiveGlobals.getProperty("database.defaultProvider.password", "zalmelor"));
	}
}
