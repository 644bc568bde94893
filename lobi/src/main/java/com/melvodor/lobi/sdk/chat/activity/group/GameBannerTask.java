/*
 * Runnable that binds a game's uid, icon and app name into the game page banner, then sets the
 * banner's visibility.
 */
package com.melvodor.lobi.sdk.chat.activity.group;

import android.view.View;

import com.melvodor.lobi.libnakamap.value.StartupConfigValue;
import com.melvodor.lobi.sdk.view.GamePageBannerView;

class GameBannerTask implements Runnable {
    final StartupConfigCallback callback;
	final GamePageBannerView bannerView;
	final StartupConfigValue.CoreConfig.Game game;

	GameBannerTask(
            final StartupConfigCallback callback,
            final GamePageBannerView bannerView, final StartupConfigValue.CoreConfig.Game game) {
        this.callback = callback;
        this.bannerView = bannerView;
        this.game = game;
    }

    @Override
    public void run() {
        // A successful bind shows the banner. A failed bind uses GONE, which removes the banner
        // from layout rather than leaving blank space.
        if (this.bannerView.bindBanner(this.game.uid, this.game.icon, this.game.appName)) {
            this.bannerView.setVisibility(View.VISIBLE);
        } else {
            this.bannerView.setVisibility(View.GONE);
        }
    }
}
