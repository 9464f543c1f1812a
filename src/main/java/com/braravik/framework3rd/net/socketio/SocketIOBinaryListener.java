/*
 * Passes each Socket.IO "onByte" event to the shared binary handling as a whole-array range,
 * wrapping the client in a new SocketIOSession for every event.
 */
package com.braravik.framework3rd.net.socketio;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.listener.DataListener;
import com.braravik.framework.net.socket.BaseSocketListener;

public class SocketIOBinaryListener extends BaseSocketListener implements DataListener<byte[]>{
	@Override
	public void onData(SocketIOClient client, byte[] data, AckRequest ackSender) throws Exception {
		this.handleBinaryMessage(new SocketIOSession(client), data, 0, data.length);
	}

}
