/*
 * Reads a server group's fields from the wrapped JSON on each call. Missing strings come back
 * empty and missing chats as a new empty array, so callers needn't check for null.
 */
package com.melvodor.lobi.libnakamap.value;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A group as the server gives it, with its latest chats (oldest first).
 */
public class GroupValue implements GroupInterface {
	private final JSONObject mJson;

	public GroupValue(JSONObject json) {
		mJson = json;
	}

	public String getUid() {
		return mJson.optString("uid");
	}

	public String getName() {
		return mJson.optString("name");
	}

	public String getIcon() {
		return mJson.optString("icon");
	}

	public String getStreamHost() {
		return mJson.optString("stream_host");
	}

	public JSONArray getChats() {
		JSONArray chats = mJson.optJSONArray("chats");
		return chats == null ? new JSONArray() : chats;
	}

	public JSONObject toJSON() {
		return mJson;
	}
}
