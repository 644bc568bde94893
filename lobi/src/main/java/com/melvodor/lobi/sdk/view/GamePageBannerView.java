/*
 * Shows a game banner made of an icon loaded from a URL and a game name, inflated from a layout
 * into this frame. All three constructors chain into the last one, which inflates the layout,
 * keeps the icon and name views, and hands this view to a click listener on the tap area.
 * bindBanner fills the views and the stored link only when every value is non-empty, so a failed
 * bind leaves the earlier contents in place.
 */
package com.melvodor.lobi.sdk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvodor.lobi.libnakamap.components.ImageLoaderView;
import com.melvodor.lobi.sdk.chat.R;

public class GamePageBannerView extends FrameLayout {

    private ImageLoaderView iconView;
    private TextView nameView;

    /**
     * Set only by a successful bindBanner call and null until then.
     */
    String linkUrl;

    public GamePageBannerView(final Context context) {
        this(context, null);
    }

    public GamePageBannerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GamePageBannerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // With attachToRoot true the returned view is this frame, so the lookups below search its
        // inflated children.
        final View v = LayoutInflater.from(context).inflate(R.layout.lobi_game_page_banner_view, this, true);
        this.iconView  = (ImageLoaderView) v.findViewById(R.id.lobi_game_page_banner_icon);
        this.nameView  = (TextView) v.findViewById(R.id.lobi_game_page_banner_name);

        // Handle taps on the banner.
        final View tapFrame = v.findViewById(R.id.lobi_game_page_banner_tap_content);
        tapFrame.setOnClickListener(new GamePageBannerClickListener(this));
    }

    /**
     * Binds the banner data; nothing is bound unless all values are non-empty.
     *
     * @return true if the data was bound
     */
    public boolean bindBanner(final String linkUrl, final String iconUrl, final String gameName) {
        // Bind data.
        boolean isSuccess = !TextUtils.isEmpty(linkUrl)
                && !TextUtils.isEmpty(iconUrl)
                && !TextUtils.isEmpty(gameName);
        if (isSuccess) {
            this.linkUrl = linkUrl;
            this.iconView.loadImage(iconUrl);
            this.nameView.setText(gameName);
        }
        return isSuccess;
    }

}
