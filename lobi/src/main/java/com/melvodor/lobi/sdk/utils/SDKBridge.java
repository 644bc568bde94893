package com.melvodor.lobi.sdk.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.libnakamap.value.PublicCategoryValue;
import com.melvodor.lobi.libnakamap.value.TopicsValue;
import com.melvodor.lobi.sdk.LobiCore;
import com.melvodor.lobi.sdk.chat.activity.community.CommunityActivity;
import com.melvodor.lobi.sdk.service.chat.GroupEventManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * What the chat screens ask of the rest of the SDK.
 */
public class SDKBridge {

	/**
	 * The token is read from the current user at the moment of the call.
	 */
	private static Map<String, String> tokenParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AccountDatastore.getCurrentUser().getToken());
		return params;
	}

	/** Tells the server that the user has looked at the groups now (unread counts start again). */
	public static void updateLastSeenAt() {
		// The token is taken on the calling thread, before the thread starts, so the request uses
		// the user that was current when it was asked for.
		final Map<String, String> params = tokenParams();
		new Thread(new Runnable() {
			public void run() {
				try {
					// The request runs off the calling thread. A failure is only logged and is
					// never retried.
					CoreAPI.call("POST", "/me/last_seen", params);
				} catch (Exception e) {
					android.util.Log.w("nakamap-sdk", "last seen: " + e);
				}
			}
		}).start();
	}

	/** The group list is gone: new chats are polled for again. */
	public static void onGroupListActivityDestroy() {
		GroupEventManager.getManager(LobiCore.sharedInstance().getContext()).startPolling();
	}

	/** The topics of the public groups, read from the server. */
	public static List<TopicsValue> getTopics(Map<String, String> params) throws Exception {
		// A response without a "topics" array throws, as does any entry that is not a JSON object.
		// The caller gets the exception.
		JSONArray list = CoreAPI.call("GET", "/public_groups/topics", params).getJSONArray("topics");
		List<TopicsValue> topics = new ArrayList<TopicsValue>();
		for (int i = 0; i < list.length(); i++) {
			topics.add(new TopicsValue(list.getJSONObject(i)));
		}
		return topics;
	}

	/**
	 * The topics header of the public groups' root: the topics that CommunityActivity.chooseTopics
	 * picks, each opening its group, or the category of its groups as a new level.
	 */
	public static View communityGetTopics(final CommunityActivity.CategoryFragment fragment, LayoutInflater inflater) {
		// The header is returned empty at once and fills in later. If the load fails it stays
		// empty.
		final LinearLayout header = new LinearLayout(inflater.getContext());
		header.setOrientation(LinearLayout.VERTICAL);
		final Activity activity = fragment.getActivity();
		final Map<String, String> params = tokenParams();
		new Thread(new Runnable() {
			public void run() {
				try {
					final List<TopicsValue> topics = CommunityActivity.chooseTopics(getTopics(params));
					// The rows are added through post because views may only be changed on the
					// thread that owns them.
					header.post(new Runnable() {
						public void run() {
							for (TopicsValue topic : topics) {
								header.addView(topicRow(activity, topic));
							}
						}
					});
				} catch (Exception e) {
					android.util.Log.w("nakamap-sdk", "topics: " + e);
				}
			}
		}).start();
		return header;
	}

	/**
	 * A "group" topic with at least one group opens its first group. Any other topic acts only
	 * inside CommunityActivity, and elsewhere a tap does nothing.
	 */
	public static View topicRow(final Activity activity, final TopicsValue topic) {
		TextView row = new TextView(activity);
		row.setText(topic.getTitle());
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				List<GroupDetailValue> groups = topic.getGroups();
				if ("group".equals(topic.getType()) && !groups.isEmpty()) {
					CommunityActivity.openPublicGroup(groups.get(0), activity);
				} else if (activity instanceof CommunityActivity) {
					CommunityActivity community = (CommunityActivity) activity;
					PublicCategoryValue category = community.convertTopicValue(topic);
					community.createFragment(category);
					community.enterCategory(category, false);
				}
			}
		});
		return row;
	}
}
