/*
 * After a successful join, the group detail from the server's answer is stored for the user and
 * replaces the entry with the same uid in their private groups. Then the group's chat screen
 * starts with the message to post. The user and the message are captured when the callback is
 * made.
 */
package com.melvodor.lobi.sdk.chat;

import android.content.Context;
import android.os.Bundle;

import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.net.APIRes;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.LobiCore;
import com.melvodor.lobi.sdk.chat.activity.ChatActivity;

/**
 * The user joined the group: it is kept, and its chat opens with the message posted.
 */
class GroupJoinCallback extends CoreAPI.DefaultAPICallback {
	final UserValue user;
	final String message;

	GroupJoinCallback(Context context, UserValue user, String message) {
		super(context);
		this.user = user;
		this.message = message;
	}

	@Override
	public void onResponse(Object data) {
		super.onResponse(data);
		// The cast expects the answer to be APIRes.PostGroupJoinWithExId; any other type throws
		// ClassCastException.
		APIRes.PostGroupJoinWithExId response = (APIRes.PostGroupJoinWithExId) data;
		TransactionDatastore.setGroupDetail(response.groupDetail, user.getUid());
		TransactionDatastore.updatePrivateGroups("uid", response.groupDetail.getUid(), response.groupDetail, user.getUid());
		Bundle extras = new Bundle();
		extras.putString("gid", response.groupDetail.getUid());
		extras.putString("pending_message", message);
		ChatActivity.startChatActivity(LobiCore.sharedInstance().getContext(), extras);
	}
}
