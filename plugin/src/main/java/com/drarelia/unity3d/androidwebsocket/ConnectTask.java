/*
 * Runnable posted by connect that opens the manager's connection to its uri with its handler and
 * options; a WebSocketException is logged, not rethrown.
 */
package com.drarelia.unity3d.androidwebsocket;

import android.util.Log;

import de.tavendo.autobahn.WebSocketException;

class ConnectTask implements Runnable {
	final AndroidWebSocketManager manager;

	ConnectTask(AndroidWebSocketManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		Log.i(AndroidWebSocketManager.logTag, "Attempting WebSocket connection to " + manager.uri);
		try {
			manager.connection.connect(manager.uri, manager.handler, manager.options);
		} catch (WebSocketException e) {
			Log.i(AndroidWebSocketManager.logTag, "Could not open WebSocketConnection", e);
		}
	}
}
