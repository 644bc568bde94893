/*
 * Dismisses the block confirmation dialog it was built with, so the user stays unblocked and
 * nothing is sent to the server.
 */
package com.melvodor.lobi.sdk.chat.activity;

import android.view.View;
import com.melvodor.lobi.libnakamap.components.CustomDialog;

/**
 * Cancel in the block dialog closes it.
 */
class BlockCancelListener implements View.OnClickListener {
	final ChatProfileActivity activity;
	/**
	 * The dialog this button closes.
	 */
	final CustomDialog dialog;

	BlockCancelListener(ChatProfileActivity activity, CustomDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
