/*
 * Talks to the server over HttpURLConnection. call performs one blocking request with a
 * URL-encoded query and returns the JSON body on status 200, or throws APIException. request runs
 * call on a new thread, builds the given APIRes class from the JSON and reports to an APICallback
 * on that thread. The endpoint methods only fix the method, path and answer class, and
 * DefaultAPICallback dismisses an attached progress dialog and logs errors.
 */
package com.melvodor.lobi.libnakamap.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melvodor.lobi.libnakamap.components.CustomProgressDialog;
import com.melvodor.lobi.libnakamap.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Lobi server's API. Each call runs on its own thread and answers its callback there with the
 * APIRes of the call, or with the HTTP status and the server's message.
 */
public class CoreAPI {
	/**
	 * Prefixed as is to every path in call, so setBaseUrl must run before any request.
	 */
	private static String sBaseUrl;

	/** An answer other than 200: its status and body. */
	public static class APIException extends IOException {
		public final int status;
		public final String body;

		APIException(int status, String body) {
			super(status + " " + body);
			this.status = status;
			this.body = body;
		}
	}

	public interface APICallback {
		void onResponse(Object data);

		void onError(int httpStatusCode, String resMessage);
	}

	/**
	 * Closes the progress dialog when the call ends; an error is logged.
	 */
	public static class DefaultAPICallback implements APICallback {
		private final Context mContext;
		private CustomProgressDialog mProgress;

		public DefaultAPICallback(Context context) {
			mContext = context;
		}

		public Context getContext() {
			return mContext;
		}

		public CustomProgressDialog getProgress() {
			return mProgress;
		}

		public void setProgress(CustomProgressDialog progress) {
			mProgress = progress;
		}

		private void dismissProgress() {
			// Copied to a local so the posted runnable dismisses the dialog set at this moment,
			// even if setProgress changes it later.
			final CustomProgressDialog progress = mProgress;
			if (progress != null) {
				// Callbacks arrive on a worker thread, so the dismissal is posted to the main
				// looper, where dialogs must be touched.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						progress.dismiss();
					}
				});
			}
		}

		@Override
		public void onResponse(Object data) {
			dismissProgress();
		}

		@Override
		public void onError(int httpStatusCode, String resMessage) {
			Log.w("nakamap-sdk", "api error: " + httpStatusCode + " " + resMessage);
			dismissProgress();
		}
	}

	public static void setBaseUrl(String baseUrl) {
		sBaseUrl = baseUrl;
	}

	/**
	 * One request to the server, on the calling thread.
	 *
	 * @return the answer of a 200
	 * @throws APIException for another status
	 */
	public static JSONObject call(String method, String path, Map<String, String> params) throws IOException, JSONException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Joins encoded pairs with & and sends a null value as an empty one: {token: "a b", q:
			// null} becomes token=a+b&q= in map order.
			query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		boolean get = "GET".equals(method);
		// GET sends the query in the URL, after a ? even when the query is empty; other methods
		// send it as a form body below.
		HttpURLConnection connection = (HttpURLConnection) new URL(sBaseUrl + path + (get ? "?" + query : "")).openConnection();
		connection.setRequestMethod(method);
		if (!get) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(query.toString().getBytes("UTF-8"));
			out.close();
		}
		int status = connection.getResponseCode();
		// Codes of 400 and above put the body in the error stream, which can be null, hence the
		// null check in the read loop.
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int read; in != null && (read = in.read(buffer)) != -1; ) {
			body.write(buffer, 0, read);
		}
		String text = body.toString("UTF-8");
		// Any status but 200 is an error, including other 2xx and 3xx codes, and carries the body
		// as its message.
		if (status != 200) {
			throw new APIException(status, text);
		}
		return new JSONObject(text);
	}

	/** Calls in the background; the answer is made into the response class (a JSONObject constructor). */
	static void request(final String method, final String path, final Map<String, String> params, final Class<?> response,
			final APICallback callback) {
		new Thread(new Runnable() {
			public void run() {
				Object data;
				try {
					data = response.getConstructor(JSONObject.class).newInstance(call(method, path, params));
				} catch (APIException e) {
					callback.onError(e.status, e.body);
					return;
				} catch (Exception e) {
					callback.onError(-1, String.valueOf(e));
					return;
				}
				callback.onResponse(data);
			}
		}).start();
	}

	public static void getGroup(Map<String, String> params, APICallback callback) {
		request("GET", "/group", params, APIRes.GetGroup.class, callback);
	}

	public static void postGroupJoinWithExId(Map<String, String> params, APICallback callback) {
		request("POST", "/groups/join_with_ex_id", params, APIRes.PostGroupJoinWithExId.class, callback);
	}

	public static void postGroups1on1s(Map<String, String> params, APICallback callback) {
		request("POST", "/groups/1on1s", params, APIRes.PostGroups1on1s.class, callback);
	}

	public static void postGroupKick(Map<String, String> params, APICallback callback) {
		request("POST", "/group/kick", params, APIRes.PostGroupKick.class, callback);
	}

	public static void postMeBlockingUsers(Map<String, String> params, APICallback callback) {
		request("POST", "/me/blocking_users", params, APIRes.PostMeBlockingUsers.class, callback);
	}

	public static void getPublicGroupsTree(Map<String, String> params, APICallback callback) {
		request("GET", "/public_groups_tree", params, APIRes.GetPublicGroupsTree.class, callback);
	}
}
