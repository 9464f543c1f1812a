/*
 * Adapts a Socket.IO client socket to the framework SocketSession interface. Text and object
 * payloads go out as "onData" events and byte ranges as "onByte" events, the same event names the
 * servers in this package listen for. Values stored with put/get stay in this object's map, not on
 * the socket.
 */
package com.braravik.framework3rd.net.socketio;

import com.github.nkzawa.socketio.client.Socket;
import com.braravik.framework.net.socket.SocketSession;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GithubSocketIOSession implements SocketSession {

    /**
     * Per-session attribute store; nothing here synchronises it, and it lives only as long as this
     * wrapper.
     */
    private final Map<Object, Object> tmpMap = new HashMap<Object, Object>();
    private final Socket socket;

    public GithubSocketIOSession(Socket socket) {
        this.socket = socket;

    }
	public void sendMessage(String data) throws IOException {
		socket.emit("onData",data);
	}

	public void sendMessage(Object data) throws IOException {
		socket.emit("onData",data);
	}

	public void sendMessage(byte[] data, int offset, int length)
			throws IOException {
		// Sends a copy of just the requested range, e.g. offset 2 and length 3 send bytes at
		// indexes 2, 3 and 4; a range past the array end throws from copyOfRange.
		socket.emit("onByte",Arrays.copyOfRange(data, offset, offset + length));
	}

	public void close() {
		socket.close();
	}

	public String getRemoteUser() {
		return socket.toString();
	}

	public String getLocalServerUrl() {
		return socket.toString();
	}

	public void put(Object key, Object value) {
		tmpMap.put(key, value);
	}

	public Object get(Object key) {
		return tmpMap.get(key);
	}

}
