package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The replacement server's endpoints of works and posts: details, comments, praise, reports, history and publishing.
 * Tables: comments (commentId, threadId, userId, replyId, content, floor, time), praises (praiseId, threadId,
 * userId, authorId), reports (reportId, threadId, userId, time). A thread published "only for myself"
 * (threadRange "0") keeps that in its record's threadRange.
 */
class Threads {

	/** Comments a page. */
	static final int PAGE = 10;

	static void register(final LingdouServer server) {
		final Store store = server.store;

		server.on("getThreadDetail", req -> {
			JSONObject thread = store.find("threads", "threadId", req.str("threadId"));
			if (thread == null) {
				return LingdouServer.fail("帖子不存在");
			}
			String userId = req.str("userId");
			JSONObject author = user(store, thread.getString("userId"));
			JSONObject group = store.find("groups", "groupId", thread.getString("groupId"));
			return LingdouServer.ok("获取详情成功").put("data", new JSONObject().put("threadId", thread.getString("threadId"))
					.put("threadName", thread.getString("threadName")).put("threadTime", thread.getString("time"))
					.put("threadType", thread.getString("threadType")).put("content", thread.optString("content"))
					.put("video", thread.optString("video")).put("audioPath", thread.optString("audioPath"))
					.put("videoImage", thread.optString("videoImage"))
					.put("thredPraise", String.valueOf(store.where("praises", "threadId", thread.getString("threadId")).size()))
					.put("threadComment", String.valueOf(store.where("comments", "threadId", thread.getString("threadId")).size()))
					.put("groupName", group == null ? "" : group.getString("groupName")).put("workType", thread.optString("workType"))
					.put("groupId", thread.getString("groupId")).put("nickname", author.optString("nickname"))
					.put("userFace", author.optString("userFace")).put("userId", thread.getString("userId"))
					.put("isReport", mine(store, "reports", thread, userId) == null ? 0 : 1)
					.put("threadTag", authorTag(thread, group))
					.put("isPraise", mine(store, "praises", thread, userId) == null ? 0 : 1)
					.put("imageList", thread.getJSONArray("imageList")));
		});

		server.on("getComment", req -> {
			List<JSONObject> all = store.where("comments", "threadId", req.str("threadId"));
			int page = req.str("page").isEmpty() ? 1 : Integer.parseInt(req.str("page"));
			int pages = (all.size() + PAGE - 1) / PAGE;
			if (page > pages && page > 1) {
				return LingdouServer.fail("已经到最后一页了");
			}
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) {
				list.put(comment(store, all.get(i)));
			}
			return LingdouServer.ok("获取评论成功").put("data", new JSONObject().put("tPage", pages).put("list", list));
		});

		server.on("saveComment", req -> {
			JSONObject thread = store.find("threads", "threadId", req.str("threadId"));
			if (store.find("users", "userId", req.str("userId")) == null) {
				return LingdouServer.fail("请先登录");
			}
			if (thread == null) {
				return LingdouServer.fail("帖子不存在");
			}
			if (req.str("commentContent").trim().isEmpty()) {
				return LingdouServer.fail("评论内容不能为空");
			}
			String replyId = req.str("replyId").isEmpty() ? "0" : req.str("replyId");
			if (!replyId.equals("0") && store.find("comments", "commentId", replyId) == null) {
				return LingdouServer.fail("回复的评论已删除");
			}
			// floors go on counting past deleted comments
			String floor = String.valueOf(Integer.parseInt(thread.optString("lastFloor", "0")) + 1);
			thread.put("lastFloor", floor);
			JSONObject c = store.insert("comments", "commentId", new JSONObject().put("threadId", thread.getString("threadId"))
					.put("userId", req.str("userId")).put("replyId", replyId).put("content", req.str("commentContent").trim())
					.put("floor", floor).put("time", now("yyyy-MM-dd HH:mm:ss")));
			return LingdouServer.ok("评论成功").put("data", comment(store, c));
		});

		server.on("removeComment", req -> {
			JSONObject c = store.find("comments", "commentId", req.str("commentId"));
			if (c == null || !c.getString("threadId").equals(req.str("threadId"))) {
				return LingdouServer.fail("评论不存在");
			}
			store.all("comments").remove(c);
			return LingdouServer.ok("删除成功");
		});

		server.on("setThreadPraise", req -> {
			JSONObject thread = store.find("threads", "threadId", req.str("threadId"));
			if (thread == null || store.find("users", "userId", req.str("userId")) == null) {
				return LingdouServer.fail("点赞失败");
			}
			if (mine(store, "praises", thread, req.str("userId")) != null) {
				return LingdouServer.fail("您已经赞过了");
			}
			store.insert("praises", "praiseId", new JSONObject().put("threadId", thread.getString("threadId"))
					.put("userId", req.str("userId")).put("authorId", thread.getString("userId")));
			return LingdouServer.ok("点赞成功");
		});

		server.on("cancelThreadPraise", req -> {
			JSONObject thread = store.find("threads", "threadId", req.str("threadId"));
			JSONObject praise = thread == null ? null : mine(store, "praises", thread, req.str("userId"));
			if (praise == null) {
				return LingdouServer.fail("您还没有赞过");
			}
			store.all("praises").remove(praise);
			return LingdouServer.ok("取消点赞成功");
		});

		server.on("setThreadReport", req -> {
			JSONObject thread = store.find("threads", "threadId", req.str("threadId"));
			if (thread == null || store.find("users", "userId", req.str("userId")) == null) {
				return LingdouServer.fail("举报失败");
			}
			if (mine(store, "reports", thread, req.str("userId")) != null) {
				return LingdouServer.fail("您已经举报过了");
			}
			store.insert("reports", "reportId", new JSONObject().put("threadId", thread.getString("threadId"))
					.put("userId", req.str("userId")).put("time", now("yyyy-MM-dd HH:mm:ss")));
			return LingdouServer.ok("举报成功");
		});

		server.on("getHistoryThread", req -> {
			if (store.find("users", "userId", req.str("userId")) == null) {
				return LingdouServer.fail("用户不存在");
			}
			JSONArray data = new JSONArray();
			List<JSONObject> mine = store.where("threads", "userId", req.str("userId"));
			for (int i = mine.size() - 1; i >= 0; i--) {
				JSONObject t = mine.get(i);
				if (req.str("threadType").isEmpty() || t.getString("threadType").equals(req.str("threadType"))) {
					JSONObject group = store.find("groups", "groupId", t.getString("groupId"));
					data.put(row(store, t).put("groupName", group == null ? "" : group.getString("groupName")));
				}
			}
			return LingdouServer.ok("获取历史作品成功").put("data", data);
		});

		server.on("getAllUserGroup", req -> {
			JSONArray data = new JSONArray();
			for (JSONObject g : store.all("groups")) {
				boolean member = false;
				for (JSONObject m : store.where("members", "groupId", g.getString("groupId"))) {
					member |= m.getString("userId").equals(req.str("userId"));
				}
				data.put(new JSONObject().put("groupId", g.getString("groupId")).put("groupName", g.getString("groupName"))
						.put("workType", g.optString("workType", "1")).put("threadType", g.optString("threadType", "3"))
						.put("flag", member || req.str("userId").isEmpty() ? "0" : "1"));
			}
			return data.length() == 0 ? LingdouServer.fail("暂无豆豆圈") : LingdouServer.ok("获取豆豆圈成功").put("data", data);
		});

		server.on("saveThread", req -> {
			if (store.find("users", "userId", req.str("userId")) == null) {
				return LingdouServer.fail("请先登录");
			}
			if (req.str("groupId").isEmpty() || req.str("workName").isEmpty() || req.str("workContent").isEmpty()) {
				return LingdouServer.fail("发布内容不完整");
			}
			JSONArray images = new JSONArray();
			for (String picture : req.str("imageList").split(",")) {
				if (!picture.trim().isEmpty()) {
					images.put(store.saveFile("thread", "png", Base64.getMimeDecoder().decode(picture)));
				}
			}
			String videoImage = req.str("videoImage").isEmpty() ? ""
					: store.saveFile("thread", "png", Base64.getMimeDecoder().decode(req.str("videoImage")));
			String audio = req.str("audio").isEmpty() ? "" : store.saveFile("audio", "amr", Base64.getMimeDecoder().decode(req.str("audio")));
			JSONObject group = store.find("groups", "groupId", req.str("groupId"));
			String workType = images.length() > 0 ? "1" : !req.str("videoPath").isEmpty() ? "2" : !audio.isEmpty() ? "3"
					: group == null ? "1" : group.optString("workType", "1");
			JSONObject thread = store.insert("threads", "threadId", new JSONObject().put("groupId", req.str("groupId"))
					.put("userId", req.str("userId")).put("threadType", req.str("threadType").equals("2") ? "2" : "1")
					.put("threadRange", req.str("threadRange").equals("0") ? "0" : "1").put("workType", workType)
					.put("threadName", req.str("workName")).put("content", req.str("workContent")).put("imageList", images)
					.put("video", req.str("videoPath")).put("videoImage", videoImage).put("audioPath", audio)
					.put("isEssence", "0").put("isTop", "0").put("time", now("yyyy-MM-dd HH:mm")));
			return LingdouServer.ok("发布成功").put("threadId", thread.getString("threadId"));
		});
	}

	/** The user's praise or report of the thread, or null. */
	static JSONObject mine(Store store, String table, JSONObject thread, String userId) throws Exception {
		for (JSONObject o : store.where(table, "threadId", thread.getString("threadId"))) {
			if (o.getString("userId").equals(userId)) {
				return o;
			}
		}
		return null;
	}

	/** A user record, or an empty one for an unknown id. */
	static JSONObject user(Store store, String userId) {
		JSONObject u = store.find("users", "userId", userId);
		return u == null ? new JSONObject() : u;
	}

	/** A detail's labels: "1" the group's owner wrote it, "2" an official thread (user "0"). */
	static String authorTag(JSONObject thread, JSONObject group) throws Exception {
		List<String> tags = new ArrayList<String>();
		if (group != null && group.optString("userId").equals(thread.getString("userId"))) {
			tags.add("1");
		}
		if (thread.getString("userId").equals("0")) {
			tags.add("2");
		}
		return String.join(",", tags);
	}

	/** A thread as the lists show it; threadTag: "1" new (posted today), "2" essence, "3" pinned. */
	static JSONObject row(Store store, JSONObject t) throws Exception {
		List<String> tags = new ArrayList<String>();
		if (t.getString("time").startsWith(now("yyyy-MM-dd"))) {
			tags.add("1");
		}
		if (t.optString("isEssence").equals("1")) {
			tags.add("2");
		}
		if (t.optString("isTop").equals("1")) {
			tags.add("3");
		}
		return new JSONObject().put("threadName", t.getString("threadName")).put("threadId", t.getString("threadId"))
				.put("threadType", t.getString("threadType")).put("videoImage", t.optString("videoImage"))
				.put("video", t.optString("video")).put("audioPath", t.optString("audioPath")).put("content", t.optString("content"))
				.put("threadPraise", String.valueOf(store.where("praises", "threadId", t.getString("threadId")).size()))
				.put("threadComment", String.valueOf(store.where("comments", "threadId", t.getString("threadId")).size()))
				.put("threadTime", t.getString("time")).put("glory", "").put("nickname", user(store, t.getString("userId")).optString("nickname"))
				.put("userId", t.getString("userId")).put("workType", t.optString("workType")).put("threadTag", String.join(",", tags))
				.put("imageList", t.getJSONArray("imageList"));
	}

	/** A comment as getComment and saveComment answer it, with the comment it replies to. */
	static JSONObject comment(Store store, JSONObject c) throws Exception {
		JSONObject u = user(store, c.getString("userId"));
		JSONObject answer = c.getString("replyId").equals("0") ? null : store.find("comments", "commentId", c.getString("replyId"));
		JSONObject au = answer == null ? new JSONObject() : user(store, answer.getString("userId"));
		return new JSONObject().put("commentId", c.getString("commentId")).put("userId", c.getString("userId"))
				.put("nickName", u.optString("nickname")).put("userFace", u.optString("userFace")).put("content", c.getString("content"))
				.put("reply_id", answer == null ? "0" : c.getString("replyId")).put("created", c.getString("time"))
				.put("floor", c.getString("floor")).put("commentTime", c.getString("time").substring(0, 16))
				.put("answerName", au.optString("nickname")).put("answerId", answer == null ? 0 : answer.getInt("commentId"))
				.put("answerContent", answer == null ? "" : answer.getString("content"))
				.put("answerUserId", answer == null ? 0 : Integer.parseInt(answer.getString("userId")))
				.put("answerTime", answer == null ? "" : answer.getString("time").substring(0, 16))
				.put("answerFloor", answer == null ? "" : answer.getString("floor"));
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
