/*
 * Runnable posted by the manager's constructor that creates the connection object on the UI
 * thread.
 */
package com.drarelia.unity3d.androidwebsocket;

import de.tavendo.autobahn.WebSocketConnection;

class CreateConnectionTask implements Runnable {
	final AndroidWebSocketManager manager;

	CreateConnectionTask(AndroidWebSocketManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.connection = new WebSocketConnection();
	}
}
