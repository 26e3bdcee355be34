/*
 * Loads the challenges data file once in register, seeds the Store with its children, official
 * challenges and user challenges, and turns any failure there into an IllegalStateException, so a
 * bad data file stops startup rather than a later request. The handlers then read the challenges,
 * entries, attentions and entryReports tables. Entry counts, success counts and rates are
 * recounted from the entries table on each request, and rates use integer division, so 2 successes
 * of 3 entries give 66. A challenge's discussion thread is created lazily by guide the first time
 * details are asked for, then reused through its stored threadId.
 */
package stubserver;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The replacement server's endpoints of the challenge tab, categories, a challenge's details, following, entries and winners.
 * Categories, projects, the official challenges with their rewards and winners, and the children who took part in them
 * come from the data file challenges.json; counts, success rates, who joined and who follows what are computed from the
 * tables challenges, entries and attentions.
 */
class Challenges {

	/** Entries per page of getChallengeByUser. */
	static final int PAGE = 10;

	static void register(final LingdouServer server) {
		final Store store = server.store;
		final JSONObject data = Store.load("challenges");
		final JSONObject official;
		try {
			official = data.getJSONObject("official");
			official.put("userFace", Images.png(store, official.getString("faceRgb")));
			seed(store, data);
		} catch (Exception e) {
			throw new IllegalStateException("stubs/data/challenges.json", e);
		}

		server.on("getChallengeIndex", req -> {
			String userId = req.str("userId");
			List<JSONObject> hot = new ArrayList<JSONObject>(store.all("challenges"));
			Collections.reverse(hot);
			// 进行中的在前，参加人数多的在前
			hot.sort((a, b) -> {
				int byStatus = a.optString("status").compareTo(b.optString("status"));
				return byStatus != 0 ? byStatus : number(store, b) - number(store, a);
			});
			JSONArray hotList = new JSONArray(), join = new JSONArray(), pub = new JSONArray(), atten = new JSONArray();
			for (JSONObject c : hot) {
				hotList.put(item(store, c, userId));
			}
			if (!userId.isEmpty()) {
				for (int i = store.all("challenges").size() - 1; i >= 0; i--) {
					JSONObject c = store.all("challenges").get(i);
					if (entry(store, c.getString("challengeId"), userId) != null) {
						join.put(item(store, c, userId));
					}
					if (c.optString("userId").equals(userId)) {
						pub.put(item(store, c, userId));
					}
				}
				for (JSONObject a : store.where("attentions", "userId", userId)) {
					JSONObject c = store.find("challenges", "challengeId", a.getString("challengeId"));
					if (c != null) {
						atten.put(item(store, c, userId));
					}
				}
			}
			return LingdouServer.ok("获取挑战列表成功").put("data", new JSONObject().put("hot", hotList).put("join", join)
					.put("pub", pub).put("atten", atten));
		});

		server.on("getChallengeType", req -> {
			JSONArray list = new JSONArray();
			JSONArray types = data.getJSONArray("challengeTypes");
			for (int i = 0; i < types.length(); i++) {
				JSONObject t = types.getJSONObject(i);
				list.put(new JSONObject().put("challengeTypeId", t.getString("challengeTypeId"))
						.put("challengeTypeName", t.getString("challengeTypeName")));
			}
			return LingdouServer.ok("获取挑战分类成功").put("data", list);
		});

		server.on("getChallengeByType", req -> {
			JSONArray list = new JSONArray();
			for (JSONObject c : store.where("challenges", "challengeTypeId", req.str("challengeTypeId"))) {
				list.put(new JSONObject().put("challengeId", c.getString("challengeId")).put("image", c.optString("videoImage"))
						.put("challengeName", c.optString("challengeName")).put("uid", c.optString("userId"))
						.put("numbers", String.valueOf(number(store, c))).put("challengeType", "1".equals(c.optString("isOfficial")) ? 1 : 2));
			}
			return list.length() == 0 ? LingdouServer.fail("该分类暂无挑战") : LingdouServer.ok("获取挑战成功").put("data", list);
		});

		server.on("getChallengeDetail", req -> {
			JSONObject c = store.find("challenges", "challengeId", req.str("challengeId"));
			if (c == null) {
				return LingdouServer.fail("挑战不存在");
			}
			String userId = req.str("userId");
			String nickname = official.getString("nickname"), userFace = official.getString("userFace");
			if (!"1".equals(c.optString("isOfficial"))) {
				JSONObject publisher = store.find("users", "userId", c.optString("userId"));
				nickname = publisher == null ? "" : publisher.optString("nickname");
				userFace = publisher == null ? "" : publisher.optString("userFace");
			}
			JSONObject attention = null;
			for (JSONObject a : store.where("attentions", "challengeId", c.getString("challengeId"))) {
				if (a.getString("userId").equals(userId)) {
					attention = a;
				}
			}
			// 各地区（省）的参加人数和成功率，成功率高的在前
			List<JSONObject> entries = store.where("entries", "challengeId", c.getString("challengeId"));
			Map<String, int[]> areas = new LinkedHashMap<String, int[]>();
			int success = 0;
			for (JSONObject e : entries) {
				JSONObject user = store.find("users", "userId", e.getString("userId"));
				String province = user == null ? "" : Accounts.area(store, user.optString("cityId"))[0];
				int s = "1".equals(e.optString("isSuccess")) ? 1 : 0;
				success += s;
				if (!province.isEmpty()) {
					int[] counts = areas.containsKey(province) ? areas.get(province) : new int[2];
					counts[0]++;
					counts[1] += s;
					areas.put(province, counts);
				}
			}
			List<JSONObject> rates = new ArrayList<JSONObject>();
			for (Map.Entry<String, int[]> a : areas.entrySet()) {
				rates.add(new JSONObject().put("count", String.valueOf(a.getValue()[0])).put("area", a.getKey())
						.put("rate", String.valueOf(a.getValue()[1] * 100 / a.getValue()[0])));
			}
			rates.sort((a, b) -> Integer.parseInt(b.optString("rate")) - Integer.parseInt(a.optString("rate")));
			return LingdouServer.ok("获取挑战详情成功").put("data", new JSONObject()
					.put("challengeId", c.getString("challengeId")).put("challengeName", c.optString("challengeName"))
					.put("sessions", c.optString("sessions", "1")).put("userId", c.optString("userId"))
					.put("challengeAge", c.optString("challengeAge")).put("numbers", String.valueOf(entries.size()))
					.put("videoImage", c.optString("videoImage")).put("video", c.optString("video"))
					.put("challengeTime", countdown(c)).put("content", c.optString("content"))
					.put("status", c.optString("status")).put("nickname", nickname).put("userFace", userFace)
					.put("time", c.optString("time") + "至" + end(c)).put("isOfficial", c.optString("isOfficial", "0"))
					.put("attentionId", attention == null ? "0" : attention.getString("attentionId"))
					.put("isJoin", isJoin(store, c, userId)).put("rewardType", c.optString("rewardType", "0"))
					.put("reward", c.optString("reward")).put("rewardImage", c.optString("rewardImage"))
					.put("successNums", String.valueOf(success))
					.put("successRate", String.valueOf(entries.isEmpty() ? 0 : success * 100 / entries.size()))
					.put("threadId", guide(store, c)).put("challengeSense", c.optString("challengeSense"))
					.put("media_type", c.optString("media_type", "2")).put("list", Store.array(rates)));
		});

		server.on("getHistoryChallenge", req -> {
			JSONObject c = store.find("challenges", "challengeId", req.str("challengeId"));
			if (c == null) {
				return LingdouServer.fail("挑战不存在");
			}
			// 同一官方项目之前的各期，近的在前
			List<JSONObject> before = new ArrayList<JSONObject>();
			for (JSONObject o : store.where("challenges", "projectId", c.optString("projectId"))) {
				if ("1".equals(o.optString("isOfficial")) && "1".equals(c.optString("isOfficial"))
						&& sessions(o) < sessions(c)) {
					before.add(o);
				}
			}
			before.sort((a, b) -> sessions(b) - sessions(a));
			JSONArray list = new JSONArray();
			for (JSONObject o : before) {
				list.put(item(store, o, req.str("userId")));
			}
			return list.length() == 0 ? LingdouServer.fail("暂无往期挑战") : LingdouServer.ok("获取往期挑战成功").put("data", list);
		});

		server.on("saveAttention", req -> {
			if (store.find("users", "userId", req.str("userId")) == null) {
				return LingdouServer.fail("请先登录");
			}
			JSONObject c = store.find("challenges", "challengeId", req.str("challengeId"));
			if (c == null) {
				return LingdouServer.fail("挑战不存在");
			}
			for (JSONObject a : store.where("attentions", "challengeId", c.getString("challengeId"))) {
				if (a.getString("userId").equals(req.str("userId"))) {
					return LingdouServer.fail("您已关注过该挑战");
				}
			}
			JSONObject a = store.insert("attentions", "attentionId", new JSONObject()
					.put("challengeId", c.getString("challengeId")).put("userId", req.str("userId")));
			return LingdouServer.ok("关注成功").put("attentionId", a.getString("attentionId"));
		});

		server.on("cancelAttention", req -> {
			JSONObject a = store.find("attentions", "attentionId", req.str("attentionId"));
			if (a == null || !a.getString("userId").equals(req.str("userId"))) {
				return LingdouServer.fail("您没有关注该挑战");
			}
			store.all("attentions").remove(a);
			return LingdouServer.ok("取消关注成功");
		});

		server.on("getChallengeByUser", req -> {
			List<JSONObject> entries = store.where("entries", "challengeId", req.str("challengeId"));
			int page = req.str("page").isEmpty() ? 1 : Integer.parseInt(req.str("page"));
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * PAGE; i >= 0 && i < entries.size() && i < page * PAGE; i++) {
				JSONObject e = entries.get(i);
				JSONObject user = store.find("users", "userId", e.getString("userId"));
				JSONObject row = person(store, user).put("userchallengeId", e.getString("userchallengeId"))
						.put("video", e.optString("video")).put("videoImage", e.optString("videoImage"))
						.put("userId", e.getString("userId")).put("time", e.optString("time"))
						.put("status", e.optString("status")).put("isSuccess", "1".equals(e.optString("isSuccess")) ? 1 : 0)
						.put("order", String.valueOf(i + 1))
						.put("isReport", store.where("entryReports", "userchallengeId", e.getString("userchallengeId")).isEmpty() ? 0 : 1);
				list.put(row);
			}
			return list.length() == 0 ? LingdouServer.fail("没有更多了") : LingdouServer.ok("获取参赛作品成功").put("data", list);
		});

		server.on("setChallengeReport", req -> {
			if (store.find("users", "userId", req.str("userId")) == null) {
				return LingdouServer.fail("请先登录");
			}
			JSONObject e = store.find("entries", "userchallengeId", req.str("userChallengeId"));
			if (e == null || !e.getString("challengeId").equals(req.str("challengeId"))) {
				return LingdouServer.fail("作品不存在");
			}
			if (e.getString("userId").equals(req.str("userId"))) {
				return LingdouServer.fail("不能举报自己的作品");
			}
			for (JSONObject r : store.where("entryReports", "userchallengeId", e.getString("userchallengeId"))) {
				if (r.getString("userId").equals(req.str("userId"))) {
					return LingdouServer.fail("您已举报过该作品");
				}
			}
			store.insert("entryReports", "reportId", new JSONObject().put("userchallengeId", e.getString("userchallengeId"))
					.put("challengeId", e.getString("challengeId")).put("userId", req.str("userId")));
			return LingdouServer.ok("举报成功");
		});

		server.on("getSuccessReward", req -> {
			JSONObject c = store.find("challenges", "challengeId", req.str("challengeId"));
			if (c == null) {
				return LingdouServer.fail("挑战不存在");
			}
			JSONArray list = new JSONArray();
			JSONArray winners = c.optJSONArray("winners");
			for (int i = 0; winners != null && i < winners.length(); i++) {
				JSONObject e = entry(store, c.getString("challengeId"), winners.getString(i));
				list.put(person(store, store.find("users", "userId", winners.getString(i))).put("userId", winners.getString(i))
						.put("videoImage", e == null ? "" : e.optString("videoImage")).put("video", e == null ? "" : e.optString("video")));
			}
			return LingdouServer.ok("获取获奖名单成功").put("data", new JSONObject().put("rewardImage", c.optString("rewardImage"))
					.put("rewardRule", c.optString("rewardRule")).put("list", list));
		});
	}

	/** Inserts the data file's children, official challenges with their entries and winners, and the children's own challenges. */
	private static void seed(Store store, JSONObject data) throws Exception {
		List<String> children = new ArrayList<String>();
		JSONArray kids = data.getJSONArray("children");
		for (int i = 0; i < kids.length(); i++) {
			JSONObject k = kids.getJSONObject(i);
			JSONObject user = store.insert("users", "userId", new JSONObject().put("mobile", "")
					.put("passWord", UUID.randomUUID().toString()).put("access_token", UUID.randomUUID().toString())
					.put("relationStatus", "1").put("nickname", k.getString("nickname")).put("sex", k.getString("sex"))
					.put("birthday", k.getString("birthday")).put("cityId", k.getString("cityId")).put("relationId", "1")
					.put("userFace", Images.png(store, k.getString("faceRgb"))));
			children.add(user.getString("userId"));
		}
		JSONArray list = data.getJSONArray("officialChallenges");
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			JSONObject c = challenge(store, data, o, "0").put("isOfficial", "1").put("challengeName", o.getString("challengeName"))
					.put("sessions", o.getString("sessions")).put("status", o.getString("status"))
					.put("endTime", LocalDate.now().minusDays(o.getInt("startDaysAgo")).plusDays(o.getInt("days")).toString())
					.put("rewardType", o.getString("rewardType")).put("reward", o.getString("reward"))
					.put("rewardRule", o.getString("rewardRule")).put("challengeSense", o.getString("challengeSense"))
					.put("rewardImage", o.has("rewardRgb") ? Images.png(store, o.getString("rewardRgb")) : "");
			if (o.has("guide")) {
				c.put("guide", o.getJSONObject("guide"));
			}
			JSONArray winners = new JSONArray();
			for (int w = 0; o.has("winners") && w < o.getJSONArray("winners").length(); w++) {
				winners.put(children.get(o.getJSONArray("winners").getInt(w)));
			}
			c.put("winners", winners);
			entries(store, c, o, children);
		}
		list = data.getJSONArray("userChallenges");
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			JSONObject c = challenge(store, data, o, children.get(o.getInt("child"))).put("isOfficial", "0")
					.put("sessions", "1").put("status", "1").put("rewardType", "0").put("reward", "").put("rewardRule", "")
					.put("rewardImage", "");
			entries(store, c, o, children);
		}
	}

	/** A new challenge row of the table with the fields every challenge has. */
	private static JSONObject challenge(Store store, JSONObject data, JSONObject o, String userId) throws Exception {
		JSONObject project = find(data.getJSONArray("projects"), "project_id", o.getString("projectId"));
		JSONObject type = find(data.getJSONArray("challengeTypes"), "challengeTypeId", project.getString("challengeTypeId"));
		JSONObject c = store.insert("challenges", "challengeId", new JSONObject());
		return c.put("challengeName", project.getString("project_name")).put("projectId", o.getString("projectId"))
				.put("challengeTypeId", type.getString("challengeTypeId")).put("challengetypeName", type.getString("challengeTypeName"))
				.put("userId", userId).put("challengeAge", o.getString("challengeAge")).put("content", o.getString("content"))
				.put("video", "/video/challenge-" + c.getString("challengeId") + ".mp4")
				.put("videoImage", Images.png(store, o.getString("imageRgb"))).put("media_type", "2").put("threadId", "")
				.put("time", LocalDate.now().minusDays(o.getInt("startDaysAgo")).toString());
	}

	private static void entries(Store store, JSONObject c, JSONObject o, List<String> children) throws Exception {
		JSONArray list = o.getJSONArray("entries");
		for (int i = 0; i < list.length(); i++) {
			JSONObject e = list.getJSONObject(i);
			JSONObject entry = store.insert("entries", "userchallengeId", new JSONObject().put("challengeId", c.getString("challengeId"))
					.put("userId", children.get(e.getInt("child"))).put("remark", "").put("status", e.getBoolean("video") ? "1" : "0")
					.put("isSuccess", e.getBoolean("success") ? "1" : "0").put("time", c.getString("time")));
			entry.put("video", e.getBoolean("video") ? "/video/entry-" + entry.getString("userchallengeId") + ".mp4" : "")
					.put("videoImage", e.getBoolean("video") ? Images.png(store, 0x5DADE2 + i * 0x0A0A00) : "");
		}
	}

	/** The card of a challenge in the tab's lists and the past sessions. */
	private static JSONObject item(Store store, JSONObject c, String userId) throws Exception {
		return new JSONObject().put("challengeId", c.getString("challengeId")).put("projectName", c.optString("challengeName"))
				.put("challengeImg", c.optString("videoImage")).put("challengetypeName", c.optString("challengetypeName"))
				.put("number", String.valueOf(number(store, c))).put("age", c.optString("challengeAge"))
				.put("userId", c.optString("userId")).put("status", c.optString("status")).put("challengeTime", countdown(c))
				.put("isOfficial", "1".equals(c.optString("isOfficial")) ? 1 : 0).put("rewardType", c.optString("rewardType", "0"))
				.put("isJoin", isJoin(store, c, userId).equals("0") ? 0 : 1);
	}

	/** A child's fields shown in the entries and winners lists. */
	private static JSONObject person(Store store, JSONObject user) throws Exception {
		if (user == null) {
			return new JSONObject().put("nickname", "").put("userFace", "").put("birthday", "").put("sex", "").put("area", "").put("age", 0);
		}
		String[] area = Accounts.area(store, user.optString("cityId"));
		String age = Accounts.age(user.optString("birthday"));
		String sex = user.optString("sex");
		return new JSONObject().put("nickname", user.optString("nickname")).put("userFace", user.optString("userFace"))
				.put("birthday", user.optString("birthday")).put("sex", sex.equals("1") ? "女" : sex.equals("2") ? "男" : "")
				.put("area", area[0].isEmpty() ? "" : area[0] + "-" + area[1]).put("age", age.isEmpty() ? 0 : Integer.parseInt(age));
	}

	/** The user's entry in a challenge, or null. */
	static JSONObject entry(Store store, String challengeId, String userId) {
		for (JSONObject e : store.where("entries", "challengeId", challengeId)) {
			if (e.optString("userId").equals(userId)) {
				return e;
			}
		}
		return null;
	}

	/** "0" not joined, "1" joined with a video, "2" joined and the video still to come. */
	private static String isJoin(Store store, JSONObject c, String userId) {
		JSONObject e = entry(store, c.optString("challengeId"), userId);
		return e == null ? "0" : e.optString("video").isEmpty() ? "2" : "1";
	}

	static int number(Store store, JSONObject c) {
		return store.where("entries", "challengeId", c.optString("challengeId")).size();
	}

	private static int sessions(JSONObject c) {
		return Integer.parseInt(c.optString("sessions", "1"));
	}

	/** The last day: the data file's for official challenges, 30 days after publishing for the others. */
	static String end(JSONObject c) {
		return c.has("endTime") ? c.optString("endTime") : LocalDate.parse(c.optString("time")).plusDays(30).toString();
	}

	/** The days left, as the cards and the details show them after "挑战倒计时". */
	static String countdown(JSONObject c) {
		return Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(end(c)))) + "天";
	}

	/**
	 * The challenge's discussion thread: its guide post where the data file gives one, else a post of its own name and
	 * content; written into the threads table when the challenge is saved or first asked for. It is an official thread
	 * (user "0"), as the guides are, so it stays out of a publisher's own posts.
	 */
	static String guide(Store store, JSONObject c) throws Exception {
		JSONObject guide = c.has("guide") ? c.getJSONObject("guide")
				: new JSONObject().put("title", c.optString("challengeName")).put("content", c.optString("content"));
		if (c.optString("threadId").isEmpty()) {
			JSONObject thread = store.insert("threads", "threadId", new JSONObject().put("groupId", "").put("userId", "0")
					.put("threadType", "2").put("workType", "").put("threadName", guide.getString("title"))
					.put("content", guide.getString("content")).put("imageList", new JSONArray()).put("video", "")
					.put("videoImage", "").put("audioPath", "").put("isEssence", "0").put("isTop", "0").put("time", c.optString("time")));
			c.put("threadId", thread.getString("threadId"));
		}
		return c.optString("threadId");
	}

	private static JSONObject find(JSONArray list, String field, String value) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString(field).equals(value)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}
}
