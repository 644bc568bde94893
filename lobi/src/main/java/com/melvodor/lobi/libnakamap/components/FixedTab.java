package com.melvodor.lobi.libnakamap.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of fixed tabs: each child is a tab; the selected one is marked selected (and green), and a tap selects
 * it and tells the listener.
 */
public class FixedTab extends LinearLayout {
	public interface OnPositionChangeListener {
		void onPositionChange(int position);
	}

	private OnPositionChangeListener mListener;
	private int mPosition;

	public FixedTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Listeners are set once, after inflation; tabs added later get none.
		for (int i = 0; i < getChildCount(); i++) {
			final int position = i;
			getChildAt(i).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Selects first, so getPosition() inside the listener already returns the new
					// tab.
					setPosition(position);
					if (mListener != null) {
						mListener.onPositionChange(position);
					}
				}
			});
		}
	}

	public int getPosition() {
		return mPosition;
	}

	/**
	 * Does not notify the listener; only a tap does.
	 */
	public void setPosition(int position) {
		mPosition = position;
		for (int i = 0; i < getChildCount(); i++) {
			// A position outside 0..childCount-1 leaves no tab selected.
			getChildAt(i).setSelected(i == position);
			getChildAt(i).setBackgroundColor(i == position ? 0xFFA5D6A7 : 0xFFEEEEEE);
		}
	}

	public void setOnPositionChangeListener(OnPositionChangeListener listener) {
		mListener = listener;
	}
}
