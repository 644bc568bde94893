/*
 * Dismisses the callback's progress dialog, then routes with the prepared extras to the fetched
 * group.
 */
package com.melvodor.lobi.sdk.chat.activity.community;

import android.os.Bundle;

import com.melvodor.lobi.libnakamap.components.PathRouter;

/**
 * Closes the loading dialog and opens the fetched group's chat.
 */
class OpenGroupRunnable implements Runnable {
	final CommunityActivity.OpenGroupCallback callback;
	/**
	 * Extras passed unchanged to PathRouter.startPath.
	 */
	final Bundle params;

	OpenGroupRunnable(CommunityActivity.OpenGroupCallback callback, Bundle params) {
		this.callback = callback;
		this.params = params;
	}

	@Override
	public void run() {
		callback.progressDialog.dismiss();
		PathRouter.startPath(params);
	}
}
