package com.melvodor.lobi.sdk.chat.activity;

import android.content.Intent;
import com.melvodor.lobi.libnakamap.utils.NakamapBroadcastManager;
import com.melvodor.lobi.sdk.chat.activity.group.GroupListActivity;

/**
 * The user is out of the group: the profile closes and the group list refreshes.
 */
class KickRunnable implements Runnable {
	/**
	 * The callback's context must be a ChatProfileActivity, because run casts it.
	 */
	final ChatProfileActivity.KickCallback callback;

	KickRunnable(ChatProfileActivity.KickCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		((ChatProfileActivity) callback.getContext()).finishActivity();
		// Sent after the profile is finished, through the same context, so the group list reloads
		// without the group.
		NakamapBroadcastManager.getInstance(callback.getContext()).sendBroadcast(new Intent(GroupListActivity.ACTION_REFRESH));
	}
}
