package jp.co.jalmevik.android.plugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.EasyTracker;
import com.unity3d.player.UnityPlayer;

import jp.noahapps.sdk.Noah;
import net.hockeyapp.android.CrashManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsAsTheLauncherWithThePlayerAndTheAdLayouts() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();

		assertSame(activity, UnityPlayer.currentActivity);
		ViewGroup player = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(player instanceof UnityPlayer);
		// the player's surface, then the hidden banner and the reward layout holding Noah's reward view
		assertEquals(3, player.getChildCount());
		assertEquals(View.GONE, player.getChildAt(1).getVisibility());
		assertEquals(1, ((ViewGroup) player.getChildAt(2)).getChildCount());
		assertTrue(EasyTracker.getInstance(activity).startedActivities.contains(activity));
		assertEquals("YOUR_HOCKEYAPP_APP_ID", CrashManager.appIdentifier);
		assertTrue(CrashManager.autoUpload);
		assertTrue(Noah.isConnect());

		controller.pause().stop().destroy();
		assertFalse(Noah.isConnect());
		assertFalse(EasyTracker.getInstance(activity).startedActivities.contains(activity));
	}

	@Test
	public void initPluginStoresTheSettings() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.initPlugin(true, "app1", "Title", "127.0.0.1", "a@b.c", "jp.co.jalmevik.android.plugin", "GameObject");

		assertEquals("127.0.0.1", AppConfig.DOMAIN);
		assertEquals("http://127.0.0.1", AppConfig.TOP_URL);
		assertEquals("app1", AppConfig.APP_ID);
		assertEquals("GameObject", AppConfig.UNITY_OBJECT_NAME);
		assertTrue(AppConfig.DEBUG_MODE);
	}
}
