package com.melvodor.lobi.sdk.chat.activity.community;

import android.view.View;

import com.melvodor.lobi.libnakamap.value.PublicCategoryValue;

/**
 * Adds a loaded page to the fragment's list.
 */
class CategoryLoadListener {
	final CommunityActivity.CategoryFragment fragment;
	/** The category whose pages these are; null: the fragment's. */
	final String categoryId;

	CategoryLoadListener(CommunityActivity.CategoryFragment fragment, String categoryId) {
		this.fragment = fragment;
		this.categoryId = categoryId;
	}

	String getCategoryId() {
		return categoryId != null ? categoryId : fragment.getCategory().getId();
	}

	/**
	 * Runs on the main thread through the loader's handler. A null next page from the server ends
	 * paging, and a non-null one lets the next scroll load again.
	 */
	void onLoad(PublicCategoryValue page) {
		fragment.adapter.addItems(page.getItems());
		fragment.adapter.notifyDataSetChanged();
		fragment.loader.setNextPage(page.getNextPage());
		fragment.loadingMore = false;
		fragment.footerView.setVisibility(View.GONE);
	}
}
