/*
 * Browses public community categories as a drill-down list. loadPublicGroupsTree puts up an empty
 * CategoryFragment and requests the category tree, and TreeCallback handles the response on the UI
 * thread through TreeRunnable. enterCategory fills the shown fragment, pushes the category onto
 * mCategoryStack and updates the action bar title. onBackPressed pops that stack in step with the
 * fragment back stack or, in loadParentValue mode, reloads the parent category from the server.
 * openPublicGroup fetches a group, stores it and posts OpenGroupRunnable to the main thread,
 * passing along the FROM_CATEGORY_ID value that onDestroy deletes.
 */
package com.melvodor.lobi.sdk.chat.activity.community;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.melvodor.lobi.libnakamap.PathRoutedActivity;
import com.melvodor.lobi.libnakamap.collection.Pair;
import com.melvodor.lobi.libnakamap.components.ActionBar;
import com.melvodor.lobi.libnakamap.components.CustomProgressDialog;
import com.melvodor.lobi.libnakamap.components.LobiFragment;
import com.melvodor.lobi.libnakamap.components.SearchBox;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.net.APIRes;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.libnakamap.utils.DebugAssert;
import com.melvodor.lobi.libnakamap.utils.GroupValueUtils;
import com.melvodor.lobi.libnakamap.utils.IntentUtils;
import com.melvodor.lobi.libnakamap.utils.Log;
import com.melvodor.lobi.libnakamap.utils.NotificationUtil;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.libnakamap.value.GroupInterface;
import com.melvodor.lobi.libnakamap.value.GroupValue;
import com.melvodor.lobi.libnakamap.value.PublicCategoryValue;
import com.melvodor.lobi.libnakamap.value.TopicsValue;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.chat.R;
import com.melvodor.lobi.sdk.utils.SDKBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CommunityActivity extends PathRoutedActivity {

	public static final String PATH_COMMUNITY = "/community";
	public static final String FRAGMENT_TAG = "community:category";
	public static final String TAG = "[community]";
	public static final String TYPE = "type";
	public static final String PUBLIC = "Public";
	protected static final String CATEGORY = "Category";
	protected static final String CATEGORY_DATA = "Data";
	public static final String EXTRA_CATEGORY_ID = "categoryId";
	public static final String EXTRAS_LOAD_PARENT_VALUE = "loadParentValue";

	/**
	 * Categories entered so far, with the last one current. In normal mode, back pops one entry
	 * while more than one remains and closes the screen otherwise.
	 */
	private ArrayList<PublicCategoryValue> mCategoryStack = new ArrayList<PublicCategoryValue>();
	private ActionBar.BackableContent mActionBarContent;
	/**
	 * Null until a category is stored, and set back to null while a parent reload is pending. A
	 * null value makes back close the screen.
	 */
	PublicCategoryValue mCurrentCategory;
	/**
	 * Read from the EXTRAS_LOAD_PARENT_VALUE extra. When true, going back from the only stacked
	 * category loads its parent instead of closing.
	 */
	private boolean mLoadParentValue;

	private void setActionBarTitle(String title) {
		this.mActionBarContent.setText(title);
	}

	/**
	 * A null parentCategory sends no category parameter, so the tree is requested without one.
	 * createFragment(null) swaps in an empty fragment before the request is sent.
	 */
	final void loadPublicGroupsTree(String parentCategory) {
		String token = AccountDatastore.getCurrentUser().getToken();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		if (parentCategory != null) {
			params.put("category", parentCategory);
		}
		CustomProgressDialog progress = new CustomProgressDialog(this);
		progress.setMessage(getString(R.string.lobi_loading_loading));
		progress.show();
		CommunityActivity.TreeCallback callback = new TreeCallback(this);
		callback.setProgress(progress);
		this.createFragment(null);
		CoreAPI.getPublicGroupsTree(params, callback);
	}

	/**
	 * True only when the category has at least one item and that first item's second element has a
	 * non-empty icon. For example, a first group with an empty icon gives false. Only the first
	 * item is checked, and it must be a Pair whose second element is a GroupInterface, otherwise
	 * the cast fails.
	 */
	final boolean canDisplayChildIcon(PublicCategoryValue value) {
		boolean canDisplayIcon = true;
		if (value == null) {
			canDisplayIcon = false;
		} else {
			List items = value.getItems();
			if (items.size() == 0 || TextUtils.isEmpty(((GroupInterface) ((Pair) items.get(0)).second).getIcon())) {
				canDisplayIcon = false;
			}
		}

		return canDisplayIcon;
	}

	/**
	 * Wraps each of the topic's groups as a ("group", detail) pair inside a PublicCategoryValue.
	 * The category takes the topic's title and description, fixed values for its other fields and
	 * an empty RelatedAd, so a topic can be shown like a category.
	 */
	public PublicCategoryValue convertTopicValue(TopicsValue topicsValue) {
		ArrayList list = new ArrayList();
		Iterator<GroupDetailValue> iterator = topicsValue.getGroups().iterator();

		while (iterator.hasNext()) {
			GroupDetailValue groupDetail = iterator.next();
			Pair item = new Pair("group", groupDetail);
			list.add(item);
		}

		return new PublicCategoryValue("", topicsValue.getTitle(), topicsValue.getDescription(), "group", "-1", "", "",
		        true, true, null, new PublicCategoryValue.RelatedAd(new JSONObject()), list);
	}

	/**
	 * The new fragment replaces the container contents and goes on the back stack with slide
	 * animations, and that back stack entry is what super.onBackPressed later pops. When the
	 * fragment already has a footer, the footer is hidden and shrunk to one pixel high, with list
	 * layout params created if it has none.
	 */
	public final void createFragment(PublicCategoryValue category) {
		CommunityActivity.CategoryFragment communityFragment = CommunityActivity.CategoryFragment.newInstance(category);
		FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.lobi_slide_in_right, R.anim.lobi_slide_out_left,
		        R.anim.lobi_slide_in_left, R.anim.lobi_slide_out_right).replace(R.id.lobi_fragment_container,
		        communityFragment, FRAGMENT_TAG);
		transaction.addToBackStack(null);
		transaction.commit();
		View footerView = communityFragment.getFooterView();
		if (footerView != null) {
			AbsListView.LayoutParams lp = (AbsListView.LayoutParams) footerView.getLayoutParams();
			if (lp == null) {
				lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			footerView.setVisibility(View.GONE);
			lp.height = 1;
			footerView.setLayoutParams(lp);
		}

	}

	/**
	 * With pushFragment false, only the stack and the current category change. With true, the
	 * fragment found by FRAGMENT_TAG, if any, is also refilled. The category is pushed even when
	 * it is null.
	 */
	public void enterCategory(PublicCategoryValue category, boolean pushFragment) {
		if (pushFragment) {
			CommunityActivity.CategoryFragment categoryFragment = (CommunityActivity.CategoryFragment) this
			        .getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
			if (categoryFragment != null) {
				categoryFragment.updateCategory(category);
			}
		}

		this.mCategoryStack.add(category);
		this.storeCurrentCategory(category);
	}

	/**
	 * A null category leaves the previous current category in place. An empty title keeps the old
	 * action bar title.
	 */
	private void storeCurrentCategory(PublicCategoryValue category) {
		if (category != null) {
			this.mCurrentCategory = category;
			if (!this.mCurrentCategory.getTitle().equals("")) {
				this.setActionBarTitle(category.getTitle());
			}

		}
	}

	/**
	 * There are three cases. With no current category, back closes the screen. In normal mode,
	 * back pops one fragment and one stack entry while the stack holds more than one. In
	 * loadParentValue mode a root category closes the screen, otherwise back pops as in normal
	 * mode, and at the bottom of the stack it reloads the parent unless the parent id is empty or
	 * "-1". For example, with stack [A, B], back returns to A and restores its title, and back on
	 * [A] finishes or loads A's parent.
	 */
	@Override
	public void onBackPressed() {
		if (this.mCurrentCategory == null) {
			this.finish();
		} else if (!this.mLoadParentValue) {
			if (this.mCategoryStack.size() > 1) {
				super.onBackPressed();
				this.mCategoryStack.remove(this.mCategoryStack.size() - 1);
				this.storeCurrentCategory(this.mCategoryStack.get(this.mCategoryStack.size() - 1));
			} else {
				this.finish();
			}
		} else {
			String parentCategoryId = this.mCurrentCategory.getParent();
			if ("root".equals(this.mCurrentCategory.getType())) {
				this.finish();
			} else {
				if (this.mCategoryStack.size() > 1) {
					super.onBackPressed();
					this.mCategoryStack.remove(this.mCategoryStack.size() - 1);
					this.storeCurrentCategory(this.mCategoryStack.get(this.mCategoryStack.size() - 1));
				} else if (!TextUtils.isEmpty(parentCategoryId) && !"-1".equals(parentCategoryId)) {
					// The state is cleared before reloading, so the enterCategory call from the
					// response starts a fresh stack, and a failed reload, going back again, closes.
					this.mCurrentCategory = null;
					this.mCategoryStack.clear();
					// Drops the fragment of the category being left, because loadPublicGroupsTree
					// pushes a new one.
					this.getSupportFragmentManager().popBackStack();
					this.loadPublicGroupsTree(parentCategoryId);
				} else {
					Log.i(TAG, "parent value is empty!");
					this.finish();
				}

			}
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An intent with a data Uri is only forwarded: this screen finishes and the public groups
		// tree is started from the Uri.
		Uri uri = this.getIntent().getData();
		if (uri != null) {
			this.finish();
			IntentUtils.startPublicGroupsTree(this, uri);
		} else {
			this.setContentView(R.layout.lobi_community_activity);
			ActionBar actionBar = (ActionBar) this.findViewById(R.id.lobi_action_bar);
			DebugAssert.assertNotNull(actionBar);
			this.mActionBarContent = (ActionBar.BackableContent) actionBar.getContent();
			this.mActionBarContent.setOnBackButtonClickListener(new BackButtonListener(this));
			actionBar.setupNotifications(NotificationUtil.NotificationSDKType.ChatSDK);
			actionBar.getNotifications(NotificationUtil.NotificationSDKType.ChatSDK, null);
			SearchBox searchBox = (SearchBox) this.findViewById(R.id.lobi_search_box);
			// Because the field is not focusable, a tap goes to SearchClickListener instead of
			// typing here.
			searchBox.getEditText().setFocusable(false);
			searchBox.getEditText().setOnClickListener(new SearchClickListener(this));
			// Without a Uri the extras must be present. A missing category id yields null, which
			// loads the tree without a category parameter.
			Bundle extras = this.getIntent().getExtras();
			this.mLoadParentValue = extras.getBoolean(EXTRAS_LOAD_PARENT_VALUE, false);
			this.loadPublicGroupsTree(extras.getString(EXTRA_CATEGORY_ID));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the category id that OpenGroupCallback copies into the chat parameters as
		// EXTRA_CATEGORY_ID.
		TransactionDatastore.deleteValue("FROM_CATEGORY_ID");
	}

	// picks either one single-group topic or two group-list topics at random
	public static List<TopicsValue> chooseTopics(List<TopicsValue> topics) {
		// Only types "group", "groups" and "ad_communities" are kept. "groups" and
		// "ad_communities" both count as group lists, and every other type is dropped.
		ArrayList<TopicsValue> groupTopics = new ArrayList<TopicsValue>();
		ArrayList<TopicsValue> groupListTopics = new ArrayList<TopicsValue>();
		List<TopicsValue> ret = new ArrayList<TopicsValue>();
		Iterator<TopicsValue> iterator = topics.iterator();

		while (iterator.hasNext()) {
			TopicsValue value = iterator.next();
			if ("group".equals(value.getType())) {
				groupTopics.add(value);
			} else if ("groups".equals(value.getType()) || "ad_communities".equals(value.getType())) {
				groupListTopics.add(value);
			}
		}

		// i is set when one single-group topic can be offered, and j is set when at least two
		// group-list topics exist, enough to offer a pair.
		int i;
		if (groupTopics.size() >= 1) {
			i = 1;
		} else {
			i = 0;
		}

		int j;
		if (groupListTopics.size() >= 2) {
			j = 1;
		} else {
			j = 0;
		}

		// When both are possible, Math.random()*2+1 truncates to 1 or 2 with equal chance, for
		// example 0.7*2+1 = 2.4, which gives 2. If neither is possible, n stays 0 and an empty
		// list is returned.
		int n = 0;
		if (i != 0 && j != 0) {
			n = (int) (Math.random() * 2.0D + 1.0D);
		} else if (j != 0) {
			n = 2;
		} else if (i != 0) {
			n = 1;
		}

		if (n == 1) {
			Collections.shuffle(groupTopics);
			ret.add(groupTopics.get(0));
		} else if (n == 2) {
			// Shuffling and then taking the first two picks two different list topics at random.
			// For example, three candidates give one of three possible pairs.
			Collections.shuffle(groupListTopics);
			ret.add(groupListTopics.get(0));
			ret.add(groupListTopics.get(1));
		}

		return ret;
	}

	/**
	 * A null context does nothing. The cancelable dialog is stored on the callback both as
	 * progressDialog and through setProgress.
	 */
	public static void openPublicGroup(final GroupDetailValue groupDetail, final Context context) {
		if (context != null) {
			final CustomProgressDialog progress = new CustomProgressDialog(context);
			progress.setMessage(context.getString(R.string.lobi_loading_loading));
			progress.setCancelable(true);
			progress.show();
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", AccountDatastore.getCurrentUser().getToken());
			params.put("uid", groupDetail.getUid());
			CommunityActivity.OpenGroupCallback callback = new OpenGroupCallback(context, groupDetail);
			callback.setProgressDialog(progress);
			CoreAPI.getGroup(params, callback);
		}
	}

	/**
	 * Shows one category's items in a list with an optional header. The category comes from the
	 * ARGS_PUBLIC_CATEGORY argument or the field, and updateCategory can replace it later.
	 */
	public static class CategoryFragment extends LobiFragment {
		PublicCategoryValue category = null;
		CategoryAdapter adapter;
		boolean loadingMore = false;
		View footerView = null;
		int scrollState = 0;
		private ListView listView;
		/**
		 * The loader is created together with the fragment and gets the category's next page each
		 * time a category is shown.
		 */
		final CategoryLoader loader = new CategoryLoader(new CategoryLoadListener(this, null));

		public static final CommunityActivity.CategoryFragment newInstance(PublicCategoryValue category) {
			CommunityActivity.CategoryFragment fragment = new CommunityActivity.CategoryFragment();
			Bundle args = new Bundle();
			args.putParcelable("ARGS_PUBLIC_CATEGORY", category);
			fragment.setArguments(args);
			return fragment;
		}

		private void addTopicsHeader(ListView listView) {
			listView.addHeaderView(SDKBridge.communityGetTopics(this, LayoutInflater.from(listView.getContext())));
		}

		/**
		 * Each call makes a new executor. shutdown still lets the queued TopicsFetchTask run.
		 */
		private void fetchTopics(String uid) {
			ExecutorService executor = Executors.newSingleThreadExecutor();
			executor.execute(new TopicsFetchTask(this, uid));
			executor.shutdown();
		}

		private void addPrizeHeader(ListView listView) {
			View header = LayoutInflater.from(listView.getContext()).inflate(R.layout.lobi_prize_groups_header,
			        null);
			listView.addHeaderView(header);
		}

		private void addAuthorizedRootHeader(ListView listView) {
			View header = LayoutInflater.from(listView.getContext()).inflate(R.layout.lobi_authorized_root_header, null);
			header.findViewById(R.id.lobi_authorized_root_header_btn)
			        .setOnClickListener(new AuthorizedRootClickListener(this));
			listView.addHeaderView(header);
		}

		/**
		 * The first item decides what happens. If it is a "group" pair, an authorized first group
		 * starts a topics fetch and the scroll listener is attached. Then at most one header is
		 * added, checked in order: topics for a non-group root, prize for a group list with a
		 * prize, and authorized-root for a non-group authorized root. For example, a root of
		 * subcategories that is also an authorized root gets only the topics header. With no
		 * activity or no items, the adapter and next page are still set.
		 */
		private void showCategory(PublicCategoryValue category) {
			this.category = category;
			this.refreshAdapter();
			ListScrollListener listener = new ListScrollListener(this);
			ListView listView = this.getListView();
			if (this.getActivity() != null && this.category.getItems().size() > 0) {
				boolean typeGroup = "group".equals(((Pair) this.category.getItems().get(0)).first);
				if (typeGroup) {
					GroupDetailValue firstGroup = (GroupDetailValue) ((Pair) this.category.getItems().get(0)).second;
					if (firstGroup.isAuthorized()) {
						// Topics are fetched on a new single-thread executor, shut down once the
						// fetch is done.
						this.fetchTopics(firstGroup.getUid());
					}
					listView.setOnScrollListener(listener);
				}

				if (!typeGroup && "root".equals(this.category.getType())) {
					this.addTopicsHeader(listView);
				} else if (typeGroup && this.category.hasPrize()) {
					this.addPrizeHeader(listView);
				} else if (!typeGroup && this.category.isAuthorizedRoot()) {
					this.addAuthorizedRootHeader(listView);
				}
			}

			// The adapter is set after the headers because ListView before API 19 rejects
			// addHeaderView once an adapter is set.
			listView.setAdapter(this.adapter);
			this.loader.setNextPage(this.category.getNextPage());
		}

		/**
		 * The adapter must already exist from onCreateView, since calling this earlier would
		 * dereference a null adapter.
		 */
		private void refreshAdapter() {
			this.adapter.clearItems();
			this.adapter.addItems(this.category.getItems());
			this.adapter.notifyDataSetChanged();
		}

		public void updateCategory(PublicCategoryValue category) {
			this.showCategory(category);
		}

		private ListView getListView() {
			return this.listView;
		}

		private void setListView(ListView listView) {
			this.listView = listView;
		}

		public PublicCategoryValue getCategory() {
			return this.category;
		}

		public View getFooterView() {
			return this.footerView;
		}

		/**
		 * Builds the list with a hidden loading footer and item clicks, then shows the argument
		 * category. If there is none, it falls back to the category already held, so a recreated
		 * view shows it again. A fragment from newInstance(null) stays empty until updateCategory
		 * is called.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			FragmentActivity activity = this.getActivity();
			ListView listView = (ListView) inflater.inflate(R.layout.lobi_community_activity_list, null);
			this.adapter = new CategoryAdapter(activity);
			this.footerView = inflater.inflate(R.layout.lobi_loading_footer, null);
			this.footerView.setVisibility(View.GONE);
			this.footerView.setBackgroundResource(R.drawable.lobi_bg_light_repeat);
			listView.addFooterView(this.footerView);
			listView.setOnItemClickListener(
			        new ItemClickListener(this, listView, activity));
			this.setListView(listView);
			PublicCategoryValue category = this.getArguments().getParcelable(
			        "ARGS_PUBLIC_CATEGORY") != null ? (PublicCategoryValue) this.getArguments().getParcelable(
			        "ARGS_PUBLIC_CATEGORY") : this.getCategory();
			if (category != null) {
				this.showCategory(category);
			}

			return listView;
		}
	}

	/**
	 * The class is static and holds only a Context, so it reaches the UI through a Handler on the
	 * main looper.
	 */
	static final class OpenGroupCallback extends CoreAPI.DefaultAPICallback {
		public GroupDetailValue groupDetail;
		private final Handler handler = new Handler(Looper.getMainLooper());
		public CustomProgressDialog progressDialog;

		public OpenGroupCallback(Context context, GroupDetailValue groupDetail) {
			super(context);
			this.groupDetail = groupDetail;
		}

		public void setProgressDialog(CustomProgressDialog progressDialog) {
			this.progressDialog = progressDialog;
			this.setProgress(progressDialog);
		}

		public void onResponse(Object data) {
			APIRes.GetGroup response = (APIRes.GetGroup) data;
			this.handleGroupResponse(response);
		}

		/**
		 * Merges the fetched group into the passed-in detail, and a null result opens nothing. The
		 * current user is written back, the group detail is stored for that user, and the chat
		 * parameters go to OpenGroupRunnable on the main thread. Those parameters include
		 * EXTRA_CATEGORY_ID when FROM_CATEGORY_ID is set.
		 */
		public void handleGroupResponse(APIRes.GetGroup response) {
			GroupValue raw = response.group;
			UserValue user = AccountDatastore.getCurrentUser();
			GroupDetailValue group = GroupValueUtils.updateGroupDetailValue(this.groupDetail, raw);
			if (group != null) {
				AccountDatastore.setCurrentUser(user);
				TransactionDatastore.setGroupDetail(group, user.getUid());
				Bundle params = new Bundle();
				params.putString("path", "/grouplist/chat");
				params.putString("gid", group.getUid());
				params.putString("type", "Public");
				params.putString("streamHost", group.getStreamHost());
				String categoryId = (String) TransactionDatastore.getValue("FROM_CATEGORY_ID");
				if (categoryId != null) {
					params.putString("EXTRA_CATEGORY_ID", categoryId);
				}

				this.handler.post(new OpenGroupRunnable(this, params));
			}

		}
	}

	/**
	 * Holds the activity directly so it can post to its UI thread and navigate on failure.
	 */
	static final class TreeCallback extends CoreAPI.DefaultAPICallback {
		final CommunityActivity activity;

		public TreeCallback(CommunityActivity activity) {
			super(activity);
			this.activity = activity;
		}

		public void onResponse(Object data) {
			APIRes.GetPublicGroupsTree response = (APIRes.GetPublicGroupsTree) data;
			this.handleTree(response);
		}

		public void handleTree(APIRes.GetPublicGroupsTree response) {
			super.onResponse(response);
			this.activity.runOnUiThread(new TreeRunnable(this, response));
		}

		@Override
		public void onError(int httpStatusCode, String resMessage) {
			Log.w(CommunityActivity.TAG, "onError: " + httpStatusCode + " " + resMessage);
			this.activity.onBackPressed();
		}
	}
}
