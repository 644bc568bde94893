package com.melvodor.lobi.sdk.chat.activity.group;

import static com.melvodor.lobi.LobiTesting.await;
import static com.melvodor.lobi.LobiTesting.call;
import static com.melvodor.lobi.LobiTesting.follow;
import static com.melvodor.lobi.LobiTesting.idle;
import static com.melvodor.lobi.LobiTesting.player;
import static com.melvodor.lobi.LobiTesting.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.melvodor.lobi.LobiTesting;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.utils.NakamapBroadcastManager;
import com.melvodor.lobi.sdk.chat.R;
import com.melvodor.lobi.sdk.chat.activity.community.CommunityGroupsFragment;
import com.melvodor.lobi.sdk.chat.unity.LobiChatBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupListActivityTest {

	@Before
	public void setUp() throws Exception {
		LobiTesting.startGame();
	}

	private static GroupListActivity open(int type) throws Exception {
		if (type < 0) {
			LobiChatBridge.presentGroupList();
		} else {
			LobiChatBridge.presentGroupListWithGroupListType(type);
		}
		follow();
		GroupListActivity activity = (GroupListActivity) follow();
		idle(400);
		return activity;
	}

	private static String title(GroupListActivity activity) {
		return texts(activity.findViewById(R.id.lobi_action_bar)).get(0);
	}

	@Test
	public void presentGroupListShowsTheTabsTheBannerAndTheServersGroups() throws Exception {
		LobiChatBridge.createGroupWithExternalId("G", "OnCreate", "c", "older", "Older guild");
		idle(300);
		LobiChatBridge.createGroupWithExternalId("G", "OnCreate", "c", "newer", "Newer guild");
		idle(300);
		LobiChatBridge.postChatWithGroupExternalId("G", "OnPost", "p", "newer", "hi", null);
		String friend = player("friend-1");
		call("/groups/public", "token=" + friend + "&name=Cats&category=Animals");
		LobiChatBridge.addFriendsWithExternalIds("G", "OnAdd", "a", "friend-1");
		call("/group/join", "token=" + friend + "&group_ex_id=newer");
		call("/group/chat", "token=" + friend + "&group_ex_id=newer&message=yo");
		idle(300);

		GroupListActivity activity = open(-1);
		// a new default user starts on the second page, the public groups
		assertEquals(activity.getString(R.string.lobi_public_groups), title(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lobi_fixed_tab_public_enable).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.lobi_fixed_tab_public_disable).getVisibility());
		assertTrue(texts(activity.findViewById(R.id.lobi_game_page_banner_view)).get(0).startsWith("Game "));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lobi_game_page_banner_view).getVisibility());
		assertTrue(texts(activity.mAdapter.getFragment(1).getView()).contains("Animals"));
		// the notifications button: one unread notification (the friend's chat)
		assertEquals("1", texts(activity.findViewById(R.id.lobi_action_bar)).get(1));

		activity.mViewPager.setCurrentItem(0);
		idle(300);
		assertEquals(activity.getString(R.string.lobi_chat_private_group), title(activity));
		GroupListFragment.GroupAdapter privateGroups = ((GroupListFragment) activity.mAdapter.getFragment(0)).mAdapter;
		assertEquals(2, privateGroups.getCount());

		activity.mViewPager.setCurrentItem(2);
		idle(300);
		assertEquals(activity.getString(R.string.lobi_friend_list), title(activity));
		assertTrue(texts(activity.mAdapter.getFragment(2).getView()).contains("friend-1"));

		// a refresh broadcast reloads the registered pages
		LobiChatBridge.createGroupWithExternalId("G", "OnCreate", "c", "third", "Third guild");
		idle(300);
		NakamapBroadcastManager.getInstance(activity).sendBroadcast(new Intent(GroupListActivity.ACTION_REFRESH));
		idle(300);
		assertEquals(3, privateGroups.getCount());
		assertEquals("Newer guild", privateGroups.getItem(0).group.getName());
	}

	@Test
	public void theKeptListFollowsTheGroupsUnityMakesJoinsAndLeaves() throws Exception {
		LobiChatBridge.createGroupWithExternalId("G", "OnCreate", "c", "guild-a", "Guild A");
		await("G");
		open(-1).finish();
		call("/groups/join_with_ex_id", "token=" + player("owner") + "&group_ex_id=guild-b&name=Guild+B");
		LobiChatBridge.joinGroupWithExternalId("G", "OnJoin", "j", "guild-b", null);
		await("G");
		LobiChatBridge.createGroupWithExternalId("G", "OnCreate", "c", "guild-c", "Guild C");
		await("G");
		LobiChatBridge.partGroupWithExternalId("G", "OnPart", "p", "guild-a");
		await("G");
		LobiChatBridge.deleteGroupWithExternalId("G", "OnDelete", "d", "guild-c");
		await("G");

		GroupListFragment.GroupAdapter privateGroups = ((GroupListFragment) open(-1).mAdapter.getFragment(0)).mAdapter;
		assertEquals(1, privateGroups.getCount());
		assertEquals("Guild B", privateGroups.getItem(0).group.getName());
	}

	@Test
	public void groupsJoinedByOpeningTheirChatShowOnThePrivateTab() throws Exception {
		LobiChatBridge.createGroupWithExternalId("G", "OnCreate", "c", "guild", "Guild");
		await("G");
		LobiChatBridge.createGroupWithGroupExId("G", "OnCreate", "create", "night-owls", "Night Owls");
		follow();
		follow();
		idle(300);
		call("/groups/join_with_ex_id", "token=" + player("owner") + "&group_ex_id=hall&name=Hall");
		AccountDatastore.setValue("hasAcceptedTermsOfUse", true);
		com.melvodor.lobi.sdk.chat.LobiChat.openChatWithGroupExternalIdWithMessage("hall", "hi");
		idle(300);
		follow();
		idle(300);

		GroupListFragment.GroupAdapter privateGroups = ((GroupListFragment) open(-1).mAdapter.getFragment(0)).mAdapter;
		java.util.Set<String> names = new java.util.TreeSet<String>();
		for (int i = 0; i < privateGroups.getCount(); i++) {
			names.add(privateGroups.getItem(i).group.getName());
		}
		assertEquals("[Guild, Hall, Night Owls]", names.toString());
	}

	@Test
	public void withPublicChatDisabledThereAreTwoTabsPrivateFirst() throws Exception {
		LobiChatBridge.setPublicChatEnable(false);
		GroupListActivity activity = open(0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lobi_fixed_tab_public_disable).getVisibility());
		assertEquals(2, activity.mAdapter.getCount());
		assertEquals(0, activity.mAdapter.findPrivateTabPosition());
		assertEquals(-1, activity.mAdapter.findPublicTabPosition());
	}

	@Test
	public void thePrivateTabExtraOpensThePrivateTabForAUserPastTheHint() throws Exception {
		LobiChatBridge.setPublicChatEnable(true);
		call("/me", "token=" + AccountDatastore.getCurrentUser().getToken());
		com.melvodor.lobi.libnakamap.utils.TutorialUtil.setIsShown("JOINED_PUBLIC_GROUP:" + AccountDatastore.getCurrentUser().getUid());
		assertEquals(activityTitle(open(1)), "private");
		assertEquals(activityTitle(open(0)), "public");
	}

	private static String activityTitle(GroupListActivity activity) {
		return title(activity).equals(activity.getString(R.string.lobi_chat_private_group)) ? "private"
				: title(activity).equals(activity.getString(R.string.lobi_public_groups)) ? "public" : title(activity);
	}

	@Test
	public void anAccountChangeRebuildsTheTabsAndCloseEndsTheScreen() throws Exception {
		GroupListActivity activity = open(-1);
		Object before = activity.mAdapter.getFragment(0);
		NakamapBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.melvodor.lobi.libnakamap.activity.group.ON_ACCOUNT_CHANGE"));
		idle(300);
		assertTrue(before != activity.mAdapter.getFragment(0));
		assertTrue(activity.mAdapter.getFragment(1) instanceof CommunityGroupsFragment);
		// the new account's pages are the ones shown, the old account's are gone
		assertTrue(activity.mAdapter.getFragment(0).isAdded());
		assertFalse(((Fragment) before).isAdded());

		android.view.ViewGroup bar = (android.view.ViewGroup) activity.findViewById(R.id.lobi_action_bar);
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		assertTrue(activity.isFinishing());
	}
}
