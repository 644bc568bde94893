/*
 * Extends GroupValue with the last chat time and the authorization flag, both read from the same
 * JSON, where absent keys give 0 and false. The value is parceled as the JSON's text and rebuilt
 * from it through JsonValue.read.
 */
package com.melvodor.lobi.libnakamap.value;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A group as lists and the chat screen keep it.
 */
public class GroupDetailValue extends GroupValue implements Parcelable {

	public GroupDetailValue(JSONObject json) {
		super(json);
	}

	public long getLastChatAt() {
		return toJSON().optLong("last_chat_at");
	}

	public boolean isAuthorized() {
		return toJSON().optBoolean("is_authorized");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(toJSON().toString());
	}

	public static final Parcelable.Creator<GroupDetailValue> CREATOR = new Parcelable.Creator<GroupDetailValue>() {
		public GroupDetailValue createFromParcel(Parcel source) {
			return new GroupDetailValue(JsonValue.read(source));
		}

		public GroupDetailValue[] newArray(int size) {
			return new GroupDetailValue[size];
		}
	};
}
