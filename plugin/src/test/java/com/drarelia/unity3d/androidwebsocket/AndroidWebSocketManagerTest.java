/*
 * Drives AndroidWebSocketManager against a real local WebSocket echo server under Robolectric. It
 * checks both the Unity callbacks recorded in UnityPlayer.messages and the rows that
 * updateMessages and getMessages return when polled. Each test starts a fresh EchoServer on a free
 * port and waits for it to start before connecting. Because delivery crosses threads, the helper
 * runs the main looper in short sleeps until an expected count is reached. A polled row holds
 * binary data at index 0, raw text bytes at 1 and text at 2, and a row of nulls follows the last
 * message.
 */
package com.drarelia.unity3d.androidwebsocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import de.tavendo.autobahn.WebSocketOptions;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidWebSocketManagerTest {
	/** An echo server that keeps what it received. */
	static class EchoServer extends WebSocketServer {
		/**
		 * A thread-safe list, because server callbacks add from the server's thread while the test
		 * thread reads. It holds Strings for text frames and byte arrays for binary frames.
		 */
		final List<Object> received = new CopyOnWriteArrayList<Object>();
		final CountDownLatch started = new CountDownLatch(1);

		EchoServer() {
			// Port 0 lets the OS choose a free port, which getPort reports afterwards.
			super(new InetSocketAddress("127.0.0.1", 0));
		}

		public void onOpen(WebSocket conn, ClientHandshake handshake) {
		}

		public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		}

		public void onMessage(WebSocket conn, String message) {
			received.add(message);
			conn.send(message);
		}

		public void onMessage(WebSocket conn, ByteBuffer message) {
			byte[] bytes = new byte[message.remaining()];
			message.get(bytes);
			received.add(bytes);
			conn.send(bytes);
		}

		public void onError(WebSocket conn, Exception ex) {
		}

		public void onStart() {
			started.countDown();
		}
	}

	private EchoServer server;

	@Before
	public void setUp() throws Exception {
		UnityPlayer.messages.clear();
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		server = new EchoServer();
		server.start();
		// Waits until the server is listening, so connect does not race the server's start.
		assertTrue(server.started.await(60, TimeUnit.SECONDS));
	}

	@After
	public void tearDown() throws Exception {
		server.stop(1000);
	}

	private AndroidWebSocketManager connect(WebSocketOptions options) {
		AndroidWebSocketManager manager = new AndroidWebSocketManager(1024, 10, "KEEP_OLDEST", options);
		manager.setUri("ws://127.0.0.1:" + server.getPort());
		manager.setGameObjectName("Socket");
		manager.connect();
		return manager;
	}

	private static void await(List<?> list, int size) throws InterruptedException {
		// Tries up to 400 times with 10 ms sleeps, about four seconds, running queued main-looper
		// tasks each round. It then asserts the exact size, so a timeout and extra entries both
		// fail with the list printed.
		for (int i = 0; i < 400 && list.size() < size; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(list.toString(), size, list.size());
	}

	@Test
	public void connectSendPollAndDisconnectAsUnityDoes() throws Exception {
		final AndroidWebSocketManager manager = connect(null);
		await(UnityPlayer.messages, 1);
		assertEquals("Socket.OnWebSocketOpen()", UnityPlayer.messages.get(0));

		manager.sendTextMessage("hello");
		manager.sendBinaryMessage(new byte[] {1, 2, 3});
		await(server.received, 2);
		// The extra wait and idle let any further callbacks land. The next assert then shows that
		// two echoes produce only one SetHasIncomingMessages(true).
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("hello", server.received.get(0));
		assertEquals("[Socket.OnWebSocketOpen(), Socket.SetHasIncomingMessages(true)]", UnityPlayer.messages.toString());

		// One poll returns both echoes in arrival order: row 0 holds the text in column 2, row 1
		// the binary in column 0, and row 2 is the terminator.
		manager.updateMessages();
		Object[][] rows = manager.getMessages();
		assertEquals("hello", rows[0][2]);
		assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) rows[1][0]);
		assertNull(rows[2][0]);
		assertNull(rows[2][2]);

		// After clearMessages, a new poll starts with no rows of data.
		manager.clearMessages();
		manager.updateMessages();
		assertNull(manager.getMessages()[0][2]);
		// the next burst is told again
		manager.sendTextMessage("again");
		await(UnityPlayer.messages, 3);

		// Unity calls disconnect from its own thread and waits for the UI thread to close the connection
		Thread unity = new Thread(new Runnable() {
			public void run() {
				manager.disconnect();
			}
		});
		unity.start();
		// The disconnect thread can only finish because this loop keeps running the main looper. A
		// plain join would wait forever, since the looper only advances when this thread idles it.
		while (unity.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		await(UnityPlayer.messages, 4);
		// 1000 is the normal-closure status code defined by the WebSocket standard.
		assertTrue(UnityPlayer.messages.get(3), UnityPlayer.messages.get(3).startsWith("Socket.OnWebSocketClose(1000"));
	}

	@Test
	public void textArrivesAsRawBytesWhenTheOptionsAskForIt() throws Exception {
		WebSocketOptions options = new WebSocketOptions();
		// With raw reception on, the echoed text arrives as bytes in column 1 instead of column 2,
		// while the server still sees ordinary text.
		options.setReceiveTextMessagesRaw(true);
		AndroidWebSocketManager manager = connect(options);
		await(UnityPlayer.messages, 1);
		manager.sendRawTextMessage("raw".getBytes("UTF-8"));
		await(UnityPlayer.messages, 2);
		manager.updateMessages();
		assertArrayEquals("raw".getBytes("UTF-8"), (byte[]) manager.getMessages()[0][1]);
		assertEquals("raw", server.received.get(0));
	}

	@Test
	public void unityPollsFromItsOwnThreadWhileMessagesArriveOnTheUiThread() throws Exception {
		final AndroidWebSocketManager manager = new AndroidWebSocketManager(1024, 10, "KEEP_NEWEST", null);
		final AtomicBoolean arriving = new AtomicBoolean(true);
		final List<Integer> seen = new CopyOnWriteArrayList<Integer>();
		final Throwable[] failure = new Throwable[1];
		Thread unity = new Thread(new Runnable() {
			public void run() {
				try {
					boolean more = true;
					while (more) {
						// The flag is read before polling, so one more full poll runs after
						// arrivals stop and nothing still buffered is missed.
						more = arriving.get();
						manager.updateMessages();
						for (Object[] row : manager.getMessages()) {
							if (row[2] == null) {
								break;
							}
							seen.add(Integer.valueOf((String) row[2]));
						}
						manager.clearMessages();
					}
				} catch (Throwable e) {
					failure[0] = e;
				}
			}
		});
		unity.start();
		// Overflow may drop messages, so the checks only require that some arrived and that each
		// value seen is larger than the one before. That catches reordering or a message returned
		// twice across polls.
		for (int i = 0; i < 20000; i++) {
			// Calls the handler directly on the test thread with no socket, so arrivals and polls
			// truly overlap.
			manager.handler.onTextMessage(String.valueOf(i));
		}
		arriving.set(false);
		// The join is bounded. failure[0] carries any exception from the polling thread back to
		// this thread, where the asserts can report it.
		unity.join(60000);
		assertNull(failure[0]);
		assertFalse(seen.isEmpty());
		for (int i = 1; i < seen.size(); i++) {
			assertTrue(seen.get(i - 1) + " then " + seen.get(i), seen.get(i - 1) < seen.get(i));
		}
	}

	@Test
	public void failedConnectIsOnlyLogged() throws Exception {
		AndroidWebSocketManager manager = new AndroidWebSocketManager(1024, 10, "KEEP_NEWEST", null);
		// Port 1 normally has no listener, so the connect fails. The test expects no Unity
		// callback at all, not even a close.
		manager.setUri("ws://127.0.0.1:1");
		manager.setGameObjectName("Socket");
		manager.connect();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(UnityPlayer.messages.isEmpty());
	}
}
