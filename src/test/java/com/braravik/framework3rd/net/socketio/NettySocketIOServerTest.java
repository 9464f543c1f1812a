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
import com.github.nkzawa.socketio.client.IO;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Socket.IO servers on 127.0.0.1 and GithubSocketIOClient, each server on its own port. */
public class NettySocketIOServerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final RecordingHandler handler = new RecordingHandler();

	@Before
	public void setHandler() {
		BaseSocketListener.setSocketHandler(handler);
	}

	@Test
	public void textObjectsAndBytesReachTheHandlerWithALiveSession() throws Exception {
		NettySocketIOServer server = new NettySocketIOServer(19101);
		server.start();
		SocketSession client = server.getSocketClient().getSocketSession("http://127.0.0.1:19101");
		client.sendMessage("hello");
		Received text = next(handler.texts);
		assertEquals("hello", text.text);
		assertTrue(BaseSocketListener.getSocketSessions().containsKey(text.session.getRemoteUser()));

		client.sendMessage((Object) new DataMessage("as an object"));
		assertEquals("as an object", next(handler.texts).text);
		client.sendMessage(new byte[] { 1, 2, 3 }, 0, 3);
		Received bytes = next(handler.binaries);
		assertArrayEquals(new byte[] { 1, 2, 3 }, bytes.bytes);
		assertEquals(text.session.getRemoteUser(), bytes.session.getRemoteUser());
		client.close();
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
		IO.setDefaultSSLContext(ssl);

		NettySSLSocketIOServer server = new NettySSLSocketIOServer(19102, new FileInputStream(keyStore), "secret");
		server.start();
		SocketSession client = server.getSocketClient().getSocketSession("https://127.0.0.1:19102");
		client.sendMessage("over tls");
		assertEquals("over tls", next(handler.texts).text);
		client.close();
	}

}
