/*
 * Implements SocketHandler for the socket tests by putting each incoming text or binary message,
 * with its session, on one of two blocking queues, which the tests drain with next.
 */
package com.braravik.framework3rd.net;

import static org.junit.Assert.assertNotNull;

import com.braravik.framework.net.socket.DataMessage;
import com.braravik.framework.net.socket.SocketHandler;
import com.braravik.framework.net.socket.SocketSession;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The application's handler in the socket tests: keeps what arrives, with its session. */
public class RecordingHandler implements SocketHandler {

	/** one message and the session that it came with */
	public static class Received {
		public final SocketSession session;
		public final String text;
		public final byte[] bytes;

		Received(SocketSession session, String text, byte[] bytes) {
			this.session = session;
			this.text = text;
			this.bytes = bytes;
		}
	}

	/**
	 * add runs on whatever thread delivers the message while the test thread polls, so thread-safe
	 * unbounded queues are used.
	 */
	public final BlockingQueue<Received> texts = new LinkedBlockingQueue<Received>();
	public final BlockingQueue<Received> binaries = new LinkedBlockingQueue<Received>();

	@Override
	public void handleTextMessage(SocketSession session, DataMessage message) {
		texts.add(new Received(session, message.getText(), null));
	}

	@Override
	public void handleBinaryMessage(SocketSession session, byte[] data, int offset, int length) {
		// Copies only the named slice, so offset 1 and length 3 on {9,1,2,3,9} give {1,2,3},
		// independent of the caller's buffer.
		binaries.add(new Received(session, null, Arrays.copyOfRange(data, offset, offset + length)));
	}

	public static Received next(BlockingQueue<Received> queue) throws InterruptedException {
		// Waits at most 10 seconds, and a null from poll fails the test with nothing arrived
		// instead of blocking forever.
		Received received = queue.poll(10, TimeUnit.SECONDS);
		assertNotNull("nothing arrived", received);
		return received;
	}

}
