/*
 * Base for socket listeners: subclasses register and drop sessions in a static map keyed by the
 * remote address, answer "ping" with "pong", and pass every other message to the single
 * SocketHandler set statically. Because the map and the handler are static, all listeners in the
 * JVM share them. setSocketHandler must be called before the first message arrives, or the
 * forwarding methods throw NullPointerException.
 */
package com.braravik.framework.net.socket;

import com.braravik.framework.logging.LoggerFactory;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

/**
 * <p>
 * 名称：BaseSocketListener.java
 * </p>
 * <p>
 * 描述：监听基类：保存在线会话（以对方地址为键）、回应心跳、把消息交给应用的 SocketHandler
 * </p>
 */
public abstract class BaseSocketListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(BaseSocketListener.class);

	/** 心跳 */
	private static final String PING = "ping";
	private static final String PONG = "pong";

	/** 在线会话 */
	private static final Map<String, SocketSession> SOCKET_SESSIONS = new ConcurrentHashMap<String, SocketSession>();

	/** 应用的消息处理 */
	private static SocketHandler socketHandler;

	public static void setSocketHandler(SocketHandler handler) {
		socketHandler = handler;
	}

	public static Map<String, SocketSession> getSocketSessions() {
		// A read-only view backed by the live map, so it reflects later adds and removes.
		return Collections.unmodifiableMap(SOCKET_SESSIONS);
	}

	protected void addSocketSession(SocketSession session) {
		// A second session from the same remote address replaces the first in the map.
		SOCKET_SESSIONS.put(session.getRemoteUser(), session);
	}

	protected void removeSocketSession(SocketSession session) {
		SOCKET_SESSIONS.remove(session.getRemoteUser());
	}

	/** ping 回应 pong 并返回 true，其余消息返回 false */
	protected boolean execHeartbeat(SocketSession session, String text) {
		if (!PING.equals(text)) {
			return false;
		}
		try {
			session.sendMessage(PONG);
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return true;
	}

	protected void handleTextMessage(SocketSession session, DataMessage message) {
		socketHandler.handleTextMessage(session, message);
	}

	protected void handleBinaryMessage(SocketSession session, byte[] data, int offset, int length) {
		socketHandler.handleBinaryMessage(session, data, offset, length);
	}

}
