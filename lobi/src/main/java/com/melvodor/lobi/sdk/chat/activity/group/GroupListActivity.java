/*
 * Hosts a tabbed chat screen: a ViewPager holding a private group list, an optional public
 * community tab and a friend list, kept in step with a fixed tab bar and the action bar title.
 * onCreate reads the user and launch extras, then builds the action bar, the pager and its
 * fragments, and picks the starting page. It then registers AccountRefreshReceiver, which
 * onDestroy unregisters. An account change tears down and rebuilds every tab fragment, while a
 * refresh reaches list fragments through the tags they register. onResume refetches notifications
 * and requests the startup config that drives the game banner.
 */
package com.melvodor.lobi.sdk.chat.activity.group;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melvodor.lobi.common.fragment.FriendListFragment;
import com.melvodor.lobi.common.fragment.GroupListBaseFragment;
import com.melvodor.lobi.libnakamap.PathRoutedActivity;
import com.melvodor.lobi.libnakamap.cache.CacheManager;
import com.melvodor.lobi.libnakamap.components.ActionBar;
import com.melvodor.lobi.libnakamap.components.CustomProgressDialog;
import com.melvodor.lobi.libnakamap.components.FixedTab;
import com.melvodor.lobi.libnakamap.components.InterceptableViewPager;
import com.melvodor.lobi.libnakamap.components.PathRouterEventReceiver;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastoreAsync;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.utils.DebugAssert;
import com.melvodor.lobi.libnakamap.utils.Log;
import com.melvodor.lobi.libnakamap.utils.NakamapBroadcastManager;
import com.melvodor.lobi.libnakamap.utils.NotificationUtil;
import com.melvodor.lobi.libnakamap.utils.TutorialUtil;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.chat.R;
import com.melvodor.lobi.sdk.chat.activity.community.CommunityGroupsFragment;
import com.melvodor.lobi.sdk.service.chat.GroupEventManager;
import com.melvodor.lobi.sdk.utils.SDKBridge;

import java.util.ArrayList;
import java.util.List;

public class GroupListActivity extends PathRoutedActivity {

	public static final String ACTION_REFRESH = "com.melvodor.lobi.libnakamap.activity.group.REFRESH";
	private static final String ON_ACCOUNT_CHANGE = "com.melvodor.lobi.libnakamap.activity.group.ON_ACCOUNT_CHANGE";
	public static final String ON_ACCEPT_TERMS_OF_USE = "onAcceptTermsOfUse";

	public static final String EXTRA_AFTER_SIGNUP = "after_signup";
	public static final String EXTRA_AUTO_BIND_USER = "auto_bind_user";
	public static final String EXTRA_OPEN_NOTIFICATION = "open_notification";
	public static final String EXTRA_OPEN_PRIVATE_TAB = "open_private_tab";

	/**
	 * Built from the canonical class name, so the value ends in
	 * "GroupListActivity.GROUP_LIST_REFRESHED" with the package prefix in front.
	 */
	public static final String GROUP_LIST_REFRESHED = GroupListActivity.class
	        .getCanonicalName() + ".GROUP_LIST_REFRESHED";

	public static final String PATH_GROUP_LIST = "/grouplist";

	/**
	 * Pager adapter over a caller-supplied list of tab fragments.
	 */
	public static class GroupPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Replaced wholesale by setFragments, and tab indices are positions in this list.
		 */
		private List<GroupTabFragment> groups = new ArrayList<GroupTabFragment>();

		public GroupPagerAdapter(final FragmentManager fm) {
			super(fm);
		}

		/**
		 * Returns the index of the first GroupListFragment, or -1 if none is present;
		 * initGroupPager puts it at index 0.
		 */
		public int findPrivateTabPosition() {
			int position = -1;
			for (int i = 0; i < this.groups.size(); i++) {
				final GroupTabFragment fragment = getFragment(i);
				if (fragment instanceof GroupListFragment) {
					position = i;
					break;
				}
			}
			return position;
		}

		public GroupTabFragment getFragment(final int position) {
			return this.groups.get(position);
		}

		/**
		 * Returns -1 when the public tab is disabled, so position comparisons against it never
		 * match in that case.
		 */
		public int findPublicTabPosition() {
			int position = -1;
			for (int i = 0; i < this.groups.size(); i++) {
				final GroupTabFragment fragment = getFragment(i);
				if (fragment instanceof CommunityGroupsFragment) {
					position = i;
					break;
				}
			}
			return position;
		}

		@Override
		public void destroyItem(final View container, final int position,
		        final Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return this.groups.size();
		}

		@Override
		public Fragment getItem(final int position) {
			return getFragment(position);
		}

		/**
		 * POSITION_NONE marks every page as stale, so after notifyDataSetChanged the ViewPager
		 * drops all pages and re-instantiates them from the new list.
		 */
		@Override
		public int getItemPosition(final Object object) {
			return POSITION_NONE;
		}

		/**
		 * The list is kept by reference, so later edits to it are not seen until
		 * notifyDataSetChanged runs again.
		 */
		public void setFragments(final List<GroupTabFragment> fragments) {
			this.groups = fragments;
			notifyDataSetChanged();
		}

	}

	protected static final String TAG = "[groups]";

	ActionBar mActionBar;
	GroupPagerAdapter mAdapter;
	/**
	 * Built with the activity so the same instance registered in onCreate can be unregistered in
	 * onDestroy.
	 */
	private final BroadcastReceiver mBroadcastReceiver = new AccountRefreshReceiver(this);

	Context mContext;

	/**
	 * Tags that fragments add through registerListener and that refresh() walks. Duplicates are
	 * allowed, and unregisterListener removes only one occurrence.
	 */
	private ArrayList<String> mFragmentTagList = new ArrayList<String>();
	private final PathRouterEventReceiver mPathRouterEventReceiver =
	        new GroupListPathReceiver(this, this);
	FixedTab mTab;
	private boolean mIsPublicEnabled;

	InterceptableViewPager mViewPager;

	/**
	 * Overwritten in onCreate from the signup extra and the user's default flag, and set back to
	 * true by onAccountChange. Callers read it through shouldLoadFromNetwork().
	 */
	private boolean mShouldLoadFromNetwork = true;
	UserValue mUser;

	/**
	 * Set from EXTRA_OPEN_NOTIFICATION and cleared on first use, so the popup opens once even
	 * though onResume calls getNotificationsFromServer on every resume.
	 */
	private boolean mOpenNotification;

	private CustomProgressDialog mProgressDialog;

	ActionBar.TextButton mNotificationActionBarButton;

	/**
	 * Needs setActionBarNotice to have run first, because it posts on
	 * mNotificationActionBarButton.
	 */
	private void getNotificationsFromServer() {
		mActionBar.getNotifications(NotificationUtil.NotificationSDKType.ChatSDK, null);

		if (mOpenNotification) {
			Log.i(TAG, "open notification");
			mOpenNotification = false;
			// Posting to the button's queue opens the popup on the UI thread after the current
			// pass instead of inline.
			mNotificationActionBarButton.post(new OpenNotificationTask(this));
		}
	}

	/**
	 * Tabs are built in a fixed order: [private, public, friends] at 0, 1 and 2 when public is
	 * enabled, otherwise [private, friends] at 0 and 1. This needs mAdapter and mViewPager from
	 * initViewPager.
	 */
	private void initGroupPager() {
		final List<GroupTabFragment> fragments = new ArrayList<GroupTabFragment>();

		final GroupListFragment groupFragment = new GroupListFragment();

		fragments.add(groupFragment);

		if (mIsPublicEnabled) {
			fragments.add(new CommunityGroupsFragment());
		}

		final FriendListFragment friendListFragment =
		        FriendListFragment.newInstance();
		fragments.add(friendListFragment);

		mAdapter.setFragments(fragments);
		// Setting the offscreen limit to the tab count, for example 3 with public enabled, keeps
		// every tab's page alive.
		mViewPager.setOffscreenPageLimit(fragments.size());

	}

	private void initViewPager() {
		mViewPager = (InterceptableViewPager) findViewById(R.id.lobi_sample_view_pager);
		final FixedTab publicEnabledTab = (FixedTab) findViewById(R.id.lobi_fixed_tab_public_enable);
		final FixedTab publicDisabledTab = (FixedTab) findViewById(R.id.lobi_fixed_tab_public_disable);

		// The layout holds two tab bars. The one matching the two- or three-tab pager is shown,
		// and mTab points at it.
		if (mIsPublicEnabled) {
			publicEnabledTab.setVisibility(View.VISIBLE);
			publicDisabledTab.setVisibility(View.GONE);
			mTab = publicEnabledTab;
		} else {
			publicEnabledTab.setVisibility(View.GONE);
			publicDisabledTab.setVisibility(View.VISIBLE);
			mTab = publicDisabledTab;
		}
		mTab.setPosition(0);
		mTab.setOnPositionChangeListener(new TabPositionChangeListener(this));

		mViewPager.setOnPageChangeListener(new PageChangeListener(this));

		// The adapter starts empty, so getCount is 0 until initGroupPager supplies the fragments.
		mAdapter = new GroupPagerAdapter(getSupportFragmentManager());

		// 初期ページを設定。
		mViewPager.setCurrentItem(1);
		mViewPager.setAdapter(mAdapter);
	}

	/**
	 * Called from AccountRefreshReceiver. It rebuilds the fragments and resets the page, badge and
	 * tutorial for the new account.
	 */
	protected void onAccountChange() {
		this.mShouldLoadFromNetwork = true;

		// detach all fragments, so the pager adds the new ones under the same tags
		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Must run before initGroupPager replaces the list, because getFragment here still reads
		// the old fragments.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			transaction.remove(mAdapter.getFragment(i));
		}
		transaction.commit();
		// Applies the removal immediately. FragmentPagerAdapter reuses any fragment already in the
		// manager under a position's tag instead of calling getItem, so an old fragment left in
		// place would reappear.
		getSupportFragmentManager().executePendingTransactions();
		initGroupPager();
		// select default page
		selectInitialPage();
		// update badge
		getNotificationsFromServer();

		// show account change tutorial window
		showTutorialWindow(null);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The path receiver is created in a field initializer, so it already exists when it is
		// passed here.
		super.onCreate(savedInstanceState, mPathRouterEventReceiver);
		setContentView(R.layout.lobi_group_list_activity);

		this.mUser = AccountDatastore.getCurrentUser();

		mActionBar = (ActionBar) findViewById(R.id.lobi_action_bar);
		DebugAssert.assertNotNull(mActionBar);

		mContext = this;

		mIsPublicEnabled =
		        TransactionDatastore.getValue("publicChatEnabled", true);

		// Example: a default user launched without EXTRA_AFTER_SIGNUP gets false. A non-default
		// user, or any launch with the extra set, gets true.
		this.mShouldLoadFromNetwork =
		        getIntent().getBooleanExtra(EXTRA_AFTER_SIGNUP, false)
		                || !AccountDatastore.getCurrentUser().isDefault();
		Log.v("nakamap [load_from_network",
		        "EXTRA_AFTER_SIGNUP: "
		                + getIntent().getBooleanExtra(EXTRA_AFTER_SIGNUP, false));
		Log.v("nakamap [load_from_network]", "mShouldLoadFromNetwork: "
		        + this.mShouldLoadFromNetwork);

		mOpenNotification =
		        getIntent().getBooleanExtra(EXTRA_OPEN_NOTIFICATION, false);
		final UserValue bindUserValue =
		        getIntent().getParcelableExtra(EXTRA_AUTO_BIND_USER);

		// Order matters: the action bar and notification button come first, then the pager and
		// adapter, then the fragments, then the page choice, which showTutorialWindow may
		// override.
		setActionBar();
		initViewPager();
		initGroupPager();
		selectInitialPage();

		showTutorialWindow(bindUserValue);

		final IntentFilter filter = new IntentFilter();
		filter.addAction(ON_ACCOUNT_CHANGE);
		filter.addAction(ACTION_REFRESH);
		NakamapBroadcastManager.getInstance(this).registerReceiver(
		        mBroadcastReceiver, filter);

	}

	@Override
	protected void onDestroy() {
		// The progress dialog is dismissed only when it exists and is showing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		NakamapBroadcastManager.getInstance(this).unregisterReceiver(
		        mBroadcastReceiver);

		SDKBridge.onGroupListActivityDestroy();

		super.onDestroy();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();

		SDKBridge.updateLastSeenAt();

		GroupEventManager.getManager(getApplicationContext()).stopPolling();

		getNotificationsFromServer();
		updateGamePageBanner();
	}

	@Override
	protected void onStop() {
		CacheManager.startSyncCache();

		super.onStop();
	}

	/**
	 * Refreshes only fragments whose tags were registered and that the fragment manager still
	 * holds. A tag whose fragment is gone is skipped but stays in the list.
	 */
	public void refresh() {
		for (final String fragmentTag : mFragmentTagList) {
			final GroupListBaseFragment fragment =
			        (GroupListBaseFragment) getSupportFragmentManager().findFragmentByTag(
			                fragmentTag);
			if (fragment != null) {
				fragment.refresh();
			}
		}
	}

	public void registerListener(final GroupListBaseFragment fragment) {
		mFragmentTagList.add(fragment.getTag());
	}

	/**
	 * Example: with public enabled and no EXTRA_OPEN_PRIVATE_TAB the result is index 1 (public),
	 * and with the extra it is index 0. With public disabled it is 0. The title is then set for
	 * the same index.
	 */
	private void selectInitialPage() {
		final Intent intent = getIntent();

		int currentIndex;
		if (!mIsPublicEnabled) {
			currentIndex = mAdapter.findPrivateTabPosition();
		} else {
			if (intent.getBooleanExtra(EXTRA_OPEN_PRIVATE_TAB, false)) {
				currentIndex = mAdapter.findPrivateTabPosition();
			} else {
				currentIndex = mAdapter.findPublicTabPosition();
			}
		}
		mViewPager.setCurrentItem(currentIndex);
		setActionBarTitle(currentIndex);
	}

	private void setActionBar() {
		DebugAssert.assertNotNull(mActionBar);
		mActionBar.removeAllActionBarButton();

		setActionBarNotice();
	}

	private void setActionBarNotice() {
		DebugAssert.assertNotNull(mActionBar);

		// set SDK notification
		mNotificationActionBarButton =
		        mActionBar.setupNotifications(NotificationUtil.NotificationSDKType.ChatSDK);

		final ActionBar.Button close = new ActionBar.Button(mContext);
		close.setOnClickListener(new CloseButtonListener(this));

		close.setIconImage(R.drawable.lobi_action_bar_close_selector);
		close.setLabel(R.string.lobi_cancel);
		mActionBar.addActionBarButtonWithSeparator(close);

	}

	/**
	 * Any index that is neither the private nor the public tab gets the friend list title, for
	 * example 2 with public enabled or 1 without.
	 */
	final void setActionBarTitle(final int position) {
		final ActionBar.TitleOnlyContent content =
		        (ActionBar.TitleOnlyContent) mActionBar.getContent();
		int resId = R.string.lobi_friend_list;
		if (mAdapter.findPrivateTabPosition() == position) {
			resId = R.string.lobi_chat_private_group;
		} else if (mAdapter.findPublicTabPosition() == position) {
			resId = R.string.lobi_public_groups;
		}
		content.setText(getString(resId));
	}

	private void updateGamePageBanner() {
		// The result arrives through StartupConfigCallback, which updates the banner; this request
		// is made on every resume.
		AccountDatastoreAsync.getValue("startupConfig",
		        new StartupConfigCallback(this));
	}

	public boolean shouldLoadFromNetwork() {
		return mShouldLoadFromNetwork;
	}

	/**
	 * Acts only for the default user. If a bind user was passed and the account-change hint was
	 * not yet shown, it marks the hint as shown. Otherwise, if the first-join hint has not been
	 * shown, it moves the pager to index 1, the public tab when enabled.
	 */
	public void showTutorialWindow(final UserValue bindUserValue) {
		if (!AccountDatastore.getCurrentUser().isDefault()) {
			return;
		}

		final boolean isShownAccountBindHint =
		        TutorialUtil.getIsShown("ACCOUNT_CHANGE_HINT_SHOWN");

		if (bindUserValue != null && !isShownAccountBindHint) {
			TutorialUtil.setIsShown("ACCOUNT_CHANGE_HINT_SHOWN");
		} else {
			final boolean isShowFirstJoinHint = TutorialUtil.getIsShownForNewUser("JOINED_PUBLIC_GROUP");

			if (!isShowFirstJoinHint) {
				// Runs after selectInitialPage in both callers, so this page choice wins.
				mViewPager.setCurrentItem(1);
			}
		}
	}

	/**
	 * ArrayList.remove(Object) drops the first matching tag; a tag that was never registered is
	 * ignored.
	 */
	public void unregisterListener(final GroupListBaseFragment fragment) {
		mFragmentTagList.remove(fragment.getTag());

	}
}
