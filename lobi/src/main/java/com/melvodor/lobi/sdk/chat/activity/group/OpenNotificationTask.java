/*
 * Runnable that opens the chat notification popup on the activity's action bar, posted when a
 * launch extra asks for it.
 */
package com.melvodor.lobi.sdk.chat.activity.group;

import com.melvodor.lobi.libnakamap.utils.NotificationUtil;

class OpenNotificationTask implements Runnable {
    final GroupListActivity activity;

    OpenNotificationTask(final GroupListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mActionBar.openNotificationPopup(NotificationUtil.NotificationSDKType.ChatSDK);
    }
}
