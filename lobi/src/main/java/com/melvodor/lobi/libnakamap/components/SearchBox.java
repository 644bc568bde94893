/*
 * Wraps a single-line EditText filling the box's width, with its hint read from the android:hint
 * attribute given in the layout.
 */
package com.melvodor.lobi.libnakamap.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A search field.
 */
public class SearchBox extends LinearLayout {
	private final EditText mEditText;

	public SearchBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		mEditText = new EditText(context);
		mEditText.setSingleLine();
		// what the box is for: the layout's android:hint
		mEditText.setHint(context.obtainStyledAttributes(attrs, new int[] {android.R.attr.hint}).getText(0));
		addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Hands callers the field itself, for reading the query or attaching listeners.
	 */
	public EditText getEditText() {
		return mEditText;
	}
}
