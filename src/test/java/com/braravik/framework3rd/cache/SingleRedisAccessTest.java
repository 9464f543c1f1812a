/*
 * Exercises SingleRedisAccess, built either from its settings file or from a
 * host:port:name:password address, together with SingleRedisAccessServer. The tests check that
 * Integer values, lists and maps round-trip. getKeys, getListCodes and getMapCodes list each kind
 * separately. A server reports its info and clears data written through another access object.
 */
package com.braravik.framework3rd.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

/** SingleRedisAccess against Debian's redis-server on 127.0.0.1:6379. */
public class SingleRedisAccessTest {

	@Test
	public void valuesListsAndMapsAreStoredAndListedThroughTheSettingsFile() {
		SingleRedisAccess<String, Integer> access = new SingleRedisAccess<String, Integer>();
		assertTrue(access.set("sr:value", 7));
		assertEquals(Integer.valueOf(7), access.get("sr:value"));
		assertTrue(access.setList("sr:codes", Arrays.asList(1, 2)));
		// A list and a map share the code sr:codes and are still kept apart, as the listings and
		// the separate removeList and removeMap show.
		assertTrue(access.setMap("sr:codes", Collections.singletonMap("k", 3)));

		assertTrue(access.getKeys().contains("sr:value"));
		assertFalse(access.getKeys().contains("sr:codes#list"));
		assertTrue(access.getListCodes().contains("sr:codes"));
		assertTrue(access.getMapCodes().contains("sr:codes"));
		assertFalse(access.getMapCodes().contains("sr:value"));

		assertEquals(Integer.valueOf(2), access.getListValue("sr:codes", 1));
		assertEquals(Integer.valueOf(3), access.getMapValue("sr:codes", "k"));
		assertEquals(Integer.valueOf(1), access.getMapSize("sr:codes"));
		assertTrue(access.remove("sr:value"));
		assertTrue(access.removeList("sr:codes"));
		assertTrue(access.removeMap("sr:codes"));
		assertNull(access.get("sr:value"));
	}

	@Test
	public void theAddressConstructorReachesTheServerAndTimesOut() {
		// Initial documents a password of 200 as no password, and this address connects, while a
		// real password the server lacks is refused.
		SingleRedisAccess<String, String> access = new SingleRedisAccess<String, String>("127.0.0.1:6379:redis1:200");
		// the address is used: a password that the server does not have refuses every call, of that instance alone
		assertFalse(new SingleRedisAccess<String, String>("127.0.0.1:6379:redis1:secret").set("sr:timed", "v"));
		assertTrue(access.set("sr:timed", "v"));
		assertTrue(access.setTimeOut("sr:timed", 60));
		assertTrue(access.cancelTimeOut("sr:timed"));
		assertTrue(access.setTimeOut("sr:timed", new Date(System.currentTimeMillis() - 10000)));
		assertFalse(access.exists("sr:timed"));
		// getListValue on an expired key, one that never held a list, yields null.
		assertNull(access.getListValue("sr:timed", 0));
	}

	@Test
	public void theServerReportsAndClears() {
		SingleRedisAccessServer server = new SingleRedisAccessServer("127.0.0.1:6379:redis1:200");
		SingleRedisAccess<String, String> access = new SingleRedisAccess<String, String>();
		access.set("sr:cleared", "v");
		assertTrue(server.serverInfo().contains("redis_version"));
		// clear also removes data written through a separately built access object, so it is not
		// limited to this server object's keys.
		assertTrue(server.clear());
		assertFalse(access.exists("sr:cleared"));
	}

}
