package com.braravik.framework.net.socket;

/**
 * <p>
 * 名称：SocketClient.java
 * </p>
 * <p>
 * 描述：客户端，连接服务得会话
 * </p>
 */
public interface SocketClient {

	/**
	 * The tests pass ws, http and https addresses as uri.
	 */
	SocketSession getSocketSession(String uri) throws Exception;

	void close() throws Exception;

}
