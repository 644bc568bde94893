package com.melvodor.lobi.sdk.chat.unity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.LobiServer;

/**
 * The Lobi SDK as Unity calls it, against the Lobi server stand-in on this machine: setup, a group
 * by external id, a chat, the unread count. Prints what Unity receives.
 */
@RunWith(RobolectricTestRunner.class)
public class LobiStartExample {

	@Test
	public void start() throws Exception {
		LobiServer server = new LobiServer();
		server.start(0);
		System.setProperty("lobi.api.url", server.baseUrl());
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();

		LobiChatBridge.setFriendsList("friend-1,friend-2");
		LobiChatBridge.createGroupWithExternalId("Lobi", "OnCreateGroup", "create", "guild-1", "My guild");
		awaitMessages(1);
		LobiChatBridge.postChatWithGroupExternalId("Lobi", "OnPostChat", "post", "guild-1", "Hello from the game", null);
		awaitMessages(2);
		LobiChatBridge.fetchGroupWithExternalId("Lobi", "OnFetchGroup", "guild-1", "fetch");
		LobiChatBridge.getUnreadGroupCount("Lobi", "OnUnreadGroupCount", "unread");
		awaitMessages(4);
		System.out.println("Unity received:");
		for (String message : UnityPlayer.messages) {
			System.out.println("  " + message);
		}
		server.stop();
	}

	private static void awaitMessages(int count) throws InterruptedException {
		for (int i = 0; i < 400 && UnityPlayer.messages.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
