package com.melvodor.lobi.sdk.chat;

import com.melvodor.lobi.sdk.LobiCoreAPI;

/**
 * Keeps the 1-on-1 group that the server made or found, then hands the result on.
 */
class Create1on1GroupCallback extends KeepGroupCallback {

	Create1on1GroupCallback(LobiCoreAPI.APICallback callback) {
		// null: the answer is the group that was made or found, so it is kept rather than dropped.
		super(callback, null);
	}
}
