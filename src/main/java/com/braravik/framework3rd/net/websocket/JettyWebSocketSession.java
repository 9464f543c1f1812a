/*
 * Adapts a Jetty WebSocket session to the framework SocketSession interface. Text and objects go
 * out as text frames, objects serialised to JSON first, and byte ranges go out as binary frames.
 * Both kinds of send return without waiting for delivery. Attributes are stored in a local map
 * owned by this wrapper.
 */
package com.braravik.framework3rd.net.websocket;

import com.braravik.framework.common.util.JsonUtil;
import com.braravik.framework.common.util.StringUtils;
import com.braravik.framework.logging.LoggerFactory;
import com.braravik.framework.net.socket.SocketSession;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.websocket.api.Session;
import org.slf4j.Logger;

public class JettyWebSocketSession implements SocketSession{
	
	private static final Logger logger = LoggerFactory.getLogger(JettyWebSocketSession.class);
	
	/**
	 * Attribute store for this wrapper only; a new JettyWebSocketSession made for the same Jetty
	 * session starts empty.
	 */
	private final Map<Object, Object> tempObjects = new HashMap<Object, Object>();
	private final Session session;
	
	public JettyWebSocketSession(Session session){
		this.session = session;
	}

	@Override
	public void sendMessage(String data) throws IOException {	
		logger.debug("remote:"+this.session.getRemoteAddress()+" sendMessage:"+data);
		// sendStringByFuture queues the frame and returns at once, so an IOException is not raised
		// here for a send that fails later.
		this.session.getRemote().sendStringByFuture(data);
	}
	@Override
	public void sendMessage(Object data) throws IOException {
		this.sendMessage(JsonUtil.toJson(data));
	}
	@Override
	public void sendMessage(byte[] data, int offset, int length) throws IOException {
		// ByteBuffer.wrap shares the caller's array without copying, so the bytes in range should
		// not be changed until the send finishes.
		this.session.getRemote().sendBytesByFuture(ByteBuffer.wrap(data, offset, length));
	}
	
	@Override
	public void close() {
		this.session.close();
	}

	@Override
	public String getRemoteUser() {
		return this.session.getRemoteAddress().toString();
	}

	@Override
	public void put(Object key, Object value) {
		this.tempObjects.put(key, value);
	}

	@Override
	public Object get(Object key) {
		return this.tempObjects.get(key);
	}

	@Override
	public String getLocalServerUrl() {
		String host = this.session.getLocalAddress().getHostString();
		int port = this.session.getLocalAddress().getPort();
		return StringUtils.unite("ws://",host,":",port);
	}
	
	
	

}
