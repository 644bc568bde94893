/*
 * Opens the banner's link URL in a viewing activity when the banner is tapped; nothing happens
 * while linkUrl is null.
 */
package com.melvodor.lobi.sdk.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * A tap on the banner opens the game's page.
 */
class GamePageBannerClickListener implements View.OnClickListener {
	final GamePageBannerView banner;

	GamePageBannerClickListener(GamePageBannerView banner) {
		this.banner = banner;
	}

	@Override
	public void onClick(View v) {
		if (banner.linkUrl != null) {
			// NEW_TASK lets the view's context start the activity even when it is not an activity.
			v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.linkUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
