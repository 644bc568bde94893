/*
 * Runs the plugin end to end against AndroidWebSocketManagerTest's echo server and prints what
 * happens instead of asserting. Messages are sent right after connect, and the poll rows are
 * printed up to an all-null row. disconnect runs on its own thread while this thread keeps the
 * main looper running.
 */
package com.drarelia.unity3d.androidwebsocket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The WebSocket plugin as Unity drives it, against a local echo server: construct, connect, send,
 * poll, disconnect. Prints what Unity receives and what the polls give.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketExample {

	@Test
	public void run() throws Exception {
		AndroidWebSocketManagerTest.EchoServer server = new AndroidWebSocketManagerTest.EchoServer();
		server.start();
		// Waits for the server to report a bound port rather than using its start latch.
		while (server.getPort() == 0) {
			Thread.sleep(10);
		}
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

		final AndroidWebSocketManager manager = new AndroidWebSocketManager(1024 * 512, 120, "KEEP_NEWEST", null);
		manager.setUri("ws://127.0.0.1:" + server.getPort());
		manager.setGameObjectName("WebSocket");
		manager.connect();
		manager.sendTextMessage("hello");
		manager.sendBinaryMessage(new byte[] {1, 2, 3});
		// The sends are made without waiting for the open callback. The 300 ms of looper pumping
		// gives the connection and the echoes time to complete.
		idle(300);

		manager.updateMessages();
		for (Object[] row : manager.getMessages()) {
			// Stops at the first row whose three columns are all null.
			if (row[0] == null && row[1] == null && row[2] == null) {
				break;
			}
			System.out.println("poll: binary=" + Arrays.toString((byte[]) row[0]) + " raw=" + Arrays.toString((byte[]) row[1]) + " text=" + row[2]);
		}
		Thread unity = new Thread(new Runnable() {
			public void run() {
				manager.disconnect();
			}
		});
		unity.start();
		// Running the looper while the thread is alive lets the close queued on the main thread
		// run, so disconnect can return.
		while (unity.isAlive()) {
			idle(10);
		}
		idle(100);
		server.stop(1000);
		System.out.println("Unity received:");
		for (String message : UnityPlayer.messages) {
			System.out.println("  " + message);
		}
	}

	private static void idle(long millis) throws InterruptedException {
		// Runs main-looper tasks every 10 ms until the given time has passed.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
