package com.melvodor.lobi.sdk.utils;

import android.content.Context;
import android.content.Intent;

import com.melvodor.lobi.libnakamap.components.PathRouter;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.libnakamap.value.StartupConfigValue;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.LobiCore;
import com.melvodor.lobi.sdk.chat.LobiChatModule;
import com.melvodor.lobi.sdk.chat.activity.group.GroupListActivity;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's side of Unity: its setup, the messages its callbacks send, and the way back to the game.
 * A message is JSON: {"id": the caller's identifier, "result": code} with "response" (success
 * with data) or "error" (the server's answer).
 */
public class UnityUtils {

	/**
	 * Sets the SDK up from Unity's activity once (with the chat module's paths, the group list as
	 * its root), signs a default user up with the server while there is no current user, and keeps
	 * the server's startup config.
	 */
	public static synchronized void checkSetup() {
		// Setup runs again whenever the core is missing or holds an application context other than
		// the one of Unity's current activity.
		if (LobiCore.sharedInstance() == null || LobiCore.sharedInstance().getContext() != UnityPlayer.currentActivity.getApplicationContext()) {
			setup(UnityPlayer.currentActivity);
		}
		// Both server steps share one try. A failed signup also skips the config, and because
		// nothing was stored, the next call tries both again.
		try {
			if (AccountDatastore.getCurrentUser() == null) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("default", "1");
				AccountDatastore.setCurrentUser(new UserValue(CoreAPI.call("POST", "/signup_free", params)));
			}
			// The config is fetched only while none is stored, so it is fetched once per stored
			// value.
			if (AccountDatastore.getValue("startupConfig", null) == null) {
				Map<String, String> params = new HashMap<String, String>();
				// This relies on the current user from the signup above.
				params.put("token", AccountDatastore.getCurrentUser().getToken());
				params.put("client_id", LobiCore.sharedInstance().getClientId());
				AccountDatastore.setValue("startupConfig", new StartupConfigValue(CoreAPI.call("GET", "/startup_config", params)));
			}
		} catch (Exception e) {
			android.util.Log.w("nakamap-sdk", "setup with the server failed: " + e);
		}
	}

	/** Sets the SDK up for the application from its manifest, with the chat module's paths and the group list as its root. */
	public static void setup(Context context) {
		LobiCore.setup(context);
		LobiChatModule.registerPath();
		PathRouter.registerPath("/", GroupListActivity.class);
	}

	/**
	 * With no key only id and result are written, for example {"id":"x","result":1}. A null
	 * response under a key is written as JSON null.
	 */
	private static String message(String id, int result, String key, JSONObject response) {
		try {
			JSONObject json = new JSONObject().put("id", id).put("result", result);
			if (key != null) {
				json.put(key, response == null ? JSONObject.NULL : response);
			}
			return json.toString();
		} catch (Exception e) {
			// Any failure while building gives "{}", which still parses on Unity's side.
			return "{}";
		}
	}

	public static String defaultSuccessMessage(String id, int result) {
		return message(id, result, null, null);
	}

	public static String successMessage(String id, int result, JSONObject response) {
		return message(id, result, "response", response);
	}

	public static String errorMessage(String id, int result, JSONObject response) {
		return message(id, result, "error", response);
	}

	public static void unitySendMessage(String gameObject, String method, String message) {
		UnityPlayer.UnitySendMessage(gameObject, method, message);
	}

	/** Brings the game's Unity activity back to the front, or starts the game when it has none yet. */
	public static void startUnityPlayerActivity() {
		Context context = LobiCore.sharedInstance().getContext();
		// With no Unity activity yet the package's launch intent starts the game. Otherwise an
		// intent for that activity's class is used.
		Intent intent = UnityPlayer.currentActivity == null ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
				: new Intent(context, UnityPlayer.currentActivity.getClass());
		// NEW_TASK is needed because the context is the application's. REORDER_TO_FRONT brings a
		// running instance forward instead of stacking a new one.
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
	}
}
