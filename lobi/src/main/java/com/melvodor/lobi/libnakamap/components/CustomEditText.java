/*
 * Wraps one EditText filling the frame's width, with the hint set by resource and the text read
 * back through getInputText.
 */
package com.melvodor.lobi.libnakamap.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * The SDK's text input.
 */
public class CustomEditText extends FrameLayout {
	private final EditText mEditText;

	public CustomEditText(Context context) {
		this(context, null);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mEditText = new EditText(context);
		addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setHint(int resId) {
		mEditText.setHint(resId);
	}

	public CharSequence getInputText() {
		// Returns the EditText's own Editable, which keeps changing as the user types; call
		// toString to keep a value.
		return mEditText.getText();
	}
}
