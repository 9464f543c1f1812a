/*
 * Exercises NettySocketIOServer, NettySSLSocketIOServer and the client each hands out. Text,
 * DataMessage objects and byte slices reach a RecordingHandler, together with a session the
 * listener registers by remote user. One test talks to the server from a raw Socket.IO client to
 * check that a reply sends only the named byte slice. Another creates a key store with keytool for
 * TLS.
 */
package com.braravik.framework3rd.net.socketio;

import static com.braravik.framework3rd.net.RecordingHandler.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braravik.framework.net.socket.BaseSocketListener;
import com.braravik.framework.net.socket.DataMessage;
import com.braravik.framework.net.socket.SocketSession;
import com.braravik.framework3rd.net.RecordingHandler;
import com.braravik.framework3rd.net.RecordingHandler.Received;
import com.github.nkzawa.engineio.client.transports.WebSocket;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Socket.IO servers and GithubSocketIOClient. */
public class NettySocketIOServerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final RecordingHandler handler = new RecordingHandler();

	@Before
	public void setHandler() {
		// The handler is static listener state, so each test's own handler must be installed
		// before its server receives anything.
		BaseSocketListener.setSocketHandler(handler);
	}

	/** netty-socketio leaves a closed port unusable for a moment: each server gets a port of its own */
	private static int freePort() throws IOException {
		// Port 0 lets the system pick an unused port, and closing the socket frees it for the
		// server to bind.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}

	@Test
	public void textObjectsAndBytesReachTheHandlerWithALiveSession() throws Exception {
		int port = freePort();
		NettySocketIOServer server = new NettySocketIOServer(port);
		server.start();
		SocketSession client = server.getSocketClient().getSocketSession("http://127.0.0.1:" + port);
		client.sendMessage("hello");
		Received text = next(handler.texts);
		assertEquals("hello", text.text);
		assertTrue(BaseSocketListener.getSocketSessions().containsKey(text.session.getRemoteUser()));
		assertTrue(text.session.getLocalServerUrl().endsWith(":" + port));

		// The cast selects the Object overload, and the DataMessage's text arrives like a plain
		// string.
		client.sendMessage((Object) new DataMessage("as an object"));
		assertEquals("as an object", next(handler.texts).text);
		// Offset 1 and length 3 send only {1,2,3} of the five bytes.
		client.sendMessage(new byte[] { 9, 1, 2, 3, 9 }, 1, 3);
		Received bytes = next(handler.binaries);
		assertArrayEquals(new byte[] { 1, 2, 3 }, bytes.bytes);
		// Text and bytes from one client arrive on sessions with the same remote user.
		assertEquals(text.session.getRemoteUser(), bytes.session.getRemoteUser());
		client.close();
	}

	@Test
	public void aReplySendsTheSliceOfBytesThatItNames() throws Exception {
		int port = freePort();
		new NettySocketIOServer(port).start();
		final BlockingQueue<byte[]> replies = new LinkedBlockingQueue<byte[]>();
		IO.Options options = new IO.Options();
		options.transports = new String[] { WebSocket.NAME };
		Socket socket = IO.socket("http://127.0.0.1:" + port, options);
		// The client sends text on onData and receives bytes on onByte, the events this test shows
		// the server using.
		socket.on("onByte", args -> replies.add((byte[]) args[0]));
		socket.connect();
		socket.emit("onData", "answer me");
		// The reply goes through the server-side session given to the handler, and offset 1 length
		// 2 of {9,4,5,9} is {4,5}.
		next(handler.texts).session.sendMessage(new byte[] { 9, 4, 5, 9 }, 1, 2);
		assertArrayEquals(new byte[] { 4, 5 }, replies.poll(10, TimeUnit.SECONDS));
		socket.close();
	}

	@Test
	public void theSslServerTakesAKeyStoreAndATrustingClient() throws Exception {
		File keyStore = new File(folder.getRoot(), "server.jks");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "server", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
				"-validity", "2", "-storetype", "JKS", "-keystore", keyStore.getPath(), "-storepass", "secret",
				"-keypass", "secret").inheritIO().start();
		assertEquals(0, keytool.waitFor());

		KeyStore trusted = KeyStore.getInstance("JKS");
		trusted.load(new FileInputStream(keyStore), "secret".toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(trusted);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, trust.getTrustManagers(), null);
		// The key store doubles as the trust store, and the default SSL context applies to
		// Socket.IO clients created afterwards.
		IO.setDefaultSSLContext(ssl);

		int port = freePort();
		NettySSLSocketIOServer server = new NettySSLSocketIOServer(port, new FileInputStream(keyStore), "secret");
		server.start();
		SocketSession client = server.getSocketClient().getSocketSession("https://127.0.0.1:" + port);
		client.sendMessage("over tls");
		assertEquals("over tls", next(handler.texts).text);
		client.close();
	}

}
