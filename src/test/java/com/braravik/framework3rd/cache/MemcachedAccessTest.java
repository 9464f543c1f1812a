/*
 * Exercises MemcachedAccess against the memcached server named in xmemcached.properties. Plain
 * values, lists and maps are each stored and read back as whole values. Adding to a missing list
 * or map fails rather than creating it. Concurrent additions from many threads must all survive.
 * The tests remove the keys they write.
 */
package com.braravik.framework3rd.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** MemcachedAccess against Debian's memcached on 127.0.0.1:11211 (xmemcached.properties). */
public class MemcachedAccessTest {

	private final MemcachedAccess<String> access = new MemcachedAccess<String>();

	@Test
	public void valuesListsAndMapsAreKeptAsWholeValues() {
		assertTrue(access.set("mc:value", "one"));
		assertEquals("one", access.get("mc:value"));
		assertTrue(access.exists("mc:value"));
		assertTrue(access.remove("mc:value"));
		assertFalse(access.exists("mc:value"));

		assertTrue(access.setList("mc:list", new ArrayList<String>(Arrays.asList("a", "b"))));
		assertTrue(access.addListValue("mc:list", "c"));
		assertEquals(Arrays.asList("a", "b", "c"), access.getList("mc:list"));
		assertEquals("b", access.getListValue("mc:list", 1));
		// An end index past the size (5 on a three-item list) returns the items from index 1 to
		// the end, b and c, instead of failing.
		assertEquals(Arrays.asList("b", "c"), access.getListValues("mc:list", 1, 5));
		access.remove("mc:list");

		assertTrue(access.setMap("mc:map", new HashMap<String, String>(Collections.singletonMap("x", "1"))));
		assertTrue(access.setMapValue("mc:map", "y", "2"));
		assertEquals("2", access.getMapValue("mc:map", "y"));
		Map<String, String> values = access.getMapValues("mc:map", new String[] { "x", "y" });
		assertEquals("1", values.get("x"));
		assertEquals("2", values.get("y"));
		// Values come back in the order the keys are given, y then x, not in map order.
		assertEquals(Arrays.asList("2", "1"), access.getMapValueToList("mc:map", new String[] { "y", "x" }));
		assertTrue(access.existsMap("mc:map"));
		assertTrue(access.removeMap("mc:map"));
		assertNull(access.getMap("mc:map"));
	}

	@Test
	public void aMissingListOrMapIsNotCreatedByAddingToIt() {
		assertFalse(access.addListValue("mc:none", "a"));
		assertFalse(access.setMapValue("mc:none", "k", "v"));
		assertNull(access.getListValue("mc:none", 0));
		// On a missing map getMapValues returns null, not an empty map.
		assertNull(access.getMapValues("mc:none", new String[] { "k" }));
		assertFalse(access.exists("mc:none"));
	}

	/** eight threads need more clients than the queue holds, and write the same list and map at once */
	@Test
	public void concurrentAdditionsToOneListOrMapAreAllKept() throws InterruptedException {
		// Both containers must exist before the threads start, because adding to a missing one
		// returns false, as the previous test shows.
		access.setList("mc:shared", new ArrayList<String>());
		access.setMap("mc:shared#map", new HashMap<String, String>());
		Thread[] threads = new Thread[8];
		for (int t = 0; t < threads.length; t++) {
			final String name = "t" + t;
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 25; i++) {
					access.addListValue("mc:shared", name);
					// Keys name+i stay distinct across t0 to t7 and 0 to 24, so no thread
					// overwrites another's entry.
					access.setMapValue("mc:shared#map", name + i, name);
				}
			});
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		// 8 threads times 25 additions is 200, so any addition lost while threads overlap leaves
		// fewer.
		assertEquals(200, access.getList("mc:shared").size());
		assertEquals(200, access.getMap("mc:shared#map").size());
		access.remove("mc:shared");
		access.remove("mc:shared#map");
	}

}
