/*
 * Confirms a kick. The click closes the dialog first, then sends the session token, the group uid
 * as "uid" and the member's uid as "user" through CoreAPI.postGroupKick; a KickCallback of the
 * activity takes the reply.
 */
package com.melvodor.lobi.sdk.chat.activity;

import android.view.View;
import com.melvodor.lobi.libnakamap.components.CustomDialog;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import java.util.HashMap;
import java.util.Map;

/**
 * OK in the kick dialog kicks the user from the group.
 */
class KickConfirmListener implements View.OnClickListener {
	final ChatProfileActivity activity;
	final CustomDialog dialog;
	/**
	 * Group the member is removed from, sent as "uid".
	 */
	final String groupUid;
	/**
	 * Member to remove, sent as "user".
	 */
	final String userUid;

	KickConfirmListener(ChatProfileActivity activity, CustomDialog dialog, String groupUid, String userUid) {
		this.activity = activity;
		this.dialog = dialog;
		this.groupUid = groupUid;
		this.userUid = userUid;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AccountDatastore.getCurrentUser().getToken());
		params.put("uid", groupUid);
		params.put("user", userUid);
		CoreAPI.postGroupKick(params, activity.new KickCallback(activity));
	}
}
