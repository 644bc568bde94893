package com.melvodor.lobi.sdk.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.melvodor.lobi.libnakamap.PathRoutedActivity;

/**
 * The invitation screen ("/invitation"): the invitation page of EXTRA_URL under EXTRA_TITLE.
 */
public class InvitationActivity extends PathRoutedActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives a null title.
		setTitle(getIntent().getStringExtra("EXTRA_TITLE"));
		WebView page = new WebView(this);
		setContentView(page);
		// The page loads in this activity's own WebView, not in a browser.
		page.loadUrl(getIntent().getStringExtra("EXTRA_URL"));
	}
}
