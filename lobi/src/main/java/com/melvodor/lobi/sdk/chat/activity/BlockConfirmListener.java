/*
 * Confirms a block. The click closes the dialog first, then sends the session token and the chosen
 * user's id as "users" through CoreAPI.postMeBlockingUsers; a BlockCallback of the activity takes
 * the reply.
 */
package com.melvodor.lobi.sdk.chat.activity;

import android.view.View;
import com.melvodor.lobi.libnakamap.components.CustomDialog;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import java.util.HashMap;
import java.util.Map;

/**
 * OK in the block dialog blocks the user.
 */
class BlockConfirmListener implements View.OnClickListener {
	final ChatProfileActivity activity;
	final CustomDialog dialog;
	/**
	 * Id of the user to block, sent unchanged as the "users" parameter.
	 */
	final String blockUserExId;

	BlockConfirmListener(ChatProfileActivity activity, CustomDialog dialog, String blockUserExId) {
		this.activity = activity;
		this.dialog = dialog;
		this.blockUserExId = blockUserExId;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AccountDatastore.getCurrentUser().getToken());
		params.put("users", blockUserExId);
		CoreAPI.postMeBlockingUsers(params, activity.new BlockCallback(activity));
	}
}
