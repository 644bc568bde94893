/*
 * Routes local broadcasts to the activity. An account-change action makes it rebuild its tabs, and
 * a refresh action makes it reload its registered list fragments. Any other action is ignored.
 */
package com.melvodor.lobi.sdk.chat.activity.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AccountRefreshReceiver extends BroadcastReceiver {
    final GroupListActivity activity;

    AccountRefreshReceiver(final GroupListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // This literal must stay equal to the activity's private ON_ACCOUNT_CHANGE constant,
        // because that constant is the action its filter registers.
        if ("com.melvodor.lobi.libnakamap.activity.group.ON_ACCOUNT_CHANGE".equals(action)) {
            this.activity.onAccountChange();
        } else if (GroupListActivity.ACTION_REFRESH.equals(action)) {
            this.activity.refresh();
        }
    }
}
