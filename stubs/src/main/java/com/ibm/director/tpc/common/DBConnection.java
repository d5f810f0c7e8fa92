/* Replacement for the TPC database connection: JDBC to the TPC database stand-in (H2 over TCP), kept until cleared. */
package com.ibm.director.tpc.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DBConnection {
	private Connection connection;
	private String key;

	public Connection getConnection(String host, String port, String dbName, String user, String password) throws SQLException {
		String url = "jdbc:h2:tcp://" + host + ":" + port + "/" + dbName;
		if (connection != null && !connection.isClosed() && (url + " " + user).equals(key))
			return connection;
		clearCachedData();
		connection = DriverManager.getConnection(url, user, password);
		key = url + " " + user;
		return connection;
	}

	public void clearCachedData() {
		try {
			if (connection != null)
				connection.close();
		} catch (SQLException e) {
			// closing a broken connection: nothing left to do
		}
		connection = null;
		key = null;
	}
}
