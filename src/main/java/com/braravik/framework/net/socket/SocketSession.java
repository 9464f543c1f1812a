/*
 * Declares one connection's operations: sending text, objects or a byte range, closing, identity
 * by remote address and local server URL, and a key/value store for per-session attributes.
 */
package com.braravik.framework.net.socket;

import java.io.IOException;

/**
 * <p>
 * 名称：SocketSession.java
 * </p>
 * <p>
 * 描述：一个连接的会话
 * </p>
 */
public interface SocketSession {

	void sendMessage(String data) throws IOException;

	void sendMessage(Object data) throws IOException;

	void sendMessage(byte[] data, int offset, int length) throws IOException;

	void close();

	/** 对方地址，会话的标识 */
	String getRemoteUser();

	String getLocalServerUrl();

	void put(Object key, Object value);

	Object get(Object key);

}
