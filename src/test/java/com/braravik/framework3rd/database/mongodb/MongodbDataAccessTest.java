package com.braravik.framework3rd.database.mongodb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.braravik.framework.common.util.JsonUtil;
import com.braravik.framework.database.nosql.Condition;
import com.braravik.framework.database.nosql.FactorType;
import com.google.gson.JsonObject;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** MongodbDataAccess against mongo-java-server (in memory) on 127.0.0.1:27017 (mongodb.properties). */
public class MongodbDataAccessTest {

	private static MongoServer server;

	@BeforeClass
	public static void startServer() {
		// MemoryBackend keeps data only while the server runs, so each run starts empty.
		server = new MongoServer(new MemoryBackend());
		server.bind("127.0.0.1", 27017);
	}

	@AfterClass
	public static void stopServer() {
		server.shutdownNow();
	}

	/**
	 * Builds JSON by concatenation, so a name must not contain quotes or backslashes.
	 */
	private static JsonObject person(String name, int age) {
		return JsonUtil.toJsonObject("{\"name\":\"" + name + "\",\"age\":" + age + "}");
	}

	/**
	 * Wraps one factor in an empty Condition(), the top-level AND group that every query in these
	 * tests is built from.
	 */
	private static Condition where(String element, FactorType factor, Object value) {
		return new Condition().add(new Condition(element, factor, value));
	}

	private static List<String> names(List<JsonObject> list) {
		List<String> names = new ArrayList<String>();
		for (JsonObject o : list) {
			names.add(o.get("name").getAsString());
		}
		return names;
	}

	@Test
	public void documentsAreSavedFoundPagedSwoppedAndWiped() {
		MongodbDataAccess access = new MongodbDataAccess("test", "people");
		assertTrue(access.save(person("ann", 30)));
		assertTrue(access.saveList(Arrays.asList(person("bob", 40), person("cid", 50))));
		assertEquals(3, access.size());
		assertEquals("ann", access.find().get("name").getAsString());
		assertEquals(Arrays.asList("ann", "bob", "cid"), names(access.findList()));
		// Arguments are page then size, and pages count from 1: with three documents, page 2 of
		// size 2 skips two and leaves cid, and findPage(bob, 1, 10) returns bob.
		assertEquals(Arrays.asList("cid"), names(access.findPage(2, 2)));

		Condition bob = where("name", FactorType.EQUAL, "bob");
		assertEquals(40, access.find(bob).get("age").getAsInt());
		assertEquals(Arrays.asList("bob"), names(access.findList(bob)));
		assertEquals(Arrays.asList("bob"), names(access.findPage(bob, 1, 10)));
		// swop returns 1 matched document, and afterwards bob's age reads 41.
		assertEquals(1, access.swop(bob, person("bob", 41)));
		assertEquals(41, access.find(bob).get("age").getAsInt());
		assertEquals(1, access.size(bob));
		assertEquals(1, access.wipe(bob));
		assertNull(access.find(bob));
		access.lose();
		assertEquals(0, access.size());
	}

	@Test
	public void everyFactorTypeAndGroupSelects() {
		MongodbDataAccess access = new MongodbDataAccess("test", "factors");
		access.saveList(Arrays.asList(person("ann", 30), person("bob", 40), person("cid", 50), person("dan", 60)));
		assertEquals(Arrays.asList("bob"), names(access.findList(where("name", FactorType.EQUAL, "bob"))));
		assertEquals(Arrays.asList("ann", "cid", "dan"), names(access.findList(where("name", FactorType.NOT_EQUAL, "bob"))));
		assertEquals(Arrays.asList("cid", "dan"), names(access.findList(where("age", FactorType.GREATER_THAN, 40))));
		assertEquals(Arrays.asList("bob", "cid", "dan"), names(access.findList(where("age", FactorType.GREATER_THAN_EQUAL, 40))));
		assertEquals(Arrays.asList("ann"), names(access.findList(where("age", FactorType.LESS_THAN, 40))));
		assertEquals(Arrays.asList("ann", "bob"), names(access.findList(where("age", FactorType.LESS_THAN_EQUAL, 40))));
		// IN and NOT_IN accept either a List or an Object array as the value, and both forms are
		// checked.
		assertEquals(Arrays.asList("ann", "cid"), names(access.findList(where("age", FactorType.IN, Arrays.asList(30, 50)))));
		assertEquals(Arrays.asList("bob"), names(access.findList(where("age", FactorType.IN, new Object[] { 40 }))));
		assertEquals(Arrays.asList("bob", "dan"), names(access.findList(where("age", FactorType.NOT_IN, Arrays.asList(30, 50)))));
		assertEquals(Arrays.asList("ann", "cid", "dan"), names(access.findList(where("age", FactorType.NOT_IN, new Object[] { 40 }))));
		// LIKE is given a pattern where ^d matches only names starting with d, so only dan
		// matches; the later plain c matches cid.
		assertEquals(Arrays.asList("dan"), names(access.findList(where("name", FactorType.LIKE, "^d"))));

		// the top group is AND; OR and NOT are groups of their own
		Condition or = new Condition(FactorType.OR).add(new Condition("name", FactorType.EQUAL, "ann"))
				.add(new Condition("age", FactorType.GREATER_THAN, 55));
		// ann matches the first branch and dan (60) the second, while bob and cid match neither.
		assertEquals(Arrays.asList("ann", "dan"), names(access.findList(new Condition().add(or))));
		Condition not = new Condition(FactorType.NOT).add(new Condition("age", FactorType.LESS_THAN, 50));
		Condition notAndLike = new Condition().add(not).add(new Condition("name", FactorType.LIKE, "c"));
		// NOT(age < 50) keeps cid (50) and dan (60), and LIKE c then leaves only cid.
		assertEquals(Arrays.asList("cid"), names(access.findList(notAndLike)));

		// All four are older than 20, so page 2 of size 2 holds the third and fourth, cid and dan,
		// and page 3 is empty.
		assertEquals(Arrays.asList("cid", "dan"), names(access.findPage(where("age", FactorType.GREATER_THAN, 20), 2, 2)));
		assertTrue(access.findPage(where("age", FactorType.GREATER_THAN, 20), 3, 2).isEmpty());
		assertTrue(access.findPage(5, 2).isEmpty());
		access.lose();
	}

}
