/*
 * Owns the Jedis connection pool behind the single-server cache access and hands clients out and
 * takes them back for each command. init builds the pool from one given address or, with none,
 * from the first entry of the Jedis properties file whose host answers a ping, and records the
 * outcome in a shared initialisation flag. Clients from getClient go back through destroy; clear
 * and serverInfo follow that pattern themselves.
 */
package com.braravik.framework3rd.cache;

import com.braravik.framework.cache.CacheAccessServer;
import com.braravik.framework.common.util.HttpUtil;
import com.braravik.framework.common.util.LocalResourcesUtil;
import com.braravik.framework.init.Initial;
import com.braravik.framework.logging.LoggerFactory;

import java.util.Iterator;
import java.util.Properties;

import org.slf4j.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;

public class SingleRedisAccessServer extends CacheAccessServer<Jedis> {

	/**
	 * 日志
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(SingleRedisAccessServer.class);

	/**
	 * Stays null until init finds a reachable server; getClient and the other pool methods rely on
	 * it being set.
	 */
	private JedisPool pool;

	private String address;

	public SingleRedisAccessServer() {
	}

	public SingleRedisAccessServer(String address) {
		super();
		this.address = address;
		this.init();
	}

	@SuppressWarnings("resource")
	@Override
	protected synchronized void init() {
		JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();
		// With blocking off, an exhausted pool fails at once, so the ten-minute wait set below
		// does not delay borrowing.
		jedisPoolConfig.setBlockWhenExhausted(false);// 设置连接池用光时是否等待
		jedisPoolConfig.setMaxTotal(10000);// 设置最大连接数
		jedisPoolConfig.setMaxIdle(16);// 设置空闲连接最大数
		jedisPoolConfig.setMinIdle(5);// 设置空闲连接最小数
		jedisPoolConfig.setMaxWaitMillis(10 * 60 * 1000);// 默认-1不超时,设置获取连接池的超时时间,单位毫秒
		jedisPoolConfig.setTestOnCreate(true);// 设置创建连接的时候是否ping下redis服务器
		jedisPoolConfig.setTestOnBorrow(true);// 设置获取连接的时候是否ping下redis服务器
		jedisPoolConfig.setTestOnReturn(true);// 设置释放连接的时候是否ping下redis服务器

		try {
			if (this.address == null) {
				Properties config = LocalResourcesUtil.getProperties(Initial.JEDIS_CONFIG_FILE);
				// Properties is a hash table, so entries are tried in hash order, not file order.
				Iterator<Object> it = config.keySet().iterator();
				while(it.hasNext()){
					String key = it.next().toString();
					String value = config.getProperty(key);
					// Each value reads host:port:clientName:password; a password part of "200"
					// picks the constructor without password or client name.
					String[] values = value.split("[:]");
					if(HttpUtil.ping(values[0], Integer.parseInt(values[1]))){
						if(!"200".equals(values[3])){
							pool = new JedisPool(jedisPoolConfig, values[0], Integer.parseInt(values[1]),Protocol.DEFAULT_TIMEOUT,values[3],Protocol.DEFAULT_DATABASE,values[2]);
						}else{
							pool = new JedisPool(jedisPoolConfig, values[0], Integer.parseInt(values[1]));
						}
						// Stops at the first reachable server.
						break;
					}
				}
			} else {
				String[] values = address.split("[:]");
				if(HttpUtil.ping(values[0], Integer.parseInt(values[1]))){
					if(!"200".equals(values[3])){
						pool = new JedisPool(jedisPoolConfig, values[0], Integer.parseInt(values[1]),Protocol.DEFAULT_TIMEOUT,values[3],Protocol.DEFAULT_DATABASE,values[2]);
					}else{
						pool = new JedisPool(jedisPoolConfig, values[0], Integer.parseInt(values[1]));
					}
				}
			}
			Initial.CACHE_ACCESS_INIT_OK = true;
		} catch (Exception e) {
			Initial.CACHE_ACCESS_INIT_OK = false;
			LOGGER.error(e.getMessage(), e);
		}
	}

	public void jedisPoolReset() {
		pool.destroy();
	}

	@Override
	public Jedis getClient() {
		return pool.getResource();
	}

	@Override
	public boolean destroy(Jedis client) {
		// A null client is ignored, so callers may call this in finally even when borrowing threw.
		if (client != null) {
			pool.returnResourceObject(client);
		}
		return true;
	}

	@Override
	public boolean closeAll() {
		try {
			pool.close();
			return true;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return false;
		}
	}

	@Override
	public boolean clear() {
		Jedis client = this.getClient();
		try {
			// FLUSHALL erases every database on the server, not only keys written through this
			// class.
			client.flushAll();
		} finally {
			this.destroy(client);
		}
		return true;
	}

	@Override
	public String serverInfo() {
		Jedis client = this.getClient();
		try {
			return client.info();
		} finally {
			this.destroy(client);
		}
	}

}
