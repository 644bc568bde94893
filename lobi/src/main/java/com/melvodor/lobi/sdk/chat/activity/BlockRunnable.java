/*
 * Shows a short toast with the blocking message, using the context of the BlockCallback it was
 * built with.
 */
package com.melvodor.lobi.sdk.chat.activity;

import android.widget.Toast;
import com.melvodor.lobi.sdk.chat.R;

/**
 * Tells the player the user is blocked.
 */
class BlockRunnable implements Runnable {
	final ChatProfileActivity.BlockCallback callback;

	BlockRunnable(ChatProfileActivity.BlockCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		Toast.makeText(callback.getContext(), R.string.lobi_blocking, Toast.LENGTH_SHORT).show();
	}
}
