/*
 * Starts JettyWebSockeServer on port 19201 and uses its client to check four things: text reaches
 * the server side and is echoed, a byte slice arrives intact, ping gets pong, and closing the
 * client drops the session from BaseSocketListener. One handler serves both ends, so texts holds
 * server-side and client-side messages in arrival order.
 */
package com.braravik.framework3rd.net.websocket;

import static com.braravik.framework3rd.net.RecordingHandler.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braravik.framework.common.util.HttpUtil;
import com.braravik.framework.net.socket.BaseSocketListener;
import com.braravik.framework.net.socket.DataMessage;
import com.braravik.framework.net.socket.SocketClient;
import com.braravik.framework.net.socket.SocketSession;
import com.braravik.framework3rd.net.RecordingHandler;
import com.braravik.framework3rd.net.RecordingHandler.Received;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.junit.Test;

/** JettyWebSockeServer on 127.0.0.1:19201 and JettyWebSocketClient. */
public class JettyWebSockeServerTest {

	private static final int PORT = 19201;

	@Test
	public void textBytesRepliesAndTheHeartbeat() throws Exception {
		// the server's side answers each text; the client's side only keeps what comes back
		RecordingHandler handler = new RecordingHandler() {
			@Override
			public void handleTextMessage(SocketSession session, DataMessage message) {
				super.handleTextMessage(session, message);
				// Only server-side sessions end with PORT. The client side must not echo, or each
				// echo would be echoed back without end.
				if (session.getLocalServerUrl().endsWith(":" + PORT)) {
					try {
						session.sendMessage("echo:" + message.getText());
					} catch (IOException e) {
						throw new UncheckedIOException(e);
					}
				}
			}
		};
		BaseSocketListener.setSocketHandler(handler);
		final JettyWebSockeServer server = new JettyWebSockeServer(PORT);
		// start runs on a separate daemon thread, and the test polls the port up to 100 times, 100
		// ms apart, about 10 seconds.
		Thread serverThread = new Thread(() -> {
			try {
				server.start();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		serverThread.setDaemon(true);
		serverThread.start();
		for (int i = 0; i < 100 && !HttpUtil.ping("127.0.0.1", PORT); i++) {
			Thread.sleep(100);
		}

		SocketClient client = server.getSocketClient();
		SocketSession session = client.getSocketSession("ws://127.0.0.1:" + PORT + "/");
		session.sendMessage("hello");
		Received atServer = next(handler.texts);
		assertEquals("hello", atServer.text);
		String remoteUser = atServer.session.getRemoteUser();
		assertTrue(BaseSocketListener.getSocketSessions().containsKey(remoteUser));
		// The client-side echo follows the server-side copy in the same queue.
		assertEquals("echo:hello", next(handler.texts).text);

		session.sendMessage(new byte[] { 9, 8, 7, 6 }, 1, 2);
		assertArrayEquals(new byte[] { 8, 7 }, next(handler.binaries).bytes);

		// ping is answered with pong without reaching the handler, so the next texts are after and
		// then its echo.
		session.sendMessage("ping");
		assertEquals("pong", next(handler.texts).text);
		session.sendMessage("after");
		assertEquals("after", next(handler.texts).text);
		assertEquals("echo:after", next(handler.texts).text);

		client.close();
		// Removal may happen after close returns, so the map is polled for up to about 10 seconds.
		for (int i = 0; i < 100 && BaseSocketListener.getSocketSessions().containsKey(remoteUser); i++) {
			Thread.sleep(100);
		}
		assertFalse(BaseSocketListener.getSocketSessions().containsKey(remoteUser));
	}

}
