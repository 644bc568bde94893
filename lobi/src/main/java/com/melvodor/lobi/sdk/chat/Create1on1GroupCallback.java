package com.melvodor.lobi.sdk.chat;

import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.sdk.LobiCoreAPI;

import org.json.JSONObject;

/**
 * Keeps the 1-on-1 group that the server made or found, then hands the result on.
 */
class Create1on1GroupCallback implements LobiCoreAPI.APICallback {
	final LobiCoreAPI.APICallback callback;

	Create1on1GroupCallback(LobiCoreAPI.APICallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResult(int result, JSONObject response) {
		if (result == LobiCoreAPI.SUCCESS) {
			TransactionDatastore.setGroupDetail(new GroupDetailValue(response), AccountDatastore.getCurrentUser().getUid());
		}
		callback.onResult(result, response);
	}
}
