package com.melvodor.lobi.sdk.rec.activity;

import android.app.Activity;

/**
 * Holds the activity that hosts the game, and opens the video player from it.
 */
public class RecActivityHost {
	final Activity activity;

	public RecActivityHost(Activity activity) {
		this.activity = activity;
	}

	/** Opens the player on the game's UI thread; back returns to the game. */
	public void openPlayer() {
		activity.runOnUiThread(new PlayLaunchTask(this));
	}
}
