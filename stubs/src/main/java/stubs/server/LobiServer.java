package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Lobi server, state in memory: users with tokens, friends, blocks, stamps and
 * last-seen times; groups by uid and external id with name, description, leader, members and
 * chats (with optional images); posted videos. Every answer is JSON computed from the request; a refusal is a
 * 4xx status with {"error": [message]}. Parameters come from the query and the form body; every
 * call but /signup_free and the users' and games' icons (plain PNG squares) needs a user's token.
 */
public class LobiServer extends HttpStandIn {
	static class User {
		String uid = id(), token = id(), name, icon, exId;
		boolean isDefault;
		long lastSeenAt, notificationsReadAt;
		Set<String> friends = new LinkedHashSet<String>(), blocking = new LinkedHashSet<String>(), stamps = new LinkedHashSet<String>();
	}

	static class Group {
		String uid = id(), exId, name, description = "", type = "private", leader, category;
		List<String> members = new ArrayList<String>();
		List<JSONObject> chats = new ArrayList<JSONObject>();
		long lastChatAt;
	}

	/** A refusal: its status and message. */
	static class Refusal extends Exception {
		final int status;

		Refusal(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** The public groups tree's flags, set by tests: categories with a prize, authorized roots, authorized groups' uids. */
	public final Set<String> prizeCategories = new HashSet<String>(), authorizedRoots = new HashSet<String>(), authorizedGroups = new HashSet<String>();

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	private final List<JSONObject> reports = new ArrayList<JSONObject>();
	private final List<JSONObject> videos = new ArrayList<JSONObject>();
	private long clock = System.currentTimeMillis() / 1000;

	static String id() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Seconds, strictly increasing, so that the order of chats is their time order. */
	private long now() {
		clock = Math.max(clock + 1, System.currentTimeMillis() / 1000);
		return clock;
	}

	@Override
	protected synchronized void answer(HttpExchange exchange, byte[] body) throws Exception {
		String path = exchange.getRequestURI().getPath();
		if (path.matches("/icons/\\w+\\.png|/games/\\w+/icon\\.png")) {
			send(exchange, 200, "image/png", icon(path));
			return;
		}
		Map<String, String> p = new HashMap<String, String>();
		OAuth.addQuery(p, exchange.getRequestURI().getRawQuery());
		OAuth.addQuery(p, new String(body, "UTF-8"));
		try {
			send(exchange, 200, "application/json", route(exchange.getRequestURI().getPath(), p).toString());
		} catch (Refusal r) {
			send(exchange, r.status, "application/json", new JSONObject().put("error", new JSONArray().put(r.getMessage())).toString());
		}
	}

	private JSONObject route(String path, Map<String, String> p) throws Exception {
		if (path.equals("/signup_free")) {
			User user = new User();
			user.name = p.containsKey("name") ? p.get("name") : "Player";
			user.icon = baseUrl() + "/icons/" + user.uid + ".png";
			user.exId = p.get("ex_id");
			user.isDefault = "1".equals(p.get("default"));
			users.put(user.uid, user);
			return json(user).put("token", user.token);
		}
		User me = null;
		for (User user : users.values()) {
			if (user.token.equals(p.get("token"))) {
				me = user;
			}
		}
		if (me == null) {
			throw new Refusal(401, "invalid token");
		}
		if (path.equals("/me")) {
			return json(me).put("token", me.token);
		} else if (path.equals("/me/friends")) {
			for (String exId : p.get("ex_ids").split(",")) {
				me.friends.add(userByExId(exId).uid);
			}
			return ok();
		} else if (path.equals("/me/friends/remove")) {
			if (!me.friends.remove(userByExId(p.get("ex_id")).uid)) {
				throw new Refusal(404, "not a friend");
			}
			return ok();
		} else if (path.equals("/me/contacts")) {
			JSONArray list = new JSONArray();
			for (String uid : me.friends) {
				list.put(json(users.get(uid)));
			}
			return new JSONObject().put("users", list);
		} else if (path.equals("/videos") && p.containsKey("movie")) {
			if (p.get("movie").isEmpty() || !p.containsKey("title") || p.get("title").trim().isEmpty()) {
				throw new Refusal(400, "a video needs a movie and a title");
			}
			// Only the movie's decoded size is kept, not the movie.
			JSONObject video = new JSONObject().put("id", id()).put("user", json(me)).put("bytes", Base64.getDecoder().decode(p.get("movie")).length);
			for (String field : Arrays.asList("title", "description", "score", "category", "metadata", "secret")) {
				video.put(field, p.get(field));
			}
			videos.add(video);
			return video;
		} else if (path.equals("/videos")) {
			JSONArray list = new JSONArray();
			for (JSONObject video : videos) {
				if (!"true".equals(video.optString("secret")) || video.getJSONObject("user").getString("uid").equals(me.uid)) {
					list.put(video);
				}
			}
			return new JSONObject().put("videos", list);
		} else if (path.equals("/startup_config")) {
			JSONObject game = new JSONObject().put("uid", baseUrl() + "/games/" + p.get("client_id"))
					.put("icon", baseUrl() + "/games/" + p.get("client_id") + "/icon.png").put("app_name", "Game " + p.get("client_id"));
			return new JSONObject().put("core_config", new JSONObject().put("game", game));
		} else if (path.equals("/notifications")) {
			// the others' chats in the user's groups; those since the last fetch are unread
			JSONArray list = new JSONArray();
			int unread = 0;
			for (Group group : groups.values()) {
				for (JSONObject chat : group.chats) {
					if (group.members.contains(me.uid) && !chat.getJSONObject("user").getString("uid").equals(me.uid)) {
						list.put(new JSONObject().put("title", chat.getJSONObject("user").getString("name") + " in " + group.name + ": " + chat.getString("message")));
						unread += chat.getLong("created_date") > me.notificationsReadAt ? 1 : 0;
					}
				}
			}
			me.notificationsReadAt = now();
			return new JSONObject().put("notifications", list).put("unread", unread);
		} else if (path.equals("/me/last_seen")) {
			me.lastSeenAt = now();
			return ok();
		} else if (path.equals("/me/unread")) {
			long since = p.containsKey("last_date") ? Long.parseLong(p.get("last_date")) : me.lastSeenAt;
			JSONArray list = new JSONArray();
			int count = 0;
			for (Group group : groups.values()) {
				int unread = 0;
				for (JSONObject chat : group.chats) {
					if (chat.getLong("created_date") > since && !chat.getJSONObject("user").getString("uid").equals(me.uid)) {
						unread++;
					}
				}
				if (group.members.contains(me.uid) && unread > 0) {
					count++;
					list.put(new JSONObject().put("uid", group.uid).put("ex_id", group.exId).put("unread", unread));
				}
			}
			return new JSONObject().put("count", count).put("groups", list);
		} else if (path.equals("/me/stamps/unlock")) {
			if (!me.stamps.add(p.get("name"))) {
				throw new Refusal(409, "already unlocked");
			}
			return ok();
		} else if (path.equals("/me/stamps/ask")) {
			return new JSONObject().put("name", p.get("name")).put("unlocked", me.stamps.contains(p.get("name")));
		} else if (path.equals("/me/blocking_users")) {
			me.blocking.add(user(p.get("users")).uid);
			return ok();
		} else if (path.equals("/report")) {
			reports.add(new JSONObject().put("from", me.uid).put("user", user(p.get("user")).uid).put("reason", String.valueOf(p.get("reason"))));
			return ok();
		} else if (path.equals("/groups")) {
			JSONArray list = new JSONArray();
			for (Group group : groups.values()) {
				if (group.members.contains(me.uid)) {
					list.put(json(group, 1));
				}
			}
			return new JSONObject().put("groups", list);
		} else if (path.equals("/groups/public")) {
			Group group = new Group();
			group.type = "public";
			group.name = p.get("name");
			group.category = p.get("category");
			group.description = p.containsKey("description") ? p.get("description") : "";
			group.leader = me.uid;
			group.members.add(me.uid);
			groups.put(group.uid, group);
			return json(group, 0);
		} else if (path.equals("/public_groups_tree")) {
			return publicCategory(p.get("category"), p.containsKey("page") ? Integer.parseInt(p.get("page")) : 0);
		} else if (path.equals("/public_groups/search")) {
			JSONArray found = new JSONArray();
			for (Group group : publicGroups(null)) {
				if (group.name.toLowerCase().contains(String.valueOf(p.get("q")).toLowerCase())) {
					found.put(json(group, 0));
				}
			}
			return new JSONObject().put("groups", found);
		} else if (path.equals("/public_groups/topics")) {
			// the most joined public group (once one has been joined), and each category's groups
			JSONArray topics = new JSONArray();
			Group top = null;
			for (Group group : publicGroups(null)) {
				top = top == null || group.members.size() > top.members.size() ? group : top;
			}
			if (top != null && top.members.size() > 1) {
				topics.put(new JSONObject().put("type", "group").put("title", top.name).put("description", top.description)
						.put("groups", new JSONArray().put(json(top, 0))));
			}
			for (String category : categories()) {
				JSONArray list = new JSONArray();
				for (Group group : publicGroups(category)) {
					list.put(json(group, 0));
				}
				topics.put(new JSONObject().put("type", "groups").put("title", category).put("description", "").put("groups", list));
			}
			return new JSONObject().put("topics", topics);
		} else if (path.equals("/groups/join_with_ex_id")) {
			Group group = groupByExId(p.get("group_ex_id"), false);
			if (group == null) {
				group = new Group();
				group.exId = p.get("group_ex_id");
				group.name = p.containsKey("name") ? p.get("name") : group.exId;
				group.leader = me.uid;
				groups.put(group.uid, group);
			}
			if (!group.members.contains(me.uid)) {
				group.members.add(me.uid);
			}
			return json(group, 20);
		} else if (path.equals("/groups/1on1s")) {
			User other = p.containsKey("ex_id") ? userByExId(p.get("ex_id")) : user(p.get("user"));
			for (Group group : groups.values()) {
				if ("1on1".equals(group.type) && group.members.contains(me.uid) && group.members.contains(other.uid)) {
					return json(group, 20);
				}
			}
			Group group = new Group();
			group.type = "1on1";
			group.name = other.name;
			group.members.addAll(Arrays.asList(me.uid, other.uid));
			groups.put(group.uid, group);
			return json(group, 20);
		}
		Group group = p.containsKey("uid") ? groups.get(p.get("uid")) : groupByExId(p.get("group_ex_id"), true);
		if (group == null) {
			throw new Refusal(404, "no such group");
		}
		boolean member = group.members.contains(me.uid);
		boolean leader = me.uid.equals(group.leader);
		if (path.equals("/group")) {
			return json(group, p.containsKey("count") ? Integer.parseInt(p.get("count")) : 20);
		} else if (path.equals("/group/join")) {
			if (!member) {
				group.members.add(me.uid);
			}
			return json(group, 20);
		} else if (!member) {
			throw new Refusal(403, "not a member");
		} else if (path.equals("/group/part")) {
			group.members.remove(me.uid);
			return ok();
		} else if (path.equals("/group/chat")) {
			JSONObject chat = new JSONObject().put("id", id()).put("message", p.get("message")).put("created_date", now()).put("user", json(me));
			if (p.containsKey("image")) {
				// Only the image's size is kept; answer() serves no /images/ path, unlike Lobi,
				// where the returned image URL gives the picture.
				chat.put("image", baseUrl() + "/images/" + chat.getString("id") + ".png").put("image_bytes", Base64.getDecoder().decode(p.get("image")).length);
			}
			group.chats.add(chat);
			group.lastChatAt = chat.getLong("created_date");
			return chat;
		} else if (path.equals("/group/update")) {
			group.name = p.containsKey("name") ? p.get("name") : group.name;
			group.description = p.containsKey("description") ? p.get("description") : group.description;
			return json(group, 0);
		} else if (!leader) {
			throw new Refusal(403, "only the leader may do that");
		} else if (path.equals("/group/remove")) {
			groups.remove(group.uid);
			return ok();
		} else if (path.equals("/group/members")) {
			for (String exId : p.get("ex_ids").split(",")) {
				String uid = userByExId(exId).uid;
				if (!group.members.contains(uid)) {
					group.members.add(uid);
				}
			}
			return json(group, 0);
		}
		User target = p.containsKey("ex_id") ? userByExId(p.get("ex_id")) : user(p.get("user"));
		if (!group.members.contains(target.uid)) {
			throw new Refusal(404, "not a member of the group");
		} else if (path.equals("/group/leader")) {
			group.leader = target.uid;
		} else if (path.equals("/group/kick")) {
			group.members.remove(target.uid);
		} else {
			throw new Refusal(404, "no such api");
		}
		return ok();
	}

	static final int PAGE_SIZE = 10;
	/** The side of the icons, in pixels. */
	public static final int ICON_SIZE = 48;

	private List<Group> publicGroups(String category) {
		List<Group> list = new ArrayList<Group>();
		for (Group group : groups.values()) {
			if ("public".equals(group.type) && (category == null || category.equals(group.category))) {
				list.add(group);
			}
		}
		return list;
	}

	private Set<String> categories() {
		Set<String> categories = new LinkedHashSet<String>();
		for (Group group : publicGroups(null)) {
			categories.add(group.category);
		}
		return categories;
	}

	/**
	 * The root or a category: the categories below it (a category's id is its path, e.g.
	 * "Official/Games"), or, when it holds groups, a page of them from the offset.
	 */
	private JSONObject publicCategory(String category, int offset) throws Refusal, Exception {
		JSONArray items = new JSONArray();
		String id = category == null ? "root" : category;
		String parent = id.equals("root") ? "-1" : id.contains("/") ? id.substring(0, id.lastIndexOf('/')) : "root";
		List<Group> list = publicGroups(id);
		if (list.isEmpty()) {
			String prefix = id.equals("root") ? "" : id + "/";
			Set<String> children = new LinkedHashSet<String>();
			for (String name : categories()) {
				if (name.startsWith(prefix)) {
					children.add(prefix + name.substring(prefix.length()).split("/")[0]);
				}
			}
			if (children.isEmpty() && !id.equals("root")) {
				throw new Refusal(404, "no such category");
			}
			for (String child : children) {
				items.put(new JSONObject().put("type", "category").put("category", category(child, "category", id)));
			}
			return category(id, id.equals("root") ? "root" : "category", parent).put("items", items);
		}
		for (Group group : list.subList(Math.min(offset, list.size()), Math.min(offset + PAGE_SIZE, list.size()))) {
			items.put(new JSONObject().put("type", "group").put("group", json(group, 0)));
		}
		return category(id, "group", parent).put("items", items)
				.put("next_page", offset + PAGE_SIZE < list.size() ? String.valueOf(offset + PAGE_SIZE) : null);
	}

	/** A category's own fields, with its flags; its title is the last part of its id. */
	private JSONObject category(String id, String type, String parent) throws Exception {
		return new JSONObject().put("id", id).put("title", id.equals("root") ? "Public groups" : id.substring(id.lastIndexOf('/') + 1))
				.put("type", type).put("parent", parent).put("has_prize", prizeCategories.contains(id)).put("authorized_root", authorizedRoots.contains(id));
	}

	/** A user's or a game's icon: a plain square in a colour of its own. */
	private static byte[] icon(String path) throws Exception {
		BufferedImage image = new BufferedImage(ICON_SIZE, ICON_SIZE, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < ICON_SIZE; x++) {
			for (int y = 0; y < ICON_SIZE; y++) {
				image.setRGB(x, y, path.hashCode() & 0x7F7F7F);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("success", 1);
	}

	private User user(String uid) throws Refusal {
		User user = users.get(uid);
		if (user == null) {
			throw new Refusal(404, "no such user");
		}
		return user;
	}

	private User userByExId(String exId) throws Refusal {
		for (User user : users.values()) {
			if (exId != null && exId.equals(user.exId)) {
				return user;
			}
		}
		throw new Refusal(404, "no user with ex_id " + exId);
	}

	private Group groupByExId(String exId, boolean required) throws Refusal {
		for (Group group : groups.values()) {
			if (exId != null && exId.equals(group.exId)) {
				return group;
			}
		}
		if (required) {
			throw new Refusal(404, "no group with ex_id " + exId);
		}
		return null;
	}

	private static JSONObject json(User user) throws Exception {
		return new JSONObject().put("uid", user.uid).put("name", user.name).put("icon", user.icon)
				.put("ex_id", user.exId == null ? "" : user.exId).put("default", user.isDefault);
	}

	/** The group with its members and its last count chats, newest last. */
	private JSONObject json(Group group, int count) throws Exception {
		JSONArray members = new JSONArray();
		for (String uid : group.members) {
			members.put(json(users.get(uid)));
		}
		JSONArray chats = new JSONArray();
		for (JSONObject chat : group.chats.subList(Math.max(0, group.chats.size() - count), group.chats.size())) {
			chats.put(chat);
		}
		return new JSONObject().put("uid", group.uid).put("ex_id", group.exId == null ? "" : group.exId).put("name", group.name)
				.put("description", group.description).put("type", group.type).put("icon", "")
				.put("stream_host", baseUrl()).put("last_chat_at", group.lastChatAt).put("is_authorized", authorizedGroups.contains(group.uid))
				.put("leader", group.leader == null ? null : json(users.get(group.leader)))
				.put("members_count", group.members.size()).put("members", members).put("chats", chats);
	}
}
