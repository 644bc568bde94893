/*
 * Builds the upload's form fields on the calling thread, then starts a new thread to do the
 * upload. That thread reads the whole movie file, adds it Base64-encoded as "movie" and POSTs all
 * fields to /videos through CoreAPI. The callback runs on that thread. It gets onResponse with the
 * call's result, or onError with the APIException's status and body. Any other failure gives
 * onError with -1 and the exception's text.
 */
package com.melvodor.lobi.libnakamap.rec.post;

import android.util.Base64;

import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.net.CoreAPI;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads a recorded movie with its fields to the Lobi server, in the background; the callback
 * gets the server's answer, or the error.
 */
public class VideoPoster {
	public static void post(final String moviePath, String title, String description, long score, String category, String metadata,
			boolean shareWithFacebook, boolean shareWithTwitter, boolean shareWithYoutube, boolean shareWithNicovideo,
			boolean usingCamera, boolean usingMic, boolean secret, final CoreAPI.APICallback callback) {
		final Map<String, String> params = new HashMap<String, String>();
		// The token is read on the calling thread when post runs, before the upload thread starts.
		params.put("token", AccountDatastore.getCurrentUser().getToken());
		params.put("title", title);
		params.put("description", description);
		params.put("score", String.valueOf(score));
		params.put("category", category);
		params.put("metadata", metadata);
		params.put("share_facebook", String.valueOf(shareWithFacebook));
		params.put("share_twitter", String.valueOf(shareWithTwitter));
		params.put("share_youtube", String.valueOf(shareWithYoutube));
		params.put("share_nicovideo", String.valueOf(shareWithNicovideo));
		params.put("using_camera", String.valueOf(usingCamera));
		params.put("using_mic", String.valueOf(usingMic));
		params.put("secret", String.valueOf(secret));
		new Thread(new Runnable() {
			public void run() {
				Object answer;
				try {
					File movie = new File(moviePath);
					byte[] bytes = new byte[(int) movie.length()];
					FileInputStream in = new FileInputStream(movie);
					// One read may return fewer bytes than asked, so the loop keeps going until
					// the array, sized from the file's length, is full.
					for (int read = 0; read < bytes.length; ) {
						read += in.read(bytes, read, bytes.length - read);
					}
					in.close();
					params.put("movie", Base64.encodeToString(bytes, Base64.NO_WRAP));
					answer = CoreAPI.call("POST", "/videos", params);
				} catch (CoreAPI.APIException e) {
					callback.onError(e.status, e.body);
					return;
				} catch (Exception e) {
					callback.onError(-1, String.valueOf(e));
					return;
				}
				// Reached only when the call returned, because both error paths return first, so
				// the callback gets one answer.
				callback.onResponse(answer);
			}
		}).start();
	}
}
