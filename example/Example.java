/*
 * Runs each adapter once in sequence and prints what comes back: a value through Redis and
 * Memcached, two documents saved and one queried in an in-memory MongoDB, a text object stored and
 * read back through the OSS file access, text messages sent over Socket.IO and WebSocket, and a
 * WMF drawing turned into a PNG. The socket step shares state through statics: the handler set on
 * BaseSocketListener receives the messages from both servers and counts down a latch of two, on
 * which main waits. The Mongo and OSS servers are started before their access objects use them,
 * and the process ends with System.exit.
 */
import com.braravik.framework.common.util.HttpUtil;
import com.braravik.framework.common.util.JsonUtil;
import com.braravik.framework.database.nosql.Condition;
import com.braravik.framework.database.nosql.FactorType;
import com.braravik.framework.net.file.FileAccess;
import com.braravik.framework.net.file.FileType;
import com.braravik.framework.net.socket.BaseSocketListener;
import com.braravik.framework.net.socket.DataMessage;
import com.braravik.framework.net.socket.SocketHandler;
import com.braravik.framework.net.socket.SocketSession;
import com.braravik.framework3rd.cache.MemcachedAccess;
import com.braravik.framework3rd.cache.RedisAccess;
import com.braravik.framework3rd.common.util.ImageUtils;
import com.braravik.framework3rd.database.mongodb.MongodbDataAccess;
import com.braravik.framework3rd.net.file.AliyunFileAccess;
import com.braravik.framework3rd.net.socketio.NettySocketIOServer;
import com.braravik.framework3rd.net.websocket.JettyWebSockeServer;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import oss.OssStandIn;

/**
 * The library's one short example: each adapter once, as a caller uses it, printing what came back.
 * Needs Debian's redis-server on 127.0.0.1:6379 and memcached on 127.0.0.1:11211; starts
 * mongo-java-server (MongoDB's stand-in) and the OSS stand-in in this JVM.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		RedisAccess<String, String> redis = new RedisAccess<String, String>();
		redis.set("example:greeting", "hello from redis");
		System.out.println("redis: " + redis.get("example:greeting"));

		MemcachedAccess<String> memcached = new MemcachedAccess<String>();
		memcached.set("example:greeting", "hello from memcached");
		System.out.println("memcached: " + memcached.get("example:greeting"));

		MongoServer mongo = new MongoServer(new MemoryBackend());
		mongo.bind("127.0.0.1", 27017);
		MongodbDataAccess people = new MongodbDataAccess("example", "people");
		people.saveList(Arrays.asList(JsonUtil.toJsonObject("{\"name\":\"ann\",\"age\":30}"),
				JsonUtil.toJsonObject("{\"name\":\"bob\",\"age\":40}")));
		// Condition() is an AND group holding one test, age greater than 35, so of ann (30) and
		// bob (40) only bob's document matches; find returns a single JsonObject.
		System.out.println("mongodb: " + people.find(new Condition().add(new Condition("age", FactorType.GREATER_THAN, 35))));

		// oss.properties (src/test/resources) points at the stand-in
		OssStandIn oss = new OssStandIn(18765);
		FileAccess files = AliyunFileAccess.init("oss.properties");
		files.add("hello from oss".getBytes(StandardCharsets.UTF_8), "example", "hello.txt", FileType.FILE);
		System.out.println("oss: " + new String(files.get("example", "hello.txt", FileType.FILE).getResult(), StandardCharsets.UTF_8));

		// Two counts, one for the message expected from each socket server.
		final CountDownLatch arrived = new CountDownLatch(2);
		BaseSocketListener.setSocketHandler(new SocketHandler() {
			public void handleTextMessage(SocketSession session, DataMessage message) {
				System.out.println("handler: " + message.getText());
				arrived.countDown();
			}

			public void handleBinaryMessage(SocketSession session, byte[] data, int offset, int length) {
			}
		});
		// Binding port 0 lets the operating system pick a free port, and closing the socket at
		// once frees that number for the Socket.IO server.
		ServerSocket free = new ServerSocket(0);
		free.close();
		NettySocketIOServer socketIO = new NettySocketIOServer(free.getLocalPort());
		socketIO.start();
		// Sends through the server's own client to the server's URL, so the text reaches the
		// static handler set above.
		socketIO.getSocketClient().getSocketSession("http://127.0.0.1:" + free.getLocalPort()).sendMessage("hello over socket.io");
		final JettyWebSockeServer jetty = new JettyWebSockeServer(19302);
		// The server is started on a separate thread and polled with ping until its port answers,
		// so the client below does not connect before the server listens.
		new Thread(() -> {
			try {
				jetty.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		while (!HttpUtil.ping("127.0.0.1", 19302)) {
			Thread.sleep(100);
		}
		jetty.getSocketClient().getSocketSession("ws://127.0.0.1:19302/").sendMessage("hello over websocket");
		// Waits at most ten seconds; the boolean result is ignored, so the example goes on even if
		// a message has not arrived.
		arrived.await(10, TimeUnit.SECONDS);

		// The copy sits in a fresh temp directory, and main then reads drawing.png from that same
		// directory, so the conversion is expected to write its output beside the input under the
		// same base name.
		File wmf = new File(Files.createTempDirectory("example").toFile(), "drawing.wmf");
		Files.copy(new File("example/drawing.wmf").toPath(), wmf.toPath());
		ImageUtils.wmfToPng(wmf.getPath());
		File png = new File(wmf.getParentFile(), "drawing.png");
		BufferedImage picture = ImageIO.read(png);
		System.out.println("wmf: " + png + ", " + picture.getWidth() + "x" + picture.getHeight() + " pixels");

		mongo.shutdownNow();
		oss.stop();
		// the socket servers offer no stop: end the JVM
		System.exit(0);
	}

}
