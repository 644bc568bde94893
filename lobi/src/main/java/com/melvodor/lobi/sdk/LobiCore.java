/*
 * Holds the single SDK-wide instance, which setup sets and sharedInstance returns; it stays null
 * until setup has run, and assertSetup throws in that case. setup also points CoreAPI at the
 * server's base URL and registers the "/invitation" route. Each call to setup replaces the
 * previous instance.
 */
package com.melvodor.lobi.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.melvodor.lobi.libnakamap.components.PathRouter;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.sdk.activity.InvitationActivity;

/**
 * The SDK's core: the application's context, its Lobi client id (manifest meta-data
 * com.melvodor.lobi.sdk.CLIENT_ID) and the server's base URL (system property lobi.api.url, else
 * meta-data com.melvodor.lobi.sdk.API_URL).
 */
public class LobiCore {
	private static LobiCore sInstance;

	private final Context mContext;
	private final String mClientId;

	private LobiCore(Context context, String clientId) {
		mContext = context;
		mClientId = clientId;
	}

	/** Sets the SDK up for the application. */
	public static synchronized void setup(Context context) {
		// Only the application context is kept, so the instance doesn't hold on to an activity.
		Context app = context.getApplicationContext();
		Bundle meta = null;
		try {
			meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			// no meta-data
		}
		// A missing package or missing meta-data gives an empty Bundle, so the client id and URL
		// lookups return null instead of failing.
		if (meta == null) {
			meta = new Bundle();
		}
		sInstance = new LobiCore(app, meta.getString("com.melvodor.lobi.sdk.CLIENT_ID"));
		CoreAPI.setBaseUrl(System.getProperty("lobi.api.url", meta.getString("com.melvodor.lobi.sdk.API_URL")));
		PathRouter.registerPath("/invitation", InvitationActivity.class);
	}

	public static LobiCore sharedInstance() {
		return sInstance;
	}

	public static void assertSetup() {
		if (sInstance == null) {
			throw new IllegalStateException("LobiCore is not set up");
		}
	}

	public static boolean isSignedIn() {
		// Signed in just means AccountDatastore holds a current user.
		return AccountDatastore.getCurrentUser() != null;
	}

	public Context getContext() {
		return mContext;
	}

	public String getClientId() {
		return mClientId;
	}
}
