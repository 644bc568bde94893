/*
 * Runs RootChecker's asynchronous check on a Robolectric activity. With a listed root package
 * installed it must show a non-cancelable alert carrying rooted_error_message; without one, no
 * alert appears.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import jp.co.jalmevik.android.plugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RootCheckerTest {

	private static void runCheck(Activity activity) throws InterruptedException {
		new RootChecker(activity).asyncRootCheckAndDownAppIfNecessary();
		// The check runs off the main thread, so the main looper is idled 100 times with 10 ms
		// pauses, about a second, for the dialog to be posted.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void aListedSuAppShowsTheRootedDialog() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PackageInfo su = new PackageInfo();
		// Any entry of RootAppList counts; this one is installed through the shadow package
		// manager.
		su.packageName = new RootAppList().getRootAppPack(2);
		shadowOf(activity.getPackageManager()).installPackage(su);
		runCheck(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.rooted_error_message),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// The dialog cannot be dismissed by the user.
		assertEquals(false, shadowOf(dialog).isCancelable());
	}

	@Test
	public void withoutOneNothingShows() throws Exception {
		runCheck(Robolectric.buildActivity(Activity.class).setup().get());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
