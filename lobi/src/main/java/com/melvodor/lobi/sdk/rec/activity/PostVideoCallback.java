package com.melvodor.lobi.sdk.rec.activity;

import com.melvodor.lobi.libnakamap.net.CoreAPI;

/**
 * The end of a post: success ends the screen; a failure shows the error and lets the player post
 * again.
 */
class PostVideoCallback implements CoreAPI.APICallback {
	final PostVideoTask task;

	PostVideoCallback(PostVideoTask task) {
		this.task = task;
	}

	@Override
	public void onResponse(Object data) {
		final RecPostVideoActivity activity = task.activity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.mTryPost = false;
				activity.finish();
			}
		});
	}

	@Override
	public void onError(int httpStatusCode, final String resMessage) {
		final RecPostVideoActivity activity = task.activity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.mTryPost = false;
				activity.mError.setText(resMessage);
			}
		});
	}
}
