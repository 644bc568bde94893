package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Analytics' EasyTracker: no network; it keeps the activities whose session is
 * open between activityStart and activityStop.
 */
public class EasyTracker {
	private static EasyTracker sInstance;

	public final List<Activity> startedActivities = new ArrayList<Activity>();

	public static synchronized EasyTracker getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EasyTracker();
		}
		return sInstance;
	}

	public void activityStart(Activity activity) {
		startedActivities.add(activity);
	}

	public void activityStop(Activity activity) {
		startedActivities.remove(activity);
	}
}
