/*
 * Passes the profile's group uid and the shown user's uid, in that order, to the activity's
 * kickGroupMember.
 */
package com.melvodor.lobi.sdk.chat.activity;

import android.view.View;

/**
 * Asks before kicking the user from the group.
 */
class KickMemberClickListener implements View.OnClickListener {
	final ChatProfileActivity activity;

	KickMemberClickListener(ChatProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.kickGroupMember(activity.mGroupUid, activity.mUserValue.getUid());
	}
}
