/*
 * Builds the SDK's action bar as a horizontal row: a title part, either TitleOnlyContent or its
 * BackableContent subclass, then buttons, each preceded by a one-pixel grey separator. Button puts
 * an icon before a label, and TextButton inserts a red badge between them. setupNotifications adds
 * the badge button. getNotifications fetches /notifications in the background, keeps the list in
 * mNotifications and writes the unread count to the badge. A tap on that button lists the titles
 * of the notifications last fetched in a dialog.
 */
package com.melvodor.lobi.libnakamap.components;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.libnakamap.utils.NotificationUtil;
import com.melvodor.lobi.sdk.chat.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's action bar: a content (a title, with or without a back button) followed by buttons;
 * its notifications button shows how many of the server's notifications are unread.
 */
public class ActionBar extends LinearLayout {

	/** The title part of the bar. */
	public static class TitleOnlyContent extends LinearLayout {
		final TextView mTitle;

		public TitleOnlyContent(Context context, AttributeSet attrs) {
			super(context, attrs);
			mTitle = new TextView(context);
			mTitle.setTextColor(0xFFFFFFFF);
			mTitle.setTextSize(18);
			mTitle.setPadding(16, 0, 16, 0);
			addView(mTitle);
		}

		public void setText(String text) {
			mTitle.setText(text);
		}
	}

	/** A title after a back button. */
	public static class BackableContent extends TitleOnlyContent {
		private final Button mBack;

		public BackableContent(Context context, AttributeSet attrs) {
			super(context, attrs);
			mBack = new Button(context);
			mBack.setIconImage(android.R.drawable.ic_media_previous);
			mBack.setLabel(R.string.btn_back);
			// Index 0 puts the back button before the title TextView that the superclass
			// constructor already added.
			addView(mBack, 0);
		}

		public void setOnBackButtonClickListener(OnClickListener listener) {
			mBack.setOnClickListener(listener);
		}
	}

	/** An icon button of the bar, with its word after the icon. */
	public static class Button extends LinearLayout {
		final ImageView mIcon;
		final TextView mLabel;

		public Button(Context context) {
			super(context);
			setGravity(Gravity.CENTER_VERTICAL);
			setPadding(8, 0, 8, 0);
			mIcon = new ImageView(context);
			addView(mIcon);
			mLabel = new TextView(context);
			mLabel.setTextColor(0xFFFFFFFF);
			addView(mLabel);
		}

		public void setIconImage(int resId) {
			mIcon.setImageResource(resId);
		}

		public void setLabel(int resId) {
			mLabel.setText(resId);
		}
	}

	/** An icon button with a text beside the icon (the unread count), white on red. */
	public static class TextButton extends Button {
		final TextView mText;

		public TextButton(Context context) {
			super(context);
			mText = new TextView(context);
			mText.setTextColor(0xFFFFFFFF);
			mText.setBackgroundColor(0xFFC62828);
			mText.setTypeface(Typeface.DEFAULT_BOLD);
			mText.setPadding(6, 0, 6, 0);
			// Index 1 places the badge after the icon and before the label that Button's
			// constructor added.
			addView(mText, 1);
		}

		public void setText(String text) {
			mText.setText(text);
			// An empty text hides the badge entirely, so a zero count leaves no empty red box.
			mText.setVisibility(text.isEmpty() ? GONE : VISIBLE);
		}
	}

	private TextButton mNotificationButton;
	private JSONArray mNotifications = new JSONArray();

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The bar's content: its title part. */
	public View getContent() {
		// Returns the first TitleOnlyContent child, which also matches a BackableContent; null
		// when the bar holds none.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof TitleOnlyContent) {
				return getChildAt(i);
			}
		}
		return null;
	}

	public void removeAllActionBarButton() {
		// Walks from the end so removing a child does not shift the indices still to visit; every
		// non-title child goes, separators included.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (!(getChildAt(i) instanceof TitleOnlyContent)) {
				removeViewAt(i);
			}
		}
	}

	public void addActionBarButtonWithSeparator(Button button) {
		View separator = new View(getContext());
		separator.setBackgroundColor(0xff888888);
		// The separator takes 1 pixel of width and the bar's full height, while the button wraps
		// its width.
		addView(separator, new LayoutParams(1, LayoutParams.MATCH_PARENT));
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/** Adds the notifications button; a tap opens the notifications. */
	public TextButton setupNotifications(final NotificationUtil.NotificationSDKType type) {
		mNotificationButton = new TextButton(getContext());
		mNotificationButton.setIconImage(android.R.drawable.ic_popup_reminder);
		mNotificationButton.setLabel(R.string.lobi_notification);
		mNotificationButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openNotificationPopup(type);
			}
		});
		addActionBarButtonWithSeparator(mNotificationButton);
		return mNotificationButton;
	}

	/** Fetches the notifications and shows the unread count on the button; the callback gets the answer. */
	public void getNotifications(NotificationUtil.NotificationSDKType type, final CoreAPI.APICallback callback) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("token", AccountDatastore.getCurrentUser().getToken());
		new Thread(new Runnable() {
			public void run() {
				try {
					final JSONObject answer = CoreAPI.call("GET", "/notifications", params);
					// post runs the update on the UI thread, since this runnable is on a worker
					// thread and views must be touched there.
					post(new Runnable() {
						public void run() {
							mNotifications = answer.optJSONArray("notifications");
							if (mNotificationButton != null) {
								int unread = answer.optInt("unread");
								// Example: an unread of 3 shows "3"; 0, or a missing field that
								// optInt reads as 0, gives "" and hides the badge.
								mNotificationButton.setText(unread > 0 ? String.valueOf(unread) : "");
							}
						}
					});
					// The callback runs here on the worker thread, not the UI thread, and may run
					// before the posted update has been applied.
					if (callback != null) {
						callback.onResponse(answer);
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onError(-1, String.valueOf(e));
					}
				}
			}
		}).start();
	}

	/** Lists the notifications last fetched. */
	public void openNotificationPopup(NotificationUtil.NotificationSDKType type) {
		// Builds the list from whatever mNotifications holds now, so before a fetch completes it
		// is empty; the items have no click listener.
		String[] titles = new String[mNotifications.length()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = mNotifications.optJSONObject(i).optString("title");
		}
		new AlertDialog.Builder(getContext()).setItems(titles, null).show();
	}
}
