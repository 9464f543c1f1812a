/*
 * Adapts a netty-socketio server-side client to the framework SocketSession interface. Sends are
 * logged as JSON at debug level, then emitted as "onData" or "onByte" events. Attributes are kept
 * on the underlying client, not in this object, so they are shared by every SocketIOSession made
 * for the same client.
 */
package com.braravik.framework3rd.net.socketio;

import com.corundumstudio.socketio.SocketIOClient;
import com.braravik.framework.common.util.JsonUtil;
import com.braravik.framework.logging.LoggerFactory;
import com.braravik.framework.net.socket.SocketSession;

import java.io.IOException;
import java.util.Arrays;

import org.slf4j.Logger;

public class SocketIOSession implements SocketSession {

   private final SocketIOClient client;
   private final Logger LOGGER = LoggerFactory.getLogger(SocketIOSession.class);

	public SocketIOSession(SocketIOClient client) {
		this.client = client; 
	}

	public void sendMessage(String data) throws IOException {
		LOGGER.debug(JsonUtil.toJson(data));
		client.sendEvent("onData", data);
	}

	public void sendMessage(Object data) throws IOException {
		LOGGER.debug(JsonUtil.toJson(data));
		client.sendEvent("onData", data);
	}

	public void sendMessage(byte[] data, int offset, int length) throws IOException {
		LOGGER.debug(JsonUtil.toJson(data));
		// Only the range from offset to offset + length is sent, as a copy; note the debug line
		// above logs the whole array, not just the range.
		client.sendEvent("onByte", Arrays.copyOfRange(data, offset, offset + length));
	}

	public void close() {
		client.disconnect();
	}

	public String getRemoteUser() {
		return client.getRemoteAddress().toString();
	}

	public void put(Object key, Object value) {
		// Keys are converted with toString, so keys that print the same, such as 1 and "1", refer
		// to the same attribute.
		client.set(key.toString(), value);
	}

	public Object get(Object key) {
		return client.get(key.toString());
	}

    @Override
    public String getLocalServerUrl() {
        // Reports the local address recorded in the handshake, not the address the socket uses
        // now.
        return client.getHandshakeData().getLocal().toString();
    }
}
