/*
 * Each public method makes one call through a private helper. The helper checks setup, answers
 * NOT_READY when no user is signed in, and packs the name and value pairs into a map, dropping
 * pairs with null values. It then hands the map to LobiCoreAPI.request, which adds the token and
 * runs the call on a new thread. Join, part and remove calls wrap the callback in
 * KeepGroupCallback, so the stored private groups follow a successful answer before the caller
 * hears of it.
 */
package com.melvodor.lobi.sdk.chat;

import android.text.TextUtils;
import android.util.Base64;

import com.melvodor.lobi.sdk.LobiCore;
import com.melvodor.lobi.sdk.LobiCoreAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat module's API: groups by external id, friends, chats, unread counts and stamps, each as
 * the current user. The callback gets LobiCoreAPI's result code and the server's answer.
 */
public class LobiChatAPI {

	/** Calls the server unless the SDK has no current user; params are name, value pairs. */
	private static void call(String method, String path, LobiCoreAPI.APICallback callback, String... params) {
		// Throws IllegalStateException, before any callback, when LobiCore.setup has not run.
		LobiCore.assertSetup();
		if (LobiCoreAPI.callbackErrorIfCurrentUserNotSet(callback)) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		// Pairs are read two at a time, so params must have an even length. A null value drops its
		// name, e.g. getUnreadGroupCount(null, cb) sends no last_date.
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] != null) {
				map.put(params[i], params[i + 1]);
			}
		}
		LobiCoreAPI.request(method, path, map, callback);
	}

	public static void getUnreadGroupCount(LobiCoreAPI.APICallback callback) {
		call("GET", "/me/unread", callback);
	}

	public static void getUnreadGroupCount(String lastDate, LobiCoreAPI.APICallback callback) {
		call("GET", "/me/unread", callback, "last_date", lastDate);
	}

	public static void unlockStamp(String stampName, LobiCoreAPI.APICallback callback) {
		call("POST", "/me/stamps/unlock", callback, "name", stampName);
	}

	public static void askUnlockStamp(String stampName, LobiCoreAPI.APICallback callback) {
		call("GET", "/me/stamps/ask", callback, "name", stampName);
	}

	/** Posts the message, with the file as its image when one is given. */
	public static void postChatWithGroupExternalId(String groupExId, String message, File image, LobiCoreAPI.APICallback callback) {
		String encoded = null;
		if (image != null) {
			try {
				FileInputStream in = new FileInputStream(image);
				// The image is read whole on the calling thread, before the request starts.
				byte[] bytes = new byte[(int) image.length()];
				int read = 0;
				// Reads until the array is full, since one read may return fewer bytes than asked.
				while (read < bytes.length) {
					read += in.read(bytes, read, bytes.length - read);
				}
				in.close();
				encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
			} catch (IOException e) {
				// A read failure answers FATAL_ERROR with a null response, and nothing is sent.
				callback.onResult(LobiCoreAPI.FATAL_ERROR, null);
				return;
			}
		}
		// With no image, encoded stays null and the image field is dropped.
		call("POST", "/group/chat", callback, "group_ex_id", groupExId, "message", message, "image", encoded);
	}

	/** Joins the group with this external id, made with the name when new. */
	public static void postGroupJoinWithExId(String groupExId, String name, LobiCoreAPI.APICallback callback) {
		// With no ex id, KeepGroupCallback stores the answer as the joined group and updates the
		// private groups by its uid.
		call("POST", "/groups/join_with_ex_id", new KeepGroupCallback(callback, null), "group_ex_id", groupExId, "name", name);
	}

	public static void deleteGroupWithExternalId(String groupExId, LobiCoreAPI.APICallback callback) {
		// Passing the ex id makes KeepGroupCallback drop that group from the private groups on
		// success.
		call("POST", "/group/remove", new KeepGroupCallback(callback, groupExId), "group_ex_id", groupExId);
	}

	/** Joins an existing group. */
	public static void joinGroupWithExternalId(String groupExId, String name, LobiCoreAPI.APICallback callback) {
		call("POST", "/group/join", new KeepGroupCallback(callback, null), "group_ex_id", groupExId, "name", name);
	}

	public static void partGroupWithExternalId(String groupExId, LobiCoreAPI.APICallback callback) {
		call("POST", "/group/part", new KeepGroupCallback(callback, groupExId), "group_ex_id", groupExId);
	}

	public static void updateGroupWithExternalId(String groupExId, String name, String description, LobiCoreAPI.APICallback callback) {
		call("POST", "/group/update", callback, "group_ex_id", groupExId, "name", name, "description", description);
	}

	public static void addFriendsWithExternalIds(List<String> exIds, LobiCoreAPI.APICallback callback) {
		// The ids are sent as one comma-joined field, e.g. [a, b] becomes "a,b".
		call("POST", "/me/friends", callback, "ex_ids", TextUtils.join(",", exIds));
	}

	public static void addGroupMembersWithExternalIds(String groupExId, List<String> memberExIds, LobiCoreAPI.APICallback callback) {
		call("POST", "/group/members", callback, "group_ex_id", groupExId, "ex_ids", TextUtils.join(",", memberExIds));
	}

	public static void changeLeaderWithExternalId(String groupExId, String memberExId, LobiCoreAPI.APICallback callback) {
		call("POST", "/group/leader", callback, "group_ex_id", groupExId, "ex_id", memberExId);
	}

	public static void kickUserWithExternalId(String groupExId, String memberExId, LobiCoreAPI.APICallback callback) {
		call("POST", "/group/kick", callback, "group_ex_id", groupExId, "ex_id", memberExId);
	}

	public static void removeFriendWithExternalId(String userExId, LobiCoreAPI.APICallback callback) {
		call("POST", "/me/friends/remove", callback, "ex_id", userExId);
	}

	public static void fetchGroupWithExternalId(String groupExId, LobiCoreAPI.APICallback callback) {
		call("GET", "/group", callback, "group_ex_id", groupExId);
	}
}
