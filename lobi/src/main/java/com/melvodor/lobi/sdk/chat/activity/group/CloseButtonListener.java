/*
 * Click listener for the action bar close button. Finishing the activity leads to its onDestroy
 * cleanup.
 */
package com.melvodor.lobi.sdk.chat.activity.group;

import android.view.View;

class CloseButtonListener implements View.OnClickListener {
    final GroupListActivity activity;

    CloseButtonListener(final GroupListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        this.activity.finish();
    }
}
