/*
 * Declares cache operations on three kinds of entry: plain key/value pairs, lists named by a code,
 * and maps named by a code whose entries are keyed by K. Lists and maps each have their own
 * existence, removal and code-listing methods, separate from those for plain keys, and mutators
 * report success as a boolean.
 */
package com.braravik.framework.cache;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * 名称：CacheAccess.java
 * </p>
 * <p>
 * 描述：数据缓存访问接口，值、列表（code#list）、哈希（code#hash）
 * </p>
 */
public interface CacheAccess<K, V> {

	/**
	 * Expiry is given either as seconds from now or as an absolute date; cancelTimeOut removes it.
	 */
	boolean setTimeOut(K key, int seconds);

	boolean setTimeOut(K key, Date date);

	boolean cancelTimeOut(K key);

	boolean exists(K key);

	boolean existsList(String code);

	boolean existsMap(String code);

	boolean remove(K key);

	boolean removeList(String code);

	boolean removeMap(String code);

	boolean clear();

	Set<String> getKeys();

	boolean set(K key, V value);

	V get(K key);

	Set<String> getListCodes();

	boolean setList(String code, List<V> list);

	boolean addListValue(String code, V value);

	boolean setListValue(String code, Integer index, V value);

	List<V> getList(String code);

	V getListValue(String code, Integer no);

	List<V> getListValues(String code, Integer begin, Integer end);

	V removeListFirst(String code);

	Integer getListSize(String code);

	Set<String> getMapCodes();

	boolean existsMapKey(String code, K key);

	boolean setMap(String code, Map<K, V> map);

	boolean setMapValue(String code, K key, V value);

	Map<K, V> getMap(String code);

	V getMapValue(String code, K key);

	List<V> getMapValueToList(String code, K[] keys);

	Map<K, V> getMapValues(String code, K[] keys);

	boolean removeMapKey(String code, K key);

	boolean removeMapKeys(String code, K[] keys);

	Integer getMapSize(String code);

}
