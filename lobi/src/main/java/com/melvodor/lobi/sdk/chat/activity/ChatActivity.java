/*
 * Shows one group's chat, with the views built in code: a title, a list of chats, an input and a
 * send button. onCreate builds the views, then either asks for the terms of use first or calls
 * load at once. load picks, from the extras, which group to join or read on a worker thread, and
 * show fills the title and list on the UI thread. post sends a message and re-shows the whole
 * group. A tap on a row uses mPosters, kept index-for-index with the list, to open that poster's
 * profile. mGroup, set by show, is what post and openProfile read.
 */
package com.melvodor.lobi.sdk.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.lobi.libnakamap.components.CustomDialog;
import com.melvodor.lobi.libnakamap.components.PathRouter;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.libnakamap.utils.TutorialUtil;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.libnakamap.value.GroupValue;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.LobiCore;
import com.melvodor.lobi.sdk.chat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group's chat: its name and chats, an input to post, and a tap on a chat opens its poster's
 * profile. The extras say which group: target_join_group_exid (joined, made with
 * target_join_group_name when new), target_peek_group_exid (read without joining), gid (by uid;
 * joined when its type is Public),
 * or pending_group_ex_id (joined once the terms of use are accepted). A pending_message is posted
 * after joining.
 */
public class ChatActivity extends Activity {
	TextView mTitle;
	EditText mInput;
	/**
	 * One "name: message" line per chat, in the order the group's chats arrive.
	 */
	ArrayAdapter<String> mChats;
	/**
	 * Poster of each row of mChats at the same index; show clears and refills both together, so a
	 * tapped position maps to its poster.
	 */
	final List<UserValue> mPosters = new ArrayList<UserValue>();
	/**
	 * Group last shown; null until the first show runs.
	 */
	GroupValue mGroup;

	/**
	 * load takes its first branch for these extras, joining by external id and sending the name
	 * for a group the server makes new.
	 */
	public static void startCreateChatActivity(String groupExId, String groupName) {
		Bundle extras = new Bundle();
		extras.putString("target_join_group_exid", groupExId);
		extras.putString("target_join_group_name", groupName);
		startChatActivity(LobiCore.sharedInstance().getContext(), extras);
	}

	/**
	 * load fetches this group by external id without joining it and without storing it among the
	 * private groups.
	 */
	public static void startPeekChatActivity(String groupExId) {
		Bundle extras = new Bundle();
		extras.putString("target_peek_group_exid", groupExId);
		startChatActivity(LobiCore.sharedInstance().getContext(), extras);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context, such as the LobiCore
	 * context the two helpers above pass.
	 */
	public static void startChatActivity(Context context, Bundle extras) {
		context.startActivity(new Intent(context, ChatActivity.class).putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mTitle = new TextView(this);
		ListView list = new ListView(this);
		mChats = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(mChats);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mPosters, which show fills in the same order as mChats.
				openProfile(mPosters.get(position));
			}
		});
		mInput = new EditText(this);
		mInput.setHint(R.string.lobi_input_message);
		Button send = new Button(this);
		send.setText(R.string.lobi_send);
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				post(mInput.getText().toString());
				// The input is cleared at once, before the post's worker thread has returned.
				mInput.setText("");
			}
		});
		root.addView(mTitle);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(mInput);
		root.addView(send);
		setContentView(root);

		final Bundle extras = getIntent().getExtras();
		// The terms dialog appears only for a pending group while the stored acceptance flag is
		// false. Any other extras, or an earlier acceptance, go straight to load.
		if (extras.getString("pending_group_ex_id") != null && !AccountDatastore.getValue("hasAcceptedTermsOfUse", false)) {
			final CustomDialog terms = CustomDialog.createTextDialog(this, getString(R.string.lobi_terms));
			terms.setPositiveButton(getString(android.R.string.ok), new View.OnClickListener() {
				public void onClick(View v) {
					// Acceptance is stored before loading, so later pending joins skip the dialog.
					AccountDatastore.setValue("hasAcceptedTermsOfUse", true);
					terms.dismiss();
					load(extras);
				}
			});
			terms.setNegativeButton(getString(android.R.string.cancel), new View.OnClickListener() {
				public void onClick(View v) {
					terms.dismiss();
					// Declining closes the chat without joining anything.
					finish();
				}
			});
			terms.show();
		} else {
			load(extras);
		}
	}

	/**
	 * Always adds the session token, then each key/value pair in order, skipping a pair whose
	 * value is null. For example, params("uid", "g1", "message", null) gives only token and
	 * uid=g1. Arguments must alternate key and value, so their count must be even; an odd count
	 * throws ArrayIndexOutOfBoundsException at pairs[i + 1].
	 */
	private static Map<String, String> params(String... pairs) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AccountDatastore.getCurrentUser().getToken());
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] != null) {
				params.put(pairs[i], pairs[i + 1]);
			}
		}
		return params;
	}

	/** Keeps the group that the user joined in the user's "private" category. */
	private static JSONObject keep(JSONObject group) throws JSONException {
		// The group's detail is stored under its "uid" for the current user's uid, and the same
		// JSON is returned so a join call can be wrapped directly. A reply without "uid" throws
		// JSONException.
		TransactionDatastore.updatePrivateGroups("uid", group.getString("uid"), new GroupDetailValue(group), AccountDatastore.getCurrentUser().getUid());
		return group;
	}

	/** Joins or reads the group of the extras, posts the pending message, and shows the group. */
	void load(final Bundle extras) {
		// The network calls run off the UI thread; any failure, including a malformed reply, is
		// only logged and leaves the screen as it was.
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject group;
					// The branches are tried in this order, so the first match wins: a join id
					// beats a pending id, which beats a Public type, which beats a peek id. With
					// none of them, the group is fetched by its gid.
					if (extras.getString("target_join_group_exid") != null) {
						group = keep(CoreAPI.call("POST", "/groups/join_with_ex_id", params("group_ex_id", extras.getString("target_join_group_exid"),
								"name", extras.getString("target_join_group_name"))));
					} else if (extras.getString("pending_group_ex_id") != null) {
						group = keep(CoreAPI.call("POST", "/groups/join_with_ex_id", params("group_ex_id", extras.getString("pending_group_ex_id"),
								"name", extras.getString("pending_group_name"))));
					} else if ("Public".equals(extras.getString("type"))) {
						// a public group opened from the public groups: the user joins it
						group = keep(CoreAPI.call("POST", "/group/join", params("uid", extras.getString("gid"))));
						// Records the tutorial flag for a joined public group under the current
						// user's uid.
						TutorialUtil.setIsShown("JOINED_PUBLIC_GROUP:" + AccountDatastore.getCurrentUser().getUid());
					} else if (extras.getString("target_peek_group_exid") != null) {
						group = CoreAPI.call("GET", "/group", params("group_ex_id", extras.getString("target_peek_group_exid")));
					} else {
						group = CoreAPI.call("GET", "/group", params("uid", extras.getString("gid")));
					}
					// The pending message is posted to the uid from the reply, and the group is
					// then fetched again so the shown chats include it.
					if (extras.getString("pending_message") != null) {
						CoreAPI.call("POST", "/group/chat", params("uid", group.getString("uid"), "message", extras.getString("pending_message")));
						group = CoreAPI.call("GET", "/group", params("uid", group.getString("uid")));
					}
					show(new GroupValue(group));
				} catch (Exception e) {
					android.util.Log.w("nakamap-sdk", "chat: " + e);
				}
			}
		}).start();
	}

	/**
	 * Posts to the UI thread because load and post call this from worker threads.
	 */
	void show(final GroupValue group) {
		runOnUiThread(new Runnable() {
			public void run() {
				mGroup = group;
				mTitle.setText(group.getName());
				// Both lists are emptied and refilled together, keeping row positions and posters
				// aligned.
				mChats.clear();
				mPosters.clear();
				JSONArray chats = group.getChats();
				for (int i = 0; i < chats.length(); i++) {
					JSONObject chat = chats.optJSONObject(i);
					UserValue poster = new UserValue(chat.optJSONObject("user"));
					mPosters.add(poster);
					mChats.add(poster.getName() + ": " + chat.optString("message"));
				}
			}
		});
	}

	void post(final String message) {
		// The uid is read on the UI thread before the worker starts; this needs mGroup already set
		// by an earlier show.
		final String uid = mGroup.getUid();
		new Thread(new Runnable() {
			public void run() {
				try {
					// After posting, the whole group is fetched again and re-shown, so the list
					// shows the server's chats rather than a locally added line.
					CoreAPI.call("POST", "/group/chat", params("uid", uid, "message", message));
					show(new GroupValue(CoreAPI.call("GET", "/group", params("uid", uid))));
				} catch (Exception e) {
					android.util.Log.w("nakamap-sdk", "post: " + e);
				}
			}
		}).start();
	}

	/** The poster's profile; the group's leader may kick others. */
	void openProfile(UserValue user) {
		String me = AccountDatastore.getCurrentUser().getUid();
		// leader is null when the group JSON has no "leader" object, and then kicking is not
		// offered.
		JSONObject leader = mGroup.toJSON().optJSONObject("leader");
		Bundle extras = new Bundle();
		extras.putString("path", "/chat_profile");
		extras.putParcelable("EXTRAS_TARGET_USER", user);
		extras.putString("EXTRAS_GROUP_UID", mGroup.getUid());
		// True only when the current user is the leader and the poster is someone else. For
		// example, with leader u1 and me u1, poster u2 gives true and poster u1 gives false.
		extras.putBoolean("EXTRAS_CAN_KICK", leader != null && me.equals(leader.optString("uid")) && !me.equals(user.getUid()));
		// PathRouter routes by the "path" extra to the chat profile screen, which receives the
		// user, group uid and kick flag.
		PathRouter.startPath(extras);
	}
}
