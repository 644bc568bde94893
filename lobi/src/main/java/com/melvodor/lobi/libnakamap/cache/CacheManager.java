package com.melvodor.lobi.libnakamap.cache;

import com.melvodor.lobi.libnakamap.utils.Log;

/**
 * The SDK's cache of server data. The datastores write through to the device, so syncing has
 * nothing left to write.
 */
public class CacheManager {
	/**
	 * Only logs, since there is nothing left to write.
	 */
	public static void startSyncCache() {
		Log.v("nakamap-sdk", "cache in sync");
	}
}
