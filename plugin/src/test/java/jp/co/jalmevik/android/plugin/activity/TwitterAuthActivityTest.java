/*
 * Runs TwitterAuthActivity's OAuth sign-in against a local OAuth server. The activity gets a
 * request token and opens the browser. The test follows the sign-in page's redirect itself and
 * delivers the callback back to the activity. The result lands in MainActivity's static token
 * fields, so setUp clears them and each test starts with no token.
 */
package jp.co.jalmevik.android.plugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.TwitterOAuthServer;
import unnamed.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class TwitterAuthActivityTest {
	private TwitterOAuthServer twitter;

	@Before
	public void setUp() throws Exception {
		twitter = new TwitterOAuthServer(AppConfig.TWITTER_CONSUMERKEY, AppConfig.TWITTER_CONSUMERSECRET);
		// Port 0 picks a free port for the OAuth server.
		twitter.start(0);
		twitter.useForTwitter4j();
		// Static fields keep their values between tests, so the token is reset here.
		MainActivity.mAccessToken = null;
	}

	@After
	public void tearDown() {
		twitter.stop();
	}

	@Test
	public void signInFromStartToMainActivitysToken() throws Exception {
		ActivityController<TwitterAuthActivity> controller = Robolectric.buildActivity(TwitterAuthActivity.class).setup();
		// The browser intent is already started during setup, so the request token was obtained
		// while the activity came up.
		Intent browser = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());

		// the user signs in on the page, which sends the browser back to the app
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		// Redirects are not followed, so the 302 and its Location header, the app's callback URI,
		// can be read.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")));
		// Resolving the callback through the manifest checks that it reaches this activity in
		// singleTask mode. That mode hands the intent to the running instance through onNewIntent
		// instead of creating a new one.
		ActivityInfo target = controller.get().getPackageManager().resolveActivity(back, 0).activityInfo;
		assertEquals(TwitterAuthActivity.class.getName(), target.name);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, target.launchMode);

		controller.newIntent(back);
		// Exchanging the callback stores both token parts, each 32 characters as the test server
		// issues them, and the activity finishes.
		assertEquals(32, MainActivity.mAccessToken.length());
		assertEquals(32, MainActivity.mAccessTokenSecret.length());
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void withoutARequestTokenTheActivityEnds() {
		// With the server stopped, the request-token fetch fails, so the activity finishes without
		// opening the browser or storing a token.
		twitter.stop();
		TwitterAuthActivity activity = Robolectric.buildActivity(TwitterAuthActivity.class).setup().get();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(MainActivity.mAccessToken);
	}
}
