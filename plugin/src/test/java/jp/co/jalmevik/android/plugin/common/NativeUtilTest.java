/*
 * Checks NativeUtil's static device helpers, which take no context and act on
 * UnityPlayer.currentActivity, against Robolectric's shadowed services. Each check first sees the
 * default state and then changes it through a shadow or a system service. A second test shows how
 * SendMessageToUnity drops incomplete calls.
 */
package jp.co.jalmevik.android.plugin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeUtilTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The NativeUtil calls have no context parameter, so the activity must be placed here
		// before any of them. Clearing the recorded messages keeps earlier tests out of the exact
		// list compared at the end.
		UnityPlayer.currentActivity = activity;
		UnityPlayer.messages.clear();
	}

	@Test
	public void deviceQueriesForUnity() {
		NativeUtil.SetPasteBoard("copied");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText());

		// The same package query is made before and after installing it through the shadow package
		// manager, so the result is seen to flip from false to true.
		assertFalse(NativeUtil.checkAppInstall("com.example.other"));
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(activity.getPackageManager()).installPackage(other);
		assertTrue(NativeUtil.checkAppInstall("com.example.other"));

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// RINGER_MODE_NORMAL must count as not in manner mode and RINGER_MODE_VIBRATE as in it.
		assertFalse(NativeUtil.checkIsMannerMode());
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertTrue(NativeUtil.checkIsMannerMode());

		// Robolectric's environment is expected to report no root; storage and heap sizes are only
		// checked to be non-negative, since their values depend on the host.
		assertFalse(NativeUtil.checkRoot());
		assertTrue(NativeUtil.getFreeExternalStrageSize() >= 0);
		assertTrue(NativeUtil.getHeapSize() >= 0);
		assertTrue(NativeUtil.getUsedHeapSize() >= 0);

		// A fresh Robolectric connectivity manager has an active network; setting it to null must
		// make isConnected false.
		assertTrue(NativeUtil.isConnected());
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(NativeUtil.isConnected());
	}

	@Test
	public void sendMessageToUnityNeedsObjectAndCallbackAndSendsNullAsEmpty() {
		// Only the first call names both an object and a callback, and its null message becomes
		// empty parentheses. The calls missing the object or the callback send nothing, so exactly
		// one message "Obj.Cb()" is recorded.
		NativeUtil.SendMessageToUnity("Obj", "Cb", null);
		NativeUtil.SendMessageToUnity(null, "Cb", "x");
		NativeUtil.SendMessageToUnity("Obj", null, "x");
		assertEquals("[Obj.Cb()]", UnityPlayer.messages.toString());
	}
}
