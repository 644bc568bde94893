/*
 * Reads a topic's type, title and description from its JSON on each call.
 */
package com.melvodor.lobi.libnakamap.value;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A topic of the public groups: one group ("group") or a list of them ("groups", "ad_communities").
 */
public class TopicsValue {
	private final JSONObject mJson;

	public TopicsValue(JSONObject json) {
		mJson = json;
	}

	public String getType() {
		return mJson.optString("type");
	}

	public String getTitle() {
		return mJson.optString("title");
	}

	public String getDescription() {
		return mJson.optString("description");
	}

	public List<GroupDetailValue> getGroups() {
		// A new list is built from the groups array on each call; with no array it is empty. The
		// list isn't kept, so changes to it are lost.
		List<GroupDetailValue> groups = new ArrayList<GroupDetailValue>();
		JSONArray list = mJson.optJSONArray("groups");
		for (int i = 0; list != null && i < list.length(); i++) {
			groups.add(new GroupDetailValue(list.optJSONObject(i)));
		}
		return groups;
	}
}
