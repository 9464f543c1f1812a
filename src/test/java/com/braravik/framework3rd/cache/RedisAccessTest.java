/*
 * Exercises RedisAccess against the Redis server named in jedis.properties. The tests store, read,
 * change, trim and remove values, lists and maps, and set and cancel timeouts. The last test shows
 * that each kind of data is readable only through its own methods, even under keys ending in #list
 * or #hash.
 */
package com.braravik.framework3rd.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** RedisAccess against Debian's redis-server on 127.0.0.1:6379 (jedis.properties). */
public class RedisAccessTest {

	private final RedisAccess<String, String> access = new RedisAccess<String, String>();

	@Test
	public void valuesListsAndMapsAreStoredReadAndRemoved() {
		assertTrue(access.set("ra:value", "one"));
		assertEquals("one", access.get("ra:value"));
		assertTrue(access.remove("ra:value"));
		assertFalse(access.exists("ra:value"));

		assertTrue(access.setList("ra:list", Arrays.asList("a", "b", "c")));
		assertTrue(access.addListValue("ra:list", "d"));
		// setListValue replaces index 1 in place, so the list keeps four items: a, B, c, d.
		assertTrue(access.setListValue("ra:list", 1, "B"));
		assertEquals(Arrays.asList("a", "B", "c", "d"), access.getList("ra:list"));
		assertEquals("c", access.getListValue("ra:list", 2));
		assertEquals(Arrays.asList("B", "c"), access.getListValues("ra:list", 1, 2));
		// removeListFirst returns the removed head a, which leaves three items for getListSize to
		// report.
		assertEquals("a", access.removeListFirst("ra:list"));
		assertEquals(Integer.valueOf(3), access.getListSize("ra:list"));
		assertTrue(access.removeList("ra:list"));
		assertFalse(access.existsList("ra:list"));

		Map<String, String> map = new HashMap<String, String>();
		map.put("x", "1");
		map.put("y", "2");
		assertTrue(access.setMap("ra:map", map));
		assertTrue(access.setMapValue("ra:map", "z", "3"));
		map.put("z", "3");
		assertEquals(map, access.getMap("ra:map"));
		assertEquals("2", access.getMapValue("ra:map", "y"));
		// The missing field w is left out of the result rather than mapped to null.
		assertEquals(Collections.singletonMap("x", "1"), access.getMapValues("ra:map", new String[] { "x", "w" }));
		assertEquals(Arrays.asList("1", "3"), access.getMapValueToList("ra:map", new String[] { "x", "z" }));
		assertTrue(access.existsMapKey("ra:map", "z"));
		assertTrue(access.removeMapKeys("ra:map", new String[] { "x", "y" }));
		assertTrue(access.removeMapKey("ra:map", "z"));
		// Removing the last field z leaves the hash empty, and existsMap then reports false.
		assertFalse(access.existsMap("ra:map"));
	}

	@Test
	public void timeOutsAreSetAndCancelled() {
		// setTimeOut on a key that does not exist returns false.
		assertFalse(access.setTimeOut("ra:missing", 60));
		access.set("ra:timed", "v");
		assertTrue(access.setTimeOut("ra:timed", 60));
		assertTrue(access.cancelTimeOut("ra:timed"));
		// A second cancel returns false because the key no longer has a timeout.
		assertFalse(access.cancelTimeOut("ra:timed"));
		// a date in the past (in seconds, not milliseconds) expires the key at once
		assertTrue(access.setTimeOut("ra:timed", new Date(System.currentTimeMillis() - 10000)));
		assertFalse(access.exists("ra:timed"));
	}

	@Test
	public void eachKindIsReadOnlyAsItself() {
		access.setList("ra:kinds", Arrays.asList("a"));
		// A list key is not readable as a value, as a map or as a map field, and getMapSize gives
		// 0 rather than null.
		assertNull(access.get("ra:kinds#list"));
		assertNull(access.getMap("ra:kinds"));
		assertNull(access.getMapValue("ra:kinds", "a"));
		assertEquals(Integer.valueOf(0), access.getMapSize("ra:kinds"));
		// A plain value stored under a key ending in #hash still does not make ra:kinds readable
		// as a map.
		access.set("ra:kinds#hash", "plain");
		assertNull(access.getMap("ra:kinds"));
		assertFalse(access.removeMapKey("ra:kinds", "a"));
		assertFalse(access.setListValue("ra:none", 0, "x"));
		assertNull(access.getList("ra:none"));
		assertNull(access.get("ra:none"));
		access.removeList("ra:kinds");
		access.remove("ra:kinds#hash");
	}

}
