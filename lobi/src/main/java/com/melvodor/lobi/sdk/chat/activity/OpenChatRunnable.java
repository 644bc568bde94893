/*
 * Closes the profile, then opens ChatActivity for the group in the fetched reply, passing its uid
 * as "gid".
 */
package com.melvodor.lobi.sdk.chat.activity;

import android.os.Bundle;
import com.melvodor.lobi.libnakamap.net.APIRes;

/**
 * Opens the chat of the 1-on-1 group and closes the profile.
 */
class OpenChatRunnable implements Runnable {
	final ChatProfileActivity.GroupFetchCallback callback;
	final APIRes.GetGroup response;

	OpenChatRunnable(ChatProfileActivity.GroupFetchCallback callback, APIRes.GetGroup response) {
		this.callback = callback;
		this.response = response;
	}

	@Override
	public void run() {
		Bundle extras = new Bundle();
		extras.putString("path", "/grouplist/chat");
		// With only "gid" and no "type", ChatActivity's load takes its last branch and fetches the
		// group by uid without joining.
		extras.putString("gid", response.group.getUid());
		((ChatProfileActivity) callback.getContext()).finishActivity();
		ChatActivity.startChatActivity(callback.getContext(), extras);
	}
}
