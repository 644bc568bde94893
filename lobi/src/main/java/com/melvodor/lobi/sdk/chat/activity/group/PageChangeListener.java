package com.melvodor.lobi.sdk.chat.activity.group;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final GroupListActivity activity;

    PageChangeListener(final GroupListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset,
            final int positionOffsetPixels) {
    }

    /**
     * Keeps the tab bar, the page content and the title in step with the page being shown.
     */
    @Override
    public void onPageSelected(final int position) {
        this.activity.mTab.setPosition(position);
        this.activity.mAdapter.getFragment(position).loadPage(position);
        this.activity.setActionBarTitle(position);
    }
}
