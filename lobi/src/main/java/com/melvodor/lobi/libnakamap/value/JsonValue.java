package com.melvodor.lobi.libnakamap.value;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A value kept as the server's JSON; it is parceled as the JSON's text.
 */
abstract class JsonValue implements Parcelable {
	private final JSONObject mJson;

	JsonValue(JSONObject json) {
		mJson = json;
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
		// The whole value travels as one string; read parses that string back.
		dest.writeString(mJson.toString());
	}

	/** The JSON that writeToParcel wrote. */
	static JSONObject read(Parcel source) {
		try {
			return new JSONObject(source.readString());
		} catch (JSONException e) {
			// createFromParcel cannot throw a checked exception, so text that does not parse as a
			// JSON object ends in an IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
