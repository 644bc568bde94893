package com.melvodor.lobi.sdk.chat.activity;

import android.view.View;

/**
 * Hands the user's external id to the game's profile listener.
 */
class GameProfileClickListener implements View.OnClickListener {
	final ChatProfileActivity activity;

	GameProfileClickListener(ChatProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A static call that passes the shown user's external id, not the uid.
		ChatProfileActivity.onBackGameProfile(activity.mUserValue.getExId());
	}
}
