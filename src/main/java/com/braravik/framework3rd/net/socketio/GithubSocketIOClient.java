/*
 * Opens a Socket.IO client connection limited to the WebSocket transport and wraps it as a
 * framework SocketSession, so callers can send on it through the shared session interface. Each
 * call to getSocketSession makes its own socket.
 */
package com.braravik.framework3rd.net.socketio;

import com.github.nkzawa.engineio.client.transports.WebSocket;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.braravik.framework.net.socket.SocketClient;
import com.braravik.framework.net.socket.SocketSession;

/**
 * 
 * @Description: socket.io client客户端
 * @ClassName GithubSocketIOClient 
 */ 
public class GithubSocketIOClient implements SocketClient {

		public SocketSession getSocketSession(String uri) throws Exception {
			// 服务端只保留 websocket 传输
			IO.Options options = new IO.Options();
			options.transports = new String[] { WebSocket.NAME };
			// IO.socket only builds the socket; connect() starts the connection and returns
			// without waiting, so the session may be returned before the handshake has finished.
			Socket socket = IO.socket(uri, options);
			socket.connect();
			return new GithubSocketIOSession(socket);
		}

		/**
		 * Does nothing; each connection is closed through the close method of its own session.
		 */
		public void close() throws Exception {}

}
