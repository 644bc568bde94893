/*
 * Builds a title-less dialog whose content is a vertical layout: a message TextView above a
 * horizontal row of buttons, padded by 16 density-independent pixels.
 */
package com.melvodor.lobi.libnakamap.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The SDK's dialog: a message over a row of buttons, each with its own click listener.
 */
public class CustomDialog extends Dialog {
	private final LinearLayout mButtons;
	private final TextView mMessage;

	public CustomDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// Converts 16 dp to pixels: at a density of 2.0 this is 32 px on each side.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		root.setPadding(padding, padding, padding, padding);
		// the dialog's own theme, not the activity's, keeps the text readable on the dialog
		mMessage = new TextView(getContext());
		mButtons = new LinearLayout(context);
		root.addView(mMessage);
		root.addView(mButtons);
		setContentView(root);
	}

	public static CustomDialog createTextDialog(Context context, String message) {
		CustomDialog dialog = new CustomDialog(context);
		dialog.mMessage.setText(message);
		return dialog;
	}

	private void addButton(String text, View.OnClickListener listener) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(listener);
		// A width of 0 with weight 1 makes the buttons share the row equally, e.g. two buttons
		// take half each.
		mButtons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		addButton(text, listener);
	}

	/**
	 * Positive and negative differ only in name: each appends a button in call order, and neither
	 * closes the dialog, so the listener must.
	 */
	public void setPositiveButton(String text, View.OnClickListener listener) {
		addButton(text, listener);
	}
}
