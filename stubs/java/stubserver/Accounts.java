/*
 * Registers account request handlers on the server, each reading the request's fields, looking up
 * or changing rows of the shared Store's users table and answering through LingdouServer.ok or
 * fail. Verification codes are kept in store.codes by phone number, and checkCode removes a code
 * once it matches, so each code passes register or find_password a single time and a later
 * verifyCode replaces it. New users get a random UUID access_token and blank profile fields that
 * create_child fills in; getUserInfo then turns cityId into province and city names through area
 * and computes the age from the birthday.
 */
package stubserver;

import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The replacement server's accounts: SMS codes (it stands in for the SMS gateway and writes each code
 * to its console), registering, logging in by phone or a third-party account, passwords, the baby's
 * profile and the list of provinces and cities.
 */
class Accounts {

	private static final Random RANDOM = new Random();

	static void register(final LingdouServer server) {
		final Store store = server.store;

		server.on("verifyUser", req -> store.find("users", "mobile", req.str("mobile").trim()) == null
				? LingdouServer.ok("该手机未被注册") : LingdouServer.fail("该手机已被注册"));

		server.on("verifyCode", req -> {
			String mobile = req.str("mobile").trim();
			if (!mobile.matches("1\\d{10}")) {
				return LingdouServer.fail("手机号格式不正确");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			store.codes.put(mobile, code);
			System.out.println("SMS to " + mobile + ": verification code " + code);
			return LingdouServer.ok("短信发送成功");
		});

		server.on("register", req -> {
			String mobile = req.str("mobile");
			if (store.find("users", "mobile", mobile) != null) {
				return LingdouServer.fail("该手机已被注册");
			}
			if (req.str("passWord").length() < 6) {
				return LingdouServer.fail("密码至少6位");
			}
			String jumpType = "", jumpId = "";
			if (!req.str("inviteCode").isEmpty()) {
				JSONObject invite = store.find("invites", "inviteCode", req.str("inviteCode"));
				if (invite == null) {
					return LingdouServer.fail("邀请码无效");
				}
				jumpType = invite.getString("jumpType");
				jumpId = invite.getString("jumpId");
			}
			if (!checkCode(store, mobile, req.str("verify"))) {
				return LingdouServer.fail("验证码错误");
			}
			JSONObject user = newUser(store, mobile, req.str("passWord"));
			return LingdouServer.ok("注册成功").put("userId", user.getString("userId"))
					.put("access_token", user.getString("access_token")).put("jumpType", jumpType).put("jumpId", jumpId);
		});

		server.on("login", req -> {
			JSONObject user = store.find("users", "mobile", req.str("mobile").trim());
			if (user == null) {
				return LingdouServer.fail("该手机未被注册");
			}
			if (!user.getString("passWord").equals(req.str("passWord"))) {
				return LingdouServer.fail("密码错误");
			}
			return loggedIn(user);
		});

		server.on("ssoLogin", req -> {
			String account = req.str("loginId") + ":" + req.str("userId");
			JSONObject user = store.find("users", "sso", account);
			if (user == null) {
				user = newUser(store, "", UUID.randomUUID().toString()).put("sso", account);
			}
			return loggedIn(user);
		});

		server.on("find_password", req -> {
			JSONObject user = store.find("users", "mobile", req.str("mobile"));
			if (user == null) {
				return LingdouServer.fail("该手机未被注册");
			}
			if (!checkCode(store, req.str("mobile"), req.str("verify"))) {
				return LingdouServer.fail("验证码错误");
			}
			user.put("passWord", req.str("newPasswd"));
			return LingdouServer.ok("密码修改成功");
		});

		server.on("getArea", req -> LingdouServer.ok("获取城市数据成功").put("data", store.data.getJSONArray("areas")));

		server.on("create_child", req -> {
			JSONObject user = store.find("users", "userId", req.str("userId"));
			if (user == null) {
				return LingdouServer.fail("用户不存在");
			}
			user.put("nickname", req.str("nickname")).put("sex", req.str("sex")).put("birthday", req.str("birthday"))
					.put("cityId", req.str("city_id")).put("relationId", req.str("relation_id")).put("relationStatus", "1");
			if (!req.str("picture").isEmpty()) {
				user.put("userFace", store.saveFile("face", "png", java.util.Base64.getMimeDecoder().decode(req.str("picture"))));
			}
			return LingdouServer.ok("提交宝宝信息成功");
		});

		// The app's registration path never keeps the token, so the old password is the proof here.
		server.on("change_password", req -> {
			JSONObject user = store.find("users", "userId", req.str("userId"));
			if (user == null) {
				return LingdouServer.fail("请重新登录");
			}
			if (!user.getString("passWord").equals(req.str("oldPasswd"))) {
				return LingdouServer.fail("原密码错误");
			}
			user.put("passWord", req.str("newPasswd"));
			return LingdouServer.ok("密码修改成功");
		});

		server.on("getUserInfo", req -> {
			JSONObject user = store.find("users", "userId", req.str("userId"));
			if (user == null) {
				return LingdouServer.fail("用户不存在");
			}
			String[] area = area(store, user.getString("cityId"));
			return LingdouServer.ok("获取用户信息成功").put("data", new JSONObject().put("nickname", user.getString("nickname"))
					.put("sex", user.getString("sex")).put("age", age(user.getString("birthday")))
					.put("area", area[0].isEmpty() ? "" : area[0] + "-" + area[1]).put("userFace", user.getString("userFace"))
					.put("userPraise", String.valueOf(store.where("praises", "authorId", user.getString("userId")).size()))
					.put("relationId", user.getString("relationId")).put("birthday", user.getString("birthday"))
					.put("cityId", user.getString("cityId")).put("provinceId", area[2]));
		});
	}

	/** The user that the request's userId and access_token name, or null. */
	static JSONObject user(Store store, LingdouServer.Request req) {
		JSONObject user = store.find("users", "userId", req.str("userId"));
		return user != null && user.optString("access_token").equals(req.str("access_token")) ? user : null;
	}

	/** A child's age in whole years from a birthday written yyyy年MM月dd日 (or yyyy-MM-dd), "" when unknown. */
	static String age(String birthday) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})").matcher(birthday);
		if (!m.find()) {
			return "";
		}
		java.time.LocalDate born = java.time.LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
		return String.valueOf(Math.max(0, java.time.Period.between(born, java.time.LocalDate.now()).getYears()));
	}

	/** The code must be the last one sent to this phone; it can be used once. */
	private static boolean checkCode(Store store, String mobile, String code) {
		String sent = store.codes.get(mobile);
		if (sent == null || !sent.equals(code)) {
			return false;
		}
		store.codes.remove(mobile);
		return true;
	}

	private static JSONObject newUser(Store store, String mobile, String password) throws Exception {
		JSONObject user = new JSONObject().put("mobile", mobile).put("passWord", password)
				.put("access_token", UUID.randomUUID().toString()).put("relationStatus", "0")
				.put("nickname", "").put("sex", "").put("birthday", "").put("cityId", "").put("relationId", "")
				.put("userFace", "");
		return store.insert("users", "userId", user);
	}

	private static JSONObject loggedIn(JSONObject user) throws Exception {
		return LingdouServer.ok("登录成功").put("data", new JSONObject().put("userId", user.getString("userId"))
				.put("access_token", user.getString("access_token")).put("relationStatus", user.getString("relationStatus")));
	}

	/** The province and city names of a city id, from the data file's list. */
	static String[] area(Store store, String cityId) throws Exception {
		JSONArray provinces = store.data.getJSONArray("areas");
		for (int i = 0; i < provinces.length(); i++) {
			JSONArray cities = provinces.getJSONObject(i).getJSONArray("sublevel");
			for (int j = 0; j < cities.length(); j++) {
				if (cities.getJSONObject(j).getString("cityId").equals(cityId)) {
					return new String[] { provinces.getJSONObject(i).getString("provinceName"),
							cities.getJSONObject(j).getString("cityName"), provinces.getJSONObject(i).getString("provinceId") };
				}
			}
		}
		return new String[] { "", "", "" };
	}
}
