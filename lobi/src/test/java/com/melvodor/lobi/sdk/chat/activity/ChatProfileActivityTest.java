/*
 * Tests the chat profile of another member of the player's room: how it opens from the chat, the
 * friend mark, starting a one-on-one chat, kicking, blocking, reporting, handing the member's
 * external id to Unity, and closing. Before each test the player creates the room through the
 * Unity bridge and another player joins it and posts "hey". profile builds the activity directly
 * with the intent extras that the chat passes, so each test can choose whether kicking is allowed.
 */
package com.melvodor.lobi.sdk.chat.activity;

import static com.melvodor.lobi.LobiTesting.await;
import static com.melvodor.lobi.LobiTesting.call;
import static com.melvodor.lobi.LobiTesting.follow;
import static com.melvodor.lobi.LobiTesting.idle;
import static com.melvodor.lobi.LobiTesting.player;
import static com.melvodor.lobi.LobiTesting.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.lobi.LobiTesting;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.chat.R;
import com.melvodor.lobi.sdk.chat.unity.LobiChatBridge;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.LobiServer;

@RunWith(RobolectricTestRunner.class)
public class ChatProfileActivityTest {
	/** The room that the player leads, and its other member. */
	private final String room = "room";
	/**
	 * The other member's external id, also used as their name and as the entry looked for in
	 * friends lists.
	 */
	private final String other = "other-1";

	@Before
	public void setUp() throws Exception {
		LobiTesting.startGame();
		LobiChatBridge.createGroupWithExternalId("G", "OnCreate", "c", room, "Room");
		// Waiting for G's reply ensures the room exists on the server before the other player
		// joins it.
		await("G");
		String otherToken = player(other);
		call("/group/join", "token=" + otherToken + "&group_ex_id=" + room);
		call("/group/chat", "token=" + otherToken + "&group_ex_id=" + room + "&message=hey");
	}

	private static String myToken() {
		return AccountDatastore.getCurrentUser().getToken();
	}

	/** The profile of the other member, as the chat opens it. */
	private ChatProfileActivity profile(boolean canKick) throws Exception {
		// Member index 1 is the other player; the creator, the current user, comes first.
		JSONObject group = call("/group", "token=" + myToken() + "&group_ex_id=" + room);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatProfileActivity.class).putExtra("path", "/chat_profile")
				.putExtra("EXTRAS_TARGET_USER", new UserValue(group.getJSONArray("members").getJSONObject(1)))
				.putExtra("EXTRAS_GROUP_UID", group.getString("uid")).putExtra("EXTRAS_CAN_KICK", canKick);
		return Robolectric.buildActivity(ChatProfileActivity.class, intent).setup().get();
	}

	/**
	 * The dialog's content holds a root whose second child is the row of buttons; button is that
	 * row's index, 0 to cancel and 1 to confirm in the tests below.
	 */
	private static void click(Dialog dialog, int button) {
		ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) root.getChildAt(1)).getChildAt(button).performClick();
	}

	@Test
	public void aTapOnAMembersChatOpensTheirProfile() throws Exception {
		// The friends list is comma-separated; "x,other-1" contains the exact id, so the mark
		// reads as a friend.
		LobiChatBridge.setFriendsList("x," + other);
		LobiChatBridge.createGroupWithGroupExId("G", "M", "i", room, "Room");
		follow();
		ChatActivity chat = (ChatActivity) follow();
		idle(300);
		// The chat list is the second child of the title's parent; row 0 is the other member's
		// "hey".
		ListView chats = (ListView) ((ViewGroup) chat.mTitle.getParent()).getChildAt(1);
		chats.performItemClick(chats.getChildAt(0), 0, 0);
		ChatProfileActivity profile = (ChatProfileActivity) follow();
		assertEquals(other, ((TextView) profile.findViewById(R.id.lobi_chat_profile_user_name)).getText().toString());
		assertEquals(profile.getString(R.string.lobi_profile_is_friend), ((TextView) profile.findViewById(R.id.lobi_chat_profile_friend_status)).getText().toString());
		// the player leads the room, so may kick
		assertEquals(View.VISIBLE, profile.findViewById(R.id.lobi_chat_profile_btn_kick_group).getVisibility());
		// the user's icon, from the server
		idle(300);
		ImageView icon = (ImageView) profile.findViewById(R.id.lobi_chat_profile_user_icon);
		// The icon appears only after the idle, once the server's image of ICON_SIZE width has
		// been loaded.
		assertEquals(LobiServer.ICON_SIZE, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void theFriendMarkNeedsTheExactId() throws Exception {
		// The list becomes "other-12,other-": one entry extends the id and one is a prefix of it,
		// so neither counts and the mark reads Not a friend.
		LobiChatBridge.setFriendsList(other + "2," + other.substring(0, other.length() - 1));
		assertEquals("Not a friend", texts(profile(false).findViewById(R.id.lobi_chat_profile_friend_status)).get(0));
	}

	@Test
	public void startChatOpensTheOneOnOneChat() throws Exception {
		ChatProfileActivity profile = profile(false);
		// With canKick false, the kick button is hidden.
		assertEquals(View.GONE, profile.findViewById(R.id.lobi_chat_profile_btn_kick_group).getVisibility());
		profile.findViewById(R.id.lobi_chat_profile_btn_start_chat).performClick();
		idle(400);
		ChatActivity chat = (ChatActivity) follow();
		idle(300);
		// The one-on-one chat is titled with the other member's name, and the profile finishes
		// once it is started.
		assertEquals(other, chat.mTitle.getText().toString());
		assertTrue(profile.isFinishing());
		// kept after the player's room, once however often the chat is started
		ChatProfileActivity again = profile(false);
		again.findViewById(R.id.lobi_chat_profile_btn_start_chat).performClick();
		idle(400);
		List<GroupDetailValue> kept = TransactionDatastore
				.getCategory("private", AccountDatastore.getCurrentUser().getUid()).getGroupDetails();
		// Starting the chat again adds no duplicate: the kept list has the room, then one "1on1"
		// group.
		assertEquals(2, kept.size());
		assertEquals("1on1", kept.get(1).toJSON().getString("type"));
	}

	@Test
	public void kickAsksThenKicksOrCancels() throws Exception {
		ChatProfileActivity profile = profile(true);
		profile.findViewById(R.id.lobi_chat_profile_btn_kick_group).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancel closes the dialog and leaves the profile open; only the confirm button kicks.
		click(dialog, 0);
		assertFalse(dialog.isShowing());
		assertFalse(profile.isFinishing());

		profile.findViewById(R.id.lobi_chat_profile_btn_kick_group).performClick();
		click(ShadowDialog.getLatestDialog(), 1);
		idle(400);
		assertTrue(profile.isFinishing());
		// After the kick only the player is left in the room.
		assertEquals(1, call("/group", "token=" + myToken() + "&group_ex_id=" + room).getInt("members_count"));
	}

	@Test
	public void blockAsksThenBlocksAndReportTellsTheServer() throws Exception {
		ChatProfileActivity profile = profile(false);
		profile.findViewById(R.id.lobi_chat_profile_btn_block).performClick();
		// The first block dialog is cancelled; only the second, confirmed one blocks, which the
		// lobi_blocking toast shows.
		click(ShadowDialog.getLatestDialog(), 0);
		profile.findViewById(R.id.lobi_chat_profile_btn_block).performClick();
		click(ShadowDialog.getLatestDialog(), 1);
		idle(400);
		assertEquals(profile.getString(R.string.lobi_blocking), ShadowToast.getTextOfLatestToast());

		// Reporting asks no question: one tap sends it, and the lobi_reported toast confirms it.
		profile.findViewById(R.id.lobi_chat_profile_btn_accuse).performClick();
		idle(400);
		assertEquals(profile.getString(R.string.lobi_reported), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theGameProfileButtonHandsTheExidToUnity() throws Exception {
		// Without a game profile listener the button is hidden.
		assertEquals(View.GONE, profile(false).findViewById(R.id.lobi_chat_profile_btn_game_profile).getVisibility());

		LobiChatBridge.setGameProfileListener("P", "OnGameProfile");
		ChatProfileActivity profile = profile(false);
		View button = profile.findViewById(R.id.lobi_chat_profile_btn_game_profile);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// The tap sends the member's external id to P.OnGameProfile and brings Unity's activity
		// back to the front.
		assertEquals("P.OnGameProfile(" + other + ")", com.unity3d.player.UnityPlayer.messages.get(0));
		assertEquals(UnityPlayerActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void closeAndTheBackgroundCloseTheProfile() throws Exception {
		ChatProfileActivity profile = profile(false);
		profile.findViewById(R.id.lobi_chat_profile_btn_close).performClick();
		assertTrue(profile.isFinishing());
		ChatProfileActivity again = profile(false);
		// A tap on the background closes the profile just as the close button does.
		again.findViewById(R.id.lobi_chat_profile_background).performClick();
		assertTrue(again.isFinishing());
	}
}
