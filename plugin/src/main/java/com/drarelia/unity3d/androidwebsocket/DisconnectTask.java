/*
 * Closes the connection on the UI thread, then wakes the caller blocked in the manager's
 * disconnect.
 */
package com.drarelia.unity3d.androidwebsocket;

class DisconnectTask implements Runnable {
	final AndroidWebSocketManager manager;

	DisconnectTask(AndroidWebSocketManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		synchronized (manager.disconnectLock) {
			manager.connection.disconnect();
			manager.disconnectLock.notify();
		}
	}
}
