/*
 * Tests RootActivity and LobiChat.showInvitation: how an app link reaches Unity's listener on a
 * cold start and while running, how links of another scheme are ignored, and how invitation URLs
 * are routed. Each test starts with a fresh server and Unity's activity, and no friends list.
 */
package com.melvodor.lobi.sdk.activity;

import static com.melvodor.lobi.LobiTesting.await;
import static com.melvodor.lobi.LobiTesting.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melvodor.lobi.LobiTesting;
import com.melvodor.lobi.sdk.LobiCore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.sdk.chat.LobiChat;
import com.melvodor.lobi.sdk.chat.activity.group.GroupListActivity;
import com.melvodor.lobi.sdk.chat.unity.LobiChatBridge;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {
	/**
	 * Links of this scheme must resolve to RootActivity; openLink asserts this before building it.
	 */
	static final String SCHEME = "nakamapapp-0123456789abcdef0123456789abcdef01234567";

	@Before
	public void setUp() throws Exception {
		LobiTesting.startGame();
		LobiChatBridge.setFriendsList(null);
	}

	/**
	 * Checks the package manager's resolution first, so a change to the intent filter fails the
	 * test here rather than passing by building the activity directly.
	 */
	private static RootActivity openLink(String uri) {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		assertEquals(RootActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
		return Robolectric.buildActivity(RootActivity.class, link).setup().get();
	}

	@Test
	public void anAppLinkStartsTheGameAndWaitsForUnitysListener() throws Exception {
		// the link starts the game's process: nothing has set the SDK up and Unity has no activity yet
		for (Field field : new Field[] {LobiCore.class.getDeclaredField("sInstance"), LobiChat.class.getDeclaredField("sAppLinkCallback")}) {
			field.setAccessible(true);
			field.set(null, null);
		}
		UnityPlayer.currentActivity = null;
		// The path is percent-encoded JSON: %7B%22stage%22%3A3%7D becomes {"stage":3}, the value
		// checked in the cache below.
		RootActivity root = openLink(SCHEME + "://app/%7B%22stage%22%3A3%7D");
		assertTrue(root.isFinishing());
		// With no listener yet, the data is kept in applinkDataCache and the root finishes after
		// launching the game.
		assertEquals("{\"stage\":3}", TransactionDatastore.getValue("applinkDataCache"));
		Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UnityPlayerActivity.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup();

		// Setting the listener delivers the cached data, stage 3, to object L.
		LobiChatBridge.setAppLinkListener("L", "OnAppLink", "x");
		assertEquals(3, await("L").getInt("stage"));
		// With the listener set, a second link goes to Unity directly; the cache is left empty
		// afterwards.
		openLink(SCHEME + "://app/%7B%22stage%22%3A4%7D");
		assertEquals(4, await("L").getInt("stage"));
		assertNull(TransactionDatastore.getValue("applinkDataCache"));
	}

	@Test
	public void aLinkOfAnotherSchemeIsNotAnAppLink() {
		// Built directly: the other scheme still finishes the activity, but caches nothing and
		// starts nothing.
		RootActivity root = Robolectric.buildActivity(RootActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("nakamapapp-other://app/x"))).setup().get();
		assertTrue(root.isFinishing());
		assertNull(TransactionDatastore.getValue("applinkDataCache"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aLobiInvitationOpensTheInvitationScreenAfterTheRoot() {
		// A lobi.co invitation returns true; follow takes the most recently started activity,
		// which is the invitation screen.
		assertTrue(LobiChat.showInvitation("https://lobi.co/invite/abc123"));
		InvitationActivity invitation = (InvitationActivity) follow();
		WebView page = (WebView) ((ViewGroup) invitation.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://lobi.co/invite/abc123", shadowOf(page).getLastLoadedUrl());
		// started before it, the root: the group list
		Intent rootPath = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The next intent taken is the one started earlier, the group list at the root path.
		assertEquals(GroupListActivity.class.getName(), rootPath.getComponent().getClassName());
	}

	@Test
	public void anyOtherUrlGoesToTheBrowser() {
		// Any other URL returns false and is handed to a plain ACTION_VIEW intent.
		assertFalse(LobiChat.showInvitation("https://example.com/page"));
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/page", view.getDataString());
	}
}
