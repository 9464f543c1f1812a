/*
 * Starts an embedded Jetty server on the given port that sends every WebSocket connection to a
 * JettyWebSocketListener. start blocks the caller until the server stops. Sessions appear as
 * JettyWebSocketSession, and JettyWebSocketClient is the matching client.
 */
package com.braravik.framework3rd.net.websocket;

import com.braravik.framework.net.socket.BaseSockeServer;
import com.braravik.framework.net.socket.SocketClient;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.websocket.server.WebSocketHandler;

public class JettyWebSockeServer extends BaseSockeServer {
	
	private Server server = null;
	public JettyWebSockeServer(int port)throws Exception{
		this.server = new Server(port);
		// WebSocketHandler.Simple makes a new listener instance for each connection, so each
		// listener tracks exactly one session.
		this.server.setHandler(new WebSocketHandler.Simple(JettyWebSocketListener.class));
		
	}
	public void start() throws Exception {
		this.server.start();
		// join blocks until the server thread ends, so code placed after start on the same thread
		// runs only after shutdown.
		this.server.join();
		
	}

	@Override
	public Class<?> getSocketSessionClass() {
		return JettyWebSocketSession.class;
	}
	@Override
	public SocketClient getSocketClient() {
		return new JettyWebSocketClient();
	}
	
	
	
	
}
