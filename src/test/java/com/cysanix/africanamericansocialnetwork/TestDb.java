package com.cysanix.africanamericansocialnetwork;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** Parameterized SQL on the backend stand-in's database, for tests to set up and check what it stored. */
final class TestDb {
	private TestDb() {}

	/** The first column of the first row, or null when there is none. */
	static Object scalar(String sql, Object... args) throws Exception {
		try (Connection c = backend.Backend.db(); PreparedStatement st = prepare(c, sql, args);
				ResultSet rs = st.executeQuery()) {
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	static int update(String sql, Object... args) throws Exception {
		try (Connection c = backend.Backend.db(); PreparedStatement st = prepare(c, sql, args)) {
			return st.executeUpdate();
		}
	}

	private static PreparedStatement prepare(Connection c, String sql, Object... args) throws Exception {
		PreparedStatement st = c.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
		return st;
	}
}
