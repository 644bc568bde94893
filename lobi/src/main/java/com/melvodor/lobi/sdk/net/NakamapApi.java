package com.melvodor.lobi.sdk.net;

import com.melvodor.lobi.sdk.LobiCoreAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK calls on the Lobi server that only the chat module makes.
 */
public class NakamapApi {
	/** The 1-on-1 group of the current user and the user with this external id (made when new). */
	public static void create1on1GroupWithUserExternalId(String externalId, LobiCoreAPI.APICallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ex_id", externalId);
		LobiCoreAPI.request("POST", "/groups/1on1s", params, callback);
	}
}
