/*
 * Opens the public group search screen through PathRouter's "/community/search" path when the
 * header button is tapped.
 */
package com.melvodor.lobi.sdk.chat.activity.community;

import android.view.View;

import com.melvodor.lobi.libnakamap.components.PathRouter;

/**
 * The authorized root's header button: search the public groups.
 */
class AuthorizedRootClickListener implements View.OnClickListener {
	final CommunityActivity.CategoryFragment fragment;

	AuthorizedRootClickListener(CommunityActivity.CategoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		PathRouter.startPath("/community/search");
	}
}
