package com.braravik.framework.init;

/**
 * <p>
 * 名称：Initial.java
 * </p>
 * <p>
 * 描述：初始化配置：类路径下的配置文件名与初始化状态
 * </p>
 */
public class Initial {

	/** redis 服务，值为 host:port:name:password，密码 200 为无 */
	public static final String JEDIS_CONFIG_FILE = "jedis.properties";

	/** memcached 服务，值为 host:port */
	public static final String XMEMCACHED_CONFIG_FILE = "xmemcached.properties";

	/** mongodb 服务，值为 host:port */
	public static final String MONGODB_CONFIG_FILE = "mongodb.properties";

	/** 缓存连接是否初始化成功 */
	public static boolean CACHE_ACCESS_INIT_OK = false;

}
