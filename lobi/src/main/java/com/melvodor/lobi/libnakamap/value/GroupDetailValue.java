package com.melvodor.lobi.libnakamap.value;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group as lists and the chat screen keep it.
 */
public class GroupDetailValue implements GroupInterface, Parcelable {
	private final JSONObject mJson;

	public GroupDetailValue(JSONObject json) {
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

	public long getLastChatAt() {
		return mJson.optLong("last_chat_at");
	}

	public int getTotalUsers() {
		return mJson.optInt("members_count");
	}

	public boolean isAuthorized() {
		return mJson.optBoolean("is_authorized");
	}

	public JSONObject toJSON() {
		return mJson;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mJson.toString());
	}

	public static final Parcelable.Creator<GroupDetailValue> CREATOR = new Parcelable.Creator<GroupDetailValue>() {
		public GroupDetailValue createFromParcel(Parcel source) {
			try {
				return new GroupDetailValue(new JSONObject(source.readString()));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		public GroupDetailValue[] newArray(int size) {
			return new GroupDetailValue[size];
		}
	};
}
