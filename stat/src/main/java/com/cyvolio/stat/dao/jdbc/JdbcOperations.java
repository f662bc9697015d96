/*
 * Declares the SQL operations that JdbcTemplate implements over a single JDBC connection. These
 * are plain statements, parameterised statements whose Object[] supplies the ? values in order,
 * and batch updates. They also cover single-value queries for each numeric type and String, and
 * mapping rows onto beans. In the bean queries, the trailing exargs name the fields marked
 * Extendable that should also be filled. Every method reports failure as DataAccessException.
 */
package com.cyvolio.stat.dao.jdbc;

import com.cyvolio.stat.exception.DataAccessException;

import java.math.BigDecimal;
import java.util.List;

/**
 * JdbcOperations
 * 
 */
public interface JdbcOperations
{
	public void execute(String sql) throws DataAccessException;

	public void execute(String sql, Object[] objs)
			throws DataAccessException;

	public int update(String sql) throws DataAccessException;

	/**
	 * Returns one update count per statement, in the same order as the strings passed.
	 */
	public int[] batchUpdate(String... sql) throws DataAccessException;

	/**
	 * JdbcTemplate returns -1 here, and in the other primitive queries, when no row is found.
	 */
	public int queryForInt(String sql) throws DataAccessException;

	public int queryForInt(String sql, Object[] objs)
			throws DataAccessException;

	public float queryForFloat(String sql) throws DataAccessException;

	public float queryForFloat(String sql, Object[] objs)
			throws DataAccessException;

	public double queryForDouble(String sql) throws DataAccessException;

	public double queryForDouble(String sql, Object[] objs)
			throws DataAccessException;

	public BigDecimal queryForBigDecimal(String sql)
			throws DataAccessException;

	public BigDecimal queryForBigDecimal(String sql, Object[] objs)
			throws DataAccessException;

	public long queryForLong(String sql) throws DataAccessException;

	public long queryForLong(String sql, Object[] objs)
			throws DataAccessException;

	public String queryForString(String sql) throws DataAccessException;

	public String queryForString(String sql, Object[] objs)
			throws DataAccessException;

	/**
	 * JdbcTemplate returns null unless the query yields exactly one row.
	 */
	public <T> T queryForObject(final String sql, final Class<T> clazz,final String... exargs) throws DataAccessException;
	
	public <T> T queryForObject(final String sql, final Class<T> clazz, final Object[] objs,final String... exargs) throws DataAccessException;

	/**
	 * Each row becomes a new instance of clazz, filled through its setters by column label.
	 */
	public <T> List<T> queryForList(final String sql, final Class<T> clazz,final String... exargs) throws DataAccessException;
	
	public <T> List<T> queryForList(final String sql, final Class<T> clazz, final Object[] objs,final String... exargs) throws DataAccessException;
	
	}
