/*
 * Runs an OAuth sign-in inside Robolectric without a device or a browser. A local server is
 * started and installed as twitter4j's endpoint, and the activity's launched intent supplies the
 * authorization URL. A plain HTTP request to that URL yields the redirect target, which is handed
 * back to the same activity as a VIEW intent. Results are printed rather than asserted, so the
 * test passes whenever no step throws.
 */
package jp.co.jalmevik.android.plugin.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.TwitterOAuthServer;
import unnamed.AppConfig;

/**
 * Twitter sign-in against the OAuth stand-in on this machine: TwitterAuthActivity starts, the
 * "browser" opens the authorization URL and comes back with myapp://oauth; prints MainActivity's token.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterSignInExample {

	@Test
	public void signIn() throws Exception {
		TwitterOAuthServer twitter = new TwitterOAuthServer(AppConfig.TWITTER_CONSUMERKEY, AppConfig.TWITTER_CONSUMERSECRET);
		twitter.start(0);
		twitter.useForTwitter4j();
		ActivityController<TwitterAuthActivity> controller = Robolectric.buildActivity(TwitterAuthActivity.class).setup();
		// The data of the first activity TwitterAuthActivity starts is the authorization URL a
		// browser would open.
		String authorization = shadowOf(controller.get()).getNextStartedActivity().getDataString();
		System.out.println("browser opens " + authorization);
		HttpURLConnection page = (HttpURLConnection) new URL(authorization).openConnection();
		page.setInstanceFollowRedirects(false);
		String callback = page.getHeaderField("Location");
		System.out.println("browser returns " + callback);
		// newIntent delivers the callback to the existing activity instance, as a browser
		// returning to the app would.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
		System.out.println("MainActivity.mAccessToken=" + MainActivity.mAccessToken + " mAccessTokenSecret=" + MainActivity.mAccessTokenSecret);
		twitter.stop();
	}
}
