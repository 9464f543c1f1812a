/*
 * Bridges Jetty WebSocket callbacks for one connection to the framework's socket handling. The
 * connect callback creates the session and registers it. Text frames go through a heartbeat check
 * before normal handling, binary frames go straight to binary handling, and close removes the
 * session. All callbacks share the session field, so it must be set by onWebSocketConnect before
 * any frame arrives.
 */
package com.braravik.framework3rd.net.websocket;

import com.braravik.framework.logging.LoggerFactory;
import com.braravik.framework.net.socket.BaseSocketListener;
import com.braravik.framework.net.socket.DataMessage;
import com.braravik.framework.net.socket.SocketSession;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.slf4j.Logger;

public class JettyWebSocketListener extends BaseSocketListener implements WebSocketListener {

	private static final Logger logger = LoggerFactory.getLogger(JettyWebSocketListener.class);

	/**
	 * Holds the one session for this connection; it is null until onWebSocketConnect runs.
	 */
	private SocketSession socketSession;

	public JettyWebSocketListener() {

	}

	@Override
	public void onWebSocketConnect(Session session) {
		this.socketSession = new JettyWebSocketSession(session);
		this.addSocketSession(socketSession);
	}


	@Override
	public void onWebSocketText(String message) {
		// When execHeartbeat returns true the text is taken as a heartbeat and not handed on; any
		// other text is wrapped in a DataMessage.
		if (!this.execHeartbeat(this.socketSession, message)) {// 先执行心跳事件
			this.handleTextMessage(this.socketSession, new DataMessage(message));
		}
	}

	@Override
	public void onWebSocketBinary(byte[] payload, int offset, int len) {
		// Binary frames get no heartbeat check, and the payload is passed with Jetty's own offset
		// and length.
		this.handleBinaryMessage(this.socketSession, payload, offset, len);
	}

	@Override
	public void onWebSocketError(Throwable cause) {
		// Errors are only logged; the session is removed only when the close callback runs.
		logger.error(cause.getMessage(), cause);
	}

	@Override
	public void onWebSocketClose(int statusCode, String reason) {
		logger.debug("statusCode:" + statusCode + " reason:" + reason);
		this.removeSocketSession(this.socketSession);
	}
}
