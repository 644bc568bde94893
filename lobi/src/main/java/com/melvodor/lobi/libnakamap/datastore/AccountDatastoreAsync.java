/*
 * Reads a raw value from the account store on a new thread and passes it, or null when absent, to
 * the callback on that thread.
 */
package com.melvodor.lobi.libnakamap.datastore;

/**
 * AccountDatastore read off the calling thread.
 */
public class AccountDatastoreAsync {
	public static void getValue(final String key, final DatastoreAsyncCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				callback.onResponse(AccountDatastore.sStore.get(key));
			}
		}).start();
	}
}
