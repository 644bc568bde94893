package com.melvodor.lobi.libnakamap.components;

import android.os.Bundle;

/**
 * Receives the paths under a routed activity's own path (e.g. /grouplist/chat for /grouplist).
 */
public interface PathRouterEventReceiver {
	/**
	 * The extras come from startPath or from the starting intent, and may be null.
	 */
	void onStartPath(String path, Bundle extras);
}
