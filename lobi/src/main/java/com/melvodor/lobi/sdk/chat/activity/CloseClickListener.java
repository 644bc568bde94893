/*
 * Closes the profile screen through the activity's finishActivity when the close button is tapped.
 */
package com.melvodor.lobi.sdk.chat.activity;

import android.view.View;

/**
 * The close button closes the profile.
 */
class CloseClickListener implements View.OnClickListener {
	final ChatProfileActivity activity;

	CloseClickListener(ChatProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finishActivity();
	}
}
