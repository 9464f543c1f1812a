package com.braravik.framework3rd.net.socketio;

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
			Socket socket = IO.socket(uri);
			socket.connect();
			return new GithubSocketIOSession(socket);
		}

		public void close() throws Exception {}

}
