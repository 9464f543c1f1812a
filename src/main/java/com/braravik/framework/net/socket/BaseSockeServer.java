package com.braravik.framework.net.socket;

/**
 * <p>
 * 名称：BaseSockeServer.java
 * </p>
 * <p>
 * 描述：socket 服务
 * </p>
 */
public abstract class BaseSockeServer {

	public abstract void start() throws Exception;

	public abstract Class<?> getSocketSessionClass();

	public abstract SocketClient getSocketClient();

}
