package com.cyvolio.stat.dao.jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Statement helpers for JdbcTemplate.
 */
public final class JdbcUtils {
	private static final Logger log = LoggerFactory.getLogger(JdbcUtils.class);

	private JdbcUtils() {
	}

	/**
	 * Null-safe; a failure to close is logged, never thrown.
	 */
	public static void release(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				log.warn("close ResultSet failed", e);
			}
		}
	}

	public static void release(Statement st) {
		if (st != null) {
			try {
				st.close();
			} catch (SQLException e) {
				log.warn("close Statement failed", e);
			}
		}
	}

	/**
	 * Binds objs to the parameters 1..n in order. Null means no arguments.
	 */
	public static void setPreparedStatementArgs(PreparedStatement pst, Object[] objs)
			throws SQLException {
		if (objs != null) {
			for (int i = 0; i < objs.length; i++) {
				pst.setObject(i + 1, objs[i]);
			}
		}
	}
}
