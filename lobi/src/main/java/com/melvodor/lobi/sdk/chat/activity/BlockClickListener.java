/*
 * Hands the profile's shown user's uid to the activity's block method when the block button is
 * tapped.
 */
package com.melvodor.lobi.sdk.chat.activity;

import android.view.View;

/**
 * Asks before blocking the user.
 */
class BlockClickListener implements View.OnClickListener {
	final ChatProfileActivity activity;

	BlockClickListener(ChatProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.block(activity.mUserValue.getUid());
	}
}
