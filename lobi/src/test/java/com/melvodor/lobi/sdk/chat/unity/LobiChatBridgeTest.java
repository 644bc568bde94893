package com.melvodor.lobi.sdk.chat.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.melvodor.lobi.LobiTesting.await;
import static com.melvodor.lobi.LobiTesting.call;
import static com.melvodor.lobi.LobiTesting.player;

import android.os.Looper;

import com.melvodor.lobi.LobiTesting;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.sdk.LobiCore;
import com.melvodor.lobi.sdk.chat.LobiChatModule;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LobiChatBridgeTest {
	@Before
	public void setUp() throws Exception {
		LobiTesting.startGame();
	}

	@Test
	public void checkSetupSetsTheSdkUpWithADefaultUser() {
		LobiChatBridge.setPublicChatEnable(false);
		assertEquals("0123456789abcdef0123456789abcdef01234567", LobiCore.sharedInstance().getClientId());
		assertTrue(AccountDatastore.getCurrentUser().isDefault());
		assertEquals(32, AccountDatastore.getCurrentUser().getToken().length());
		assertFalse(TransactionDatastore.getValue("publicChatEnabled", true));

		LobiChatBridge.setFriendsList("a,b");
		assertEquals("a,b", AccountDatastore.getValue("customFriendListExids", null));
		LobiChatBridge.setBackGroundCustomColor(1, 2, 3);
		assertEquals("6.4.3", LobiChatModule.versionName());
	}

	@Test
	public void groupsByExternalId() throws Exception {
		LobiChatBridge.createGroupWithExternalId("G", "OnCreate", "c1", "guild-1", "Guild", 0, 0, 0);
		JSONObject created = await("G");
		assertEquals("c1", created.getString("id"));
		assertEquals(0, created.getInt("result"));
		assertEquals("Guild", created.getJSONObject("response").getString("name"));

		player("p2");
		LobiChatBridge.addGroupMembersWithExternalIds("G", "OnAdd", "a1", "guild-1", "p2");
		assertEquals("{\"id\":\"a1\",\"result\":0}", await("G").toString());
		LobiChatBridge.updateGroupWithExternalId("G", "OnUpdate", "u1", "guild-1", "Guild 2", "about");
		assertEquals(0, await("G").getInt("result"));
		LobiChatBridge.fetchGroupWithExternalId("G", "OnFetch", "guild-1", "f1");
		JSONObject fetched = await("G").getJSONObject("response");
		assertEquals("Guild 2", fetched.getString("name"));
		assertEquals(2, fetched.getInt("members_count"));

		player("p3");
		LobiChatBridge.addGroupMembersWithExternalIds("G", "OnAdd", "a2", "guild-1", "p3");
		await("G");
		LobiChatBridge.kickUserWithExternalId("G", "OnKick", "k1", "guild-1", "p3");
		assertEquals(0, await("G").getInt("result"));
		LobiChatBridge.changeLeaderWithExternalId("G", "OnLeader", "l1", "guild-1", "p2");
		assertEquals(0, await("G").getInt("result"));
		// no longer the leader: deleting is refused with the server's answer
		LobiChatBridge.deleteGroupWithExternalId("G", "OnDelete", "d1", "guild-1");
		JSONObject refused = await("G");
		assertEquals(2, refused.getInt("result"));
		assertEquals("only the leader may do that", refused.getJSONObject("error").getJSONArray("error").getString(0));

		LobiChatBridge.partGroupWithExternalId("G", "OnPart", "p1", "guild-1");
		assertEquals(0, await("G").getInt("result"));
		LobiChatBridge.joinGroupWithExternalId("G", "OnJoin", "j1", "guild-1", "Guild");
		assertEquals(2, await("G").getJSONObject("response").getInt("members_count"));
		LobiChatBridge.fetchGroupWithExternalId("G", "OnFetch", "no-such-guild", "f2");
		assertEquals(2, await("G").getInt("result"));
		LobiChatBridge.createGroupWithExternalId("G", "OnCreate", "c2", "guild-2", "Other");
		await("G");
		LobiChatBridge.deleteGroupWithExternalId("G", "OnDelete", "d2", "guild-2");
		assertEquals("{\"id\":\"d2\",\"result\":0}", await("G").toString());
	}

	@Test
	public void friendsAndOneOnOne() throws Exception {
		player("f1");
		LobiChatBridge.addFriendsWithExternalIds("F", "OnAdd", "a", "f1,");
		assertEquals(0, await("F").getInt("result"));
		LobiChatBridge.create1on1GroupWithUserExternalId("F", "On1on1", "o", "f1");
		JSONObject group = await("F").getJSONObject("response");
		assertEquals("1on1", group.getString("type"));
		assertEquals(2, group.getInt("members_count"));
		LobiChatBridge.removeFriendWithExternalId("F", "OnRemove", "r", "f1");
		assertEquals(0, await("F").getInt("result"));
		LobiChatBridge.removeFriendWithExternalId("F", "OnRemove", "r", "f1");
		assertEquals(2, await("F").getInt("result"));
	}

	@Test
	public void chatsUnreadCountsAndStamps() throws Exception {
		LobiChatBridge.createGroupWithExternalId("C", "OnCreate", "c", "room", "Room");
		await("C");
		File image = File.createTempFile("shot", ".png");
		FileOutputStream out = new FileOutputStream(image);
		out.write(new byte[] {1, 2, 3, 4, 5, 6});
		out.close();
		LobiChatBridge.postChatWithGroupExternalId("C", "OnPost", "p", "room", "hello", null);
		assertEquals("hello", await("C").getJSONObject("response").getString("message"));
		LobiChatBridge.postChatWithGroupExternalId("C", "OnPost", "p", "room", "look", image.getPath());
		assertEquals(6, await("C").getJSONObject("response").getInt("image_bytes"));
		LobiChatBridge.postChatWithGroupExternalId("C", "OnPost", "p", "room", "look", "/no/such/file.png");
		assertEquals(3, await("C").getInt("result"));

		// another member chats in the room
		String other = player("o1");
		call("/group/join", "token=" + other + "&group_ex_id=room");
		call("/group/chat", "token=" + other + "&group_ex_id=room&message=hi");
		LobiChatBridge.getUnreadGroupCount("C", "OnUnread", "u");
		assertEquals(1, await("C").getJSONObject("response").getInt("count"));
		LobiChatBridge.getUnreadGroupCount("C", "OnUnread", "u", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
		assertEquals(0, await("C").getJSONObject("response").getInt("count"));

		LobiChatBridge.askUnlockStamp("C", "OnAsk", "s", "cat");
		assertFalse(await("C").getJSONObject("response").getBoolean("unlocked"));
		LobiChatBridge.unlockStamp("C", "OnUnlock", "s", "cat");
		assertEquals(0, await("C").getInt("result"));
		LobiChatBridge.askUnlockStamp("C", "OnAsk", "s", "cat");
		assertTrue(await("C").getJSONObject("response").getBoolean("unlocked"));
	}

	@Test
	public void listenersGetCachedAndPendingData() throws Exception {
		LobiChatBridge.setFriendsList(null);
		TransactionDatastore.setValue("applinkDataCache", "{\"a\":1}");
		LobiChatBridge.setAppLinkListener("L", "OnAppLink", "x");
		assertEquals(1, await("L").getInt("a"));
		assertEquals(null, TransactionDatastore.getValue("applinkDataCache"));

		TransactionDatastore.setValue("gameProfileCallbackPendingExid", "{\"exid\":\"p9\"}");
		LobiChatBridge.setGameProfileListener("P", "OnProfile");
		assertEquals("p9", await("P").getString("exid"));
		LobiChatBridge.setGameProfileListener("P", "OnProfile");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(UnityPlayer.messages.isEmpty());
	}

	@Test
	public void withoutACurrentUserTheCallbackGetsNotReady() throws Exception {
		// the default user's signup finds no server
		System.setProperty("lobi.api.url", "http://127.0.0.1:1");
		try {
			LobiChatBridge.getUnreadGroupCount("N", "OnUnread", "u");
			assertEquals(4, await("N").getInt("result"));
		} finally {
			System.setProperty("lobi.api.url", LobiTesting.server.baseUrl());
		}
	}
}
