package com.melvodor.lobi.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melvodor.lobi.sdk.chat.R;

/**
 * The mark that tells whether a user is the player's friend in the game.
 */
public class FriendStatusMarkView extends TextView {
	public FriendStatusMarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIsFriend(boolean isFriend) {
		setText(isFriend ? R.string.lobi_profile_is_friend : R.string.lobi_not_friend);
		// The selected state follows friendship, so a state list in the layout can style friends
		// apart.
		setSelected(isFriend);
	}
}
