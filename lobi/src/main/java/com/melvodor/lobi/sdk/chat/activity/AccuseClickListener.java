/*
 * Reports the profile's shown user for the current group. The click collects the session token,
 * the user's uid and the group uid on the UI thread, then posts them to "/report" on a new thread.
 * Once the call returns, a short toast is shown back on the UI thread; a failed call is only
 * logged.
 */
package com.melvodor.lobi.sdk.chat.activity;

import android.view.View;
import android.widget.Toast;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.sdk.chat.R;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports the user to the server and tells the player it is done.
 */
class AccuseClickListener implements View.OnClickListener {
	final ChatProfileActivity activity;

	AccuseClickListener(ChatProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The parameters are read before the thread starts, so the worker sees the user and group
		// as they were at the tap.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("token", AccountDatastore.getCurrentUser().getToken());
		params.put("user", activity.mUserValue.getUid());
		params.put("group", activity.mGroupUid);
		new Thread(new Runnable() {
			public void run() {
				try {
					CoreAPI.call("POST", "/report", params);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(activity, R.string.lobi_reported, Toast.LENGTH_SHORT).show();
						}
					});
				} catch (Exception e) {
					android.util.Log.w("nakamap-sdk", "report: " + e);
				}
			}
		}).start();
	}
}
