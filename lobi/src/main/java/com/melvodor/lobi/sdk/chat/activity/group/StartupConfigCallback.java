/*
 * Receives the startup configuration loaded asynchronously from the account datastore and passes
 * its game entry to a GameBannerTask. The task is posted on the activity's banner view, so binding
 * happens on that view's UI queue.
 */
package com.melvodor.lobi.sdk.chat.activity.group;

import com.melvodor.lobi.libnakamap.datastore.DatastoreAsyncCallback;
import com.melvodor.lobi.libnakamap.value.StartupConfigValue;
import com.melvodor.lobi.sdk.chat.R;
import com.melvodor.lobi.sdk.view.GamePageBannerView;

class StartupConfigCallback implements DatastoreAsyncCallback {
    final GroupListActivity activity;

    StartupConfigCallback(final GroupListActivity activity) {
        this.activity = activity;
    }

    public void applyStartupConfig(final StartupConfigValue value) {
        // A null result leaves the banner untouched.
        if (value != null) {
            final StartupConfigValue.CoreConfig.Game game =
                    value.getCoreConfig().game;
            final GamePageBannerView bannerView =
                    (GamePageBannerView) this.activity.findViewById(R.id.lobi_game_page_banner_view);
            bannerView.post(new GameBannerTask(this, bannerView, game));
        }
    }

    @Override
    public void onResponse(final Object obj) {
        // The response is cast without a check, so a non-StartupConfigValue result throws
        // ClassCastException here.
        final StartupConfigValue value = (StartupConfigValue) obj;
        applyStartupConfig(value);
    }
}
