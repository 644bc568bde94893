/*
 * Runnable that starts RecPlayActivity from the host's activity, putting the boolean extra
 * can_go_back_to_activity set to true on the intent.
 */
package com.melvodor.lobi.sdk.rec.activity;

import android.content.Intent;

class PlayLaunchTask implements Runnable {
    final RecActivityHost holder;

    PlayLaunchTask(RecActivityHost holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        Intent intent = new Intent(holder.activity, RecPlayActivity.class);
        intent.putExtra("can_go_back_to_activity", true);
        holder.activity.startActivity(intent);
    }
}
