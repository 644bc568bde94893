package com.melvodor.lobi.sdk.chat.activity.group;

import android.content.Context;
import android.os.Bundle;

import com.melvodor.lobi.libnakamap.components.PathRouterEventReceiver;
import com.melvodor.lobi.sdk.chat.activity.ChatActivity;

/**
 * The paths under /grouplist: /grouplist/chat opens the chat of its extras.
 */
class GroupListPathReceiver implements PathRouterEventReceiver {
	final GroupListActivity activity;
	final Context context;

	GroupListPathReceiver(GroupListActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onStartPath(String path, Bundle extras) {
		if ("/grouplist/chat".equals(path)) {
			ChatActivity.startChatActivity(context, extras);
		}
	}
}
