/*
 * Connects once per class through DataSourceProvider, rebuilds the jdbc_template_test table with
 * one fully filled row (id 1) and drops it afterwards. The tests check writes, each typed scalar
 * query along with its answer when there is no row, and the mapping of rows onto Row beans. They
 * also check that SQL errors surface as InvalidQueryForObjectException. writesAndScalarQueries
 * adds rows 2 and 3 and expects three rows in the table.
 */
package com.cyvolio.stat.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvolio.stat.dao.jdbc.DataSourceProvider;
import com.cyvolio.stat.dao.jdbc.JdbcTemplate;
import com.cyvolio.stat.exception.InvalidQueryForObjectException;
import com.cyvolio.stat.job.annotation.Extendable;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Against the xlstat database on the local MariaDB (.ci/run creates it).
 */
public class JdbcTemplateTest {

	private static DataSourceProvider provider;
	private static Connection connection;
	private static JdbcTemplate template;

	public static class Row {
		private int id;
		private String name;
		private long amount;
		@Extendable
		private String note;

		public void setId(int id) { this.id = id; }
		public void setName(String name) { this.name = name; }
		public void setAmount(long amount) { this.amount = amount; }
		public void setNote(String note) { this.note = note; }
	}

	@BeforeClass
	public static void connect() throws Exception {
		provider = new DataSourceProvider("xlstat");
		connection = provider.getConnection();
		assertTrue(!connection.isClosed());
		template = new JdbcTemplate(connection);
		template.execute("DROP TABLE IF EXISTS jdbc_template_test");
		template.execute("CREATE TABLE jdbc_template_test (id INT PRIMARY KEY, name VARCHAR(20), amount BIGINT,"
				+ " ratio DOUBLE, rate FLOAT, price DECIMAL(10,2), note VARCHAR(20))");
		// The seven arguments bind to the seven placeholders in order, one per column.
		template.execute("INSERT INTO jdbc_template_test VALUES (?,?,?,?,?,?,?)",
				new Object[] { 1, "a", 10L, 0.5, 1.5f, new BigDecimal("2.25"), "first" });
	}

	@AfterClass
	public static void release() {
		template.execute("DROP TABLE IF EXISTS jdbc_template_test");
		// The connection goes back to the provider before its pool is shut down.
		provider.releaseConnection(connection);
		provider.shutdownConnectionPool();
	}

	@Test
	public void writesAndScalarQueries() {
		// One count per statement, each statement inserting one row.
		assertArrayEquals(new int[] { 1, 1 }, template.batchUpdate(
				"INSERT INTO jdbc_template_test (id, name, amount) VALUES (2, 'b', 20)",
				"INSERT INTO jdbc_template_test (id, name, amount) VALUES (3, 'c', 30)"));
		// Rows 2 and 3 match id > 1, so two rows change.
		assertEquals(2, template.update("UPDATE jdbc_template_test SET note = 'more' WHERE id > 1"));

		String where = " FROM jdbc_template_test WHERE name = ?";
		Object[] a = { "a" };
		assertEquals(1, template.queryForInt("SELECT id" + where, a));
		assertEquals(10L, template.queryForLong("SELECT amount" + where, a));
		assertEquals(0.5, template.queryForDouble("SELECT ratio" + where, a), 0);
		assertEquals(1.5f, template.queryForFloat("SELECT rate" + where, a), 0);
		assertEquals(new BigDecimal("2.25"), template.queryForBigDecimal("SELECT price" + where, a));
		assertEquals("first", template.queryForString("SELECT note" + where, a));
		// COUNT is a BIGINT and id an INT, yet each reads as the type asked for
		assertEquals(3, template.queryForInt("SELECT COUNT(*) FROM jdbc_template_test"));
		assertEquals(1L, template.queryForLong("SELECT id" + where, a));

		Object[] none = { "none" };
		// When there is no row, the numeric queries return -1 and the object queries return null.
		assertEquals(-1, template.queryForInt("SELECT id" + where, none));
		assertEquals(-1L, template.queryForLong("SELECT amount" + where, none));
		assertEquals(-1.0, template.queryForDouble("SELECT ratio" + where, none), 0);
		assertEquals(-1f, template.queryForFloat("SELECT rate" + where, none), 0);
		assertNull(template.queryForBigDecimal("SELECT price" + where, none));
		assertNull(template.queryForString("SELECT note" + where, none));
		// SQL NULL reads as no row
		assertEquals(-1.0, template.queryForDouble("SELECT ratio FROM jdbc_template_test WHERE id = 2"), 0);
	}

	@Test
	public void rowsMapOntoBeansWithExtendableFieldsOnlyWhenNamed() {
		List<Row> rows = template.queryForList("SELECT id, name, amount FROM jdbc_template_test WHERE id = 1", Row.class);
		assertEquals(1, rows.size());
		assertEquals("a", rows.get(0).name);
		assertEquals(10L, rows.get(0).amount);
		// note was neither selected nor named as extendable, so it stays null.
		assertNull(rows.get(0).note);

		Row row = template.queryForObject("SELECT id, name, amount, note FROM jdbc_template_test WHERE id = ?",
				Row.class, new Object[] { 1 }, "note");
		assertEquals(1, row.id);
		assertEquals("first", row.note);
		try {
			// a column the bean asks for is missing
			template.queryForList("SELECT id, name FROM jdbc_template_test", Row.class);
			// amount is not @Extendable, so the query above must throw on its missing column
			// before this line is reached.
			fail();
		} catch (InvalidQueryForObjectException expected) {
		}
	}

	@Test(expected = InvalidQueryForObjectException.class)
	public void badSqlRaisesDataAccessException() {
		// InvalidQueryForObjectException is a DataAccessException, so this test also covers the
		// base type.
		template.execute("SELEC nothing");
	}
}
