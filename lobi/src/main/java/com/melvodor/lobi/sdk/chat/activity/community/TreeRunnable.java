/*
 * Hands a loaded public-groups tree to the callback's activity, entering its category with true as
 * the second argument; callback.activity must not be null when run.
 */
package com.melvodor.lobi.sdk.chat.activity.community;

import com.melvodor.lobi.libnakamap.net.APIRes;

/**
 * Shows the loaded category in the fragment made for it.
 */
class TreeRunnable implements Runnable {
	final CommunityActivity.TreeCallback callback;
	final APIRes.GetPublicGroupsTree response;

	TreeRunnable(CommunityActivity.TreeCallback callback, APIRes.GetPublicGroupsTree response) {
		this.callback = callback;
		this.response = response;
	}

	@Override
	public void run() {
		callback.activity.enterCategory(response.category, true);
	}
}
