/*
 * Runs a netty-socketio server over SSL, loading the key store from the given stream. start wires
 * one text listener to "onData" messages, connect and disconnect events, and a separate binary
 * listener to "onByte". Once started, server sessions are exposed as SocketIOSession, and clients
 * are made by GithubSocketIOClient.
 */
package com.braravik.framework3rd.net.socketio;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.braravik.framework.net.socket.BaseSockeServer;
import com.braravik.framework.net.socket.DataMessage;
import com.braravik.framework.net.socket.SocketClient;

import java.io.InputStream;

public class NettySSLSocketIOServer extends BaseSockeServer {

	private SocketIOServer server = null;
	private Configuration config = new Configuration();

	/**
	 * The key store stream and password are only stored in the config here; they are read when
	 * start builds the server.
	 */
	public NettySSLSocketIOServer(int port, InputStream keyStore,String keyStorePassword) {
		this.config.setPort(port);
		this.config.setKeyStorePassword(keyStorePassword);
		this.config.setKeyStore(keyStore);
		// 1024*640 = 655360 bytes is the largest WebSocket frame payload the server accepts.
		this.config.setMaxFramePayloadLength(1024*640);
	}
	public void start() throws Exception {

		// The server is built from the config at this point, so config changes made after start
		// have no effect on it.
		this.server = new SocketIOServer(this.config);
		SocketIOTextListener textListener = new SocketIOTextListener();
		server.addEventListener("onData", DataMessage.class, textListener);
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
