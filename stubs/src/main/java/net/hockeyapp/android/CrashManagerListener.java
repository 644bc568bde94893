package net.hockeyapp.android;

/**
 * Stand-in for HockeyApp's crash report listener: the app overrides what it wants to change.
 */
public abstract class CrashManagerListener {
	public boolean shouldAutoUploadCrashes() {
		return false;
	}
}
