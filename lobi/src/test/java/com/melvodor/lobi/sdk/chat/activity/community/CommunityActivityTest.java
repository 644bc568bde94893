package com.melvodor.lobi.sdk.chat.activity.community;

import static com.melvodor.lobi.LobiTesting.call;
import static com.melvodor.lobi.LobiTesting.follow;
import static com.melvodor.lobi.LobiTesting.idle;
import static com.melvodor.lobi.LobiTesting.player;
import static com.melvodor.lobi.LobiTesting.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

@RunWith(RobolectricTestRunner.class)
public class CommunityActivityTest {

	@Before
	public void setUp() throws Exception {
		LobiTesting.startGame();
		LobiChatBridge.setPublicChatEnable(true);
		String owner = player("owner");
		for (int i = 1; i <= 12; i++) {
			call("/groups/public", "token=" + owner + "&category=Animals&name=Cats" + i);
		}
		call("/groups/public", "token=" + owner + "&category=Music&name=Piano");
	}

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
		return (ListView) ((ViewGroup) activity.getSupportFragmentManager().findFragmentByTag(CommunityActivity.FRAGMENT_TAG).getView()).getChildAt(0);
	}

	private static String title(CommunityActivity activity) {
		return texts(activity.findViewById(R.id.lobi_action_bar)).get(0);
	}

	@Test
	public void aCategoryShowsItsGroupsAndLoadsMoreAsTheListScrolls() throws Exception {
		CommunityActivity activity = open("Animals", false);
		assertEquals("Animals", title(activity));
		ListView list = list(activity);
		idle(400);
		// ten on the first page, the rest once the end of the list shows
		assertEquals(10, list.getAdapter().getCount() - 1);
		list.setSelection(10);
		idle(400);
		assertEquals(12, list.getAdapter().getCount() - 1);
	}

	@Test
	public void theRootShowsTheCategoriesUnderTopicsAndATapEntersOne() throws Exception {
		CommunityActivity activity = open(null, false);
		assertEquals("Public groups", title(activity));
		ListView list = list(activity);
		assertEquals(1, list.getHeaderViewsCount());
		assertTrue(texts(list).toString(), texts(list).contains("Animals"));

		list.performItemClick(null, 1, 0);
		idle(400);
		assertEquals("Animals", title(activity));
		activity.onBackPressed();
		idle(300);
		assertEquals("Public groups", title(activity));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backWithLoadParentValueLoadsTheParentThenTheRootCloses() throws Exception {
		CommunityActivity activity = open("Music", true);
		assertEquals("Music", title(activity));
		activity.onBackPressed();
		idle(400);
		assertFalse(activity.isFinishing());
		assertEquals("Public groups", title(activity));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aFailedLoadGoesBack() throws Exception {
		assertTrue(open("NoSuchCategory", true).isFinishing());
	}

	@Test
	public void aTapOnAGroupJoinsItAndThePrivateTabThenOpensAsAsked() throws Exception {
		CommunityActivity activity = open("Music", false);
		ListView list = list(activity);
		list.performItemClick(null, 0, 0);
		idle(400);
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
	public void theSearchBoxOpensTheSearchWhichFindsGroupsByKeyword() throws Exception {
		CommunityActivity activity = open("Music", false);
		((com.melvodor.lobi.libnakamap.components.SearchBox) activity.findViewById(R.id.lobi_search_box)).getEditText().performClick();
		SearchCommunityActivity search = (SearchCommunityActivity) follow();
		search.search("CATS1");
		idle(400);
		assertEquals(Arrays.asList("Cats1", "Cats10", "Cats11", "Cats12"), texts(search.getWindow().getDecorView()).subList(1, 5));
	}

	@Test
	public void aDataUriHandsOverToThePublicGroupsTree() throws Exception {
		LobiChatBridge.setFriendsList(null);
		CommunityActivity link = Robolectric.buildActivity(CommunityActivity.class,
				new android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse("nakamap://public_groups?category=Music"))).setup().get();
		assertTrue(link.isFinishing());
		assertEquals("Music", title((CommunityActivity) follow()));
	}

	private static PublicCategoryValue category(JSONObject json, JSONObject firstItem) throws Exception {
		return new PublicCategoryValue(json.put("items", new JSONArray().put(firstItem)));
	}

	@Test
	public void theHeaderFollowsTheCategory() throws Exception {
		CommunityActivity activity = open("Music", false);
		JSONObject group = new JSONObject().put("type", "group").put("group", new JSONObject().put("uid", "g").put("name", "Piano"));
		activity.createFragment(category(new JSONObject().put("type", "group").put("has_prize", true), group));
		idle(200);
		assertEquals(activity.getString(R.string.lobi_prize_groups), texts(list(activity).getChildAt(0)).get(0));

		JSONObject sub = new JSONObject().put("type", "category").put("category", new JSONObject().put("id", "Music").put("title", "Official"));
		activity.createFragment(category(new JSONObject().put("type", "category").put("authorized_root", true), sub));
		idle(200);
		list(activity).getChildAt(0).findViewById(R.id.lobi_authorized_root_header_btn).performClick();
		assertTrue(follow() instanceof SearchCommunityActivity);

		// an authorized group's list shows the chosen topics over it
		JSONObject official = new JSONObject().put("type", "group").put("group", new JSONObject().put("uid", "g").put("name", "Piano").put("is_authorized", true));
		activity.createFragment(category(new JSONObject().put("type", "group"), official));
		idle(400);
		// one "group" topic (the most joined group) or two list topics (the categories)
		assertTrue(Arrays.asList("Cats1", "Animals", "Music").contains(texts(list(activity).getChildAt(0)).get(0)));
	}

	private static TopicsValue topic(String type) throws Exception {
		return new TopicsValue(new JSONObject().put("type", type).put("title", type));
	}

	@Test
	public void chooseTopicsTakesOneGroupTopicOrTwoListTopics() throws Exception {
		assertEquals(Collections.emptyList(), CommunityActivity.chooseTopics(Arrays.asList(topic("groups"), topic("other"))));
		assertEquals("group", ((TopicsValue) CommunityActivity.chooseTopics(Arrays.asList(topic("group"), topic("groups"))).get(0)).getType());
		List two = CommunityActivity.chooseTopics(Arrays.asList(topic("groups"), topic("ad_communities"), topic("other")));
		assertEquals(2, two.size());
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
		assertTrue(activity.canDisplayChildIcon(new PublicCategoryValue("1", "t", "", "group", "-1", "", "", true, true, null, ad, withIcon)));
		assertFalse(activity.canDisplayChildIcon(new PublicCategoryValue("1", "t", "", "group", "-1", "", "", true, true, null, ad, new ArrayList())));
		assertFalse(activity.canDisplayChildIcon(null));
		assertFalse(activity.canDisplayChildIcon(new PublicCategoryValue(new JSONObject().put("items",
				new JSONArray().put(new JSONObject().put("type", "group").put("group", new JSONObject().put("icon", "")))))));
	}
}
