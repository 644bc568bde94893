package com.melvodor.lobi.sdk.chat.activity;

import android.view.View;

/**
 * A tap on the background closes the profile.
 */
class BackgroundClickListener implements View.OnClickListener {
	final ChatProfileActivity activity;

	BackgroundClickListener(ChatProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Closes through the activity's route-based finishActivity.
		activity.finishActivity();
	}
}
