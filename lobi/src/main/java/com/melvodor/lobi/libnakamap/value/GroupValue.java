package com.melvodor.lobi.libnakamap.value;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A group as the server gives it: its members and its latest chats (oldest first).
 */
public class GroupValue implements GroupInterface {
	private final JSONObject mJson;

	public GroupValue(JSONObject json) {
		mJson = json;
	}

	public String getUid() {
		return mJson.optString("uid");
	}

	public String getExId() {
		return mJson.optString("ex_id");
	}

	public String getName() {
		return mJson.optString("name");
	}

	public String getIcon() {
		return mJson.optString("icon");
	}

	public String getDescription() {
		return mJson.optString("description");
	}

	public String getStreamHost() {
		return mJson.optString("stream_host");
	}

	public List<UserValue> getMembers() {
		List<UserValue> members = new ArrayList<UserValue>();
		JSONArray list = mJson.optJSONArray("members");
		for (int i = 0; list != null && i < list.length(); i++) {
			members.add(new UserValue(list.optJSONObject(i)));
		}
		return members;
	}

	public JSONArray getChats() {
		JSONArray chats = mJson.optJSONArray("chats");
		return chats == null ? new JSONArray() : chats;
	}

	public JSONObject toJSON() {
		return mJson;
	}
}
