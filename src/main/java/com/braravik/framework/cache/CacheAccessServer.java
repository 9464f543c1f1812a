package com.braravik.framework.cache;

/**
 * <p>
 * 名称：CacheAccessServer.java
 * </p>
 * <p>
 * 描述：缓存服务，创建时即初始化连接池
 * </p>
 */
public abstract class CacheAccessServer<T> {

	public CacheAccessServer() {
		this.init();
	}

	/** 初始化连接池 */
	protected abstract void init();

	/** 从池中取出连接 */
	public abstract T getClient();

	/** 连接归还池中 */
	public abstract boolean destroy(T client);

	public abstract boolean closeAll();

	public abstract boolean clear();

	public abstract String serverInfo();

}
