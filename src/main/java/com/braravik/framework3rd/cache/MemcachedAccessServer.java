/*
 * Keeps a fixed set of xmemcached clients in a blocking queue and lends them out. getClient takes
 * one, waiting a bounded time when all are in use, and destroy puts it back rather than closing
 * it. The queue and builder are static, so every instance shares one pool. init fills the pool
 * from the server list in the configured properties file and records the outcome in
 * Initial.CACHE_ACCESS_INIT_OK.
 */
package com.braravik.framework3rd.cache;

import com.google.code.yanf4j.config.Configuration;
import com.braravik.framework.cache.CacheAccessServer;
import com.braravik.framework.common.util.LocalResourcesUtil;
import com.braravik.framework.init.Initial;
import com.braravik.framework.logging.LoggerFactory;

import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.MemcachedClientBuilder;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.command.BinaryCommandFactory;
import net.rubyeye.xmemcached.utils.AddrUtil;

import org.slf4j.Logger;

public class MemcachedAccessServer extends CacheAccessServer<MemcachedClient> {
	private static final Logger LOGGER = LoggerFactory.getLogger(MemcachedAccessServer.class);
	private static MemcachedClientBuilder builder;
	private static BlockingQueue<MemcachedClient> memcachedClientQueue = new LinkedBlockingQueue<MemcachedClient>();
	
	protected void init() {
		StringBuilder sb = new StringBuilder();
	    // Only the property values are used, joined with spaces into the address list that
	    // AddrUtil parses. The keys are ignored, so each property supplies one server entry.
	    Properties config = LocalResourcesUtil.getProperties(Initial.XMEMCACHED_CONFIG_FILE);
		Iterator<Object> iterator = config.values().iterator();
		while (iterator.hasNext()) {
			sb.append(iterator.next());
			sb.append(" ");
		}
		builder = new XMemcachedClientBuilder(AddrUtil.getAddresses(sb.toString()));
		builder.setFailureMode(true);
		builder.setConfiguration(new Configuration());
		builder.setCommandFactory(new BinaryCommandFactory());
		// Each client's connection pool size equals the number of configured entries.
		builder.setConnectionPoolSize(config.size());
		try { 
			//生成10倍连接数
			for (int i = 0; i < config.size() * 10; i++) {
				memcachedClientQueue.offer(builder.build());
			}
			Initial.CACHE_ACCESS_INIT_OK = true;
		} catch (Exception e) {
			Initial.CACHE_ACCESS_INIT_OK = false;
			LOGGER.error(e.getMessage(),e);
		}
	}

	@Override
	public MemcachedClient getClient() {
		try {
			// 队列取空时等别人归还，最多等一次操作的超时
			return memcachedClientQueue.poll(MemcachedClient.DEFAULT_OP_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		// Reached after an interruption; a timeout also yields null, returned by poll itself.
		return null;
	}

	@Override
	public boolean destroy(MemcachedClient client) {
		try {
			// LinkedBlockingQueue rejects null, so the null from a timed-out getClient is skipped,
			// while the unbounded queue accepts every other client.
			if (client != null) {
				memcachedClientQueue.offer(client);
			}
			return true;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return false;
	}

	public boolean closeAll() {
		try {
			// Only clients sitting in the queue are shut down; ones borrowed at that moment are
			// not.
			while(!memcachedClientQueue.isEmpty()){
				memcachedClientQueue.poll().shutdown();
			}
			builder = null;
			return true;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return false;
		}
	}

	public boolean clear() {
		try {
			MemcachedClient client = getClient();
			try {
				// flushAll empties every server the client connects to, and the client is returned
				// even if it throws.
				client.flushAll();
			} finally {
				destroy(client);
			}
			return true;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return false;
		}
	}

	public String serverInfo() {
		return "";
	}
	
    @Override
    protected void finalize() throws Throwable {
    	closeAll();
    	super.finalize();
    }

}
