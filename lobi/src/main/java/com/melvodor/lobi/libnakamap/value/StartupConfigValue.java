package com.melvodor.lobi.libnakamap.value;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's startup configuration from the server; its core config names the game whose page
 * banner the group list shows.
 */
public class StartupConfigValue implements Parcelable {
	public static class CoreConfig {
		public static class Game {
			public final String uid;
			public final String icon;
			public final String appName;

			Game(JSONObject json) {
				uid = json.optString("uid");
				icon = json.optString("icon");
				appName = json.optString("app_name");
			}
		}

		public final Game game;

		CoreConfig(JSONObject json) {
			game = new Game(json.optJSONObject("game") == null ? new JSONObject() : json.optJSONObject("game"));
		}
	}

	private final JSONObject mJson;

	public StartupConfigValue(JSONObject json) {
		mJson = json;
	}

	public CoreConfig getCoreConfig() {
		return new CoreConfig(mJson.optJSONObject("core_config") == null ? new JSONObject() : mJson.optJSONObject("core_config"));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mJson.toString());
	}

	public static final Parcelable.Creator<StartupConfigValue> CREATOR = new Parcelable.Creator<StartupConfigValue>() {
		public StartupConfigValue createFromParcel(Parcel source) {
			try {
				return new StartupConfigValue(new JSONObject(source.readString()));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		public StartupConfigValue[] newArray(int size) {
			return new StartupConfigValue[size];
		}
	};
}
