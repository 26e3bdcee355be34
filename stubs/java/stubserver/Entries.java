/*
 * Registers the handlers for uploading files, joining a challenge and publishing one, sharing the
 * Store with the other handler classes and reading projects and categories from the challenges
 * data file. Base64 thumbnails are decoded and saved as PNG files through png, and
 * saveUserChallenge updates a user's existing entry rather than adding a second, so joining first
 * and uploading the video later leaves one entry.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The replacement server's endpoints of taking part in a challenge, uploads and publishing a challenge.
 */
class Entries {

	static void register(final LingdouServer server) {
		final Store store = server.store;
		final JSONObject data = Store.load("challenges");

		// 录好的视频（作品、挑战视频）：multipart 字段 file，答复里的 filename 是它的访问路径
		server.on("uploadFile", req -> {
			byte[] bytes = req.files.get("file");
			if (bytes == null) {
				return LingdouServer.fail("没有收到文件");
			}
			String name = req.fileNames.get("file");
			String ext = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "mp4";
			return LingdouServer.ok("上传成功").put("filename", store.saveFile("upload", ext, bytes));
		});

		// 参加挑战：先参加后上传时 video 为空；上传视频时带 videoPath 和缩略图，补到同一条参赛记录上
		server.on("saveUserChallenge", req -> {
			if (store.find("users", "userId", req.str("userId")) == null) {
				return LingdouServer.fail("请先登录");
			}
			JSONObject challenge = store.find("challenges", "challengeId", req.str("challengeId"));
			if (challenge == null) {
				return LingdouServer.fail("挑战不存在");
			}
			if (challenge.getString("status").equals("2")) {
				return LingdouServer.fail("挑战已结束");
			}
			String video = req.str("videoPath").isEmpty() ? req.str("video") : req.str("videoPath");
			JSONObject entry = null;
			for (JSONObject e : store.where("entries", "challengeId", challenge.getString("challengeId"))) {
				if (e.getString("userId").equals(req.str("userId"))) {
					entry = e;
				}
			}
			if (entry == null) {
				entry = store.insert("entries", "userchallengeId", new JSONObject().put("challengeId", challenge.getString("challengeId"))
						.put("userId", req.str("userId")).put("video", "").put("videoImage", "").put("remark", "")
						.put("status", "0").put("isSuccess", "0"));
			}
			entry.put("remark", req.str("remark")).put("time", today());
			if (!video.isEmpty()) {
				entry.put("video", video).put("videoImage", png(store, req.str("videoImage"))).put("status", "1");
			}
			return LingdouServer.ok("参与挑战成功");
		});

		server.on("getChallengeProject", req -> {
			JSONArray list = new JSONArray();
			JSONArray projects = data.getJSONArray("projects");
			for (int i = 0; i < projects.length(); i++) {
				JSONObject p = projects.getJSONObject(i);
				list.put(new JSONObject().put("project_id", p.getString("project_id")).put("project_name", p.getString("project_name")));
			}
			return LingdouServer.ok("获取项目成功").put("data", list);
		});

		server.on("saveChallenge", req -> {
			if (store.find("users", "userId", req.str("userId")) == null) {
				return LingdouServer.fail("请先登录");
			}
			JSONObject project = find(data.getJSONArray("projects"), "project_id", req.str("projectId"));
			if (project == null) {
				return LingdouServer.fail("请选择项目名称");
			}
			if (req.str("videoPath").isEmpty()) {
				return LingdouServer.fail("请上传视频");
			}
			JSONObject type = find(data.getJSONArray("challengeTypes"), "challengeTypeId", project.getString("challengeTypeId"));
			// with its discussion thread, which 参与讨论 and 查看攻略 open
			Challenges.guide(store, store.insert("challenges", "challengeId", new JSONObject().put("challengeName", project.getString("project_name"))
					.put("projectId", project.getString("project_id")).put("challengeTypeId", type.getString("challengeTypeId"))
					.put("challengetypeName", type.getString("challengeTypeName")).put("userId", req.str("userId"))
					.put("isOfficial", "0").put("challengeAge", req.str("challengeAge")).put("content", req.str("content"))
					.put("video", req.str("videoPath")).put("videoImage", png(store, req.str("videoImage")))
					.put("media_type", req.str("media_type")).put("status", "1").put("sessions", "1").put("rewardType", "0")
					.put("reward", "").put("rewardImage", "").put("rewardRule", "").put("threadId", "").put("time", today())));
			return LingdouServer.ok("发布挑战成功");
		});
	}

	/** 应用传来的 Base64 缩略图存成 PNG，返回访问路径；没传时为 "" */
	private static String png(Store store, String base64) throws Exception {
		return base64.isEmpty() ? "" : store.saveFile("upload", "png", Base64.getMimeDecoder().decode(base64));
	}

	private static JSONObject find(JSONArray list, String field, String value) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString(field).equals(value)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
