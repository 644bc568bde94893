/*
 * Loads the topics of the public groups for one uid and adds each topic that
 * CommunityActivity.chooseTopics returns as a header row of the fragment's list. The network call
 * runs inside run, so the thread is the caller's choice, while the list is changed only on the UI
 * thread.
 */
package com.melvodor.lobi.sdk.chat.activity.community;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.value.TopicsValue;
import com.melvodor.lobi.sdk.utils.SDKBridge;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the topics related to an authorized group and shows the chosen ones over the list.
 */
class TopicsFetchTask implements Runnable {
	/**
	 * The fragment whose list receives the rows; its activity is read only after the fetch, when
	 * it may already be gone.
	 */
	final CommunityActivity.CategoryFragment fragment;
	final String uid;

	TopicsFetchTask(CommunityActivity.CategoryFragment fragment, String uid) {
		this.fragment = fragment;
		this.uid = uid;
	}

	@Override
	public void run() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AccountDatastore.getCurrentUser().getToken());
		params.put("uid", uid);
		try {
			// Any failure in the fetch, the parsing or the choice lands in the catch below, and
			// the list is left as it was.
			final List<TopicsValue> topics = CommunityActivity.chooseTopics(SDKBridge.getTopics(params));
			final Activity activity = fragment.getActivity();
			// A null activity means the fragment has been detached, so the topics are dropped
			// rather than shown.
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// the fragment's view is its list, in the support library's frame
						ListView list = (ListView) ((ViewGroup) fragment.getView()).getChildAt(0);
						for (TopicsValue topic : topics) {
							list.addHeaderView(SDKBridge.topicRow(activity, topic));
						}
					}
				});
			}
		} catch (Exception e) {
			// Failures are only logged; the caller gets no result and no retry.
			android.util.Log.w("nakamap-sdk", "topics: " + e);
		}
	}
}
