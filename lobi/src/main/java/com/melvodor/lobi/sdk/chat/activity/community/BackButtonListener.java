package com.melvodor.lobi.sdk.chat.activity.community;

import android.view.View;

/**
 * The action bar's back button goes back as the device's does.
 */
class BackButtonListener implements View.OnClickListener {
	final CommunityActivity activity;

	BackButtonListener(CommunityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Shares onBackPressed's stack popping and parent reload with the device's back key.
		activity.onBackPressed();
	}
}
