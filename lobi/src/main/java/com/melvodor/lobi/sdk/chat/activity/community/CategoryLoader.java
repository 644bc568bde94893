/*
 * Fetches a public category's next page. loadNextPage sends the token, the listener's category id
 * and the stored page marker to "/public_groups_tree" on a worker thread. It hands the parsed page
 * to the listener on the main thread, and the listener stores the page's own next marker through
 * setNextPage.
 */
package com.melvodor.lobi.sdk.chat.activity.community;

import android.os.Handler;
import android.os.Looper;

import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.libnakamap.value.PublicCategoryValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads a category's next page from the server, one at a time, for its listener.
 */
class CategoryLoader {
	private final CategoryLoadListener mListener;
	/**
	 * Bound to the main looper, so onLoad runs on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Marker of the page to fetch; null means no further page.
	 */
	private String mNextPage;

	CategoryLoader(CategoryLoadListener listener) {
		mListener = listener;
	}

	void setNextPage(String nextPage) {
		mNextPage = nextPage;
	}

	boolean hasNextPage() {
		return mNextPage != null;
	}

	void loadNextPage() {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("token", AccountDatastore.getCurrentUser().getToken());
		params.put("category", mListener.getCategoryId());
		params.put("page", mNextPage);
		// Cleared at once, so hasNextPage is false while a request is running and a second scroll
		// can't request the same page. On failure it stays null and no later page is requested.
		mNextPage = null;
		new Thread(new Runnable() {
			public void run() {
				try {
					final PublicCategoryValue page = new PublicCategoryValue(CoreAPI.call("GET", "/public_groups_tree", params));
					mHandler.post(new Runnable() {
						public void run() {
							mListener.onLoad(page);
						}
					});
				} catch (Exception e) {
					android.util.Log.w("nakamap-sdk", "next page: " + e);
				}
			}
		}).start();
	}
}
