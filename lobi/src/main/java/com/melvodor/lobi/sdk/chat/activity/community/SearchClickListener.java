package com.melvodor.lobi.sdk.chat.activity.community;

import android.view.View;

import com.melvodor.lobi.libnakamap.components.PathRouter;

/**
 * A tap on the search box opens the search screen.
 */
class SearchClickListener implements View.OnClickListener {
	final CommunityActivity activity;

	SearchClickListener(CommunityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Only the path is routed; no extras are passed.
		PathRouter.startPath("/community/search");
	}
}
