/*
 * Queries pay_log for the job's balanceDate, giving one summed row per game_id, then rewrites that
 * date's documents in MongoDB. It deletes what is stored under the date, tags each new sum with
 * the date, adds them all and prints what it reads back. initResource opens the JDBC connection
 * that execute uses, and releaseResource returns it and shuts down the pool.
 */
package com.cyvolio.stat.example;

import com.cyvolio.stat.dao.jdbc.DataSourceProvider;
import com.cyvolio.stat.dao.jdbc.JdbcTemplate;
import com.cyvolio.stat.dao.mongodb.IMongoBo;
import com.cyvolio.stat.dao.mongodb.MongoBoFactory;
import com.cyvolio.stat.exception.NoPrimaryKeyException;
import com.cyvolio.stat.exception.XLStatDeadException;
import com.cyvolio.stat.exception.XLStatException;
import com.cyvolio.stat.job.AbstractXLStatJob;
import com.cyvolio.stat.job.StatJobSimpleProxy;
import com.cyvolio.stat.job.XLStatJobFactory;
import com.cyvolio.stat.job.annotation.Extendable;
import com.cyvolio.stat.job.annotation.PK;
import com.cyvolio.stat.job.annotation.PrintMethodProcess;
import com.cyvolio.stat.job.context.JobExecutionContext;
import com.google.code.morphia.annotations.Entity;
import com.google.code.morphia.annotations.Id;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.bson.types.ObjectId;
import org.slf4j.LoggerFactory;

/**
 * Example job: sums one day's pay_log rows of the xlstat database per game and stores the sums in
 * MongoDB, replacing that day's earlier result. Run with -date yyyy-MM-dd.
 */
public class DailyPayJob extends AbstractXLStatJob {

	/** A row of the query and a document of MongoDB; @Extendable fields are not columns. */
	@Entity
	public static class GamePay {
		@Id
		@Extendable
		private ObjectId id;
		private String gameId;
		private long amount;
		@Extendable
		private String balanceDate;
		@Extendable
		private String inputTime;

		@PK
		public String getGameId() { return gameId; }
		public void setGameId(String gameId) { this.gameId = gameId; }
		public long getAmount() { return amount; }
		public void setAmount(long amount) { this.amount = amount; }
		public void setInputTime(String inputTime) { this.inputTime = inputTime; }
	}

	private DataSourceProvider provider;
	private Connection connection;

	@PrintMethodProcess
	public void initResource(String[] args, JobExecutionContext context) throws XLStatException {
		provider = new DataSourceProvider(logger, "xlstat");
		try {
			connection = provider.getConnection();
		} catch (SQLException e) {
			// Without a connection execute has nothing to query, so the failure is raised as
			// XLStatDeadException.
			throw new XLStatDeadException("no connection to xlstat", e);
		}
	}

	@PrintMethodProcess
	public boolean execute(String[] args, JobExecutionContext context) throws XLStatException {
		List<GamePay> sums = new JdbcTemplate(connection).queryForList(
				"SELECT game_id AS gameId, SUM(amount) AS amount FROM pay_log WHERE pay_date = ? GROUP BY game_id",
				GamePay.class, new Object[] { balanceDate });
		IMongoBo<GamePay> bo = MongoBoFactory.getMongoBo(GamePay.class);
		// Deleting the date's earlier documents first lets a rerun for the same date replace them
		// instead of adding duplicates.
		bo.delete(Collections.singletonMap("balanceDate", balanceDate));
		for (GamePay sum : sums) {
			// The date is set after the query because it is not a column; delete and find select
			// documents by it.
			sum.balanceDate = balanceDate;
		}
		try {
			bo.addList(sums);
		} catch (NoPrimaryKeyException e) {
			throw new XLStatException(e);
		}
		for (GamePay stored : bo.find(Collections.singletonMap("balanceDate", balanceDate))) {
			// inputTime is filled in on add, not by the query.
			System.out.println(balanceDate + " " + stored.gameId + " " + stored.amount + " (stored " + stored.inputTime + ")");
		}
		return true;
	}

	@PrintMethodProcess
	public void releaseResource(String[] args, JobExecutionContext context) throws XLStatException {
		provider.releaseConnection(connection);
		provider.shutdownConnectionPool();
	}

	public static void main(String[] args) throws Exception {
		DailyPayJob job = (DailyPayJob) new StatJobSimpleProxy(LoggerFactory.getLogger(DailyPayJob.class))
				.getProxy(DailyPayJob.class);
		job.run(args, XLStatJobFactory.getDefaultJobExecutionContext());
		// Exits the JVM once run returns, whatever threads are still running.
		System.exit(0);
	}
}
