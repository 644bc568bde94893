/*
 * Click listener that dismisses the custom dialog it was built with whenever its view is tapped.
 */
package com.melvodor.lobi.sdk.chat.activity.group;

import android.view.View;

import com.melvodor.lobi.libnakamap.components.CustomDialog;

class DialogDismissListener implements View.OnClickListener {
    final ItemClickListener itemClickListener;
    final CustomDialog dialog;

    DialogDismissListener(final ItemClickListener listener, final CustomDialog dialog) {
        this.itemClickListener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        // The clicked view is not used; only the dialog given at construction is closed.
        this.dialog.dismiss();
    }
}
