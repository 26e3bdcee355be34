package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The replacement server's endpoints of the My screens: profile, addresses, rewards and prizes, my challenges, works, posts and groups, messages, settings.
 * Certificates, prizes and notices come from the operators: every user gets those of stubs/data/mine.json the first time
 * one of these endpoints asks for them, and the app then changes their states (claimed, received, read, deleted).
 */
class Mine {

	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	static void register(final LingdouServer server) {
		final Store store = server.store;
		final JSONObject data = Store.load("mine");

		server.on("modifyUserInfo", req -> {
			JSONObject user = store.find("users", "userId", req.str("userId"));
			if (user == null) {
				return LingdouServer.fail("用户不存在");
			}
			if (req.str("childName").trim().isEmpty()) {
				return LingdouServer.fail("昵称不能为空!");
			}
			if (Accounts.area(store, req.str("city_id"))[0].isEmpty()) {
				return LingdouServer.fail("请选择地区");
			}
			user.put("nickname", req.str("childName").trim()).put("cityId", req.str("city_id")).put("sex", req.str("sex"))
					.put("birthday", req.str("birthday")).put("relationId", req.str("face"));
			if (req.str("picture").isEmpty()) {
				return LingdouServer.ok("宝宝信息修改成功");
			}
			user.put("userFace", store.saveFile("face", "png", java.util.Base64.getMimeDecoder().decode(req.str("picture"))));
			return LingdouServer.ok("宝宝头像修改成功");
		});

		server.on("getAddress", req -> {
			JSONArray list = new JSONArray();
			for (JSONObject a : store.where("addresses", "userId", req.str("userId"))) {
				String[] area = Accounts.area(store, a.getString("cityId"));
				list.put(new JSONObject().put("addressId", a.getString("addressId")).put("city_id", a.getString("cityId"))
						.put("province_id", area[2]).put("area", area[0] + "-" + area[1]).put("address", a.getString("address"))
						.put("people", a.getString("people")).put("phone", a.getString("phone")).put("default", a.getString("default")));
			}
			return LingdouServer.ok("获取地址成功").put("data", list);
		});

		server.on("saveAddress", req -> {
			String userId = req.str("userId");
			if (store.find("users", "userId", userId) == null) {
				return LingdouServer.fail("用户不存在");
			}
			JSONObject address = null;
			if (!req.str("addressId").isEmpty()) {
				address = own(store, "addresses", "addressId", req.str("addressId"), userId);
				if (address == null) {
					return LingdouServer.fail("地址不存在");
				}
			}
			if (Accounts.area(store, req.str("cityId"))[0].isEmpty()) {
				return LingdouServer.fail("请选择地区");
			}
			if (req.str("address").trim().isEmpty()) {
				return LingdouServer.fail("请输入详细地址!");
			}
			if (req.str("people").trim().isEmpty()) {
				return LingdouServer.fail("请输入收件人!");
			}
			if (!req.str("phone").trim().matches("1\\d{10}")) {
				return LingdouServer.fail("手机号格式不正确，请重新输入");
			}
			String isDefault = req.str("default").equals("1") ? "1" : "0";
			if (isDefault.equals("1")) {
				for (JSONObject a : store.where("addresses", "userId", userId)) {
					a.put("default", "0");
				}
			}
			JSONObject record = address == null ? new JSONObject().put("userId", userId) : address;
			record.put("cityId", req.str("cityId")).put("address", req.str("address").trim()).put("people", req.str("people").trim())
					.put("phone", req.str("phone").trim()).put("default", isDefault);
			if (address == null) {
				store.insert("addresses", "addressId", record);
				return LingdouServer.ok("地址添加成功");
			}
			return LingdouServer.ok("地址更新成功");
		});

		server.on("removeAddress", req -> {
			JSONObject address = own(store, "addresses", "addressId", req.str("addressId"), req.str("userId"));
			if (address == null) {
				return LingdouServer.fail("地址不存在");
			}
			store.all("addresses").remove(address);
			return LingdouServer.ok("数据删除成功");
		});

		server.on("searchUserReward", req -> {
			String userId = req.str("userId");
			if (store.find("users", "userId", userId) == null) {
				return LingdouServer.fail("用户不存在");
			}
			seed(store, data, userId);
			LocalDate from = date(req.str("startTime")), to = date(req.str("endTime"));
			JSONArray zs = new JSONArray(), sw = new JSONArray();
			for (JSONObject r : newestFirst(store.where("userRewards", "userId", userId))) {
				LocalDate day = date(r.getString("time"));
				if (!req.str("projectTypeId").isEmpty() && !req.str("projectTypeId").equals(r.getString("challengeTypeId"))
						|| !(r.getString("rewardName") + r.getString("challengeName")).contains(req.str("keyword").trim())
						|| from != null && day.isBefore(from) || to != null && day.isAfter(to)) {
					continue;
				}
				JSONObject row = new JSONObject().put("challenge_id", r.getString("challengeId")).put("reward_name", r.getString("rewardName"))
						.put("imgPath", r.getString("picture")).put("reward_time", r.getString("time"))
						.put("challengetype_name", r.getString("challengetypeName")).put("challenge_name", r.getString("challengeName"));
				if (r.getString("rewardType").equals("1")) {
					zs.put(row);
				} else {
					sw.put(row.put("status", r.getString("status")).put("userreward_id", r.getString("userrewardId")));
				}
			}
			return LingdouServer.ok("获取奖励成功").put("data", new JSONObject().put("zs_list", zs).put("sw_list", sw));
		});

		server.on("setPrintReward", req -> {
			if (store.find("users", "userId", req.str("userId")) == null) {
				return LingdouServer.fail("用户不存在");
			}
			store.insert("rewardPrints", "printId", new JSONObject().put("userId", req.str("userId")).put("time", LocalDateTime.now().format(MINUTE)));
			return LingdouServer.ok("统计成功");
		});

		server.on("getUserRewardDetail", req -> {
			JSONObject r = store.find("userRewards", "userrewardId", req.str("userrewardId"));
			if (r == null) {
				return LingdouServer.fail("奖品不存在");
			}
			return LingdouServer.ok("获取奖品详情成功").put("data", new JSONObject().put("rewardName", r.getString("rewardName"))
					.put("picture", r.getString("picture")).put("status", r.getString("status")).put("addressId", r.getString("addressId"))
					.put("area", r.getString("area")).put("address", r.getString("address")).put("name", r.getString("name"))
					.put("mobile", r.getString("mobile")).put("deliveryTime", r.getString("deliveryTime"))
					.put("receiveTime", r.getString("receiveTime")).put("receiptTime", r.getString("receiptTime")));
		});

		// status 1 claims a waiting prize (0) with an address and a delivery time; 2 and -2 answer a prize being delivered (1)
		server.on("setUserReward", req -> {
			JSONObject r = store.find("userRewards", "userrewardId", req.str("userrewardId"));
			if (r == null || !r.getString("rewardType").equals("2")) {
				return LingdouServer.fail("奖品不存在");
			}
			String status = req.str("status");
			if (status.equals("1")) {
				if (!r.getString("status").equals("0")) {
					return LingdouServer.fail("该奖品已领取");
				}
				JSONObject address = own(store, "addresses", "addressId", req.str("addressId"), r.getString("userId"));
				if (address == null) {
					return LingdouServer.fail("请先选择收货地址");
				}
				if (!req.str("time").matches("[012]")) {
					return LingdouServer.fail("请选择收货时间");
				}
				String[] area = Accounts.area(store, address.getString("cityId"));
				r.put("status", "1").put("addressId", address.getString("addressId")).put("area", area[0] + "-" + area[1])
						.put("address", address.getString("address")).put("name", address.getString("people"))
						.put("mobile", address.getString("phone")).put("deliveryTime", req.str("time"))
						.put("receiveTime", LocalDateTime.now().format(MINUTE));
				return LingdouServer.ok("提交领奖信息成功");
			}
			if (status.equals("2") || status.equals("-2")) {
				if (!r.getString("status").equals("1")) {
					return LingdouServer.fail("该奖品不在配送中");
				}
				r.put("status", status).put("receiptTime", status.equals("2") ? LocalDateTime.now().format(MINUTE) : "");
				return LingdouServer.ok("更新领奖状态成功");
			}
			return LingdouServer.fail("领奖状态不正确");
		});

		server.on("getUserChallenge", req -> {
			String userId = req.str("userId");
			JSONArray pub = new JSONArray(), join = new JSONArray(), atten = new JSONArray();
			for (JSONObject c : newestFirst(store.all("challenges"))) {
				if (c.optString("userId").equals(userId)) {
					pub.put(challenge(store, c, userId, c.optString("status")));
				}
				JSONObject entry = entry(store, c.getString("challengeId"), userId);
				if (entry != null) {
					join.put(challenge(store, c, userId, entry.optString("video").isEmpty() ? "0" : "1"));
				}
			}
			for (JSONObject a : newestFirst(store.where("attentions", "userId", userId))) {
				JSONObject c = store.find("challenges", "challengeId", a.getString("challengeId"));
				if (c != null) {
					atten.put(challenge(store, c, userId, c.optString("status")));
				}
			}
			return LingdouServer.ok("获取我的挑战成功").put("data", new JSONObject().put("pub", pub).put("join", join).put("atten", atten));
		});

		// the app shows the search rows' age and status as they come, so they are sent as text
		server.on("searchUserChallenge", req -> {
			String userId = req.str("userId"), keyword = req.str("keyword").trim();
			JSONArray list = new JSONArray();
			for (JSONObject c : newestFirst(store.all("challenges"))) {
				boolean mine = c.optString("userId").equals(userId) || entry(store, c.getString("challengeId"), userId) != null
						|| own(store, "attentions", "challengeId", c.getString("challengeId"), userId) != null;
				if (mine && (c.optString("challengeName") + c.optString("challengetypeName")).contains(keyword)) {
					list.put(new JSONObject().put("project_name", c.optString("challengeName"))
							.put("challengetype_name", c.optString("challengetypeName")).put("challengetype_id", c.optString("challengeTypeId"))
							.put("age", ageLabel(c.optString("challengeAge"))).put("picture", c.optString("videoImage"))
							.put("challenge_time", Challenges.end(c)).put("count", String.valueOf(store.where("entries", "challengeId", c.getString("challengeId")).size()))
							.put("status", c.optString("status").equals("2") ? "已结束" : "进行中"));
				}
			}
			return LingdouServer.ok("数据获取成功").put("data", list);
		});

		server.on("getUserThread", req -> {
			String userId = req.str("userId");
			LocalDate from = date(req.str("startTime")), to = date(req.str("endTime"));
			JSONArray list = new JSONArray();
			for (JSONObject t : newestFirst(store.where("threads", "userId", userId))) {
				LocalDate day = date(t.optString("time"));
				if (!t.optString("threadType").equals(req.str("threadType"))
						|| !req.str("groupId").isEmpty() && !req.str("groupId").equals(t.optString("groupId"))
						|| !(t.optString("threadName") + t.optString("content")).contains(req.str("keyword").trim())
						|| from != null && (day == null || day.isBefore(from)) || to != null && (day == null || day.isAfter(to))) {
					continue;
				}
				JSONObject group = store.find("groups", "groupId", t.optString("groupId"));
				list.put(Groups.thread(store, t, userId).put("groupName", group == null ? "" : group.getString("groupName")));
			}
			return LingdouServer.ok("数据获取成功").put("data", list);
		});

		server.on("getMessage", req -> {
			String userId = req.str("userId");
			if (store.find("users", "userId", userId) == null) {
				return LingdouServer.fail("用户不存在");
			}
			seed(store, data, userId);
			JSONArray list = new JSONArray();
			for (JSONObject m : newestFirst(store.where("messages", "userId", userId))) {
				JSONObject row = new JSONObject().put("messageId", m.getString("messageId")).put("messageType", m.getString("messageType"))
						.put("title", m.getString("title")).put("content", m.getString("content")).put("isRead", m.getString("isRead"))
						.put("time", m.getString("time"));
				JSONObject r = store.find("userRewards", "userrewardId", m.optString("userrewardId"));
				if (r != null) {
					row.put("picture", r.getString("picture")).put("rewardStatus", r.getString("status")).put("rewardType", r.getString("rewardType"))
							.put("userrewardId", r.getString("userrewardId")).put("rewardName", r.getString("rewardName"))
							.put("getRewardTime", r.getString("time")).put("addressId", r.getString("addressId"));
				}
				list.put(row);
			}
			return LingdouServer.ok("数据获取成功").put("data", list);
		});

		server.on("setReadMessage", req -> {
			JSONObject m = own(store, "messages", "messageId", req.str("messageId"), req.str("userId"));
			if (m == null) {
				return LingdouServer.fail("消息不存在");
			}
			m.put("isRead", "1");
			return LingdouServer.ok("数据更新成功");
		});

		server.on("removeMessage", req -> {
			List<JSONObject> gone = new ArrayList<JSONObject>();
			for (String id : req.str("messageId").split(",")) {
				JSONObject m = own(store, "messages", "messageId", id.trim(), req.str("userId"));
				if (m != null) {
					gone.add(m);
				}
			}
			if (gone.isEmpty()) {
				return LingdouServer.fail("请选择要删除的信息");
			}
			store.all("messages").removeAll(gone);
			return LingdouServer.ok("数据删除成功");
		});

		server.on("getversion", req -> LingdouServer.ok("获取版本信息成功").put("data", data.getJSONObject("version")));
	}

	/**
	 * Gives a user the data file's certificates, prizes (one in each state) and notices, with an award notice for each
	 * reward, once: the first time one of this area's endpoints asks. Home's unread count can call it too.
	 */
	static void seed(Store store, JSONObject data, String userId) throws Exception {
		if (store.find("mineSeeded", "userId", userId) != null) {
			return;
		}
		store.insert("mineSeeded", "seedId", new JSONObject().put("userId", userId));
		JSONObject notice = data.getJSONObject("awardNotice"), sample = data.getJSONObject("sampleAddress");
		List<JSONObject> rewards = new ArrayList<JSONObject>();
		for (String kind : new String[] { "certificates", "prizes" }) {
			JSONArray list = data.getJSONArray(kind);
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				JSONObject c = store.find("challenges", "challengeName", o.getString("challengeName"));
				String status = o.optString("status", "0");
				boolean claimed = status.equals("1") || status.equals("2") || status.equals("-2");
				JSONObject r = new JSONObject().put("userId", userId).put("rewardType", kind.equals("prizes") ? "2" : "1")
						.put("rewardName", o.getString("rewardName")).put("picture", Images.png(store, o.getString("imageRgb")))
						.put("challengeId", c == null ? "" : c.getString("challengeId")).put("challengeName", o.getString("challengeName"))
						.put("challengeTypeId", o.getString("challengeTypeId")).put("challengetypeName", o.getString("challengetypeName"))
						.put("time", LocalDate.now().minusDays(o.getInt("daysAgo")).toString()).put("status", status)
						.put("addressId", claimed ? "sample" : "0").put("area", claimed ? sample.getString("area") : "")
						.put("address", claimed ? sample.getString("address") : "").put("name", claimed ? sample.getString("name") : "")
						.put("mobile", claimed ? sample.getString("mobile") : "").put("deliveryTime", o.optString("deliveryTime", "0"))
						.put("receiveTime", claimed ? daysAgo(o.getInt("claimedDaysAgo")) : "")
						.put("receiptTime", o.has("receivedDaysAgo") ? daysAgo(o.getInt("receivedDaysAgo")) : "");
				rewards.add(r);
			}
		}
		// notices and awards in time order, so that ids grow with time
		List<JSONObject> messages = new ArrayList<JSONObject>();
		JSONArray notices = data.getJSONArray("notices");
		for (int i = 0; i < notices.length(); i++) {
			JSONObject n = notices.getJSONObject(i);
			messages.add(new JSONObject().put("userId", userId).put("messageType", n.getString("messageType")).put("title", n.getString("title"))
					.put("content", n.getString("content")).put("isRead", "0").put("userrewardId", "").put("time", daysAgo(n.getInt("daysAgo"))));
		}
		rewards.sort((a, b) -> a.optString("time").compareTo(b.optString("time")));
		for (JSONObject r : rewards) {
			store.insert("userRewards", "userrewardId", r);
			String text = notice.getString(r.getString("rewardType").equals("1") ? "certificate" : "prize");
			messages.add(new JSONObject().put("userId", userId).put("messageType", "2").put("title", notice.getString("title"))
					.put("content", String.format(text, r.getString("challengeName"), r.getString("rewardName")))
					.put("isRead", r.getString("status").equals("0") ? "0" : "1").put("userrewardId", r.getString("userrewardId"))
					.put("time", r.getString("time") + " 10:00"));
		}
		messages.sort((a, b) -> a.optString("time").compareTo(b.optString("time")));
		for (JSONObject m : messages) {
			store.insert("messages", "messageId", m);
		}
	}

	/**
	 * A row of the my-challenges tabs; status is the entry's for the joined tab, the challenge's for the others. The app
	 * captions a row of status 2 (ended) 发布日期, so it gets the start date; the others get the end date (截止日期).
	 */
	private static JSONObject challenge(Store store, JSONObject c, String userId, String status) throws Exception {
		String time = c.optString("time").isEmpty() || status.equals("2") ? c.optString("time") : Challenges.end(c);
		return new JSONObject().put("challengeId", c.getString("challengeId")).put("projectName", c.optString("challengeName"))
				.put("challengetypeName", c.optString("challengetypeName")).put("age", c.optString("challengeAge"))
				.put("challengeImg", c.optString("videoImage")).put("challengeTime", time)
				.put("number", String.valueOf(store.where("entries", "challengeId", c.getString("challengeId")).size()))
				.put("status", status).put("isJoin", entry(store, c.getString("challengeId"), userId) == null ? "0" : "1");
	}

	private static String ageLabel(String code) {
		return code.equals("2") ? "3岁以内" : code.equals("3") ? "3~6岁" : code.equals("5") ? "6岁以上" : code.equals("6") ? "不限年龄" : "";
	}

	private static JSONObject entry(Store store, String challengeId, String userId) {
		return own(store, "entries", "challengeId", challengeId, userId);
	}

	/** The record of the table whose field has the value and that belongs to the user, or null. */
	private static JSONObject own(Store store, String table, String field, String value, String userId) {
		for (JSONObject o : store.where(table, field, value)) {
			if (o.optString("userId").equals(userId)) {
				return o;
			}
		}
		return null;
	}

	private static List<JSONObject> newestFirst(List<JSONObject> list) {
		List<JSONObject> copy = new ArrayList<JSONObject>(list);
		Collections.reverse(copy);
		return copy;
	}

	private static String daysAgo(int days) {
		return LocalDateTime.now().minusDays(days).format(MINUTE);
	}

	/** A day written yyyy年MM月dd日 or yyyy-MM-dd (possibly with a time after it), or null. */
	static LocalDate date(String text) {
		Matcher m = Pattern.compile("(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})").matcher(text);
		return m.find() ? LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : null;
	}
}
