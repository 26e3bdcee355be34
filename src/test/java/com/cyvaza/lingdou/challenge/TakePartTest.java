/*
 * Covers taking part in a challenge: joining now without a clip, recording and submitting an
 * entry, sending a clip later, and the summary screen when its detail never loads. published seeds
 * a challenge through a direct saveChallenge call under its own user. Each test then creates the
 * participant with Screens.newUser, and the entries it checks are stored under that participant's
 * id. summary walks from ChallengeDetailsActivity to MeWantChallengeActivity and waits for each
 * screen to load, while entryOf and find scan the "entries" and "challenges" tables in order.
 * Results are checked both in those tables and on the screens that list them.
 */
package com.cyvaza.lingdou.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.lingdou.LingdouTestRunner;
import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.Screens;
import com.cyvaza.lingdou.doudougroup.TieZiDetailInfoActivity;
import com.cyvaza.lingdou.tools.Tools;
import com.cyvaza.lingdou.video.RecordClipTest;

/** Taking up a challenge: its summary, joining now and uploading later, and recording and submitting an entry. */
@RunWith(LingdouTestRunner.class)
public class TakePartTest {

	/** A challenge another user publishes through saveChallenge, as the publishing screen sends it; returns its id. */
	public static String published(String projectId, String age, String content) throws Exception {
		// The publisher is created first, so the summary later shows "发起人" as the challenger.
		String publisher = Screens.newUser("发起人");
		// An empty videoImage and a fixed videoPath let the challenge be saved without any upload.
		JSONObject answer = Screens.call("saveChallenge", new JSONObject().put("userId", publisher).put("projectId", projectId)
				.put("challengeAge", age).put("content", content).put("videoImage", "").put("videoPath", "/upload/demo.mp4")
				.put("media_type", "2"));
		// The answer's code is compared as the string "200".
		assertEquals("200", answer.getString("code"));
		JSONArray all = Screens.table("challenges");
		// The challenge just saved is the last row of the table.
		return all.getJSONObject(all.length() - 1).getString("challengeId");
	}

	static String text(Activity a, int id) {
		// toString turns the view's CharSequence into a String for the equals checks.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The details screen of a challenge, loaded; then its bottom button opens 我要挑战, also loaded. */
	static MeWantChallengeActivity summary(String challengeId) throws Exception {
		final ChallengeDetailsActivity details = Screens.start(ChallengeDetailsActivity.class, new Intent().putExtra("challengeId", challengeId));
		// Both texts arrive with the loaded detail; before the user has joined, the button reads
		// "我要挑战".
		Screens.waitUntil(() -> text(details, R.id.challengedetail_number).endsWith("个小灵仙已挑战")
				&& text(details, R.id.challengedetail_btn_text).equals("我要挑战"));
		Screens.tap(details, R.id.challengedetail_btn);
		// Screens.next gives the activity that the tap on the details screen started.
		final MeWantChallengeActivity want = (MeWantChallengeActivity) Screens.next(details);
		// The project label is the bare "挑战项目：" until the detail arrives, so any other text means
		// it has loaded.
		Screens.waitUntil(() -> !text(want, R.id.wangchallenge_project).equals("挑战项目："));
		return want;
	}

	static JSONObject entryOf(String challengeId, String userId) throws Exception {
		JSONArray entries = Screens.table("entries");
		for (int i = 0; i < entries.length(); i++) {
			JSONObject e = entries.getJSONObject(i);
			// A row must match both ids; the first match is returned, and null when none matches.
			if (e.getString("challengeId").equals(challengeId) && e.getString("userId").equals(userId)) {
				return e;
			}
		}
		return null;
	}

	@Test
	public void joiningNowSavesAnEntryWithoutAClipAndOpensTheGuidePost() throws Exception {
		// projectId "3" shows on the summary as "背古诗", and age "3" shows as "3~6岁".
		String challengeId = published("3", "3", "背一首唐诗");
		final String userId = Screens.newUser("小明");
		MeWantChallengeActivity want = summary(challengeId);
		assertEquals("挑战项目：背古诗", text(want, R.id.wangchallenge_project));
		assertEquals("挑战者：    发起人", text(want, R.id.wangchallenge_nickname));
		assertEquals("挑战对象：3~6岁", text(want, R.id.wangchallenge_people));
		assertEquals("挑战内容：背一首唐诗", text(want, R.id.wangchallenge_content));
		assertEquals(View.GONE, want.findViewById(R.id.wangchallenge_reward_btn).getVisibility());

		// The restart button joins without a clip and starts the guide post instead of the
		// recorder.
		Screens.tap(want, R.id.wangchallenge_restart_btn);
		Intent guide = shadowOf(want).getNextStartedActivity();
		assertEquals(TieZiDetailInfoActivity.class.getName(), guide.getComponent().getClassName());
		JSONObject challenge = find(Screens.table("challenges"), challengeId);
		// The guide's threadId must be the one saveChallenge stored on the challenge row.
		assertEquals(challenge.getString("threadId"), guide.getStringExtra("threadId"));
		// the thread saveChallenge wrote from the challenge's name and content
		final Activity thread = Screens.start(TieZiDetailInfoActivity.class, guide);
		Screens.waitUntil(() -> text(thread, R.id.zpjs_zpname).equals("背古诗") && text(thread, R.id.zpjs_content).equals("背一首唐诗"));
		// The entry is saved asynchronously, so the test waits for it before reading it.
		Screens.waitUntil(() -> entryOf(challengeId, userId) != null);
		JSONObject entry = entryOf(challengeId, userId);
		// Joining now leaves video empty and stores the fixed remark.
		assertEquals("", entry.getString("video"));
		assertEquals("还在努力中，视频稍后呈上!", entry.getString("remark"));

		// back on the details, the button reads 已参加 and still leads to 我要挑战
		final ChallengeDetailsActivity again = Screens.start(ChallengeDetailsActivity.class, new Intent().putExtra("challengeId", challengeId));
		// After joining the button reads "已参加", but it still opens the summary.
		Screens.waitUntil(() -> text(again, R.id.challengedetail_btn_text).equals("已参加"));
		Screens.tap(again, R.id.challengedetail_btn);
		assertEquals(MeWantChallengeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theSummarysButtonsDoNothingWhileItsDetailIsMissing() throws Exception {
		Screens.newUser("小乐");
		// a challenge taken down after its card was shown: the summary's detail never loads
		final MeWantChallengeActivity want = Screens.start(MeWantChallengeActivity.class, new Intent().putExtra("challengeId", "0"));
		// The taps come only after the failed load has hidden the dialog.
		Screens.waitUntil(() -> !Tools.progressDialog.isShowing());
		Screens.tap(want, R.id.wangchallenge_start_btn);
		Screens.tap(want, R.id.wangchallenge_restart_btn);
		// Neither button starts an activity while the detail is missing.
		assertNull(shadowOf(want).getNextStartedActivity());
	}

	static JSONObject find(JSONArray challenges, String challengeId) throws Exception {
		for (int i = 0; i < challenges.length(); i++) {
			// Returns the first row with the id, or null when there is none.
			if (challenges.getJSONObject(i).getString("challengeId").equals(challengeId)) {
				return challenges.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void recordingAndSubmittingAnEntryShowsItInTheChallengesEntries() throws Exception {
		final String challengeId = published("1", "5", "一分钟跳绳");
		final String userId = Screens.newUser("小刚");
		MeWantChallengeActivity want = summary(challengeId);
		Screens.tap(want, R.id.wangchallenge_start_btn);
		// The start button finishes the summary and opens GoChallengeActivity.
		assertTrue(want.isFinishing());
		final GoChallengeActivity go = (GoChallengeActivity) Screens.next(want);

		// no clip yet
		Screens.tap(go, R.id.wangchallenge_start_btn);
		// Submitting without a clip only toasts, and no entry is saved.
		assertEquals("请录制视频!", Screens.toast());
		assertNull(entryOf(challengeId, userId));

		Screens.tap(go, R.id.go_challenge_video);
		String clip = RecordClipTest.recordFor(go);
		// Once a clip is recorded, go_challenge_lin is hidden.
		assertEquals(View.GONE, go.findViewById(R.id.go_challenge_lin).getVisibility());
		Screens.tap(go, R.id.wangchallenge_start_btn);
		Screens.waitUntil(() -> go.isFinishing());
		// Submitting also finishes the details screen held in ChallengeDetailsActivity.instance,
		// which is replaced by a fresh one.
		assertTrue(ChallengeDetailsActivity.instance.isFinishing());

		JSONObject entry = entryOf(challengeId, userId);
		// The uploaded clip is stored under "/upload/", and its length equals the local clip's.
		assertTrue(entry.getString("video").startsWith("/upload/"));
		assertEquals(new File(clip).length(), LingdouTestRunner.server.store.file(entry.getString("video")).length());
		assertTrue(LingdouTestRunner.server.store.file(entry.getString("videoImage")).length() > 0);

		// the fresh details screen lists the entry and reads 已参加
		final ChallengeDetailsActivity details = (ChallengeDetailsActivity) Screens.next(go);
		Screens.waitUntil(() -> text(details, R.id.challengedetail_btn_text).equals("已参加"));
		final ListView entries = (ListView) details.findViewById(R.id.ddq_all_second);
		// The adapter is set only after the entries load, and this challenge then has exactly one
		// entry.
		Screens.waitUntil(() -> entries.getAdapter() != null && entries.getAdapter().getCount() == 1);
		View row = entries.getAdapter().getView(0, null, entries);
		assertEquals("小刚", ((TextView) row.findViewById(R.id.challenge_item_nickname)).getText().toString());
		// The row's video view is shown because this entry has a clip.
		assertEquals(View.VISIBLE, row.findViewById(R.id.challenge_item_video).getVisibility());
		assertTrue(!Tools.progressDialog.isShowing());
	}

	@Test
	public void aClipSentLaterCompletesTheEntryJoinedEarlierAndEndedChallengesRefuse() throws Exception {
		String challengeId = published("5", "6", "唱一首儿歌");
		String userId = Screens.newUser("小美");
		// The first call is what joining now sends: no video and the fixed remark.
		JSONObject join = new JSONObject().put("userId", userId).put("challengeId", challengeId).put("video", "").put("videoImage", "")
				.put("remark", "还在努力中，视频稍后呈上!");
		assertEquals("200", Screens.call("saveUserChallenge", join).getString("code"));
		// The second call has the same user and challenge plus a videoPath, so it completes the
		// earlier entry.
		JSONObject clip = new JSONObject().put("userId", userId).put("challengeId", challengeId).put("videoImage", "")
				.put("videoPath", "/upload/song.mp4").put("remark", "");
		assertEquals("200", Screens.call("saveUserChallenge", clip).getString("code"));
		// The user is new, so counting their rows across all challenges shows the second call
		// added none.
		int mine = 0;
		JSONArray entries = Screens.table("entries");
		for (int i = 0; i < entries.length(); i++) {
			mine += entries.getJSONObject(i).getString("userId").equals(userId) ? 1 : 0;
		}
		assertEquals(1, mine);
		// The entry's video is taken from the second call's videoPath.
		assertEquals("/upload/song.mp4", entryOf(challengeId, userId).getString("video"));

		JSONArray challenges = Screens.table("challenges");
		String ended = null;
		// The loop keeps the last seeded challenge whose status is "2" as the ended one.
		for (int i = 0; i < challenges.length(); i++) {
			if (challenges.getJSONObject(i).getString("status").equals("2")) {
				ended = challenges.getJSONObject(i).getString("challengeId");
			}
		}
		// put changes clip itself and returns it, so the same user and clip are sent for the ended
		// challenge.
		JSONObject refused = Screens.call("saveUserChallenge", clip.put("challengeId", ended));
		assertEquals("-200", refused.getString("code"));
		assertEquals("挑战已结束", refused.getString("message"));
		// A refused call leaves no entry for the ended challenge.
		assertNull(entryOf(ended, userId));
	}
}
