/*
 * Loads the next page once the list's last row becomes visible, guarded by the fragment's
 * loadingMore flag and by the loader having a next page.
 */
package com.melvodor.lobi.sdk.chat.activity.community;

import android.view.View;
import android.widget.AbsListView;

/**
 * Near the end of the list, loads the category's next page.
 */
class ListScrollListener implements AbsListView.OnScrollListener {
	final CommunityActivity.CategoryFragment fragment;

	ListScrollListener(CommunityActivity.CategoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		fragment.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, with rows 10 to 19 visible out of 20, 10 + 10 >= 20 triggers a load;
		// CategoryLoadListener.onLoad later clears loadingMore and hides the footer.
		if (firstVisibleItem + visibleItemCount >= totalItemCount && !fragment.loadingMore && fragment.loader.hasNextPage()) {
			fragment.loadingMore = true;
			fragment.footerView.setVisibility(View.VISIBLE);
			fragment.loader.loadNextPage();
		}
	}
}
