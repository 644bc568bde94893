/*
 * Tests ChatActivity through the Unity bridge and LobiChat entry points against a fresh server per
 * test: creating and posting in a group, peeking without joining, opening by group uid, and
 * waiting for the terms of use before posting a message. Other players act through direct server
 * calls, and each result is checked both in the chat's views and in the server's group data.
 */
package com.melvodor.lobi.sdk.chat.activity;

import static com.melvodor.lobi.LobiTesting.call;
import static com.melvodor.lobi.LobiTesting.follow;
import static com.melvodor.lobi.LobiTesting.idle;
import static com.melvodor.lobi.LobiTesting.player;
import static com.melvodor.lobi.LobiTesting.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.Button;

import com.melvodor.lobi.LobiTesting;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.sdk.activity.RootActivity;
import com.melvodor.lobi.sdk.chat.LobiChat;
import com.melvodor.lobi.sdk.chat.unity.LobiChatBridge;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	@Before
	public void setUp() throws Exception {
		LobiTesting.startGame();
		// Public chat is enabled before every test, because every test opens a group chat.
		LobiChatBridge.setPublicChatEnable(true);
	}

	/**
	 * The first follow runs the activity started last, which in turn starts the chat; the second
	 * follow must then be a ChatActivity, or the cast fails. The idle lets the server's replies
	 * reach the views.
	 */
	private static ChatActivity chat() throws InterruptedException {
		follow();
		ChatActivity chat = (ChatActivity) follow();
		idle(300);
		return chat;
	}

	/**
	 * Reads the group as the current user, with its chats and members_count, straight from the
	 * server.
	 */
	private static JSONObject group(String exId) throws Exception {
		return call("/group", "token=" + AccountDatastore.getCurrentUser().getToken() + "&group_ex_id=" + exId);
	}

	@Test
	public void createGroupWithGroupExIdJoinsAndTheChatShowsAndPosts() throws Exception {
		LobiChatBridge.createGroupWithGroupExId("G", "M", "i", "room", "Room");
		ChatActivity chat = chat();
		// The title shows the group name that was passed in, not its external id.
		assertEquals("Room", chat.mTitle.getText().toString());

		chat.mInput.setText("hello");
		((Button) ((android.view.ViewGroup) chat.mInput.getParent()).getChildAt(3)).performClick();
		idle(300);
		// The default signed-up user's name is Player, so the posted row reads "Player: hello";
		// the message also lists all texts when the check fails.
		assertTrue(texts(chat.getWindow().getDecorView()).toString(), texts(chat.getWindow().getDecorView()).contains("Player: hello"));
		assertEquals("hello", group("room").getJSONArray("chats").getJSONObject(0).getString("message"));
	}

	@Test
	public void peekReadsWithoutJoiningAndAJoinRequestWinsOverAPeek() throws Exception {
		// Another player creates club and posts to it, so the peek has a chat to show.
		String other = player("owner");
		call("/groups/join_with_ex_id", "token=" + other + "&group_ex_id=club&name=Club");
		call("/group/chat", "token=" + other + "&group_ex_id=club&message=welcome");
		LobiChat.peekChatWithGroupExternalId("club");
		ChatActivity peek = chat();
		assertEquals("Club", peek.mTitle.getText().toString());
		assertTrue(texts(peek.getWindow().getDecorView()).contains("owner: welcome"));
		// One member only, the owner: the peek shows the chat without joining.
		assertEquals(1, group("club").getInt("members_count"));

		// When the bundle has both keys for the same group, the join wins: members_count rises to
		// 2.
		Bundle both = new Bundle();
		both.putString("target_peek_group_exid", "club");
		both.putString("target_join_group_exid", "club");
		RootActivity.startActivity("/grouplist/chat", both);
		chat();
		assertEquals(2, group("club").getInt("members_count"));
	}

	@Test
	public void openChatWithGroupIdOpensThatGroupsChat() throws Exception {
		String other = player("owner");
		String uid = call("/groups/join_with_ex_id", "token=" + other + "&group_ex_id=club&name=Club").getString("uid");
		call("/group/chat", "token=" + other + "&group_ex_id=club&message=welcome");
		LobiChat.openChatWithGroupID(uid);
		// Opening by uid starts one more activity before the chat, so an extra follow is needed.
		follow();
		ChatActivity chat = chat();
		assertEquals("Club", chat.mTitle.getText().toString());
		assertTrue(texts(chat.getWindow().getDecorView()).contains("owner: welcome"));
		assertEquals(1, group("club").getInt("members_count"));
	}

	@Test
	public void aMessageToAGroupWaitsForTheTermsOfUse() throws Exception {
		LobiChat.openChatWithGroupExternalIdWithMessage("hall", "first!");
		// Three activities are started in turn before the chat, hence three follows.
		follow();
		follow();
		ChatActivity chat = (ChatActivity) follow();
		idle(200);
		// A new user has not accepted the terms yet, so nothing is posted until the dialog is
		// answered.
		assertFalse(AccountDatastore.getValue("hasAcceptedTermsOfUse", false));
		// the terms dialog: OK accepts them, joins and posts
		android.view.ViewGroup buttons = (android.view.ViewGroup) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		((android.view.ViewGroup) ((android.view.ViewGroup) buttons).getChildAt(1)).getChildAt(0).performClick();
		idle(300);
		assertTrue(AccountDatastore.getValue("hasAcceptedTermsOfUse", false));
		assertEquals("first!", group("hall").getJSONArray("chats").getJSONObject(0).getString("message"));
		assertTrue(texts(chat.getWindow().getDecorView()).contains("Player: first!"));

		// accepted: joined at once, the chat opens with the message posted
		LobiChat.openChatWithGroupExternalIdWithMessage("hall", "again");
		idle(300);
		ChatActivity second = (ChatActivity) follow();
		idle(300);
		// Index 1: the second message in the hall after "first!".
		assertEquals("again", group("hall").getJSONArray("chats").getJSONObject(1).getString("message"));
		assertTrue(texts(second.getWindow().getDecorView()).contains("Player: again"));
	}
}
