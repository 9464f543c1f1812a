/*
 * Runs a plain netty-socketio server that accepts only a non-polling transport. start wires one
 * text listener to "onData" messages, connect and disconnect events, and a separate binary
 * listener to "onByte". Sessions are exposed as SocketIOSession, and GithubSocketIOClient is the
 * matching client, which also uses only WebSocket.
 */
package com.braravik.framework3rd.net.socketio;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.braravik.framework.net.socket.BaseSockeServer;
import com.braravik.framework.net.socket.DataMessage;
import com.braravik.framework.net.socket.SocketClient;

public class NettySocketIOServer extends BaseSockeServer {

	private SocketIOServer server = null;
	private Configuration config = new Configuration();

	public NettySocketIOServer(int port) {
		this.config.setPort(port);
		// keep only a transport other than POLLING
		Transport transport = null;
		// Keeps the last transport in the list that is not POLLING; e.g. with [WEBSOCKET, POLLING]
		// the loop ends with WEBSOCKET. If every entry is POLLING, transport stays null.
		for (int i = 0; i < this.config.getTransports().size(); i++) {
			if (this.config.getTransports().get(i) != Transport.POLLING)
				transport = this.config.getTransports().get(i);
		}
		this.config.setTransports(transport);

		// 1024*640 = 655360 bytes is the largest frame payload accepted.
		this.config.setMaxFramePayloadLength(1024*640);
	}

	public void start() throws Exception {

		this.server = new SocketIOServer(this.config);
		SocketIOTextListener textListener = new SocketIOTextListener();
		server.addEventListener("onData", DataMessage.class, textListener);
		// The binary listener is a separate object and takes no part in connect or disconnect
		// events.
		server.addEventListener("onByte", byte[].class, new SocketIOBinaryListener());		
		//注册连接事件		
		server.addConnectListener(textListener);
		// 注册断开连接事件
		server.addDisconnectListener(textListener);
		server.start();
	}

	@Override
	public Class<?> getSocketSessionClass() {
		return SocketIOSession.class;
	}
	@Override
	public SocketClient getSocketClient() {
		return new GithubSocketIOClient();
	}

}
