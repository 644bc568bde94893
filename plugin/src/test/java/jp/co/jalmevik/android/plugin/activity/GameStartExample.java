package jp.co.jalmevik.android.plugin.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.GameServer;

/**
 * The game's start, as Unity does it: the engine launches MainActivity and calls initPlugin with
 * the game server's host (the stand-in on this machine), then asks for the user id and logs in.
 * Prints what Unity receives.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartExample {

	@Test
	public void start() throws Exception {
		// Called first, so the GameServer exists before initPlugin points the plugin at 127.0.0.1.
		GameServer.get();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.initPlugin(true, "app", "Game", "127.0.0.1", "support@example.com", activity.getPackageName(), "GameObject");
		activity.uuidResquest();
		// The UUID request's result reaches Unity asynchronously, so this waits for the first
		// message.
		awaitMessages(1);
		activity.uuidToUnity();
		activity.getLoginInfo("OnLoginInfo");
		awaitMessages(3);
		System.out.println("Unity received:");
		for (String message : UnityPlayer.messages) {
			System.out.println("  " + message);
		}
	}

	private static void awaitMessages(int count) throws InterruptedException {
		// Waits at most 400 × 25 ms, about 10 s. It does not fail on timeout, so the printout
		// shows whatever arrived.
		for (int i = 0; i < 400 && UnityPlayer.messages.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}
}
