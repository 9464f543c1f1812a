/*
 * Stores and reads Java-serialized keys and values in Redis through a sharded client, covering
 * plain entries, lists and hashes. Each public method borrows a ShardedJedis from the shared
 * static RedisAccessServer, runs one or a few commands, and hands the client back in a finally
 * block. Most methods catch exceptions, log them and answer false, null or 0 instead of throwing.
 * List and hash names come from a caller code passed through getListCode or getMapCode, then get
 * serialized like any other key. Most list and hash reads first ask Redis for the stored type
 * through getType, which borrows a second client of its own, and return early on a mismatch.
 */
package com.braravik.framework3rd.cache;

import com.braravik.framework.cache.CacheAccess;
import com.braravik.framework.cache.CacheAccessServer;
import com.braravik.framework.common.util.FileUtils;
import com.braravik.framework.common.util.StringUtils;
import com.braravik.framework.logging.LoggerFactory;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

import redis.clients.jedis.ShardedJedis;

/**
 * <p>
 * 名称：RedisAccess.java
 * </p>
 * <p>
 * 描述：Redis 数据缓存实现方法
 * </p>
 */
public class RedisAccess<K, V> implements CacheAccess<K, V> {
	/** 日志 */
	private static final Logger LOGGER = LoggerFactory.getLogger(RedisAccess.class);

	/** redis 连接 */
	private static CacheAccessServer<ShardedJedis> cacheAccessServer = new RedisAccessServer();
	
	
	@Override
	public boolean setTimeOut(K key, int seconds) {
		ShardedJedis client = null;
		try {
			// The existence check borrows and returns its own client through exists; on a missing
			// key this returns before a client is taken here, and destroy in the finally receives
			// null, which it skips.
			if (!exists(key)) {
				return false;
			}
			client = cacheAccessServer.getClient();
			// EXPIRE answers 1 when the timeout was set and 0 otherwise, so comparing with zero
			// turns that reply into the boolean result.
			return client.expire(toBytes(key), seconds) > 0;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}

		return false;
	}

	@Override
	public boolean setTimeOut(K key, Date date) {
		ShardedJedis client = null;
		try {
			if (!exists(key)) {
				return false;
			}
			// Integer division drops the milliseconds, so a Date 1999 ms past a whole second
			// expires at that second.
			client = cacheAccessServer.getClient();
			// expireAt expects a unix timestamp in seconds
			return client.expireAt(toBytes(key), date.getTime() / 1000L) > 0;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}
		return false;
	}

	@Override
	public boolean cancelTimeOut(K key) {
		ShardedJedis client = null;
		try {
			if (!exists(key)) {
				return false;
			}
			client = cacheAccessServer.getClient();
			// PERSIST answers 1 only when a timeout was actually removed, so an existing key that
			// never had one still yields false.
			return client.persist(toBytes(key)) > 0;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}
		return false;
	}

	@Override
	public boolean exists(K key) {
		ShardedJedis client = null;
		try {
			client = cacheAccessServer.getClient();
			// Keys are matched by their serialized bytes, so a lookup succeeds only when the key
			// object serializes exactly as it did when stored; a plain string typed into another
			// Redis client will not match.
			return client.exists(toBytes(key));
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}

		return false;
	}

	@Override
	public boolean existsList(String code) {
		ShardedJedis client = null;
		try {
			client = cacheAccessServer.getClient();
			return client.exists(toBytes(getListCode(code)));
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}
		return false;
	}

	@Override
	public boolean existsMap(String code) {
		ShardedJedis client = null;
		try {
			client = cacheAccessServer.getClient();
			return client.exists(toBytes(getMapCode(code)));
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}
		return false;
	}

	@Override
	public boolean remove(K key) {
		ShardedJedis client = null;
		try {
			client = cacheAccessServer.getClient();
			// Only IOException from serialization is caught here, so an exception from the Redis
			// call itself leaves the method, although the finally still returns the client.
			return client.del(toBytes(key)) > 0;
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}
		return false;
	}

	@Override
	public boolean removeList(String code) {
		ShardedJedis client = null;
		try {
			client = cacheAccessServer.getClient();
			return client.del(toBytes(getListCode(code))) > 0;
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}
		return false;
	}

	@Override
	public boolean removeMap(String code) {
		ShardedJedis client = null;
		try {
			client = cacheAccessServer.getClient();
			return client.del(toBytes(getMapCode(code))) > 0;
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}
		return false;
	}

	@Override
	public boolean clear() {
		return false;
	}

	@Override
	public Set<String> getKeys() {
		return null;
	}

	@Override
	public boolean set(K key, V value) {
		ShardedJedis client = null;
		try {
			client = cacheAccessServer.getClient();
			// SET replaces any existing value of any type and drops an existing timeout; Redis
			// replies with the status "OK".
			String reStr = client.set(toBytes(key), toBytes(value));
			return reStr.equalsIgnoreCase("OK");
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}

		return false;
	}

	@Override
	public V get(K key) {
		ShardedJedis client = null;
		try {
			client = cacheAccessServer.getClient();
			// Checking the type first makes a key that holds a list or hash return null instead of
			// raising a wrong-type error; a missing key reports "none" and also yields null.
			String type = getType((Serializable) key);
			if (!type.equals("string")) {
				return null;
			}
			return toValue(client.get(toBytes(key)));
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}
		return null;
	}

	@Override
	public Set<String> getListCodes() {
		return null;
	}

	@Override
	public boolean setList(String code, List<V> list) {
		ShardedJedis client = null;
		try {
			client = cacheAccessServer.getClient();
			// Every element is serialized before the old list is touched, so a serialization
			// failure leaves the stored list unchanged.
			byte[][] valueBytes = new byte[list.size()][];
			for (int i = 0; i < list.size(); i++) {
				valueBytes[i] = toBytes(list.get(i));
			}
			// RPUSH returns the new list length, and because the list was just deleted, that
			// length equals list.size() when the push succeeds, e.g. three elements give 3.
			// Deletion and push are separate commands, so a reader in between sees no list.
			removeList(code);
			// 空列表即删除，Redis 不存空列表
			return list.isEmpty() || list.size() == client.rpush(toBytes(getListCode(code)), valueBytes);

		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}
		return false;
	}

	@Override
	public boolean addListValue(String code, V value) {
		ShardedJedis client = null;
		try {
			client = cacheAccessServer.getClient();
			// RPUSH creates the list when it is missing and returns the new length, which is at
			// least 1 on success.
			return client.rpush(toBytes(getListCode(code)), toBytes(value)) > 0;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}

		return false;
	}

	@Override
	public boolean setListValue(String code, Integer index, V value) {
		ShardedJedis client = null;
		try {
			client = cacheAccessServer.getClient();
			String type = getType(getListCode(code));
			if (!type.equals("list")) {
				return false;
			}
			// LSET raises an error for an index outside the list; that error is caught below and
			// reported as false.
			return client.lset(toBytes(getListCode(code)), index, toBytes(value))
					.equalsIgnoreCase("OK");
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}

		return false;
	}

	@Override
	public List<V> getList(String code) {
		// Redis counts negative indexes from the tail, so the range 0 to -1 covers the whole list.
		return getListValues(code, 0, -1);
	}

	@Override
	public V getListValue(String code, Integer no) {
		ShardedJedis client = null;
		try {
			client = cacheAccessServer.getClient();
			String type = getType(getListCode(code));
			if (!type.equals("list")) {
				return null;
			}
			// LINDEX also accepts negative indexes, with -1 meaning the last element, and returns
			// null for an index outside the list.
			byte[] re = client.lindex(toBytes(getListCode(code)), no);
			if (re == null) {
				return null;
			}
			return toValue(re);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}
		return null;
	}

	@Override
	public List<V> getListValues(String code, Integer begin, Integer end) {
		ShardedJedis client = null;
		try {
			client = cacheAccessServer.getClient();
			String type = getType(getListCode(code));
			if (!type.equals("list")) {
				return null;
			}
			List<V> reList = new ArrayList<V>();
			// LRANGE includes both ends and clips to the list, so begin 0 and end 2 yield at most
			// three elements, and a range past the end yields an empty list.
			List<byte[]> ls = client.lrange(toBytes(getListCode(code)), begin, end);
			for (int i = 0; i < ls.size(); i++) {
				V v = toValue(ls.get(i));
				reList.add(v);
			}
			return reList;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}
		return null;
	}

	@Override
	public V removeListFirst(String code) {
		ShardedJedis client = null;
		try {
			client = cacheAccessServer.getClient();
			String type = getType(getListCode(code));
			if (!type.equals("list")) {
				return null;
			}
			// Redis deletes a list when its last element is removed, so once the type check sees
			// "list" there is at least one element for LPOP to take.
			return toValue(client.lpop(toBytes(getListCode(code))));
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}
		return null;
	}

	@Override
	public Integer getListSize(String code) {
		ShardedJedis client = null;
		try {
			client = cacheAccessServer.getClient();
			String type = getType(getListCode(code));
			// A missing key, a key of another type and a failed call all fall through to 0, so
			// callers cannot tell them apart.
			if (type.equals("list")) {
				return client.llen(toBytes(getListCode(code))).intValue();
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}
		return 0;
	}

	@Override
	public Set<String> getMapCodes() {
		return null;
	}

	@Override
	public boolean existsMapKey(String code, K key) {
		ShardedJedis client = null;
		try {
			client = cacheAccessServer.getClient();
			String type = getType(getMapCode(code));
			if (!type.equals("hash")) {
				return false;
			}
			// Hash fields are serialized keys, so membership depends on the same byte-for-byte
			// serialization as plain keys.
			return client.hexists(toBytes(getMapCode(code)), toBytes(key));
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}
		return false;
	}

	@Override
	public boolean setMap(String code, Map<K, V> map) {
		ShardedJedis client = null;
		try {
			client = cacheAccessServer.getClient();
			// Keys of this map are byte arrays, which hash by identity, so every entry stays
			// separate even when two arrays hold the same bytes.
			Map<byte[], byte[]> byteMap = new HashMap<byte[], byte[]>();
			Iterator<?> valueKeys = map.keySet().iterator();
			while (valueKeys.hasNext()) {
				Object keyObject = valueKeys.next();
				Object valueObject = map.get(keyObject);
				byteMap.put(toBytes(keyObject),toBytes(valueObject));
			}
			// HMSET adds or overwrites the given fields and keeps any other fields already in the
			// hash; Redis rejects an empty field list, which ends up logged and reported as false.
			String reStr = client.hmset(toBytes(getMapCode(code)), byteMap);
			return reStr.equalsIgnoreCase("ok");
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}

		return false;
	}

	@Override
	public boolean setMapValue(String code, K key, V value) {
		ShardedJedis client = null;
		try {
			client = cacheAccessServer.getClient();
			// The HSET reply is ignored, so the result is true whether the field was new or
			// overwritten.
			client.hset(toBytes(getMapCode(code)), toBytes(key), toBytes(value));
			return true;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}

		return false;
	}

	@Override
	public Map<K, V> getMap(String code) {
		ShardedJedis client = null;
		try {
			client = cacheAccessServer.getClient();
			String type = getType(getMapCode(code));
			if (!type.equals("hash")) {
				return null;
			}
			// HGETALL returns every field and value as raw bytes; each pair is deserialized back
			// into K and V below.
			Map<byte[], byte[]> tmpMap = client.hgetAll(toBytes(getMapCode(code)));
			if (tmpMap == null) {
				return null;
			}
			Map<K, V> reMap = new HashMap<K, V>();
			Iterator<byte[]> iterator = tmpMap.keySet().iterator();
			while (iterator.hasNext()) {
				byte[] key = iterator.next();
				byte[] value = tmpMap.get(key);
				reMap.put(toKey(key), toValue(value));
			}
			return reMap;

		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}
		return null;
	}

	@Override
	public V getMapValue(String code, K key) {
		ShardedJedis client = null;
		try {
			client = cacheAccessServer.getClient();
			String type = getType(getMapCode(code));
			if (!type.equals("hash")) {
				return null;
			}

			byte[] bf = client.hget(toBytes(getMapCode(code)), toBytes(key));
			if (bf == null) {
				return null;
			}
			return toValue(bf);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}
		return null;
	}

	@Override
	public List<V> getMapValueToList(String code, K[] keys) {
		ShardedJedis client = null;
		try {
			client = cacheAccessServer.getClient();
			String type = getType(getMapCode(code));
			if (!type.equals("hash")) {
				return null;
			}
			List<V> reList = new ArrayList<V>();
			byte[][] keyBytes = new byte[keys.length][];
			for (int i = 0; i < keys.length; i++) {
				keyBytes[i] = toBytes(keys[i]);
			}
			// HMGET answers one entry per requested key, in the order of keys, with null for a
			// field that is absent.
			List<byte[]> byteList = client.hmget(toBytes(getMapCode(code)), keyBytes);
			for (int i = 0; i < byteList.size(); i++) {
				V v = toValue(byteList.get(i));
				reList.add(v);
			}
			return reList;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}
		return null;
	}

	@Override
	public Map<K, V> getMapValues(String code, K[] keys) {
		ShardedJedis client = null;
		try {
			client = cacheAccessServer.getClient();
			String type = getType(getMapCode(code));
			if (!type.equals("hash")) {
				return null;
			}

			Map<byte[], byte[]> tmpMap = client.hgetAll(toBytes(getMapCode(code)));
			if (tmpMap == null) {
				return null;
			}
			Map<K, V> reMap = new HashMap<K, V>();
			// Only keys whose value comes back non-null are put into the result map.
			for (int i = 0; i < keys.length; i++) {
				V value = toValue(tmpMap.get(toBytes(keys[i])));
				if (value != null) {
					reMap.put(keys[i], value);
				}
			}
			
			return reMap;

		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}
		return null;
	}

	@Override
	public boolean removeMapKey(String code, K key) {
		ShardedJedis client = null;
		try {
			client = cacheAccessServer.getClient();

			String type = getType(getMapCode(code));
			if (!type.equals("hash")) {
				return false;
			}
			// HDEL returns how many fields it removed, so a field that was absent gives false.
			return client.hdel(toBytes(getMapCode(code)), toBytes(key)) > 0;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}
		return false;
	}

	@Override
	public boolean removeMapKeys(String code, K[] keys) {
		ShardedJedis client = null;
		try {
			client = cacheAccessServer.getClient();
			String type = getType(getMapCode(code));
			if (!type.equals("hash")) {
				return false;
			}
			byte[][] keyBytes = new byte[keys.length][];
			for (int i = 0; i < keys.length; i++) {
				keyBytes[i] = toBytes(keys[i]);
			}
			// The result is true when at least one field was removed, e.g. three keys with one
			// present give a count of 1 and so true.
			return client.hdel(toBytes(getMapCode(code)), keyBytes) > 0;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}

		return false;
	}

	@Override
	public Integer getMapSize(String code) {
		ShardedJedis client = null;
		try {
			client = cacheAccessServer.getClient();
			String type = getType(getMapCode(code));
			if (type.equals("hash")) {
				// HLEN counts the fields of the hash; other types and errors fall through to 0.
				return client.hlen(toBytes(getMapCode(code))).intValue();
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			cacheAccessServer.destroy(client);
		}
		return 0;
	}

	/**
	 * Borrows a separate client from the pool, so a caller already holding one uses two at once;
	 * Redis answers "none" for a missing key, and any exception passes to the caller.
	 */
	private String getType(Serializable code) throws IOException {
		String type = "none";
		ShardedJedis client = cacheAccessServer.getClient();
		try {
			type = client.type(toBytes(code));
		} finally {
			cacheAccessServer.destroy(client);
		}
		return type;
	}

	/**
	 * The suffix keeps list names apart from plain keys and from hash names built from the same
	 * code.
	 */
	private String getListCode(String code) {
		return StringUtils.unite(code, "#list");
	}

	private String getMapCode(String code) {
		return StringUtils.unite(code, "#hash");
	}

	/**
	 * The cast requires every key and value to be Serializable; any other object raises a
	 * ClassCastException, which the callers that catch Exception log.
	 */
	private byte[] toBytes(Object code) throws IOException {
		return FileUtils.objectToBytes((Serializable) code);
	}

	@SuppressWarnings({ "unchecked" })
	private V toValue(byte[] bytes) throws IOException, ClassNotFoundException {
		return (V) FileUtils.bytesToObject(bytes);
	}

	@SuppressWarnings({ "unchecked" })
	private K toKey(byte[] bytes) throws IOException, ClassNotFoundException {
		return (K) FileUtils.bytesToObject(bytes);
	}

}
