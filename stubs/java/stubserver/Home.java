package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * The replacement server's endpoints of the home tab (banners, hot groups and challenges, unread count), other users' pages and invitations.
 * What the real server's operators choose is computed from the tables: the banners of a tab are its newest
 * works, posts or challenges that have a picture (the home tab: the newest of each kind), followed by the operators' web pages of stubs/data/home.json;
 * the hot groups are those with the most members, the hot challenges the running ones with the most entries.
 * Table invites (inviteCode, jumpType "1" work / "2" challenge, jumpId, userId, codeImg) is read by register.
 */
class Home {

	/** Banners of one tab computed from the tables; the data file's web pages come after them. */
	private static final int BANNERS = 4;
	private static final int HOT_GROUPS = 6;
	private static final int HOT_CHALLENGES = 3;
	private static final Random RANDOM = new Random();

	static void register(final LingdouServer server) {
		final Store store = server.store;
		final List<JSONObject> pages = new ArrayList<JSONObject>();
		final String download;
		try {
			JSONObject data = Store.load("home");
			JSONArray banners = data.getJSONArray("banners");
			for (int i = 0; i < banners.length(); i++) {
				JSONObject b = banners.getJSONObject(i);
				pages.add(new JSONObject().put("spaceId", b.getString("spaceId")).put("title", b.getString("title"))
						.put("imgPath", store.saveFile("banner", "png", banner(Integer.parseInt(b.getString("color"), 16))))
						.put("page", store.saveFile("page", "html", b.getString("page").getBytes(StandardCharsets.UTF_8))));
			}
			download = store.saveFile("page", "html", data.getString("downloadPage").getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("stubs/data/home.json", e);
		}

		// spaceId 1: home tab (works, posts and challenges), 2: groups tab (works and posts), 3: challenges tab
		server.on("getFocus", req -> {
			String space = req.str("spaceId");
			List<JSONObject> items = new ArrayList<JSONObject>();
			if (space.equals("1") || space.equals("2")) {
				for (JSONObject t : store.all("threads")) {
					String img = picture(t);
					if (!img.isEmpty()) {
						items.add(new JSONObject().put("title", t.getString("threadName")).put("imgPath", img)
								.put("threadId", t.getString("threadId")).put("imageType", t.getString("threadType"))
								.put("time", t.optString("time")).put("id", Integer.parseInt(t.getString("threadId"))));
					}
				}
			}
			if (space.equals("1") || space.equals("3")) {
				for (JSONObject c : store.all("challenges")) {
					if (!c.optString("videoImage").isEmpty()) {
						items.add(new JSONObject().put("title", c.getString("challengeName")).put("imgPath", c.getString("videoImage"))
								.put("threadId", c.getString("challengeId")).put("imageType", "3")
								.put("time", c.optString("time")).put("id", Integer.parseInt(c.getString("challengeId"))));
					}
				}
			}
			Collections.sort(items, newestFirst);
			JSONArray list = new JSONArray();
			List<String> kinds = new ArrayList<String>();
			for (JSONObject o : items) {
				// the home tab shows the newest of each kind (a challenge's day would rank below the minutes of today's threads)
				if (list.length() < BANNERS && !(space.equals("1") && kinds.contains(o.getString("imageType")))) {
					kinds.add(o.getString("imageType"));
					o.remove("time");
					o.remove("id");
					list.put(o);
				}
			}
			for (JSONObject p : pages) {
				if (p.getString("spaceId").equals(space)) {
					list.put(new JSONObject().put("title", p.getString("title")).put("imgPath", p.getString("imgPath"))
							.put("threadId", server.url() + p.getString("page")).put("imageType", "4"));
				}
			}
			return LingdouServer.ok("获取焦点图成功").put("list", list);
		});

		server.on("getHotGroup", req -> {
			List<JSONObject> groups = new ArrayList<JSONObject>(store.all("groups"));
			Collections.sort(groups, Comparator.comparingInt((JSONObject g) -> -store.where("members", "groupId", g.optString("groupId")).size()));
			JSONArray list = new JSONArray();
			for (JSONObject g : groups.subList(0, Math.min(HOT_GROUPS, groups.size()))) {
				list.put(new JSONObject().put("title", g.getString("groupName")).put("imgPath", g.optString("imgPath"))
						.put("groupId", g.getString("groupId")));
			}
			return LingdouServer.ok("获取热门豆豆圈成功").put("data", list);
		});

		server.on("getHotChallenge", req -> {
			List<JSONObject> challenges = new ArrayList<JSONObject>();
			for (JSONObject c : store.all("challenges")) {
				if (!c.optString("status").equals("2")) {
					challenges.add(c);
				}
			}
			Collections.sort(challenges, Comparator.comparingInt((JSONObject c) -> -Challenges.number(store, c)));
			JSONArray list = new JSONArray();
			for (JSONObject c : challenges.subList(0, Math.min(HOT_CHALLENGES, challenges.size()))) {
				list.put(new JSONObject().put("challengeId", c.getString("challengeId")).put("challengeName", c.getString("challengeName"))
						.put("imgPath", c.optString("videoImage")).put("video", c.optString("video"))
						.put("challengeNums", String.valueOf(Challenges.number(store, c))).put("checkedate", c.optString("time"))
						.put("challengetypeName", c.optString("challengetypeName"))
						.put("challengeType", c.optString("isOfficial").equals("1") ? 1 : 2)
						.put("time", timeLeft(c)).put("media_type", c.optString("media_type")));
			}
			return LingdouServer.ok("获取热门挑战成功").put("data", list);
		});

		server.on("getUnreadCount", req -> {
			if (store.find("users", "userId", req.str("userId")) != null) {
				Mine.seed(store, Store.load("mine"), req.str("userId"));
			}
			int count = 0;
			for (JSONObject m : store.where("messages", "userId", req.str("userId"))) {
				if (m.optString("isRead").equals("0")) {
					count++;
				}
			}
			return LingdouServer.ok("获取未读消息数成功").put("count", count);
		});

		// The invitation to a challenge or a work: a code that register reads, and a QR image of the download page with it.
		server.on("getUserShare", req -> {
			String userId = req.str("userId");
			String jumpType, jumpId, title, content, logo, name, owner;
			if (!req.str("challengeId").isEmpty()) {
				JSONObject c = store.find("challenges", "challengeId", req.str("challengeId"));
				if (c == null) {
					return LingdouServer.fail("挑战不存在");
				}
				jumpType = "2";
				jumpId = c.getString("challengeId");
				name = c.getString("challengeName");
				title = "灵豆宝宝挑战：" + name;
				content = c.optString("content");
				logo = c.optString("videoImage");
				owner = c.optString("userId");
			} else {
				JSONObject t = store.find("threads", "threadId", req.str("threadId"));
				if (t == null) {
					return LingdouServer.fail("作品不存在");
				}
				jumpType = "1";
				jumpId = t.getString("threadId");
				name = t.getString("threadName");
				title = "灵豆宝宝作品：" + name;
				content = t.optString("content");
				logo = picture(t);
				owner = t.optString("userId");
			}
			JSONObject invite = null;
			for (JSONObject i : store.where("invites", "userId", userId)) {
				if (i.getString("jumpType").equals(jumpType) && i.getString("jumpId").equals(jumpId)) {
					invite = i;
				}
			}
			String url = server.url() + download;
			if (invite == null) {
				String code;
				do {
					code = Long.toString(60466176L + (long) (RANDOM.nextDouble() * 2116316159L), 36).toUpperCase();
				} while (store.find("invites", "inviteCode", code) != null);
				invite = store.insert("invites", "inviteId", new JSONObject().put("inviteCode", code).put("jumpType", jumpType)
						.put("jumpId", jumpId).put("userId", userId)
						.put("codeImg", store.saveFile("qrcode", "png", qr(url + "?inviteCode=" + code))));
			}
			JSONObject user = store.find("users", "userId", userId);
			return LingdouServer.ok("获取分享信息成功").put("data", new JSONObject().put("title", title).put("content", content)
					.put("logo", logo).put("url", url).put("codeImg", invite.getString("codeImg"))
					.put("inviteCode", invite.getString("inviteCode")).put("isSelf", !userId.isEmpty() && userId.equals(owner) ? 1 : 0)
					.put("nickname", user == null ? "" : user.optString("nickname")).put("projectName", name));
		});

		// uid: the user whose page it is; userId: who looks at it
		server.on("getUserHome", req -> {
			JSONObject user = store.find("users", "userId", req.str("uid"));
			if (user == null) {
				return LingdouServer.fail("用户不存在");
			}
			String uid = user.getString("userId"), me = req.str("userId");
			String[] area = Accounts.area(store, user.optString("cityId"));
			JSONArray works = new JSONArray(), posts = new JSONArray(), challenges = new JSONArray();
			List<JSONObject> threads = new ArrayList<JSONObject>(store.where("threads", "userId", uid));
			Collections.reverse(threads);
			for (JSONObject t : threads) {
				String tid = t.getString("threadId");
				JSONObject group = store.find("groups", "groupId", t.optString("groupId"));
				String tag = (t.optString("time").startsWith(LocalDate.now().toString()) ? ",1" : "")
						+ (t.optString("isEssence").equals("1") ? ",2" : "") + (t.optString("isTop").equals("1") ? ",3" : "");
				boolean praised = false;
				for (JSONObject p : store.where("praises", "threadId", tid)) {
					praised |= p.optString("userId").equals(me);
				}
				JSONArray images = t.optJSONArray("imageList");
				JSONObject o = new JSONObject().put("threadName", t.getString("threadName")).put("threadId", tid)
						.put("threadType", t.getString("threadType")).put("groupName", group == null ? "" : group.optString("groupName"))
						.put("threadTag", tag.isEmpty() ? "" : tag.substring(1)).put("content", t.optString("content"))
						.put("imageList", images == null ? new JSONArray() : images).put("videoImage", t.optString("videoImage"))
						.put("video", t.optString("video")).put("audioPath", t.optString("audioPath"))
						.put("nickname", user.optString("nickname")).put("userId", uid)
						.put("threadPraise", String.valueOf(store.where("praises", "threadId", tid).size()))
						.put("isPraise", praised ? "1" : "0").put("threadTime", t.optString("time"))
						.put("threadComment", String.valueOf(store.where("comments", "threadId", tid).size()))
						.put("workType", t.optString("workType"));
				(t.getString("threadType").equals("1") ? works : posts).put(o);
			}
			List<JSONObject> own = new ArrayList<JSONObject>(store.where("challenges", "userId", uid));
			Collections.reverse(own);
			for (JSONObject c : own) {
				boolean joined = false;
				for (JSONObject e : store.where("entries", "challengeId", c.getString("challengeId"))) {
					joined |= e.optString("userId").equals(me);
				}
				challenges.put(new JSONObject().put("challengeId", c.getString("challengeId")).put("projectName", c.getString("challengeName"))
						.put("challengeImg", c.optString("videoImage")).put("challengetypeName", c.optString("challengetypeName"))
						.put("number", String.valueOf(Challenges.number(store, c))).put("age", c.optString("challengeAge")).put("userId", uid)
						.put("status", c.optString("status")).put("challengeTime", timeLeft(c))
						.put("isOfficial", c.optString("isOfficial").equals("1") ? 1 : 0).put("rewardType", c.optString("rewardType"))
						.put("isJoin", joined ? 1 : 0));
			}
			return LingdouServer.ok("获取用户主页成功").put("data", new JSONObject().put("nickname", user.optString("nickname"))
					.put("age", Accounts.age(user.optString("birthday"))).put("sex", user.optString("sex"))
					.put("area", area[0] + "-" + area[1]).put("userFace", user.optString("userFace"))
					.put("userPraise", String.valueOf(store.where("praises", "authorId", uid).size()))
					.put("work", works).put("challenge", challenges).put("thread", posts));
		});
	}

	private static final Comparator<JSONObject> newestFirst = (a, b) -> {
		int byTime = b.optString("time").compareTo(a.optString("time"));
		return byTime != 0 ? byTime : b.optInt("id") - a.optInt("id");
	};

	/** A thread's picture: its first image, else its video's image, else "". */
	private static String picture(JSONObject thread) throws Exception {
		JSONArray images = thread.optJSONArray("imageList");
		return images != null && images.length() > 0 ? images.getString(0) : thread.optString("videoImage");
	}

	/** "已结束" for an ended challenge, else the days it still runs ("N天"), as the challenge screens count them. */
	static String timeLeft(JSONObject challenge) {
		return challenge.optString("status").equals("2") ? "已结束" : Challenges.countdown(challenge);
	}

	/** A banner picture: a band of the colour with lighter circles. */
	private static byte[] banner(int rgb) throws Exception {
		BufferedImage img = new BufferedImage(720, 340, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 720, 340);
		g.setColor(new Color(rgb).brighter());
		g.fillOval(420, 40, 260, 260);
		g.fillOval(60, 200, 120, 120);
		g.dispose();
		return png(img);
	}

	/** A QR code of the text, black on white. */
	private static byte[] qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		return png(img);
	}

	private static byte[] png(BufferedImage img) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
