/*
 * Shows a chat member's profile: onCreate reads the target user, group uid and kick permission
 * from the intent extras, fills in the icon, name and friend mark, then wires up the buttons.
 * Starting a 1-on-1 chat makes two API calls in a row, postGroups1on1s and then getGroup, and one
 * progress dialog is handed from StartChatCallback to GroupFetchCallback. The fetched group is
 * stored before OpenChatRunnable runs on the UI thread. Kick and block first ask for confirmation
 * in a dialog, and KickCallback and BlockCallback pass their responses to runnables on the UI
 * thread. The static onBackGameProfile hands a user's exid to the host game, or stores it when no
 * callback is registered yet.
 */
package com.melvodor.lobi.sdk.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvodor.lobi.libnakamap.PathRoutedActivity;
import com.melvodor.lobi.libnakamap.components.CustomDialog;
import com.melvodor.lobi.libnakamap.components.CustomProgressDialog;
import com.melvodor.lobi.libnakamap.components.ImageLoaderCircleView;
import com.melvodor.lobi.libnakamap.components.PathRouter;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.net.APIRes;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.libnakamap.utils.GroupValueUtils;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.libnakamap.value.GroupValue;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.chat.LobiChat;
import com.melvodor.lobi.sdk.chat.R;
import com.melvodor.lobi.sdk.utils.EmoticonUtil;
import com.melvodor.lobi.sdk.utils.UnityUtils;
import com.melvodor.lobi.sdk.view.FriendStatusMarkView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ChatProfileActivity extends PathRoutedActivity {
	private boolean mCanKick;
	UserValue mUserValue;
	String mGroupUid;

	/**
	 * Static and shared by every instance. When it is null, onBackGameProfile saves the exid under
	 * "gameProfileCallbackPendingExid" in TransactionDatastore instead of delivering it.
	 */
	public static LobiChat.GameProfileCallback sGameProfileCallback = null;

	/**
	 * Does nothing for a null or empty exid, or when "gameProfileCallbackEnabled" is false, which
	 * is also its default. Otherwise the exid is either delivered or stored as pending, and in
	 * both cases the Unity player activity is started.
	 */
	public static void onBackGameProfile(final String exid) {
		if (!TextUtils.isEmpty(exid)) {
			final boolean enabled = TransactionDatastore.getValue(
			        "gameProfileCallbackEnabled", false);
			if (enabled) {
				if (sGameProfileCallback != null) {
					sGameProfileCallback.onGameProfile(exid);
				} else {
					TransactionDatastore.setValue(
					        "gameProfileCallbackPendingExid", exid);
				}
				UnityUtils.startUnityPlayerActivity();
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lobi_chat_profile_activity);
		ViewCompat.setOverScrollMode(
		        findViewById(R.id.lobi_chat_profile_scroll),
		        ViewCompat.OVER_SCROLL_NEVER);
		Intent intent = getIntent();
		// displayUser and setButtonEvent both dereference mUserValue, so the intent must carry
		// EXTRAS_TARGET_USER. A missing EXTRAS_CAN_KICK defaults to false, which hides the kick
		// button.
		mUserValue = intent.getParcelableExtra("EXTRAS_TARGET_USER");
		mGroupUid = intent.getStringExtra("EXTRAS_GROUP_UID");
		mCanKick = intent.getBooleanExtra("EXTRAS_CAN_KICK", false);
		displayUser();
		setButtonEvent();
	}

	private void setButtonEvent() {
		findViewById(R.id.lobi_chat_profile_background).setOnClickListener(
		        new BackgroundClickListener(this));
		findViewById(R.id.lobi_chat_profile_btn_close).setOnClickListener(
		        new CloseClickListener(this));
		findViewById(R.id.lobi_chat_profile_btn_start_chat).setOnClickListener(
		        new StartChatClickListener(this));
		final View gameProfile = findViewById(R.id.lobi_chat_profile_btn_game_profile);
		// The game profile button is shown and gets a listener only when the user has an exid and
		// the game-profile callback flag is on. In every other case it is hidden and gets no
		// listener.
		if (!TextUtils.isEmpty(mUserValue.getExId())) {
			final boolean enabled = TransactionDatastore.getValue(
			        "gameProfileCallbackEnabled", false);
			if (enabled) {
				gameProfile.setVisibility(View.VISIBLE);

				gameProfile.setOnClickListener(new GameProfileClickListener(this));

			} else {
				gameProfile.setVisibility(View.GONE);
			}
		} else {
			gameProfile.setVisibility(View.GONE);
		}
		final View kick = findViewById(R.id.lobi_chat_profile_btn_kick_group);
		// The kick button appears only when the caller passed EXTRAS_CAN_KICK as true.
		if (mCanKick) {
			kick.setVisibility(View.VISIBLE);
			kick.setOnClickListener(new KickMemberClickListener(this));
		} else {
			kick.setVisibility(View.GONE);
		}
		findViewById(R.id.lobi_chat_profile_btn_block).setOnClickListener(new BlockClickListener(this));
    	findViewById(R.id.lobi_chat_profile_btn_accuse).setOnClickListener(new AccuseClickListener(this));
	}

	private void displayUser() {
		// icon
		final ImageLoaderCircleView icon = (ImageLoaderCircleView) findViewById(R.id.lobi_chat_profile_user_icon);
		icon.loadImage(mUserValue.getIcon());
		// name
		final TextView name = (TextView) findViewById(R.id.lobi_chat_profile_user_name);
		name.setText(EmoticonUtil.getEmoticonSpannedText(this, mUserValue.getName()));
		// friend status
		((FriendStatusMarkView) findViewById(R.id.lobi_chat_profile_friend_status))
		        .setIsFriend(containFriend(mUserValue.getExId()));
	}

	/**
	 * Splits the stored comma-separated friend exids and looks for an exact match. For example,
	 * "a1,b2" gives ["a1","b2"], so "b2" counts as a friend but "b" does not. An empty exid or a
	 * missing list means not a friend.
	 */
	private boolean containFriend(String exId) {
		if (TextUtils.isEmpty(exId)) {
			return false;
		}
		final String friends = AccountDatastore.getValue("customFriendListExids", null);
		if (TextUtils.isEmpty(friends)) {
			return false;
		} else {
			final String[] friendExIds = friends.split(",");
			return Arrays.asList(friendExIds).contains(exId);
		}
	}

	/**
	 * The loading dialog is stored on the callback, which passes it on to the group fetch that
	 * follows the 1-on-1 request.
	 */
	final void start1on1Chat() {
		final CustomProgressDialog progress = new CustomProgressDialog(this);
		progress.setMessage(getString(R.string.lobi_loading_loading));
		progress.show();
		final StartChatCallback callback = new StartChatCallback(this);
		callback.setProgress(progress);
		final Map<String, String> params = new HashMap<String, String>();
		params.put("token", AccountDatastore.getCurrentUser().getToken());
		params.put("user", mUserValue.getUid());
		CoreAPI.postGroups1on1s(params, callback);
	}

	/**
	 * After the base handling, BlockRunnable is posted through runOnUiThread, so its work runs on
	 * the UI thread whichever thread delivers the response.
	 */
	final class BlockCallback extends CoreAPI.DefaultAPICallback {

		BlockCallback(Context context) {
			super(context);
		}

		@Override
		public void onResponse(Object data) {
			APIRes.PostMeBlockingUsers response = (APIRes.PostMeBlockingUsers) data;
			handleBlockingUsers(response);
		}

		public void handleBlockingUsers(APIRes.PostMeBlockingUsers response) {
			super.onResponse(response);
			ChatProfileActivity.this.runOnUiThread(new BlockRunnable(this));
		}
	}

	/**
	 * Only the OK listener receives the group and user uids. The cancel listener gets just the
	 * dialog.
	 */
	final void kickGroupMember(final String groupUid, final String userUid) {
		final CustomDialog dialog = CustomDialog.createTextDialog(this,
		        getString(R.string.lobi_really_remove));
		dialog.setNegativeButton(getString(android.R.string.cancel),
		        new KickCancelListener(this, dialog));
		dialog.setPositiveButton(getString(android.R.string.ok),
		        new KickConfirmListener(this, dialog, groupUid, userUid));
		dialog.show();
	}

	class KickCallback extends CoreAPI.DefaultAPICallback {

		public KickCallback(Context context) {
			super(context);
		}

		@Override
		public void onResponse(Object data) {
			APIRes.PostGroupKick response = (APIRes.PostGroupKick) data;
			handleKick(response);
		}

		/**
		 * As with blocking, the base handling runs first and KickRunnable then goes to the UI
		 * thread.
		 */
		public void handleKick(APIRes.PostGroupKick response) {
			super.onResponse(response);
			ChatProfileActivity.this.runOnUiThread(new KickRunnable(this));
		}

	}

	/**
	 * Blocking waits for confirmation. The exid reaches only the OK listener.
	 */
	final void block(final String blockUserExId) {
		final CustomDialog dialog = CustomDialog.createTextDialog(this, getString(R.string.lobi_chat_block_alert));
		dialog.setNegativeButton(getString(android.R.string.cancel),
				new BlockCancelListener(this, dialog));
		dialog.setPositiveButton(getString(android.R.string.ok),
				new BlockConfirmListener(this, dialog, blockUserExId));
		dialog.show();
	}

	private class StartChatCallback extends CoreAPI.DefaultAPICallback {
		public StartChatCallback(Context context) {
		    super(context);
	    }

		@Override
		public void onResponse(Object data) {
			APIRes.PostGroups1on1s response = (APIRes.PostGroups1on1s) data;
			handleGroups1on1s(response);
		}

		/**
		 * The first step of opening a 1-on-1. It takes the group uid from the 1-on-1 response and
		 * fetches that group with count and members_count set to 1. It does not call
		 * super.onResponse, and it hands its own progress dialog to GroupFetchCallback, so the
		 * second request carries on with the same dialog.
		 */
		public void handleGroups1on1s(APIRes.PostGroups1on1s response) {
			final Map<String, String> params = new HashMap<String, String>();
			params.put("uid", response.groupDetail.getUid());
			params.put("token", AccountDatastore.getCurrentUser().getToken());
			params.put("count", "1");
			params.put("members_count", "1");
			final GroupFetchCallback callback = new GroupFetchCallback(getContext());
			callback.setProgress(getProgress());
			CoreAPI.getGroup(params, callback);
		}
	}

	class GroupFetchCallback extends CoreAPI.DefaultAPICallback {
		public GroupFetchCallback(Context context) {
			super(context);
		}

		@Override
		public void onResponse(Object data) {
			APIRes.GetGroup response = (APIRes.GetGroup) data;
			handleGroup(response);
		}

		public void handleGroup(APIRes.GetGroup response) {
			super.onResponse(response);
			GroupValue rawGroup = response.group;
			// store the fetched group in the user's private category
			final UserValue user = AccountDatastore.getCurrentUser();
			final GroupDetailValue group = GroupValueUtils.convertToGroupDetailValue(rawGroup);
			// The group replaces any copy kept before, so opening the same 1-on-1 again keeps it once
			// in the "private" category. Both the category and the group detail are written before
			// the chat is opened.
			TransactionDatastore.updatePrivateGroups("uid", group.getUid(), group, user.getUid());
			TransactionDatastore.setGroupDetail(group, user.getUid());

			ChatProfileActivity.this.runOnUiThread(new OpenChatRunnable(this, response));
		}
	}

	/**
	 * Closes this screen through PathRouter by removing every routed path greater than or equal to
	 * "/chat_profile", instead of calling finish.
	 */
	final void finishActivity() {
		PathRouter.removePathsGreaterThanOrEqualTo("/chat_profile");
	}

}
