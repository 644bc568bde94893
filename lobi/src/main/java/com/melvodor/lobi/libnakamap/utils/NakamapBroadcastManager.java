/*
 * Keeps an in-process list of receiver and filter pairs. A sent intent goes to every receiver
 * whose filter has its action, by posting onReceive to a handler on the main looper. Registering,
 * removing and sending synchronize on the shared instance, which getInstance builds for the
 * application context.
 */
package com.melvodor.lobi.libnakamap.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts inside the app only: receivers get the intents their filter matches, on the main
 * thread.
 */
public class NakamapBroadcastManager {
	private static NakamapBroadcastManager sInstance;

	private final Context mContext;
	private final List<Object[]> mReceivers = new ArrayList<Object[]>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private NakamapBroadcastManager(Context context) {
		mContext = context;
	}

	public static synchronized NakamapBroadcastManager getInstance(Context context) {
		// A call with a different application context builds a new instance, and the old one's
		// registered receivers are dropped.
		if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
			sInstance = new NakamapBroadcastManager(context.getApplicationContext());
		}
		return sInstance;
	}

	public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		mReceivers.add(new Object[] {receiver, filter});
	}

	public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
		// The loop walks backwards so that removing an entry doesn't skip the next one, and every
		// registration of the receiver is removed.
		for (int i = mReceivers.size() - 1; i >= 0; i--) {
			if (mReceivers.get(i)[0] == receiver) {
				mReceivers.remove(i);
			}
		}
	}

	public synchronized void sendBroadcast(final Intent intent) {
		for (final Object[] entry : mReceivers) {
			if (((IntentFilter) entry[1]).hasAction(intent.getAction())) {
				mHandler.post(new Runnable() {
					public void run() {
						((BroadcastReceiver) entry[0]).onReceive(mContext, intent);
					}
				});
			}
		}
	}
}
