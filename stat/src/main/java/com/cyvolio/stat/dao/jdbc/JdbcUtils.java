package com.cyvolio.stat.dao.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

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
	 * Closes a ResultSet or Statement. Null-safe; a failure to close is logged, never thrown.
	 */
	public static void release(AutoCloseable resource) {
		if (resource != null) {
			try {
				resource.close();
			} catch (Exception e) {
				log.warn("close " + resource + " failed", e);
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
