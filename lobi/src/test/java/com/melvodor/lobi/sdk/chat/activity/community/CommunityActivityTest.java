/*
 * Robolectric tests that drive CommunityActivity against LobiTesting's local server, opening it
 * through PathRouter and checking action-bar titles, list counts, back navigation, joining,
 * search, data URIs, server flag headers and two of its helpers. setUp runs before each test and
 * creates twelve Animals groups and one Music group. Most tests open a screen with open(), read
 * its list with list() and its title with title(), and wait with idle() after each step, because
 * the loads finish asynchronously.
 */
package com.melvodor.lobi.sdk.chat.activity.community;

import static com.melvodor.lobi.LobiTesting.call;
import static com.melvodor.lobi.LobiTesting.follow;
import static com.melvodor.lobi.LobiTesting.idle;
import static com.melvodor.lobi.LobiTesting.player;
import static com.melvodor.lobi.LobiTesting.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvodor.lobi.LobiTesting;
import com.melvodor.lobi.libnakamap.collection.Pair;
import com.melvodor.lobi.libnakamap.components.PathRouter;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.libnakamap.value.PublicCategoryValue;
import com.melvodor.lobi.libnakamap.value.TopicsValue;
import com.melvodor.lobi.sdk.chat.R;
import com.melvodor.lobi.sdk.chat.activity.ChatActivity;
import com.melvodor.lobi.sdk.chat.activity.group.GroupListActivity;
import com.melvodor.lobi.sdk.chat.unity.LobiChatBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommunityActivityTest {

	/**
	 * Token returned by player("owner"), sent as the token parameter of every server call made
	 * here.
	 */
	private String owner;
	/**
	 * Uid of the only Music group; tests use it to remove the group or to mark it authorized.
	 */
	private String piano;

	@Before
	public void setUp() throws Exception {
		LobiTesting.startGame();
		LobiChatBridge.setPublicChatEnable(true);
		owner = player("owner");
		// Twelve groups, one more than a first page of ten, so paging can be tested; the names
		// also make the keyword CATS1 match exactly Cats1, Cats10, Cats11 and Cats12.
		for (int i = 1; i <= 12; i++) {
			call("/groups/public", "token=" + owner + "&category=Animals&name=Cats" + i);
		}
		piano = call("/groups/public", "token=" + owner + "&category=Music&name=Piano").getString("uid");
	}

	/**
	 * Starts the "/community" path with these extras and waits for its first load; a null
	 * categoryId opens the root, which lists the categories.
	 */
	private static CommunityActivity open(String categoryId, boolean loadParentValue) throws Exception {
		Bundle extras = new Bundle();
		extras.putString("path", "/community");
		extras.putString("categoryId", categoryId);
		extras.putBoolean("loadParentValue", loadParentValue);
		PathRouter.startPath(extras);
		CommunityActivity activity = (CommunityActivity) follow();
		idle(400);
		return activity;
	}

	private static ListView list(CommunityActivity activity) {
		// The list is the first child of the fragment found by FRAGMENT_TAG; callers look it up
		// again after navigating, since a list found earlier may belong to the previous level.
		return (ListView) ((ViewGroup) activity.getSupportFragmentManager().findFragmentByTag(CommunityActivity.FRAGMENT_TAG).getView()).getChildAt(0);
	}

	private static String title(CommunityActivity activity) {
		// after the back button's word
		return texts(activity.findViewById(R.id.lobi_action_bar)).get(1);
	}

	@Test
	public void aCategoryShowsItsGroupsAndLoadsMoreAsTheListScrolls() throws Exception {
		CommunityActivity activity = open("Animals", false);
		assertEquals("Animals", title(activity));
		ListView list = list(activity);
		idle(400);
		// ten on the first page, the rest once the end of the list shows
		assertEquals(10, list.getAdapter().getCount() - 1);
		// Selecting position 10 brings the end of the list into view, which loads the remaining
		// two groups, giving 10 + 2 = 12.
		list.setSelection(10);
		idle(400);
		assertEquals(12, list.getAdapter().getCount() - 1);
	}

	@Test
	public void theRootShowsTheCategoriesUnderTopicsAndATapEntersOne() throws Exception {
		CommunityActivity activity = open(null, false);
		assertEquals("Public groups", title(activity));
		ListView list = list(activity);
		// The single header holds the topics, so position 1 below is the first category row, which
		// the title check shows is Animals.
		assertEquals(1, list.getHeaderViewsCount());
		assertTrue(texts(list).toString(), texts(list).contains("Animals"));

		list.performItemClick(null, 1, 0);
		idle(400);
		assertEquals("Animals", title(activity));
		// A category entered by tapping its row shows only its first page of ten, while the same
		// category entered through a topic below shows all twelve.
		assertEquals(10, list(activity).getAdapter().getCount() - 1);
		activity.onBackPressed();
		idle(300);
		assertEquals("Public groups", title(activity));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aTopicOfSeveralGroupsOpensAsANewLevel() throws Exception {
		CommunityActivity activity = open(null, false);
		// Renders the header row at position 0 and clicks the topic whose texts include Animals.
		ViewGroup topics = (ViewGroup) list(activity).getAdapter().getView(0, null, list(activity));
		for (int i = 0; i < topics.getChildCount(); i++) {
			if (texts(topics.getChildAt(i)).contains("Animals")) {
				topics.getChildAt(i).performClick();
			}
		}
		idle(300);
		assertEquals("Animals", title(activity));
		assertEquals(12, list(activity).getAdapter().getCount() - 1);
		activity.onBackPressed();
		idle(300);
		assertEquals("Public groups", title(activity));
		assertTrue(texts(list(activity)).contains("Music"));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backWithLoadParentValueLoadsTheParentThenTheRootCloses() throws Exception {
		// With loadParentValue set, back loads the parent level instead of finishing, so it takes
		// two backs to close.
		CommunityActivity activity = open("Music", true);
		assertEquals("Music", title(activity));
		activity.onBackPressed();
		idle(400);
		assertFalse(activity.isFinishing());
		assertEquals("Public groups", title(activity));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		// a parent that fails to load closes the screen
		activity = open("Music", true);
		// With the server stopped, loading the parent fails and that back press closes the screen.
		LobiTesting.server.stop();
		activity.onBackPressed();
		idle(400);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aFailedLoadGoesBack() throws Exception {
		// The category does not exist, so its load fails and the activity finishes without any
		// back press.
		assertTrue(open("NoSuchCategory", true).isFinishing());
	}

	@Test
	public void aTapOnAGroupJoinsItAndThePrivateTabThenOpensAsAsked() throws Exception {
		CommunityActivity activity = open("Music", false);
		ListView list = list(activity);
		// With no server flags set, Music has no header, so position 0 is the Piano row.
		list.performItemClick(null, 0, 0);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		idle(400);
		assertFalse(loading.isShowing());
		// The first started activity is passed over; the second is the chat of the joined group.
		follow();
		ChatActivity chat = (ChatActivity) follow();
		idle(300);
		assertTrue(texts(chat.getWindow().getDecorView()).contains("Piano"));

		// past the first-join hint, the list opens on the private tab, which holds the group
		LobiChatBridge.presentGroupListWithGroupListType(1);
		follow();
		GroupListActivity groups = (GroupListActivity) follow();
		idle(400);
		assertEquals(groups.getString(R.string.lobi_chat_private_group), texts(groups.findViewById(R.id.lobi_action_bar)).get(0));
		assertTrue(texts(groups.getWindow().getDecorView()).contains("Piano"));
	}

	@Test
	public void aGroupThatCannotBeLoadedClosesTheLoadingDialog() throws Exception {
		CommunityActivity activity = open("Music", false);
		// The group is removed after the list has loaded, so the tap's load fails and no activity
		// is started.
		call("/group/remove", "token=" + owner + "&uid=" + piano);
		list(activity).performItemClick(null, 0, 0);
		idle(400);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void theSearchBoxOpensTheSearchWhichFindsGroupsByKeyword() throws Exception {
		CommunityActivity activity = open("Music", false);
		((com.melvodor.lobi.libnakamap.components.SearchBox) activity.findViewById(R.id.lobi_search_box)).getEditText().performClick();
		SearchCommunityActivity search = (SearchCommunityActivity) follow();
		// The upper-case keyword still finds the lower-case names; subList(1, 5) skips the first
		// text on the screen and takes the four matches in order.
		search.search("CATS1");
		idle(400);
		assertEquals(Arrays.asList("Cats1", "Cats10", "Cats11", "Cats12"), texts(search.getWindow().getDecorView()).subList(1, 5));
	}

	@Test
	public void aDataUriHandsOverToThePublicGroupsTree() throws Exception {
		LobiChatBridge.setFriendsList(null);
		// A view intent with a category query finishes this activity and starts another
		// CommunityActivity already on Music.
		CommunityActivity link = Robolectric.buildActivity(CommunityActivity.class,
				new android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse("nakamap://public_groups?category=Music"))).setup().get();
		assertTrue(link.isFinishing());
		assertEquals("Music", title((CommunityActivity) follow()));
	}

	@Test
	public void theServersFlagsShowTheirHeaders() throws Exception {
		// A group in "Official/Games" places a Games category under the root Official, which is
		// marked authorized below.
		call("/groups/public", "token=" + owner + "&category=Official/Games&name=Quiz");
		LobiTesting.server.prizeCategories.add("Music");
		LobiTesting.server.authorizedGroups.add(piano);
		LobiTesting.server.authorizedRoots.add("Official");

		// a prize category whose first group is authorized: the prize header, then two topics of the categories
		ListView music = list(open("Music", false));
		assertEquals(3, music.getHeaderViewsCount());
		assertEquals(music.getContext().getString(R.string.lobi_prize_groups), texts(music.getAdapter().getView(0, null, music)).get(0));
		// Topics are chosen at random (see chooseTopics below), so any of the three categories is
		// accepted.
		assertTrue(Arrays.asList("Animals", "Music", "Official/Games").contains(texts(music.getAdapter().getView(2, null, music)).get(0)));

		// an authorized root lists its categories under a header whose button opens the search
		CommunityActivity root = open(null, false);
		// Position 3 is the third row after the single header, which the title check shows is
		// Official.
		list(root).performItemClick(null, 3, 0);
		idle(400);
		assertEquals("Official", title(root));
		ListView official = list(root);
		// The last row shows Games, the part of "Official/Games" after the root.
		assertEquals("Games", texts(official).get(texts(official).size() - 1));
		official.getAdapter().getView(0, null, official).findViewById(R.id.lobi_authorized_root_header_btn).performClick();
		assertTrue(follow() instanceof SearchCommunityActivity);
	}

	private static TopicsValue topic(String type) throws Exception {
		// A minimal topic whose title is its type, enough for chooseTopics.
		return new TopicsValue(new JSONObject().put("type", type).put("title", type));
	}

	@Test
	public void chooseTopicsTakesOneGroupTopicOrTwoListTopics() throws Exception {
		// The single list-type topic yields nothing, a leading "group" topic is taken alone, and
		// with two list-type topics both are kept while "other" is dropped.
		assertEquals(Collections.emptyList(), CommunityActivity.chooseTopics(Arrays.asList(topic("groups"), topic("other"))));
		assertEquals("group", ((TopicsValue) CommunityActivity.chooseTopics(Arrays.asList(topic("group"), topic("groups"))).get(0)).getType());
		List two = CommunityActivity.chooseTopics(Arrays.asList(topic("groups"), topic("ad_communities"), topic("other")));
		assertEquals(2, two.size());
		// The choice varies between calls, so it is repeated twenty times and only the allowed
		// sizes, one or two, are checked.
		for (int i = 0; i < 20; i++) {
			int n = CommunityActivity.chooseTopics(Arrays.asList(topic("group"), topic("groups"), topic("groups"))).size();
			assertTrue(n == 1 || n == 2);
		}
	}

	@Test
	public void childIconsShowOnlyWhenTheFirstGroupHasOne() throws Exception {
		CommunityActivity activity = open("Music", false);
		List<Pair<String, Object>> withIcon = new ArrayList<Pair<String, Object>>();
		withIcon.add(new Pair<String, Object>("group", new GroupDetailValue(new JSONObject().put("icon", "http://127.0.0.1/i.png"))));
		PublicCategoryValue.RelatedAd ad = new PublicCategoryValue.RelatedAd(new JSONObject());
		// True only when the first item is a group whose icon is set; an empty item list, a null
		// category or a blank icon all give false.
		assertTrue(activity.canDisplayChildIcon(new PublicCategoryValue("1", "t", "", "group", "-1", "", "", true, true, null, ad, withIcon)));
		assertFalse(activity.canDisplayChildIcon(new PublicCategoryValue("1", "t", "", "group", "-1", "", "", true, true, null, ad, new ArrayList())));
		assertFalse(activity.canDisplayChildIcon(null));
		assertFalse(activity.canDisplayChildIcon(new PublicCategoryValue(new JSONObject().put("items",
				new JSONArray().put(new JSONObject().put("type", "group").put("group", new JSONObject().put("icon", "")))))));
	}
}
