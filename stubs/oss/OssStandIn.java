/*
 * Stand-in for Aliyun OSS, a cloud service that these machines cannot reach: a small
 * OSS-compatible HTTP server on the JDK's com.sun.net.httpserver, with the objects in memory.
 * It serves what AliyunFileAccess asks through the real aliyun-sdk-oss, which uses
 * /bucket/key paths for an IP endpoint: PUT, GET and DELETE of an object (ETag = the MD5 of
 * its bytes) and the bucket listing with prefix and marker. It checks no signature.
 * Listens on 127.0.0.1 only.
 */
package oss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentSkipListMap;

public class OssStandIn {

	private final HttpServer server;
	/** bucket/key to bytes, in key order for the listing */
	private final NavigableMap<String, byte[]> objects = new ConcurrentSkipListMap<String, byte[]>();

	public OssStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		int slash = path.indexOf('/');
		String bucket = slash < 0 ? path : path.substring(0, slash);
		String key = slash < 0 ? "" : path.substring(slash + 1);
		String method = exchange.getRequestMethod();
		if (key.isEmpty() && "GET".equals(method)) {
			list(exchange, bucket, query(exchange.getRequestURI().getRawQuery()));
		} else if ("PUT".equals(method)) {
			byte[] bytes = read(exchange.getRequestBody());
			// Any bucket name is accepted and created on demand, whereas OSS answers NoSuchBucket
			// for a bucket that does not exist.
			objects.put(bucket + "/" + key, bytes);
			exchange.getResponseHeaders().set("ETag", "\"" + md5(bytes) + "\"");
			send(exchange, 200, new byte[0]);
		} else if ("GET".equals(method) && objects.containsKey(bucket + "/" + key)) {
			byte[] bytes = objects.get(bucket + "/" + key);
			exchange.getResponseHeaders().set("ETag", "\"" + md5(bytes) + "\"");
			// Every object comes back as application/octet-stream, whereas OSS returns the content
			// type the object was stored with.
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			send(exchange, 200, bytes);
		} else if ("GET".equals(method)) {
			exchange.getResponseHeaders().set("Content-Type", "application/xml");
			send(exchange, 404, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
					+ "<Message>The specified key does not exist.</Message><RequestId>standin</RequestId>"
					+ "<HostId>127.0.0.1</HostId><Key>" + escape(key) + "</Key></Error>").getBytes(StandardCharsets.UTF_8));
		} else if ("DELETE".equals(method)) {
			objects.remove(bucket + "/" + key);
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		} else {
			send(exchange, 405, new byte[0]);
		}
	}

	/** the keys after marker that start with prefix */
	private void list(HttpExchange exchange, String bucket, Map<String, String> query) throws IOException {
		String prefix = query.containsKey("prefix") ? query.get("prefix") : "";
		String marker = query.containsKey("marker") ? query.get("marker") : "";
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ListBucketResult>");
		// MaxKeys is fixed at 1000, IsTruncated is always false and any max-keys or delimiter
		// parameter is ignored, whereas OSS honours max-keys, truncates long listings and groups
		// keys under CommonPrefixes by delimiter.
		xml.append("<Name>").append(escape(bucket)).append("</Name><Prefix>").append(escape(prefix))
				.append("</Prefix><Marker>").append(escape(marker)).append("</Marker><MaxKeys>1000</MaxKeys>")
				.append("<Delimiter></Delimiter><IsTruncated>false</IsTruncated>");
		for (Map.Entry<String, byte[]> object : objects.tailMap(bucket + "/" + marker, false).entrySet()) {
			if (!object.getKey().startsWith(bucket + "/")) {
				break;
			}
			String key = object.getKey().substring(bucket.length() + 1);
			if (key.startsWith(prefix)) {
				// LastModified is the time of the listing, not the upload time that OSS reports.
				xml.append("<Contents><Key>").append(escape(key)).append("</Key><LastModified>")
						.append(iso.format(new Date())).append("</LastModified><ETag>\"").append(md5(object.getValue()))
						.append("\"</ETag><Type>Normal</Type><Size>").append(object.getValue().length)
						.append("</Size><StorageClass>Standard</StorageClass><Owner><ID>standin</ID>")
						.append("<DisplayName>standin</DisplayName></Owner></Contents>");
			}
		}
		xml.append("</ListBucketResult>");
		exchange.getResponseHeaders().set("Content-Type", "application/xml");
		send(exchange, 200, xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> query(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return query;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] read(InputStream input) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = input.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static String md5(byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

}
