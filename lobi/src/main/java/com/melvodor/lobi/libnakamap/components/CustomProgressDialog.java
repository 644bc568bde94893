/*
 * A ProgressDialog that the user cannot cancel, so only a dismiss call in code closes it.
 */
package com.melvodor.lobi.libnakamap.components;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The SDK's "loading" dialog.
 */
public class CustomProgressDialog extends ProgressDialog {
	public CustomProgressDialog(Context context) {
		super(context);
		setCancelable(false);
	}
}
