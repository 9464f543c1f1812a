/*
 * Stores single values, lists and string-keyed maps in memcached under string keys, each kept as
 * one whole cache entry. Every operation borrows a client from the pool held by cacheAccessServer
 * and hands it back in a finally block, so each borrow is returned even when the call throws.
 * Failures are logged and become false or null rather than being thrown. Element reads fetch the
 * whole list or map and pick from it locally. Appending to a list or putting a map entry rewrites
 * the whole entry through a compare-and-set loop.
 */
package com.braravik.framework3rd.cache;

import com.braravik.framework.cache.CacheAccess;
import com.braravik.framework.cache.CacheAccessServer;
import com.braravik.framework.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.rubyeye.xmemcached.CASOperation;
import net.rubyeye.xmemcached.MemcachedClient;

import org.slf4j.Logger;

public class MemcachedAccess<V> implements CacheAccess<String, V> {
	private final static Logger logger = LoggerFactory.getLogger(MemcachedAccess.class);
	/**
	 * Static, so every MemcachedAccess instance draws from one client pool.
	 */
	private static CacheAccessServer<MemcachedClient> cacheAccessServer = new MemcachedAccessServer();

	/**
	 * Expiry 0 stores the entry without a time limit; the result is the client's success flag, or
	 * false when an exception is thrown.
	 */
	public boolean set(String key, V value) {
		MemcachedClient client = cacheAccessServer.getClient();
		try {
			return client.set(key, 0, value);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return false;
		}finally {
			cacheAccessServer.destroy(client);
		}
	}

	public boolean setList(String code, List<V> list) {
		MemcachedClient client = cacheAccessServer.getClient();
		try {
			return client.set(code, 0, list);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return false;
		}finally {
			cacheAccessServer.destroy(client);
		}
	}

	/**
	 * The cast is unchecked because of erasure, so a stored value of another type fails with
	 * ClassCastException only where the caller uses it as V.
	 */
	@SuppressWarnings("unchecked")
	public V get(String key) {
		MemcachedClient client = cacheAccessServer.getClient();
		try {
			return (V) client.get(key);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}finally {
			cacheAccessServer.destroy(client);
		}
	}
	
	/**
	 * Appends only to a list that already exists: a missing key returns false without writing. The
	 * first getList is just that existence check, and the append itself works on the value that
	 * cas reads.
	 */
	public boolean addListValue(String code, V value) {
		MemcachedClient client = cacheAccessServer.getClient();
		try {
			List<V> tmpList = getList(code);
			if(tmpList == null){
				return false;
			}
			// cas：期间别人写入则重读再加，不覆盖；读到的对象可能与别人共用，复制后再改
			return client.cas(code, 0, new CASOperation<List<V>>() {
				public int getMaxTries() {
					// Retries after every conflicting write with no practical limit, so under
					// steady contention the call keeps looping rather than giving up.
					return Integer.MAX_VALUE;
				}

				public List<V> getNewValue(long currentCAS, List<V> currentList) {
					List<V> newList = new ArrayList<V>(currentList);
					newList.add(value);
					return newList;
				}
			});
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return false;
		}finally {
			cacheAccessServer.destroy(client);
		}
	}

	public boolean setListValue(String code, Integer index, V value) {
		return false;
	}
	
	public boolean removeList(String code) {
		return false;
	}
	
	public boolean existsList(String code) {
		return false;
	}

	@SuppressWarnings("unchecked")
	public List<V> getList(String code) {
		MemcachedClient client = cacheAccessServer.getClient();
		try {
			return (List<V>) client.get(code);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}finally {
			cacheAccessServer.destroy(client);
		}
	}

	/**
	 * Reads the whole list and indexes it locally; an index outside 0..size-1 throws inside the
	 * try and comes back as null, the same as a missing key.
	 */
	public V getListValue(String code, Integer no) {
		MemcachedClient client = cacheAccessServer.getClient();
		try {
			List<V> tmpList = getList(code);
			if(tmpList == null){
				return null;
			}
			return tmpList.get(no);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}finally {
			cacheAccessServer.destroy(client);
		}
	}
	
	public V removeListFirst(String code) {
		return null;
	}
	
	public Integer getListSize(String code) {
		return null;
	}

	/**
	 * Both bounds are inclusive and are checked against every position. For [a, b, c, d] with
	 * begin 1 and end 2 the result is [b, c]. Bounds past the end select fewer items, and a null
	 * bound fails unboxing and yields null.
	 */
	public List<V> getListValues(String code, Integer begin, Integer end) {
		MemcachedClient client = cacheAccessServer.getClient();
		try {
			List<V> tmpList = getList(code);
			if(tmpList == null){
				return null;
			}
			List<V> reList = new ArrayList<V>();
			for (int i = 0;i< tmpList.size(); i++) {
				if(i >= begin && i <= end){
					reList.add(tmpList.get(i));
				}
			}
			return reList;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}finally {
			cacheAccessServer.destroy(client);
		}
	}
	
	/**
	 * Stores the whole map as one entry with no expiry, replacing any earlier value.
	 */
	public boolean setMap(String code, Map<String, V> map) {
		MemcachedClient client = cacheAccessServer.getClient();
		try {
			return client.set(code, 0, map);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return false;
		}finally {
			cacheAccessServer.destroy(client);
		}
	}

	@SuppressWarnings("unchecked")
	public Map<String, V> getMap(String code) {
		MemcachedClient client = cacheAccessServer.getClient();
		try {
			return (Map<String, V>) client.get(code);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}finally {
			cacheAccessServer.destroy(client);
		}
	}
	
	public Integer getMapSize(String code) {
		return null;
	}

	public boolean existsMap(String key) {
		return exists(key);
	}

	/**
	 * Like addListValue, this updates only an existing map and replaces it whole. The
	 * LinkedHashMap copy keeps the stored map's iteration order and places a new key last.
	 */
	public boolean setMapValue(String code, String key, V value) {
		MemcachedClient client = cacheAccessServer.getClient();
		try {
			Map<String, V> tmpMap = getMap(code);
			if(tmpMap == null){
				return false;
			}
			// cas：期间别人写入则重读再加，不覆盖；读到的对象可能与别人共用，复制后再改
			return client.cas(code, 0, new CASOperation<Map<String, V>>() {
				public int getMaxTries() {
					return Integer.MAX_VALUE;
				}

				public Map<String, V> getNewValue(long currentCAS, Map<String, V> currentMap) {
					Map<String, V> newMap = new LinkedHashMap<String, V>(currentMap);
					newMap.put(key, value);
					return newMap;
				}
			});
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return false;
		}finally {
			cacheAccessServer.destroy(client);
		}
	}

	public V getMapValue(String code, String key) {
		MemcachedClient client = cacheAccessServer.getClient();
		try {
			Map<String, V> tmpMap = getMap(code);
			if(tmpMap == null){
				return null;
			}
			return tmpMap.get(key);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}finally {
			cacheAccessServer.destroy(client);
		}
	}
	
	public boolean existsMapKey(String code, String key) {
		return false;
	}
	
	public boolean removeMapKey(String code, String key) {
		return false;
	}
	
	public boolean removeMapKeys(String code, String[] key) {
		return false;
	}

	/**
	 * Builds the result in the order of keys. A key the stored map lacks still appears with a null
	 * value, and a repeated key appears once.
	 */
	public Map<String, V> getMapValues(String code, String[] keys) {
		MemcachedClient client = cacheAccessServer.getClient();
		try {
			Map<String, V> tmpMap = getMap(code);
			if(tmpMap == null){
				return null;
			}
			Map<String, V> reMap = new LinkedHashMap<String, V>();
			for (int i = 0; i < keys.length; i++) {
				reMap.put(keys[i], tmpMap.get(keys[i]));
			}
			return reMap;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}finally {
			cacheAccessServer.destroy(client);
		}
	}
	
	/**
	 * Values come out in keys order, with null for each key the map lacks.
	 */
	public List<V> getMapValueToList(String code, String[] keys) {
		Map<String, V> tmpMap = getMapValues(code, keys);
		if(tmpMap != null){
			List<V> reList = new ArrayList<V>();
			reList.addAll(tmpMap.values());
			return reList;
		}
		return null;
	}
	
	public boolean remove(String code) {
		MemcachedClient client = cacheAccessServer.getClient();
		try {
			return client.delete(code);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return false;
		}finally {
			cacheAccessServer.destroy(client);
		}
	}
	
	public boolean removeMap(String code) {
		return remove(code);
	}
	
	public boolean setTimeOut(String key, int seconds) {
		return false;
	}
	
	public boolean setTimeOut(String key, Date date) {
		return false;
	}
	
	public boolean cancelTimeOut(String key) {
		return false;
	}

	/**
	 * Tests presence by fetching the full value, so the entry's data is transferred just to check
	 * it.
	 */
	public boolean exists(String key) {
		MemcachedClient client = cacheAccessServer.getClient();
		try {
			return client.get(key) != null;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return false;
		}finally {
			cacheAccessServer.destroy(client);
		}
	}

	public boolean clear() {
		return false;
	}

	public Set<String> getKeys() {
		return null;
	}

	public Set<String> getListCodes() {
		return null;
	}

	public Set<String> getMapCodes() {
		return null;
	}

}
