/*
 * Runs IMongoBo for GameDay against the MongoDB server that MongoStandIn starts for the class,
 * emptying the collection before each test. The tests cover the key check on add and update, reads
 * by id, by map and by example, and counts. They also cover updates that report how many documents
 * changed, increments, distinct values, and pushing and pulling array elements. Calls that take a
 * collection name use COLLECTION, which must be the collection the GameDay documents are stored
 * in.
 */
package com.cyvolio.stat.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.cyvolio.stat.dao.mongodb.IMongoBo;
import com.cyvolio.stat.dao.mongodb.MongoBoFactory;
import com.cyvolio.stat.exception.NoPrimaryKeyException;
import com.cyvolio.stat.job.annotation.PK;
import com.cyvolio.stubs.MongoStandIn;
import com.google.code.morphia.annotations.Entity;
import com.google.code.morphia.annotations.Id;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import de.bwaldvogel.mongo.MongoServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.types.ObjectId;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Against the MongoDB stand-in of stubs/, on the host and port of mongodb.properties.
 */
public class MongoBoTest {

	@Entity
	public static class GameDay {
		private static final long serialVersionUID = 1L;
		@Id
		private ObjectId id;
		private String gameId;
		/**
		 * Integer rather than int, so a GameDay can leave amount null.
		 */
		private Integer amount;
		private String inputTime;

		public GameDay() {
		}

		GameDay(String gameId, Integer amount) {
			this.gameId = gameId;
			this.amount = amount;
		}

		public ObjectId getId() { return id; }
		@PK
		public String getGameId() { return gameId; }
		public Integer getAmount() { return amount; }
		public String getInputTime() { return inputTime; }
		public void setInputTime(String inputTime) { this.inputTime = inputTime; }
	}

	private static MongoServer server;
	private static final String COLLECTION = "GameDay";
	private final IMongoBo<GameDay> bo = MongoBoFactory.getMongoBo(GameDay.class);

	@BeforeClass
	public static void startStandIn() throws Exception {
		server = MongoStandIn.start();
	}

	@AfterClass
	public static void stopStandIn() {
		server.shutdownNow();
	}

	@Before
	public void empty() {
		// An empty map matches every document.
		bo.delete(new HashMap<String, Object>());
	}

	private static Map<String, Object> where(String key, Object value) {
		return Collections.<String, Object>singletonMap(key, value);
	}

	@Test
	public void addChecksTheKeyAndReadsBack() throws Exception {
		try {
			bo.add(new GameDay(null, 1));
			fail();
		} catch (NoPrimaryKeyException expected) {
		}
		// The failed add stored nothing.
		assertEquals(0, bo.getCount());

		String id = bo.add(new GameDay("g1", 5));
		bo.addList(Arrays.asList(new GameDay("g2", 7), new GameDay("g3", 7)));
		GameDay g1 = bo.findById(id);
		assertEquals("g1", g1.getGameId());
		// inputTime is filled in by add.
		assertNotNull(g1.getInputTime());
		assertEquals(2, bo.find(where("amount", 7)).size());
		List<GameDay> g2 = bo.find(new GameDay("g2", null), "inputTime");
		assertEquals(1, g2.size());
		assertEquals("g2", g2.get(0).getGameId());
		// Two documents have amount 7; findLimit with 1 and 5 returns one of them.
		assertEquals(1, bo.findLimit(where("amount", 7), 1, 5).size());
		assertEquals(2, bo.getCount(where("amount", 7)));
		assertEquals(3, bo.getCount());

		bo.deleteById(id);
		bo.delete(where("gameId", "g2"));
		assertNull(bo.findById(id));
		// Of g1, g2 and g3, only g3 is left.
		assertEquals(1, bo.getCount());
	}

	@Test
	public void updatesReportHowManyChanged() throws Exception {
		String id = bo.add(new GameDay("g1", 5));
		bo.add(new GameDay("g2", 5));
		assertEquals(2, bo.update(where("amount", 5), where("amount", 6)));
		// Both documents now have amount 6, so nothing matches 5 and the count is 0.
		assertEquals(0, bo.update(where("amount", 5), where("amount", 7)));
		assertEquals(1, bo.updateById(id, where("amount", 8)));

		GameDay g1 = bo.findById(id);
		g1.amount = 9;
		assertEquals(1, bo.update(g1));
		assertEquals(Integer.valueOf(9), bo.findById(id).getAmount());
		assertEquals(id, bo.addOrUpdate(g1));
		try {
			// This GameDay was never added and has no id, so update raises NoPrimaryKeyException
			// even though gameId is set.
			bo.update(new GameDay("g3", 1));
			fail();
		} catch (NoPrimaryKeyException expected) {
		}

		bo.addAndGet(where("gameId", "g1"), "amount", 3);
		// 9 plus 3 gives 12.
		assertEquals(Integer.valueOf(12), bo.findById(id).getAmount());
		List<?> amounts = bo.distinct(COLLECTION, new BasicDBObject(), "amount");
		// g1 holds 12 and g2 holds 6, which gives two distinct amounts.
		assertEquals(2, amounts.size());
	}

	@Test
	public void elementsArePushedAndPulled() throws Exception {
		bo.add(new GameDay("g1", 5));
		DBObject query = new BasicDBObject("gameId", "g1");
		DBObject element = new BasicDBObject("day", "2026-12-01");
		// Each push or pull reports the one document it changed.
		assertEquals(1, bo.addElement(COLLECTION, query, "days", element));
		assertEquals(1, bo.addElement(COLLECTION, query, "days", new BasicDBObject("day", "2026-12-02")));
		assertEquals(1, bo.deleteElement(COLLECTION, query, "days", element));
		List<?> days = bo.distinct(COLLECTION, query, "days.day");
		// After the first element is pulled, only the second element's day is left.
		assertEquals(Collections.singletonList("2026-12-02"), days);
	}
}
