package com.melvodor.lobi.sdk.chat.activity;

import android.view.View;

/**
 * Starts a 1-on-1 chat with the user.
 */
class StartChatClickListener implements View.OnClickListener {
	final ChatProfileActivity activity;

	StartChatClickListener(ChatProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// All 1-on-1 chat setup lives in the activity's start1on1Chat.
		activity.start1on1Chat();
	}
}
