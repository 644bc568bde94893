/*
 * Robolectric tests of MainActivity's wiring. They cover the view tree (player, banner and reward
 * layout), the analytics, crash-report and Noah lifecycle hooks, the ad calls, the advertising id,
 * low-storage broadcasts, and the settings initPlugin writes into AppConfig. Results are read from
 * UnityPlayer.messages and from static fields of the SDK classes.
 */
package jp.co.jalmevik.android.plugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import jp.noahapps.sdk.Noah;
import net.hockeyapp.android.CrashManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppConfig;
import unnamed.UserIdStore;

import static unnamed.UuidManagerTest.awaitUnity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsAsTheLauncherWithThePlayerAndTheAdLayouts() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// Idling runs the tasks posted during setup before the view tree is inspected.
		shadowOf(Looper.getMainLooper()).idle();

		assertSame(activity, UnityPlayer.currentActivity);
		ViewGroup player = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(player instanceof UnityPlayer);
		// the player's surface, then the hidden banner and the reward layout holding Noah's reward view
		assertEquals(3, player.getChildCount());
		assertEquals(View.GONE, player.getChildAt(1).getVisibility());
		assertEquals(1, ((ViewGroup) player.getChildAt(2)).getChildCount());
		assertEquals(View.VISIBLE, player.getChildAt(2).getVisibility());
		assertTrue(EasyTracker.getInstance(activity).startedActivities.contains(activity));
		assertEquals("YOUR_HOCKEYAPP_APP_ID", CrashManager.appIdentifier);
		assertTrue(CrashManager.autoUpload);
		assertTrue(Noah.isConnect());

		// Taking the activity down must disconnect Noah and stop analytics tracking, undoing what
		// setup started.
		controller.pause().stop().destroy();
		assertFalse(Noah.isConnect());
		assertFalse(EasyTracker.getInstance(activity).startedActivities.contains(activity));
	}

	/**
	 * Builds and initialises an activity with debug off, then clears the messages so each test
	 * sees only callbacks from its own calls.
	 */
	private MainActivity started() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.initPlugin(false, "app", "Game", "127.0.0.1", "a@b.c", activity.getPackageName(), "Game");
		shadowOf(Looper.getMainLooper()).idle();
		UnityPlayer.messages.clear();
		return activity;
	}

	@Test
	public void adsGoThroughNoah() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup player = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup banner = (ViewGroup) player.getChildAt(1);
		assertTrue(activity.isNoahConnected());
		assertTrue(activity.getBannerFlag());
		assertTrue(activity.getOfferFlag());

		// Showing the banner twice still leaves exactly one child view, so repeated calls do not
		// stack banners.
		activity.showBanner();
		activity.showBanner();
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(1, banner.getChildCount());
		activity.closeBanner();
		assertEquals(0, banner.getChildCount());

		UserIdStore.setEncryptUUID(activity, "0a1b2c3d-0000-1111-2222-333344445555");
		// After onConnect, both Noah's guid and the offer guid equal the UUID string stored just
		// before.
		activity.onConnect(900);
		assertEquals("0a1b2c3d-0000-1111-2222-333344445555", Noah.guid);
		activity.showOffer();
		assertEquals("0a1b2c3d-0000-1111-2222-333344445555", Noah.offerGuid);
		activity.showReview();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// a failed commit is retried up to three times while Noah is not connected
		controller.pause();
		// Counting from the current value keeps the check independent of commits made earlier in
		// the test.
		int before = Noah.commitCount;
		activity.onCommit(901, "action");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 3, Noah.commitCount);
	}

	@Test
	public void adIdIsGivenUnlessTrackingIsLimitedOrPlayServicesAreMissing() throws Exception {
		MainActivity activity = started();
		// With no Play Services package installed, an empty id is sent to Unity.
		activity.getAdId("OnAdId");
		assertEquals("", awaitUnity("Game.OnAdId("));

		PackageInfo gms = new PackageInfo();
		gms.packageName = AdvertisingIdClient.PLAY_SERVICES_PACKAGE;
		// Once the Play Services package exists, a 36-character id, the length of a UUID in text
		// form, is sent.
		shadowOf(activity.getPackageManager()).installPackage(gms);
		UnityPlayer.messages.clear();
		activity.getAdId("OnAdId");
		assertEquals(36, awaitUnity("Game.OnAdId(").length());

		// Turning on limited ad tracking brings back the empty id, even with Play Services
		// present.
		Settings.Secure.putInt(activity.getContentResolver(), "limit_ad_tracking", 1);
		UnityPlayer.messages.clear();
		activity.getAdId("OnAdId");
		assertEquals("", awaitUnity("Game.OnAdId("));
	}

	@Test
	public void lowStorageIsToldToUnity() {
		MainActivity activity = started();
		activity.registerBroadcastReceiver();
		// Only the low-storage broadcast produces a callback; the storage-OK one sends nothing, so
		// exactly one message is expected.
		activity.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_OK));
		activity.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[MemoryAlert.OnLowMemory(Android Low Memory!!)]", UnityPlayer.messages.toString());
	}

	@Test
	public void sensorInfoAndDataCacheKey() throws Exception {
		MainActivity activity = started();
		assertEquals(0, new JSONObject(activity.getSensorInfo()).getInt("accel_x"));
		assertEquals("YOUR_DATA_CACHE_KEY", activity.getDataCacheKey());
	}

	@Test
	public void initPluginStoresTheSettings() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.initPlugin(true, "app1", "Title", "127.0.0.1", "a@b.c", "jp.co.jalmevik.android.plugin", "GameObject");

		// The host becomes DOMAIN and the base of both the http and https URLs, and the first flag
		// becomes DEBUG_MODE.
		assertEquals("127.0.0.1", AppConfig.DOMAIN);
		assertEquals("http://127.0.0.1", AppConfig.TOP_URL);
		assertEquals("https://127.0.0.1", AppConfig.TOP_SSL_URL);
		assertEquals("app1", AppConfig.APP_ID);
		assertEquals("GameObject", AppConfig.UNITY_OBJECT_NAME);
		assertTrue(AppConfig.DEBUG_MODE);
	}
}
