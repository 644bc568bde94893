package com.melvodor.lobi.sdk.chat.activity.group;

import com.melvodor.lobi.libnakamap.components.FixedTab;

/**
 * A tap on a tab shows its page.
 */
class TabPositionChangeListener implements FixedTab.OnPositionChangeListener {
	final GroupListActivity activity;

	TabPositionChangeListener(GroupListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPositionChange(int position) {
		activity.mViewPager.setCurrentItem(position);
	}
}
