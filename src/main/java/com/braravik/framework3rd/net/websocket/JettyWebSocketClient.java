/*
 * Opens an outbound Jetty WebSocket connection and wraps it as a framework SocketSession, using a
 * JettyWebSocketListener to route incoming frames. The Jetty client started for a connection is
 * kept so that close can stop it.
 */
package com.braravik.framework3rd.net.websocket;

import com.braravik.framework.net.socket.SocketClient;
import com.braravik.framework.net.socket.SocketSession;

import java.net.URI;
import java.util.concurrent.Future;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;
import org.eclipse.jetty.websocket.client.WebSocketClient;

public class JettyWebSocketClient implements SocketClient {
	
	private WebSocketClient webSocketClient;
	
	@Override
	public SocketSession getSocketSession(String uri) throws Exception {
		// Each call starts a new WebSocketClient and replaces the stored one, so close stops only
		// the client from the latest call.
		this.webSocketClient = new WebSocketClient();
		this.webSocketClient.start();
		Future<Session> future =  this.webSocketClient.connect(new JettyWebSocketListener(), new URI(uri), new ClientUpgradeRequest());
		// future.get blocks until the upgrade completes and rethrows any connection failure.
		return new JettyWebSocketSession(future.get());
	}
	@Override
	public void close() throws Exception {
		// getSocketSession must be called first, because the field is only set there.
		this.webSocketClient.stop();
	}
	

}
