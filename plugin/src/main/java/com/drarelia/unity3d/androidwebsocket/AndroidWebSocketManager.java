/*
 * Bridges a WebSocket connection to a Unity game object: connection work is posted as tasks to the
 * current Unity activity's UI thread, and events go back through UnitySendMessage. The connection
 * exists only after the constructor's posted task runs, and setUri must precede connect. Messages
 * collect in the handler's buffer; updateMessages copies them into the shared snapshot that
 * getMessages returns.
 */
package com.drarelia.unity3d.androidwebsocket;

import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketOptions;

public class AndroidWebSocketManager {
	static final String logTag = AndroidWebSocketManager.class.getSimpleName(); 

	private String gameObjectName;

	WebSocketConnection connection;
	/**
	 * Shared with DisconnectTask: disconnect waits on it and the task notifies it after closing.
	 */
	final Object disconnectLock = new Object();
	WebSocketEventHandler handler;
	WebSocketOptions options;
	String uri;

	public AndroidWebSocketManager(int bufferMaxBytes, int bufferMaxCount, String bufferOverflowPolicy, WebSocketOptions options) {
		this.options = (options != null) ? options : new WebSocketOptions();
		this.handler = new WebSocketEventHandler(this, bufferMaxBytes,
				bufferMaxCount, bufferOverflowPolicy);

		// Asynchronous, so connection stays null until the UI thread runs this task.
		UnityPlayer.currentActivity.runOnUiThread(new CreateConnectionTask(this));
	}

	void notifyOpened() {
		Log.i(logTag, "Opened WebSocket for uri=" + uri);
		if (!TextUtils.isEmpty(gameObjectName)) {
			UnityPlayer.UnitySendMessage(gameObjectName, "OnWebSocketOpen", "");
		}
	}

	void notifyClosed(int code, String reason) {
		Log.i(logTag, "Closed WebSocket for uri=" + uri + " -- code=" + code + " reason=" + reason);
		if (!TextUtils.isEmpty(gameObjectName)) {
			// Code and reason arrive in one string separated by a space, e.g. code 2 and reason
			// "x" give "2 x".
			UnityPlayer.UnitySendMessage(gameObjectName, "OnWebSocketClose", code + " " + reason);
		}
	}

	void notifyIncomingMessages() {
		if (!TextUtils.isEmpty(gameObjectName)) {
			UnityPlayer.UnitySendMessage(gameObjectName, "SetHasIncomingMessages", "true");
		}
	}

	public void clearMessages() {
		handler.getBuffer().clear();
	}

	public void connect() {
		UnityPlayer.currentActivity.runOnUiThread(new ConnectTask(this));
	}
	
	public void disconnect() {
		// Holding the lock before posting keeps the task, which also locks it, from notifying
		// before wait releases it; the call returns on notify or after 5000 ms.
		synchronized (disconnectLock) {
			UnityPlayer.currentActivity.runOnUiThread(new DisconnectTask(this));
			try {
				disconnectLock.wait(5000);
			} catch (InterruptedException e) {
				Log.i(logTag, "disconnectLock interrupted", e);
			}
		}
	}

	/**
	 * Returns the same array each time; rows run until one with all three entries null or the
	 * array's end.
	 */
	public Object[][] getMessages() {
		return handler.getBuffer().getSnapshot();
	}

	public void sendBinaryMessage(byte[] payload) {
		connection.sendBinaryMessage(payload);
	}

	public void sendRawTextMessage(byte[] payload) {
		connection.sendRawTextMessage(payload);
	}

	public void sendTextMessage(String payload) {
		connection.sendTextMessage(payload);
	}

	public void setGameObjectName(String gameObjectName) {
		this.gameObjectName = gameObjectName;
	}
	
	public void setUri(String uri) {
		this.uri = uri;
	}
	public void updateMessages() {
		handler.getBuffer().fillSnapshot();
	}
}
