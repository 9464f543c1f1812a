/*
 * Builds the single static ShardedJedisPool from a properties file, then hands out and takes back
 * its clients. init reads each property value as four colon-separated fields, pings each host and
 * adds the reachable ones as shards, and sets the global init flag only when every configured
 * entry became a shard. getClient, destroy and closeAll all work on that pool, so init must have
 * run first.
 */
package com.braravik.framework3rd.cache;

import com.braravik.framework.cache.CacheAccessServer;
import com.braravik.framework.common.util.HttpUtil;
import com.braravik.framework.common.util.LocalResourcesUtil;
import com.braravik.framework.init.Initial;
import com.braravik.framework.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;

import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;

/**
 * <p>
 * 名称：RedisAccessServer.java
 * </p>
 * <p>
 * 描述：Redis 服务
 * </p>
 */

public class RedisAccessServer extends CacheAccessServer<ShardedJedis> {
	/** 日志 */
	private static final Logger LOGGER = LoggerFactory.getLogger(RedisAccessServer.class);
	/** redis 池管理 */
	private static ShardedJedisPool pool;

	@Override
	protected synchronized void init() {
		List<JedisShardInfo> jedisServices = new ArrayList<JedisShardInfo>();
		// 配置文件属性
		Properties config = LocalResourcesUtil.getProperties(Initial.JEDIS_CONFIG_FILE);
		Iterator<Object> iterator = config.keySet().iterator();
		JedisShardInfo jedisShardInfo;
		while (iterator.hasNext()) {
			try {
				String key = iterator.next().toString();
				String value = config.getProperty(key);
				// A value with fewer than four fields, or a port that is not a number, throws
				// here; the catch below logs it and that entry is left out.
				String[] values = value.split("[:]");
				String host = values[0];
				Integer port = Integer.parseInt(values[1]);
				String userName = values[2];
				String pwd = values[3];

				// ping 服务
				if (HttpUtil.ping(host, port)) {
					jedisShardInfo = null;
					// 授权
					if (!"200".equals(pwd)) {
						jedisShardInfo = new JedisShardInfo(host, port, userName);
						if (jedisShardInfo != null) {
							jedisShardInfo.setPassword(pwd);
						}
					} else {
						jedisShardInfo = new JedisShardInfo(host, port);
					}

					jedisServices.add(jedisShardInfo);
				}

			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
			}

		}
		// 每个配置的服务都连上才算初始化成功
		Initial.CACHE_ACCESS_INIT_OK = jedisServices.size() == config.size();

		GenericObjectPoolConfig jedisPoolConfig = new GenericObjectPoolConfig();
		// With blocking turned off, getResource fails at once when all 10000 connections are in
		// use instead of waiting, so the wait setting below is not applied.
		jedisPoolConfig.setBlockWhenExhausted(false);
		jedisPoolConfig.setMaxIdle(16);
		jedisPoolConfig.setMaxTotal(10000);
		jedisPoolConfig.setMinIdle(5);
		jedisPoolConfig.setMaxWaitMillis(-1l);
		// Testing on create, borrow and return costs a round trip to Redis for each of those pool
		// events.
		jedisPoolConfig.setTestOnCreate(true);
		jedisPoolConfig.setTestOnBorrow(true);
		jedisPoolConfig.setTestOnReturn(true);

		try {
			pool = new ShardedJedisPool(jedisPoolConfig, jedisServices);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public ShardedJedis getClient() {
		return pool.getResource();
	}

	@Override
	public boolean destroy(ShardedJedis client) {

		// Skipping null lets callers return the client from a finally block even when borrowing
		// failed.
		if (client != null) {
			pool.returnResourceObject(client);
		}

		return true;
	}

	@Override
	public boolean closeAll() {
		try {
			pool.close();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return false;
		}
		return true;
	}

	@Override
	public boolean clear() {
		return false;
	}

	@Override
	public String serverInfo() {
		return "";
	}

}
