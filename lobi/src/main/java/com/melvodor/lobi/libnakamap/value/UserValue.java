package com.melvodor.lobi.libnakamap.value;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Lobi user as the server gives it; the current user also carries its token.
 */
public class UserValue implements Parcelable {
	private final JSONObject mJson;

	public UserValue(JSONObject json) {
		mJson = json;
	}

	public String getUid() {
		return mJson.optString("uid");
	}

	public String getToken() {
		return mJson.optString("token");
	}

	public String getName() {
		return mJson.optString("name");
	}

	public String getIcon() {
		return mJson.optString("icon");
	}

	public String getExId() {
		return mJson.optString("ex_id");
	}

	public boolean isDefault() {
		return mJson.optBoolean("default");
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

	public static final Parcelable.Creator<UserValue> CREATOR = new Parcelable.Creator<UserValue>() {
		public UserValue createFromParcel(Parcel source) {
			try {
				return new UserValue(new JSONObject(source.readString()));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		public UserValue[] newArray(int size) {
			return new UserValue[size];
		}
	};
}
