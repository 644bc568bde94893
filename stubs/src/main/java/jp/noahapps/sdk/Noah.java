package jp.noahapps.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Noah ad SDK: no network. It keeps the connected activity, answers its listeners
 * on the main thread with the SDK's status codes ({@link #STATUS_SUCCESS}, {@link #STATUS_FAILURE}),
 * and hands out plain ad views while connected. onPause ends the connection, so a commit made then
 * fails.
 */
public class Noah {
	public static final int STATUS_SUCCESS = 900;
	public static final int STATUS_FAILURE = 901;

	public interface OnReviewListener { void onReview(int statusCode); }
	public interface OnConnectedListener { void onConnect(int statusCode); }
	public interface OnCommittedListener { void onCommit(int statusCode, String actionId); }
	public interface OnDeletedListener { void onDelete(int statusCode); }
	public interface On15minutesListener { void on15minutes(); }
	public interface OnGUIDListener { void onGUID(int statusCode); }
	public interface OnBannerListener { void onBanner(int statusCode); }
	public interface OnBannerViewListener { void onBannerView(int statusCode, View view); }
	public interface OnRewardViewListener { void onRewardView(int statusCode, View view); }

	private static final Handler sMain = new Handler(Looper.getMainLooper());
	private static Activity sActivity;
	private static boolean sConnected;
	private static View sBanner;

	public static String guid;
	public static boolean debugMode;
	public static int commitCount;
	public static String offerGuid;

	public static void setGUID(String guid) {
		Noah.guid = guid;
	}

	public static void setDebugMode(boolean debugMode) {
		Noah.debugMode = debugMode;
	}

	public static void connect(final Activity activity, String appId, String apiKey, int flag, String secretKey) {
		sActivity = activity;
		sConnected = true;
		sMain.post(new Runnable() {
			public void run() {
				if (activity instanceof OnConnectedListener) {
					((OnConnectedListener) activity).onConnect(STATUS_SUCCESS);
				}
				if (activity instanceof OnRewardViewListener) {
					((OnRewardViewListener) activity).onRewardView(STATUS_SUCCESS, adView(activity, "REWARD"));
				}
			}
		});
	}

	public static void onPause() {
		sConnected = false;
	}

	public static boolean isConnect() {
		return sConnected;
	}

	public static void commit(final String actionId) {
		commitCount++;
		final int status = sConnected ? STATUS_SUCCESS : STATUS_FAILURE;
		sMain.post(new Runnable() {
			public void run() {
				if (sActivity instanceof OnCommittedListener) {
					((OnCommittedListener) sActivity).onCommit(status, actionId);
				}
			}
		});
	}

	public static View getBanner(int size) {
		if (!sConnected) {
			return null;
		}
		sBanner = adView(sActivity, "AD");
		return sBanner;
	}

	public static void closeBanner() {
		if (sBanner != null && sBanner.getParent() != null) {
			((ViewGroup) sBanner.getParent()).removeView(sBanner);
		}
		sBanner = null;
	}

	public static boolean getOfferFlag() {
		return sConnected;
	}

	public static boolean getBannerFlag() {
		return sConnected;
	}

	public static void showReviewDialog() {
		if (sActivity != null) {
			new AlertDialog.Builder(sActivity).setMessage("Review").setPositiveButton(android.R.string.ok, null).show();
		}
	}

	public static void startOfferActivity(String guid, int flag) {
		offerGuid = guid;
	}

	public static void startOfferActivity(String guid, int flag, String activityName) {
		offerGuid = guid;
	}

	private static View adView(Activity activity, String text) {
		TextView view = new TextView(activity);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(Color.rgb(0, 120, 60));
		return view;
	}
}
