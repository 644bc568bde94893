/*
 * Wraps the startup JSON and builds a fresh CoreConfig, with its Game, each time getCoreConfig is
 * called. A missing core_config or game object is replaced by an empty one, so the game's fields
 * are empty strings rather than null.
 */
package com.melvodor.lobi.libnakamap.value;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The SDK's startup configuration from the server; its core config names the game whose page
 * banner the group list shows.
 */
public class StartupConfigValue extends JsonValue {
	public static class CoreConfig {
		public static class Game {
			/**
			 * uid, icon and app_name are copied when the Game is built, so later changes to the
			 * JSON aren't seen through it.
			 */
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

	public StartupConfigValue(JSONObject json) {
		super(json);
	}

	public CoreConfig getCoreConfig() {
		return new CoreConfig(toJSON().optJSONObject("core_config") == null ? new JSONObject() : toJSON().optJSONObject("core_config"));
	}

	public static final Parcelable.Creator<StartupConfigValue> CREATOR = new Parcelable.Creator<StartupConfigValue>() {
		public StartupConfigValue createFromParcel(Parcel source) {
			return new StartupConfigValue(JsonValue.read(source));
		}

		public StartupConfigValue[] newArray(int size) {
			return new StartupConfigValue[size];
		}
	};
}
