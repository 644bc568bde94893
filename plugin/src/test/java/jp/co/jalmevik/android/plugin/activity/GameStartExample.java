package jp.co.jalmevik.android.plugin.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's start, as Unity does it: the engine launches MainActivity and calls initPlugin.
 * Prints what Unity receives.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartExample {

	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.initPlugin(true, "app", "Game", "127.0.0.1", "support@example.com", activity.getPackageName(), "GameObject");
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("MainActivity started; Unity received:");
		for (String message : UnityPlayer.messages) {
			System.out.println("  " + message);
		}
	}
}
