/*
 * Reads a user's fields from the wrapped JSON on each call, with empty strings for missing text
 * and false for a missing default flag. The value is parceled as its JSON text and rebuilt through
 * JsonValue.read.
 */
package com.melvodor.lobi.libnakamap.value;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A Lobi user as the server gives it; the current user also carries its token.
 */
public class UserValue extends JsonValue {

	public UserValue(JSONObject json) {
		super(json);
	}

	public String getUid() {
		return toJSON().optString("uid");
	}

	public String getToken() {
		// Empty string when the JSON has no token.
		return toJSON().optString("token");
	}

	public String getName() {
		return toJSON().optString("name");
	}

	public String getIcon() {
		return toJSON().optString("icon");
	}

	public String getExId() {
		return toJSON().optString("ex_id");
	}

	public boolean isDefault() {
		return toJSON().optBoolean("default");
	}

	public static final Parcelable.Creator<UserValue> CREATOR = new Parcelable.Creator<UserValue>() {
		public UserValue createFromParcel(Parcel source) {
			return new UserValue(JsonValue.read(source));
		}

		public UserValue[] newArray(int size) {
			return new UserValue[size];
		}
	};
}
