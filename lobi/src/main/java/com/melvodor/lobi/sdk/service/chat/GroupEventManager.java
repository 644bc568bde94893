package com.melvodor.lobi.sdk.service.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.libnakamap.utils.NakamapBroadcastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Polls the server for new chats in the user's groups while the group list is not shown, and asks
 * the list to refresh (GroupListActivity.ACTION_REFRESH) when there are unread ones.
 */
public class GroupEventManager {
	private static final long INTERVAL_MILLIS = 60 * 1000;
	private static GroupEventManager sManager;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mPoll = new Runnable() {
		public void run() {
			poll();
			mHandler.postDelayed(this, INTERVAL_MILLIS);
		}
	};

	private GroupEventManager(Context context) {
		mContext = context;
	}

	public static synchronized GroupEventManager getManager(Context context) {
		if (sManager == null || sManager.mContext != context) {
			sManager = new GroupEventManager(context);
		}
		return sManager;
	}

	public void startPolling() {
		mHandler.removeCallbacks(mPoll);
		mHandler.postDelayed(mPoll, INTERVAL_MILLIS);
	}

	public void stopPolling() {
		mHandler.removeCallbacks(mPoll);
	}

	private void poll() {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("token", AccountDatastore.getCurrentUser().getToken());
		new Thread(new Runnable() {
			public void run() {
				try {
					if (CoreAPI.call("GET", "/me/unread", params).optInt("count") > 0) {
						NakamapBroadcastManager.getInstance(mContext).sendBroadcast(
								new Intent("com.melvodor.lobi.libnakamap.activity.group.REFRESH"));
					}
				} catch (Exception e) {
					// try again at the next poll
				}
			}
		}).start();
	}
}
