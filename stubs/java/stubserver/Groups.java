package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The replacement server's endpoints of groups: the groups tab, joining and leaving, categories, search, a group's page and its threads.
 * The group types, groups, their owners and members and a few threads of each are seeded from stubs/data/groups.json.
 * Tables: groups, members, threads (threads are also written by publishing, see Threads), praises.
 */
class Groups {

	/** Rows a list page holds. */
	static final int PAGE = 10;
	/** Threads posted in the last days are tagged new. */
	private static final int NEW_DAYS = 3;
	static final String LAST_PAGE = "已经到最后一页了";

	static void register(final LingdouServer server) {
		final Store store = server.store;
		final JSONObject data = Store.load("groups");
		try {
			seed(store, data);
		} catch (Exception e) {
			throw new IllegalStateException("stubs/data/groups.json", e);
		}

		server.on("getGroup", req -> {
			JSONArray mine = new JSONArray(), others = new JSONArray();
			for (JSONObject g : store.all("groups")) {
				if (isMember(store, g.getString("groupId"), req.str("userId"))) {
					mine.put(group(store, g, req.str("userId")));
				} else {
					others.put(group(store, g, req.str("userId")));
				}
			}
			return LingdouServer.ok("获取成功").put("data", new JSONObject().put("list", mine).put("tj_list", others));
		});

		server.on("pushGroup", req -> {
			if (store.find("users", "userId", req.str("userId")) == null) {
				return LingdouServer.fail("请先登录");
			}
			if (store.find("groups", "groupId", req.str("groupId")) == null) {
				return LingdouServer.fail("圈子不存在");
			}
			if (isMember(store, req.str("groupId"), req.str("userId"))) {
				return LingdouServer.fail("您已加入该圈子");
			}
			store.insert("members", "memberId", new JSONObject().put("groupId", req.str("groupId")).put("userId", req.str("userId")));
			return LingdouServer.ok("加入成功");
		});

		server.on("popGroup", req -> {
			for (JSONObject m : store.where("members", "groupId", req.str("groupId"))) {
				if (m.getString("userId").equals(req.str("userId"))) {
					store.all("members").remove(m);
					return LingdouServer.ok("退出成功");
				}
			}
			return LingdouServer.fail("您未加入该圈子");
		});

		server.on("getGroupType", req -> {
			JSONArray list = new JSONArray();
			JSONArray types = data.getJSONArray("groupTypes");
			for (int i = 0; i < types.length(); i++) {
				list.put(new JSONObject().put("groupType", types.getJSONObject(i).getString("groupTypeId"))
						.put("groupTypeName", types.getJSONObject(i).getString("groupTypeName")));
			}
			return LingdouServer.ok("获取成功").put("data", list);
		});

		server.on("getGroupByType", req -> {
			JSONArray list = new JSONArray();
			for (JSONObject g : store.where("groups", "groupTypeId", req.str("GroupTypeId"))) {
				list.put(group(store, g, req.str("userId")));
			}
			return LingdouServer.ok("获取成功").put("data", list);
		});

		server.on("searchGroup", req -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject g : store.all("groups")) {
				if (g.getString("groupName").contains(req.str("keyword")) || g.getString("content").contains(req.str("keyword"))) {
					found.add(group(store, g, req.str("userId")));
				}
			}
			return page(found, req, "data");
		});

		server.on("getGroupAll", req -> {
			JSONArray list = new JSONArray();
			for (JSONObject g : store.all("groups")) {
				list.put(new JSONObject().put("groupId", g.getString("groupId")).put("groupName", g.getString("groupName")));
			}
			return LingdouServer.ok("获取成功").put("data", list);
		});

		server.on("getUserGroup", req -> {
			JSONArray list = new JSONArray();
			for (JSONObject g : store.all("groups")) {
				if (isMember(store, g.getString("groupId"), req.str("userId")) && g.getString("groupName").contains(req.str("keyword"))) {
					list.put(group(store, g, req.str("userId")));
				}
			}
			return LingdouServer.ok("数据获取成功").put("data", list);
		});

		server.on("getGroupDetail", req -> {
			JSONObject g = store.find("groups", "groupId", req.str("groupId"));
			if (g == null) {
				return LingdouServer.fail("圈子不存在");
			}
			JSONObject owner = store.find("users", "userId", g.getString("userId"));
			JSONArray tops = new JSONArray();
			for (JSONObject t : threads(store, g.getString("groupId"))) {
				if (t.optString("isTop").equals("1")) {
					tops.put(new JSONObject().put("topTitle", t.getString("threadName")).put("topId", t.getString("threadId"))
							.put("threadType", t.getString("threadType")));
				}
			}
			return LingdouServer.ok("获取成功").put("data", new JSONObject().put("groupName", g.getString("groupName"))
					.put("isGroup", isMember(store, g.getString("groupId"), req.str("userId")) ? 1 : 0)
					.put("groupImage", g.getString("imgPath"))
					.put("groupNums", String.valueOf(store.where("members", "groupId", g.getString("groupId")).size()))
					.put("groupMaster", owner == null ? "" : owner.getString("nickname"))
					.put("week_list", weekStars(store, g.getString("groupId"))).put("top_list", tops));
		});

		server.on("getThread", req -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject t : threads(store, req.str("groupId"))) {
				if (!req.str("type").equals("2") || t.optString("isEssence").equals("1")) {
					list.add(t);
				}
			}
			if (req.str("type").equals("1")) {
				// 全部：置顶的在前
				List<JSONObject> tops = new ArrayList<JSONObject>();
				for (JSONObject t : list) {
					if (t.optString("isTop").equals("1")) {
						tops.add(t);
					}
				}
				list.removeAll(tops);
				list.addAll(0, tops);
			}
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject t : list) {
				items.add(thread(store, t, req.str("userId")));
			}
			return page(items, req, "data");
		});

		server.on("setThreadPraise", req -> {
			JSONObject t = store.find("threads", "threadId", req.str("threadId"));
			if (store.find("users", "userId", req.str("userId")) == null) {
				return LingdouServer.fail("请先登录");
			}
			if (t == null) {
				return LingdouServer.fail("该作品不存在");
			}
			if (praised(store, t.getString("threadId"), req.str("userId"))) {
				return LingdouServer.fail("您已经赞过了");
			}
			store.insert("praises", "praiseId", new JSONObject().put("threadId", t.getString("threadId"))
					.put("userId", req.str("userId")).put("authorId", t.getString("userId")));
			return LingdouServer.ok("点赞成功");
		});

		server.on("getSearchCache", req -> {
			JSONArray work = new JSONArray(), thread = new JSONArray(), challenge = new JSONArray();
			for (JSONObject g : store.all("groups")) {
				JSONObject item = new JSONObject().put("groupId", g.getString("groupId")).put("groupName", g.getString("groupName"));
				if (!g.getString("threadType").equals("2")) {
					work.put(item);
				}
				if (!g.getString("threadType").equals("1")) {
					thread.put(item);
				}
			}
			Map<String, String> types = new LinkedHashMap<String, String>();
			for (JSONObject c : store.all("challenges")) {
				types.put(c.optString("challengeTypeId"), c.optString("challengetypeName"));
			}
			for (Map.Entry<String, String> e : types.entrySet()) {
				challenge.put(new JSONObject().put("challengetypeId", e.getKey()).put("challengetypeName", e.getValue()));
			}
			return LingdouServer.ok("获取成功").put("data", new JSONObject().put("work", work).put("challenge", challenge).put("thread", thread));
		});

		server.on("search", req -> {
			String type = req.str("searchType"), keyword = req.str("keyword"), age = req.str("age");
			List<JSONObject> found = new ArrayList<JSONObject>();
			if (type.equals("1") || type.equals("2")) {
				for (JSONObject t : newestFirst(store.all("threads"))) {
					JSONObject author = store.find("users", "userId", t.getString("userId"));
					if (t.getString("threadType").equals(type) && !t.optString("threadRange").equals("0")
							&& (t.getString("threadName").contains(keyword) || t.getString("content").contains(keyword))
							&& (req.str("groupId").isEmpty() || t.getString("groupId").equals(req.str("groupId")))
							&& (!type.equals("1") || req.str("workType").isEmpty() || t.getString("workType").equals(req.str("workType")))
							&& (age.isEmpty() || author != null && ageGroup(Accounts.age(author.getString("birthday"))).equals(age))) {
						found.add(thread(store, t, ""));
					}
				}
			} else if (type.equals("3")) {
				List<JSONObject> all = new ArrayList<JSONObject>(store.all("challenges"));
				Collections.reverse(all);
				for (JSONObject c : all) {
					if ((c.optString("challengeName").contains(keyword) || c.optString("content").contains(keyword))
							&& (req.str("challengeTypeId").isEmpty() || c.optString("challengeTypeId").equals(req.str("challengeTypeId")))
							&& (age.isEmpty() || challengeAges(age).contains(c.optString("challengeAge")))) {
						found.add(challenge(store, c));
					}
				}
			} else {
				return LingdouServer.fail("搜索分类不能为空");
			}
			return page(found, req, "list");
		});
	}

	/** One page of a list under {@code key}: page 1 may be empty, a later page past the end is refused with the message the app compares. */
	static JSONObject page(List<JSONObject> list, LingdouServer.Request req, String key) throws Exception {
		int page = req.str("page").isEmpty() ? 1 : Integer.parseInt(req.str("page"));
		int from = (page - 1) * PAGE;
		if (page > 1 && from >= list.size()) {
			return LingdouServer.fail(LAST_PAGE);
		}
		return LingdouServer.ok("获取成功").put(key, Store.array(list.subList(Math.min(from, list.size()), Math.min(from + PAGE, list.size()))));
	}

	static boolean isMember(Store store, String groupId, String userId) {
		for (JSONObject m : store.where("members", "groupId", groupId)) {
			if (m.optString("userId").equals(userId)) {
				return true;
			}
		}
		return false;
	}

	static boolean praised(Store store, String threadId, String userId) {
		for (JSONObject p : store.where("praises", "threadId", threadId)) {
			if (p.optString("userId").equals(userId)) {
				return true;
			}
		}
		return false;
	}

	/** A group as the lists show it. */
	static JSONObject group(Store store, JSONObject g, String userId) throws Exception {
		String id = g.getString("groupId");
		return new JSONObject().put("groupId", id).put("groupName", g.getString("groupName")).put("groupImg", g.getString("imgPath"))
				.put("groupNums", String.valueOf(store.where("members", "groupId", id).size()))
				.put("groupThemeNums", String.valueOf(threads(store, id).size()))
				.put("isAddGroup", isMember(store, id, userId) ? "1" : "0");
	}

	/** The threads shown in a group, newest first (works kept to the author's own page are left out). */
	static List<JSONObject> threads(Store store, String groupId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject t : store.where("threads", "groupId", groupId)) {
			if (!t.optString("threadRange").equals("0")) {
				list.add(t);
			}
		}
		return newestFirst(list);
	}

	/** Threads by time, newest first; the later added first at the same time. */
	static List<JSONObject> newestFirst(List<JSONObject> threads) {
		List<JSONObject> list = new ArrayList<JSONObject>(threads);
		Collections.reverse(list);
		Collections.sort(list, (a, b) -> b.optString("time").compareTo(a.optString("time")));
		return list;
	}

	/** A thread as the lists show it; isPraise for the user asking. */
	static JSONObject thread(Store store, JSONObject t, String userId) throws Exception {
		JSONObject author = store.find("users", "userId", t.getString("userId"));
		String id = t.getString("threadId");
		return new JSONObject().put("threadId", id).put("threadName", t.getString("threadName")).put("threadType", t.getString("threadType"))
				.put("workType", t.getString("workType")).put("content", t.getString("content"))
				.put("videoImage", t.optString("videoImage")).put("video", t.optString("video")).put("audioPath", t.optString("audioPath"))
				.put("imageList", t.optJSONArray("imageList") == null ? new JSONArray() : t.getJSONArray("imageList"))
				.put("threadPraise", String.valueOf(store.where("praises", "threadId", id).size()))
				.put("threadComment", String.valueOf(store.where("comments", "threadId", id).size()))
				.put("threadTime", t.getString("time")).put("glory", "0").put("userId", t.getString("userId"))
				.put("nickname", author == null ? "" : author.getString("nickname"))
				.put("isPraise", praised(store, id, userId) ? "1" : "0").put("threadTag", threadTag(t));
	}

	/** Tags of a thread, comma-joined: "1" new (posted in the last days), "2" essence. */
	static String threadTag(JSONObject t) {
		List<String> tags = new ArrayList<String>();
		if (daysAgo(t.optString("time")) < NEW_DAYS) {
			tags.add("1");
		}
		if (t.optString("isEssence").equals("1")) {
			tags.add("2");
		}
		return String.join(",", tags);
	}

	/** Whole days since a time written yyyy-MM-dd..., or a large number when unreadable. */
	static long daysAgo(String time) {
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd").parse(time);
			return (System.currentTimeMillis() - d.getTime()) / 86400000L;
		} catch (Exception e) {
			return Long.MAX_VALUE;
		}
	}

	/** The week's stars of a group: authors of its threads of the last 7 days, most praised first, at most 5. */
	static JSONArray weekStars(Store store, String groupId) throws Exception {
		final Map<String, Integer> score = new HashMap<String, Integer>();
		for (JSONObject t : threads(store, groupId)) {
			if (daysAgo(t.optString("time")) < 7) {
				Integer s = score.get(t.getString("userId"));
				score.put(t.getString("userId"), (s == null ? 0 : s) + 1 + store.where("praises", "threadId", t.getString("threadId")).size());
			}
		}
		List<String> ids = new ArrayList<String>(score.keySet());
		Collections.sort(ids, (a, b) -> score.get(b) - score.get(a));
		JSONArray list = new JSONArray();
		for (String id : ids.subList(0, Math.min(5, ids.size()))) {
			JSONObject u = store.find("users", "userId", id);
			if (u != null) {
				list.put(new JSONObject().put("weekImage", u.getString("userFace")).put("weekName", u.getString("nickname")).put("userId", id));
			}
		}
		return list;
	}

	/** The search's age codes: "2" under 2, "3" 2-3, "5" 4-5, "6" 6 and over; "" when the age is unknown. */
	static String ageGroup(String years) {
		if (years.isEmpty()) {
			return "";
		}
		int y = Integer.parseInt(years);
		return y < 2 ? "2" : y <= 3 ? "3" : y <= 5 ? "5" : "6";
	}

	/** The challengeAge codes (2 3岁以内, 3 3~6岁, 5 6岁以上, 6 不限年龄) whose children include the ages of a search age code. */
	static List<String> challengeAges(String age) {
		switch (age) {
		case "2": return List.of("2", "6");
		case "3": return List.of("2", "3", "6");
		case "5": return List.of("3", "6");
		case "6": return List.of("3", "5", "6");
		default: return List.of();
		}
	}

	/** A challenge as the challenge lists show it. */
	static JSONObject challenge(Store store, JSONObject c) throws Exception {
		return new JSONObject().put("challengeId", c.getString("challengeId"))
				.put("projectName", c.optString("projectName", c.optString("challengeName")))
				.put("challengeImg", c.optString("videoImage")).put("challengetypeName", c.optString("challengetypeName"))
				.put("number", String.valueOf(store.where("entries", "challengeId", c.getString("challengeId")).size()))
				.put("age", c.optString("challengeAge")).put("userId", c.optString("userId")).put("status", c.optString("status"))
				.put("challengeTime", Challenges.countdown(c)).put("isOfficial", c.optString("isOfficial").equals("1") ? 1 : 0)
				.put("rewardType", c.optString("rewardType", "0")).put("isJoin", 0);
	}

	/** The operators' users, groups, members, threads and praises of the data file. */
	private static void seed(Store store, JSONObject data) throws Exception {
		Map<String, String> users = new HashMap<String, String>();
		JSONArray us = data.getJSONArray("users");
		for (int i = 0; i < us.length(); i++) {
			JSONObject u = us.getJSONObject(i);
			JSONObject user = new JSONObject().put("mobile", "").put("passWord", UUID.randomUUID().toString())
					.put("access_token", UUID.randomUUID().toString()).put("relationStatus", "1").put("nickname", u.getString("nickname"))
					.put("sex", u.getString("sex")).put("birthday", u.getString("birthday")).put("cityId", u.getString("cityId"))
					.put("relationId", "1").put("userFace", png(store, u.getString("color")));
			users.put(u.getString("key"), store.insert("users", "userId", user).getString("userId"));
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		JSONArray gs = data.getJSONArray("groups");
		for (int i = 0; i < gs.length(); i++) {
			JSONObject g = gs.getJSONObject(i);
			String groupId = store.insert("groups", "groupId", new JSONObject().put("groupName", g.getString("groupName"))
					.put("groupTypeId", g.getString("groupTypeId")).put("imgPath", png(store, g.getString("color")))
					.put("content", g.getString("content")).put("userId", users.get(g.getString("owner")))
					.put("threadType", g.getString("threadType")).put("workType", g.getString("workType"))
					.put("time", g.getString("time"))).getString("groupId");
			JSONArray members = g.getJSONArray("members");
			for (int j = 0; j < members.length(); j++) {
				store.insert("members", "memberId", new JSONObject().put("groupId", groupId).put("userId", users.get(members.getString(j))));
			}
			JSONArray ts = g.getJSONArray("threads");
			for (int j = 0; j < ts.length(); j++) {
				JSONObject t = ts.getJSONObject(j);
				JSONArray images = new JSONArray();
				JSONArray colors = t.optJSONArray("pictures");
				for (int k = 0; colors != null && k < colors.length(); k++) {
					images.put(png(store, colors.getString(k)));
				}
				long when = System.currentTimeMillis() - (long) (t.getDouble("daysAgo") * 86400000L);
				JSONObject thread = store.insert("threads", "threadId", new JSONObject().put("groupId", groupId)
						.put("userId", users.get(t.getString("author"))).put("threadType", t.getString("threadType"))
						.put("workType", t.getString("workType")).put("threadName", t.getString("threadName"))
						.put("content", t.getString("content")).put("imageList", images).put("video", "").put("videoImage", "")
						.put("audioPath", t.has("tone") ? store.saveFile("audio", "wav", tone(t.getInt("tone"))) : "")
						.put("isEssence", t.optString("isEssence", "0")).put("isTop", t.optString("isTop", "0"))
						.put("threadRange", "1").put("time", format.format(new Date(when))));
				JSONArray praisedBy = t.optJSONArray("praisedBy");
				for (int k = 0; praisedBy != null && k < praisedBy.length(); k++) {
					store.insert("praises", "praiseId", new JSONObject().put("threadId", thread.getString("threadId"))
							.put("userId", users.get(praisedBy.getString(k))).put("authorId", thread.getString("userId")));
				}
			}
		}
	}

	/** A small solid PNG of colour "#rrggbb", stored and served; returns its path. */
	static String png(Store store, String color) throws Exception {
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		int rgb = Integer.parseInt(color.substring(1), 16);
		for (int y = 0; y < 96; y++) {
			for (int x = 0; x < 96; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return store.saveFile("image", "png", out.toByteArray());
	}

	/** Two seconds of a sine tone of the given pitch as a WAV file (8 kHz, 8-bit mono). */
	static byte[] tone(int hz) {
		int rate = 8000, n = rate * 2;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int[] header = { 0x46464952, 36 + n, 0x45564157, 0x20746d66, 16, 0x00010001, rate, rate, 0x00080001, 0x61746164, n };
		for (int h : header) {
			out.write(h);
			out.write(h >> 8);
			out.write(h >> 16);
			out.write(h >> 24);
		}
		for (int i = 0; i < n; i++) {
			out.write((int) (128 + 100 * Math.sin(2 * Math.PI * hz * i / rate)));
		}
		return out.toByteArray();
	}
}
