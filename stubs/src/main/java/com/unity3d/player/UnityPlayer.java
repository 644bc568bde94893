package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player: a view holding one child, as the engine's player holds its
 * surface, and the message channel from Java to the game's scripts. Each message is logged and kept in
 * {@link #messages} for the examples and tests to read.
 */
public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;

	/** Every UnitySendMessage call so far, as "object.method(message)". */
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	public UnityPlayer(Context context) {
		super(context);
		addView(new View(context));
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + "(" + message + ")";
		Log.i("Unity", line);
		messages.add(line);
	}
}
