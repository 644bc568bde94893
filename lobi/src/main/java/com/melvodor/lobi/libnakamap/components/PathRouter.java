package com.melvodor.lobi.libnakamap.components;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melvodor.lobi.sdk.LobiCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens the SDK's screens by path. A path starts the activity registered for it, or for its longest
 * registered parent path, which then receives the path; a running activity of that parent path
 * receives it without a new start. The routed activities form a stack in start order.
 */
public class PathRouter {
	private static final Map<String, Class<? extends Activity>> sPaths = new HashMap<String, Class<? extends Activity>>();
	/**
	 * Each entry is {registered path or null, activity, receiver or null}, oldest first.
	 */
	private static final List<Object[]> sStack = new ArrayList<Object[]>();

	public static void registerPath(String path, Class<? extends Activity> activity) {
		sPaths.put(path, activity);
	}

	/** The registered path of this path: itself or its longest registered parent, or null. */
	static String registeredPath(String path) {
		// Cuts at the last slash, e.g. "/grouplist/chat/1" → "/grouplist/chat" → "/grouplist" →
		// "", which stops the loop.
		for (String p = path; !p.isEmpty(); p = p.substring(0, Math.max(0, p.lastIndexOf('/')))) {
			if (sPaths.containsKey(p)) {
				return p;
			}
		}
		// The loop ends at "" before reaching "/", so the root is checked here.
		return sPaths.containsKey("/") ? "/" : null;
	}

	public static void startPath(String path) {
		Bundle extras = new Bundle();
		extras.putString("path", path);
		startPath(extras);
	}

	public static void startPath(Bundle extras) {
		String path = extras.getString("path");
		// The "path" extra must be set.
		String registered = registeredPath(path);
		if (registered == null) {
			throw new IllegalArgumentException("no screen for " + path);
		}
		// An exact match always starts a new activity, even when one of that path is running.
		if (!registered.equals(path)) {
			// Newest first; only entries that have a receiver take the path.
			for (int i = sStack.size() - 1; i >= 0; i--) {
				if (registered.equals(sStack.get(i)[0]) && sStack.get(i)[2] != null) {
					((PathRouterEventReceiver) sStack.get(i)[2]).onStartPath(path, extras);
					return;
				}
			}
		}
		// Started from the SDK's context rather than an activity, which needs
		// FLAG_ACTIVITY_NEW_TASK.
		LobiCore.sharedInstance().getContext().startActivity(new Intent(LobiCore.sharedInstance().getContext(), sPaths.get(registered))
				.putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Finishes the routed activities from the first one of this path up to the top. */
	public static void removePathsGreaterThanOrEqualTo(String path) {
		// The oldest entry of the path decides the cut; it and everything above it are finished.
		for (int i = 0; i < sStack.size(); i++) {
			if (path.equals(sStack.get(i)[0])) {
				// A copy, so the stack can change while activities finish.
				for (Object[] entry : new ArrayList<Object[]>(sStack.subList(i, sStack.size()))) {
					((Activity) entry[1]).finish();
				}
				return;
			}
		}
	}

	/**
	 * A routed activity was created for the path: it joins the stack, and its receiver gets the path
	 * when that is under the activity's own.
	 */
	public static void onActivityCreated(String path, Activity activity, PathRouterEventReceiver receiver) {
		// A null path becomes "", which gives "/" when the root is registered and null otherwise.
		String registered = registeredPath(path == null ? "" : path);
		// The activity joins the stack even when no registered path is found.
		sStack.add(new Object[] {registered, activity, receiver});
		// An exact path needs no call, since the activity was started for it.
		if (receiver != null && registered != null && !registered.equals(path)) {
			receiver.onStartPath(path, activity.getIntent().getExtras());
		}
	}

	public static void onActivityDestroyed(Activity activity) {
		// Backwards, so every entry of this activity can be removed in one pass.
		for (int i = sStack.size() - 1; i >= 0; i--) {
			if (sStack.get(i)[1] == activity) {
				sStack.remove(i);
			}
		}
	}
}
