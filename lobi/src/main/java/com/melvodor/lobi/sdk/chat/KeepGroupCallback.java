package com.melvodor.lobi.sdk.chat;

import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.sdk.LobiCoreAPI;

import org.json.JSONObject;

/**
 * Keeps the user's groups as a successful group call left them, then hands the result on: the group
 * that the server made or joined is kept, the group left or removed is dropped.
 */
class KeepGroupCallback implements LobiCoreAPI.APICallback {
	final LobiCoreAPI.APICallback callback;
	/** The external id of the group left or removed; null when the answer is the group joined. */
	final String leftGroupExId;

	KeepGroupCallback(LobiCoreAPI.APICallback callback, String leftGroupExId) {
		this.callback = callback;
		this.leftGroupExId = leftGroupExId;
	}

	@Override
	public void onResult(int result, JSONObject response) {
		// Only a success changes the store; errors are passed on untouched.
		if (result == LobiCoreAPI.SUCCESS) {
			// A current user must still be set when the answer arrives.
			String user = AccountDatastore.getCurrentUser().getUid();
			if (leftGroupExId == null) {
				GroupDetailValue group = new GroupDetailValue(response);
				TransactionDatastore.setGroupDetail(group, user);
				TransactionDatastore.updatePrivateGroups("uid", group.getUid(), group, user);
			} else {
				// Matched by the external id given at construction; null in place of a group drops
				// the entry.
				TransactionDatastore.updatePrivateGroups("ex_id", leftGroupExId, null, user);
			}
		}
		// Called in every case, after any store update.
		callback.onResult(result, response);
	}
}
