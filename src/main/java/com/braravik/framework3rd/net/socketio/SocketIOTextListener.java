/*
 * Links netty-socketio connect, text-data and disconnect events to the framework's session
 * registry and text handling. Each callback wraps the client in a new SocketIOSession, so a
 * session's data lives in the client attributes, not in the wrapper. One instance serves every
 * connection.
 */
package com.braravik.framework3rd.net.socketio;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.listener.ConnectListener;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.listener.DisconnectListener;
import com.braravik.framework.net.socket.BaseSocketListener;
import com.braravik.framework.net.socket.DataMessage;

public class SocketIOTextListener extends BaseSocketListener
	implements DataListener<DataMessage>,DisconnectListener,ConnectListener {

	// 注册连接事件
	public void onConnect(SocketIOClient client) {
		this.addSocketSession(new SocketIOSession(client));
	}


	@Override
	public void onData(SocketIOClient client, DataMessage data, AckRequest ackSender) throws Exception {
		// Unlike the Jetty listener, this path makes no heartbeat check before handing the message
		// on.
		this.handleTextMessage(new SocketIOSession(client), data);
		
	}

	@Override
	public void onDisconnect(SocketIOClient client) {
	   this.removeSocketSession(new SocketIOSession(client));
	}
	
}
