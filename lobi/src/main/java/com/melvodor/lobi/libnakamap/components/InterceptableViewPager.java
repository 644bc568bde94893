/*
 * Extends the support ViewPager with only its two constructors, so it behaves as a ViewPager and
 * can be named in layouts.
 */
package com.melvodor.lobi.libnakamap.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The SDK's ViewPager.
 */
public class InterceptableViewPager extends ViewPager {
	public InterceptableViewPager(Context context) {
		super(context);
	}

	public InterceptableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
