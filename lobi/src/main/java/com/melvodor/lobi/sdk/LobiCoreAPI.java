package com.melvodor.lobi.sdk;

import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.net.CoreAPI;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's public API calls: each answers an {@link APICallback} with a result code and the
 * server's JSON (on an error, the server's answer or {"error": [message]}).
 */
public class LobiCoreAPI {
	/**
	 * Result codes passed to APICallback.onResult.
	 */
	public static final int SUCCESS = 0;
	public static final int NETWORK_ERROR = 1;
	public static final int RESPONSE_ERROR = 2;
	public static final int FATAL_ERROR = 3;
	public static final int NOT_READY = 4;

	public interface APICallback {
		void onResult(int result, JSONObject response);
	}

	static JSONObject error(String message) {
		try {
			return new JSONObject().put("error", new JSONArray().put(message));
		} catch (Exception e) {
			// On any failure the result is an empty object, so callers never get null from here.
			return new JSONObject();
		}
	}

	/**
	 * @return true when there is no current user; the callback then has NOT_READY
	 */
	public static boolean callbackErrorIfCurrentUserNotSet(APICallback callback) {
		if (AccountDatastore.getCurrentUser() != null) {
			return false;
		}
		callback.onResult(NOT_READY, error("current user is not set"));
		return true;
	}

	/** Calls the server in the background as the current user (its token is added). */
	public static void request(final String method, final String path, final Map<String, String> params, final APICallback callback) {
		// The token is read on the calling thread, so a current user must be set. The caller's map
		// is changed in place and gains "token".
		params.put("token", AccountDatastore.getCurrentUser().getToken());
		new Thread(new Runnable() {
			public void run() {
				int result = SUCCESS;
				JSONObject response;
				try {
					response = CoreAPI.call(method, path, params);
				} catch (CoreAPI.APIException e) {
					result = RESPONSE_ERROR;
					try {
						// A server answer that is JSON is passed on as it is; other text is
						// wrapped as {"error": [body]}.
						response = new JSONObject(e.body);
					} catch (Exception notJson) {
						response = error(e.body);
					}
				} catch (Exception e) {
					// Any failure other than the server's answer counts as a network error.
					result = NETWORK_ERROR;
					response = error(String.valueOf(e));
				}
				// Called on the background thread for both success and failure, not on the main
				// thread.
				callback.onResult(result, response);
			}
		}).start();
	}
}
