/*
 * Runs SQL on one caller-supplied Connection, which it never closes or commits; the caller obtains
 * it and releases it. Each operation wraps its JDBC work in an anonymous InnerTemplate. Its
 * execute() runs process(), turns any SQLException into InvalidQueryForObjectException, and in a
 * finally block releases the result set and statements it opened. Results come back through the
 * template's result list. Scalar queries take column 1 of the first row via queryOneResult, while
 * list queries build one bean per row by calling setters found by reflection on the class's
 * fields.
 */
package com.cyvolio.stat.dao.jdbc;

import com.cyvolio.stat.exception.DataAccessException;
import com.cyvolio.stat.exception.InvalidQueryForObjectException;
import com.cyvolio.stat.job.annotation.Extendable;
import com.cyvolio.stat.util.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 推荐传入的{@link Connection}对象实例，从连接池中获取、使用完后由调用方主动释放
 * 
 */
public final class JdbcTemplate implements JdbcOperations {
	private static final Logger log = LoggerFactory
			.getLogger(JdbcTemplate.class);
	private final Connection conn;

	public JdbcTemplate(Connection conn) {
		this.conn = conn;
	}
	
	public Connection getConnection(){
		return this.conn;
	}
	

	/**
	 * An inner, non-static class, so process() uses the enclosing conn. process() puts its
	 * statement in pst or st and its output in result, which execute() returns for the caller to
	 * read.
	 */
	private abstract class InnerTemplate<T> {
		protected PreparedStatement pst;
		/**
		 * Sized 1 because scalar and update operations store exactly one element; list queries
		 * grow it as rows arrive.
		 */
		protected List<T> result = new ArrayList<T>(1);

		protected ResultSet rs;

		protected Statement st;

		public InnerTemplate<T> execute() throws DataAccessException {
			try {
				process();
			} catch (SQLException e) {
				throw new InvalidQueryForObjectException(
						"JdbcTemplate execute is fail!", e);
			} finally {
				// The result set is released before the statements that produced it. Nulling each
				// field keeps a later execute() on the same instance from releasing them again.
				JdbcUtils.release(rs);
				rs = null;
				JdbcUtils.release(st);
				st = null;
				JdbcUtils.release(pst);
				pst = null;
			}
			return this;
		}

		public abstract void process() throws SQLException;
	}

	/**
	 * All strings go into one Statement batch, so they are sent together rather than one round
	 * trip each.
	 */
	public int[] batchUpdate(final String... sql) throws DataAccessException {
		if (log.isDebugEnabled())
			log.debug(sql.length + " sql going to execute:");

		return new InnerTemplate<int[]>() {
			public void process() throws SQLException {
				st = conn.createStatement();
				for (String s : sql) {
					if (log.isDebugEnabled())
						log.debug("\t" + s);
					st.addBatch(s);
				}
				// executeBatch returns one count per string. That array is the single element
				// stored in result and returned.
				result.add(st.executeBatch());
			}
		}.execute().result.get(0);
	}

	public void execute(final String sql) throws DataAccessException {
		if (log.isDebugEnabled())
			log.debug(sql);

		new InnerTemplate<Object>() {
			public void process() throws SQLException {
				st = conn.createStatement();
				st.execute(sql);
			}
		}.execute();
	}

	public void execute(final String sql, final Object[] objs)
			throws DataAccessException {
		if (log.isDebugEnabled())
			log.debug(sql);

		new InnerTemplate<Object>() {
			public void process() throws SQLException {
				pst = conn.prepareStatement(sql);
				JdbcUtils.setPreparedStatementArgs(pst, objs);
				pst.execute();
			}
		}.execute();
	}

	/**
	 * For exargs {"a","b"} this logs "add 2 fields:1[a] 2[b] ".
	 */
	private void logExargs(String[] exargs) {
		if (null != exargs && log.isDebugEnabled()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < exargs.length; i++) {
				sb.append(i + 1).append("[").append(exargs[i]).append("] ");
			}
			log.debug("add " + exargs.length + " fields:" + sb.toString());
		}
	}

	public long queryForLong(String sql) throws DataAccessException {
		if (log.isDebugEnabled())
			log.debug(sql);
		return queryForLong(sql, null);
	}

	public long queryForLong(String sql, Object[] objs)
			throws DataAccessException {
		if (log.isDebugEnabled())
			log.debug(sql);
		Number r = queryOneResult(Number.class, sql, objs);
		// -1 means either no row or a SQL NULL in column 1, since both give null from
		// queryOneResult.
		return null == r ? -1 : r.longValue();
	}

	public float queryForFloat(String sql) throws DataAccessException {
		if (log.isDebugEnabled())
			log.debug(sql);
		return queryForFloat(sql, null);
	}

	public float queryForFloat(String sql, Object[] objs)
			throws DataAccessException {
		if (log.isDebugEnabled())
			log.debug(sql);
		Number r = queryOneResult(Number.class, sql, objs);
		// Any Number the driver returns is narrowed with floatValue().
		return null == r ? -1 : r.floatValue();
	}

	public BigDecimal queryForBigDecimal(String sql) throws DataAccessException {
		if (log.isDebugEnabled())
			log.debug(sql);
		return queryForBigDecimal(sql, null);
	}

	public BigDecimal queryForBigDecimal(String sql, Object[] objs)
			throws DataAccessException {
		if (log.isDebugEnabled())
			log.debug(sql);
		// Unlike the primitive queries, this returns null, not -1, when there is no row or the
		// value is NULL.
		BigDecimal r = queryOneResult(BigDecimal.class, sql, objs);
		return r;
	}

	public double queryForDouble(String sql) throws DataAccessException {
		if (log.isDebugEnabled())
			log.debug(sql);
		return queryForDouble(sql, null);
	}

	public double queryForDouble(String sql, Object[] objs)
			throws DataAccessException {
		if (log.isDebugEnabled())
			log.debug(sql);
		Number r = queryOneResult(Number.class, sql, objs);
		return null == r ? -1 : r.doubleValue();
	}

	public int queryForInt(String sql) throws DataAccessException {
		if (log.isDebugEnabled())
			log.debug(sql);
		return queryForInt(sql, null);
	}

	public int queryForInt(String sql, Object[] objs) throws DataAccessException {
		if (log.isDebugEnabled())
			log.debug(sql);
		Number r = queryOneResult(Number.class, sql, objs);
		// intValue() truncates, e.g. an average of 2.9 comes back as 2.
		return null == r ? -1 : r.intValue();
	}

	public <T> List<T> queryForList(final String sql, final Class<T> clazz,
			final Object[] objs, final String... exargs)
			throws DataAccessException {
		if (log.isDebugEnabled()) {
			log.debug(sql);
			logExargs(exargs);
		}

		return new InnerTemplate<T>() {
			public void process() throws SQLException {
				pst = conn.prepareStatement(sql);

				JdbcUtils.setPreparedStatementArgs(pst, objs);
				rs = pst.executeQuery();
				while (rs.next()) {
					// Declared outside the try so the error message can name the field being set
					// when mapping failed.
					String fname = "";
					Method m = null;
					try {
						// clazz needs a no-argument constructor that reflection can call.
						T indata = clazz.newInstance();
						// Only non-final, non-static fields declared directly on clazz are filled,
						// so inherited fields are skipped. A field marked Extendable is filled
						// only when its name appears in exargs.
						for (Field f : clazz.getDeclaredFields()) {
							if (!Modifier.isFinal(f.getModifiers())
									&& !Modifier.isStatic(f.getModifiers())) {
								fname = f.getName();
								if (null == f.getAnnotation(Extendable.class)
										|| StringUtil.contains(exargs, fname)) {
									// The setter must be declared on clazz and take exactly the
									// field's type. The column is read by the field's name as its
									// label.
									m = clazz.getDeclaredMethod("set"
											+ StringUtil.capitalFirstWord(fname),
											new Class[] { f.getType() });
									// Primitives use the matching typed getter. Every other field
									// type, wrappers included, is passed rs.getString(fname), so
									// its setter must accept a String.
									if (f.getType() == Boolean.TYPE)
										m.invoke(indata, rs.getBoolean(fname));
									else if (f.getType() == Byte.TYPE)
										m.invoke(indata, rs.getByte(fname));
									else if (f.getType() == Short.TYPE)
										m.invoke(indata, rs.getShort(fname));
									else if (f.getType() == Integer.TYPE)
										m.invoke(indata, rs.getInt(fname));
									else if (f.getType() == Long.TYPE)
										m.invoke(indata, rs.getLong(fname));
									else if (f.getType() == Float.TYPE)
										m.invoke(indata, rs.getFloat(fname));
									else if (f.getType() == Double.TYPE)
										m.invoke(indata, rs.getDouble(fname));
									else
										m.invoke(indata, rs.getString(fname));
								}
							}
						}
						result.add(indata);
					} catch (Exception ex) {
						// Any reflection or column error stops the whole query. Because this is
						// not an SQLException, it passes through execute(), whose finally still
						// releases the statement.
						throw new InvalidQueryForObjectException(
								"query list error (field: " + fname + ").", ex);
					}
				}
			}
		}.execute().result;
	}

	public <T> List<T> queryForList(final String sql, final Class<T> clazz,
			final String... exargs) throws DataAccessException {
		return queryForList(sql, clazz, null, exargs);
	}

	public <T> T queryForObject(final String sql, final Class<T> clazz,
			final Object[] objs, final String... exargs)
			throws DataAccessException {
		List<T> list = queryForList(sql, clazz, objs, exargs);
		// Returns null both when no row matches and when several do; only a single row yields a
		// bean.
		if (null != list && list.size() == 1)
			return list.get(0);
		else
			return null;
	}

	public <T> T queryForObject(final String sql, final Class<T> clazz,
			final String... exargs) throws DataAccessException {
		return queryForObject(sql, clazz, null, exargs);
	}

	public String queryForString(String sql) throws DataAccessException {
		return queryForString(sql, null);
	}

	public String queryForString(String sql, Object[] objs)
			throws DataAccessException {
		if (log.isDebugEnabled())
			log.debug(sql);
		return queryOneResult(String.class, sql, objs);
	}

	/**
	 * The driver must return an instance of clazz for column 1, or the caller's assignment throws
	 * ClassCastException; the numeric queries therefore ask for Number and convert it.
	 */
	private <T> T queryOneResult(final Class<T> clazz, final String sql,
			final Object[] objs) {
		T r = null;
		// Only column 1 of the first row is read; any further rows are ignored.
		List result = new InnerTemplate<Object>() {
			public void process() throws SQLException {
				pst = conn.prepareStatement(sql);
				JdbcUtils.setPreparedStatementArgs(pst, objs);
				rs = pst.executeQuery();
				if (rs.next())
					this.result.add(rs.getObject(1));
			}
		}.execute().result;
		// A SQL NULL adds a null element, so the size is 1 yet r stays null.
		if (result.size() > 0)
			r = (T) result.get(0);
		return r;
	}
	
	public int update(final String sql) throws DataAccessException {
		if (log.isDebugEnabled())
			log.debug(sql);
		return new InnerTemplate<Integer>() {
			public void process() throws SQLException {
				st = conn.createStatement();
				// executeUpdate's affected-row count is the only element placed in result.
				this.result.add(st.executeUpdate(sql));
			}
		}.execute().result.get(0).intValue();
	}
	
	/**
	 * Declared without a String[] parameter, so the JVM cannot start it. It shows the intended
	 * cycle: borrow a connection, run a count query, return the connection to the pool.
	 */
	public static void main(){
		DataSourceProvider dataSourceProvider = new DataSourceProvider(log,"xlstat");
		try{
			Connection connection = dataSourceProvider.getConnection();
			JdbcTemplate jdbcTemplate = new JdbcTemplate(connection);
			int result = jdbcTemplate.queryForInt("select count(1) from xxx");
			log.info("result="+result);
			dataSourceProvider.releaseConnection(connection);
		}catch(SQLException e){
			e.printStackTrace();
		}
	}
}
