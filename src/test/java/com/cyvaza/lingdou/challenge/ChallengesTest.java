/*
 * Exercises the challenge screens against the replacement server from LingdouTestRunner. Each test
 * logs a user in through Screens.newUser or loginAs, opens a screen, waits on the main looper for
 * the server's answers, and compares what the views show with the server's tables, read back
 * through Screens.rows. Many expected values are derived from those tables, such as entry counts
 * and success rates. Others rely on records the server already holds, such as the challenge names,
 * 乐乐 and 小宇. Login state lives in the "lingdou" shared preferences.
 */
package com.cyvaza.lingdou.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvaza.lingdou.LingdouTestRunner;
import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.Screens;
import com.cyvaza.lingdou.commondiglog.LookPictureDialog;
import com.cyvaza.lingdou.doudougroup.AllSearchActivity;
import com.cyvaza.lingdou.doudougroup.TieZiDetailInfoActivity;
import com.cyvaza.lingdou.fragment.FragmentGames;
import com.cyvaza.lingdou.fragment.IndexFragment;
import com.cyvaza.lingdou.login.LoginActivity;
import com.cyvaza.lingdou.shouye.PeopleInfoActivity;
import com.cyvaza.lingdou.shouye.PeoplePariseActivity;
import com.cyvaza.lingdou.tools.Tools;

/** The challenge tab, categories, a challenge's details, following, entries and winners, with the replacement server. */
@RunWith(LingdouTestRunner.class)
public class ChallengesTest {

	@Before
	public void reset() {
		// Clears the recorded toasts so that Screens.toast, which returns the newest toast once
		// any exists, can't return a toast shown before this test.
		ShadowToast.reset();
	}

	/** A record of the server's table as the sandbox's JSON (only Strings cross over). */
	private static JSONObject record(String table, String field, String value) throws Exception {
		// Scans a fresh snapshot of the table and returns the first match, so with duplicate
		// values the earliest record wins; optString yields "" for a missing field, so such
		// records never match a non-empty value.
		for (JSONObject r : Screens.rows(table)) {
			if (r.optString(field).equals(value)) {
				return r;
			}
		}
		// Fails with the table and key named, instead of returning null, so a missing record shows
		// at once.
		throw new AssertionError(table + " has no " + field + "=" + value);
	}

	private static String challengeId(String name) throws Exception {
		return record("challenges", "challengeName", name).getString("challengeId");
	}

	private static String userId(String nickname) throws Exception {
		return record("users", "nickname", nickname).getString("userId");
	}

	private static int count(String table, String field, String value) throws Exception {
		int n = 0;
		for (JSONObject o : Screens.rows(table)) {
			// A null value counts every record and ignores field, e.g. count("challenges", null,
			// null) is the size of the challenges table.
			if (value == null || o.optString(field).equals(value)) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Writes only isFirstRun, isLogin and userId, unlike Screens.newUser, which also stores
	 * access_token, relationStatus and my_phone; other keys keep what earlier steps stored.
	 */
	private static void loginAs(String userId) {
		RuntimeEnvironment.getApplication().getSharedPreferences("lingdou", Context.MODE_PRIVATE).edit()
				.putString("isFirstRun", "false").putString("isLogin", "true").putString("userId", userId).commit();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The challenge tab's view in the main screen (the other tabs share some of its ids). */
	private static View tab(IndexFragment index) {
		// Finds the tab by fragment type rather than by view id, because the other tabs reuse some
		// of its ids.
		for (android.app.Fragment f : index.getFragmentManager().getFragments()) {
			if (f instanceof FragmentGames) {
				return f.getView();
			}
		}
		throw new AssertionError("no challenge tab");
	}

	private static Intent started(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// started screen; a second call for one tap doesn't return the same intent again.
		return shadowOf(a).getNextStartedActivity();
	}

	private static ChallengeDetailsActivity details(String challengeId) throws Exception {
		final ChallengeDetailsActivity d = Screens.start(ChallengeDetailsActivity.class,
				new Intent().putExtra("challengeId", challengeId));
		// Waits for both the detail layout and the entries list's adapter, i.e. both server
		// answers, so tests can read these views without further waits.
		Screens.waitUntil(() -> d.findViewById(R.id.challengedetail_layout).getVisibility() == View.VISIBLE
				&& ((ListView) d.findViewById(R.id.ddq_all_second)).getAdapter() != null);
		return d;
	}

	// 挑战标签：热门、关注、发起的列表，空的发起列表给出发起入口，搜索框打开搜索页
	@Test
	public void challengeTabListsHotFollowedAndStartedChallengesAndSearches() throws Exception {
		String me = Screens.newUser("小明");
		String followed = challengeId("跳绳大挑战 第3期");
		// Follows exactly one challenge through the server before the app opens, so the followed
		// list is expected to hold just this one.
		Screens.call("saveAttention", new JSONObject().put("userId", me).put("challengeId", followed));
		IndexFragment index = Screens.main();
		Screens.tap(index, R.id.radio3);
		View tab = tab(index);
		final ListView list = (ListView) tab.findViewById(R.id.challenge_zy_listview);
		// The hot list is expected to show every challenge in the server's table.
		final int all = count("challenges", null, null);
		Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == all);

		// The count is asserted right after the click with no wait, so switching lists must not
		// need a new server answer.
		tab.findViewById(R.id.games_gz_text).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("跳绳大挑战 第3期", text(row(list, 0), R.id.games_name));
		row(list, 0).findViewById(R.id.games_btn).performClick();
		// The tab's buttons start screens through the main screen's activity, so the intent is
		// read from index.
		Intent open = started(index);
		assertEquals(ChallengeDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(followed, open.getStringExtra("challengeId"));

		// The new user has started no challenges, so the empty started-list panel with its start
		// button shows.
		tab.findViewById(R.id.games_fq_text).performClick();
		assertTrue(tab.findViewById(R.id.challenge_fq_lin).isShown());
		tab.findViewById(R.id.challenge_fq_lin_btn).performClick();
		assertEquals(ChallengeFaBuActivity.class.getName(), started(index).getComponent().getClassName());

		((TextView) tab.findViewById(R.id.ddq_search_edit)).setText(" 跳绳 ");
		tab.findViewById(R.id.ddq_search_img).performClick();
		Intent search = started(index);
		assertEquals(AllSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("跳绳", search.getStringExtra("search_edt"));
		assertEquals("挑战", search.getStringExtra("type"));
	}

	// 挑战标签的轮播：点一下打开显示着的那一张，圆点标着它，翻页后也是
	@Test
	public void theTabsBannerOpensAndMarksTheBannerOnDisplay() throws Exception {
		IndexFragment index = Screens.main();
		Screens.tap(index, R.id.radio3);
		final ViewPager pager = (ViewPager) tab(index).findViewById(R.id.whatsnew_viewpager_games);
		final ViewGroup dots = (ViewGroup) tab(index).findViewById(R.id.game_radioGroup);
		Screens.waitUntil(() -> pager.getAdapter() != null && dots.getChildCount() > 1);
		// Fetches the same banners from the server (spaceId "3") to map pager positions to banner
		// records.
		JSONArray banners = Screens.call("getFocus", new JSONObject().put("spaceId", "3")).getJSONArray("list");
		for (int page = 0; page < 2; page++) {
			// Pager positions can exceed the banner count, so the shown banner is the position
			// modulo the count, e.g. with 3 banners position 4 maps to banner 1.
			final int shown = pager.getCurrentItem() % banners.length();
			Screens.waitUntil(() -> ((RadioButton) dots.getChildAt(shown)).isChecked());
			// A down and an up at the same point with no movement act as a tap on the current
			// page, which must open that banner's threadId as the challengeId.
			pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
			assertEquals(banners.getJSONObject(shown).getString("threadId"), started(index).getStringExtra("challengeId"));
			// Moves one page without animation, so the second pass checks the next banner and its
			// dot.
			pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		}
	}

	// 挑战分类：左边分类，右边该分类的挑战，点一行打开详情
	@Test
	public void categoriesListTheirChallengesAndOpenDetails() throws Exception {
		MoreChallengeSearchActivity a = Screens.start(MoreChallengeSearchActivity.class, new Intent());
		// On opening, the right list must show all challenges of type "1".
		final int sports = count("challenges", "challengeTypeId", "1");
		Screens.waitUntil(() -> {
			ListFragment right = (ListFragment) a.getFragmentManager().findFragmentByTag("detail");
			return right != null && right.getListAdapter() != null && right.getListAdapter().getCount() == sports;
		});
		ListView left = ((ListFragment) a.getFragmentManager().findFragmentByTag("left")).getListView();
		// The left list must hold four categories.
		assertEquals(4, left.getAdapter().getCount());
		// Clicking the second category loads the type "2" challenges; the wait re-reads the right
		// fragment on each poll.
		left.performItemClick(row(left, 1), 1, 1);
		Screens.waitUntil(() -> {
			ListFragment right = (ListFragment) a.getFragmentManager().findFragmentByTag("detail");
			return right.getListAdapter() != null && right.getListAdapter().getCount() == count("challenges", "challengeTypeId", "2");
		});
		ListView right = ((ListFragment) a.getFragmentManager().findFragmentByTag("detail")).getListView();
		View first = row(right, 0);
		assertEquals("小小诗人背古诗", text(first, R.id.morechallenge_name));
		// The participant count shown must equal the number of entries the server holds for that
		// challenge.
		assertEquals("已有" + count("entries", "challengeId", challengeId("小小诗人背古诗")) + " 个小灵仙参加",
				text(first, R.id.morechallenge_text));
		right.performItemClick(first, 0, 0);
		Intent open = started(a);
		assertEquals(ChallengeDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(challengeId("小小诗人背古诗"), open.getStringExtra("challengeId"));
	}

	// 挑战详情：内容、参加人数、成功率和各地区成功率（前三个常显，其余可展开）
	@Test
	public void detailsShowTheChallengeAndItsRegionalSuccessRates() throws Exception {
		Screens.newUser("小红");
		String id = challengeId("小小诗人背古诗");
		ChallengeDetailsActivity d = details(id);
		assertEquals("小小诗人背古诗", text(d, R.id.challenge_project_text));
		assertEquals("灵豆官方", text(d, R.id.challenge_nickname_text));
		// joined counts all entries of this challenge, and success counts those whose isSuccess is
		// "1".
		int joined = count("entries", "challengeId", id), success = 0;
		for (JSONObject e : Screens.rows("entries")) {
			if (e.getString("challengeId").equals(id) && e.getString("isSuccess").equals("1")) {
				success++;
			}
		}
		assertEquals(joined + "人参加挑战", text(d, R.id.tzzk_cjnums));
		assertEquals(success + "人成功", text(d, R.id.tzzk_success));
		// The rate uses integer division, e.g. 2 successes of 3 give 200 / 3 = 66, so "成功率66%"
		// (truncated, not rounded); joined must be above zero here.
		assertEquals("成功率" + success * 100 / joined + "%", text(d, R.id.tzzk_success_rate));
		assertEquals(joined + "个小灵仙已挑战", text(d, R.id.challengedetail_number));
		TextView firstArea = (TextView) d.findViewById(R.id.area_success_rate_lin_first).findViewById(R.id.challenge_rata__text);
		// Each regional line is some area text, then "成功小朋友", then a whole percentage.
		assertTrue(firstArea.getText().toString().matches(".+成功小朋友\\d+%"));
		assertEquals(3, ((android.view.ViewGroup) d.findViewById(R.id.area_success_rate_lin_first)).getChildCount());
		assertEquals(2, ((android.view.ViewGroup) d.findViewById(R.id.area_success_rate_lin_second)).getChildCount());
		Screens.tap(d, R.id.tzqb_success_rate_btn);
		assertEquals(View.VISIBLE, d.findViewById(R.id.area_success_rate_lin_second).getVisibility());
		// This challenge has no past-sessions entry; 跳绳大挑战 第3期 in the next test has one.
		assertFalse(d.findViewById(R.id.challenge_wqhg).isShown());
		// Tools.progressDialog is static, so the dialog shown while loading must be closed once
		// details are in.
		assertFalse(Tools.progressDialog.isShowing());
	}

	// 详情里的示范视频、奖励图片、攻略帖、邀请好友和往期回顾
	@Test
	public void detailsOpenTheVideoRewardGuideInviteAndPastSessions() throws Exception {
		Screens.newUser("小刚");
		String id = challengeId("跳绳大挑战 第3期");
		ChallengeDetailsActivity d = details(id);

		Screens.tap(d, R.id.challenge_videoImage);
		Intent video = started(d);
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		// The ACTION_VIEW intent's data must end with the video field of the challenge's record.
		assertTrue(video.getDataString().endsWith(record("challenges", "challengeId", id).getString("video")));

		// the reward picture opens on a device without shared storage too
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Screens.tap(d, R.id.challenge_reward_btn);
		assertTrue(ShadowDialog.getLatestDialog() instanceof LookPictureDialog);
		ShadowDialog.getLatestDialog().dismiss();
		// Storage is mounted again before the second tap, so the dialog is checked in both storage
		// states and later steps run with storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Screens.tap(d, R.id.challenge_reward_btn);
		assertTrue(ShadowDialog.getLatestDialog() instanceof LookPictureDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		Screens.tap(d, R.id.challenge_ckgl_btn);
		Intent guide = started(d);
		assertEquals(TieZiDetailInfoActivity.class.getName(), guide.getComponent().getClassName());
		// The guide thread is looked up by the threadId the intent carries, and its name is
		// compared in the threads table.
		JSONObject thread = record("threads", "threadId", guide.getStringExtra("threadId"));
		assertEquals("花样跳绳攻略", thread.getString("threadName"));

		Screens.tap(d, R.id.challenge_yqhy_btn);
		Intent invite = started(d);
		assertEquals(PeoplePariseActivity.class.getName(), invite.getComponent().getClassName());
		// This extra uses the key "ChallengeId" with a capital C, unlike the "challengeId" extras
		// elsewhere.
		assertEquals(id, invite.getStringExtra("ChallengeId"));

		assertTrue(d.findViewById(R.id.challenge_wqhg).isShown());
		Screens.tap(d, R.id.challenge_wqhg);
		// Screens.next actually starts the past-sessions screen, so its list loads from the
		// server.
		final Activity before = Screens.next(d);
		final ListView sessions = (ListView) before.findViewById(R.id.challenge_wqhg_listview);
		Screens.waitUntil(() -> sessions.getAdapter() != null);
		assertEquals(2, sessions.getAdapter().getCount());
		// The first row of 第3期's past sessions holds 第2期, marked as ended.
		View second = row(sessions, 0);
		assertEquals("跳绳大挑战 第2期", text(second, R.id.games_name));
		assertEquals("已结束", text(second, R.id.challenge_lm_img_isfinish));
		second.findViewById(R.id.games_btn).performClick();
		// Opening an older session finishes both the details screen and the list, and the list
		// starts details for 第2期.
		assertTrue(d.isFinishing());
		assertTrue(before.isFinishing());
		assertEquals(challengeId("跳绳大挑战 第2期"), started(before).getStringExtra("challengeId"));
	}

	// 没有攻略的挑战也有讨论帖：查看攻略打开挑战自己的名字和内容，可以评论
	@Test
	public void aChallengeWithoutAGuideOpensItsOwnDiscussionThread() throws Exception {
		Screens.newUser("小玲");
		String id = challengeId("整理玩具");
		ChallengeDetailsActivity d = details(id);
		Screens.tap(d, R.id.challenge_ckgl_btn);
		final Activity thread = Screens.next(d);
		// The thread's title and content arrive from the server, so this waits for the title
		// before comparing the content.
		Screens.waitUntil(() -> text(thread, R.id.zpjs_zpname).equals("整理玩具"));
		assertEquals(record("challenges", "challengeId", id).getString("content"), text(thread, R.id.zpjs_content));
		// a user sees the comment list before commenting
		Screens.waitUntil(() -> ((ListView) thread.findViewById(R.id.zpjs_listview)).getAdapter() != null);
		Screens.type(thread, R.id.zpjs_send_edit, "我收好了");
		Screens.tap(thread, R.id.zpjs_send_btn);
		assertEquals("评论成功", Screens.toast());
	}

	/**
	 * The same popup item either follows or unfollows, depending on the current state; the popup
	 * is read from the application's shadow as the most recent one.
	 */
	private static void tapFollow(ChallengeDetailsActivity d) {
		Screens.tap(d, R.id.title_gz_btn);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.popuwindow_gz).performClick();
	}

	private static String popupLabel() {
		return text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.popuwindow_gz_text);
	}

	// 关注、取消关注：提示、弹窗的文字，关注列表随之变化
	@Test
	public void followingAndUnfollowingAChallenge() throws Exception {
		String me = Screens.newUser("小兰");
		String id = challengeId("我是小画家");
		ChallengeDetailsActivity d = details(id);
		tapFollow(d);
		assertEquals("关注成功!", Screens.toast());
		assertEquals("取消关注", popupLabel());
		// The followed list is read through the server's getChallengeIndex; its "atten" array must
		// hold exactly this challenge.
		JSONArray atten = Screens.call("getChallengeIndex", new JSONObject().put("userId", me)).getJSONObject("data").getJSONArray("atten");
		assertEquals(1, atten.length());
		assertEquals(id, atten.getJSONObject(0).getString("challengeId"));

		// The toast record is reset before the second tap, or Screens.toast would return the
		// follow toast at once.
		ShadowToast.reset();
		tapFollow(d);
		assertEquals("取消关注成功!", Screens.toast());
		assertEquals("关注", popupLabel());
		// After unfollowing, the attentions table holds no row for this user.
		assertEquals(0, count("attentions", "userId", me));
	}

	// 关注失败：关掉进度框并给出服务器的原因
	@Test
	public void aFailedFollowClosesTheProgressAndSaysWhy() throws Exception {
		// The server doesn't know this userId, so the follow is refused with "请先登录", and the label
		// must stay "关注".
		loginAs("no-such-user");
		ChallengeDetailsActivity d = details(challengeId("我是小画家"));
		tapFollow(d);
		assertEquals("请先登录", Screens.toast());
		assertFalse(Tools.progressDialog.isShowing());
		assertEquals("关注", popupLabel());
	}

	// 参赛作品：分页加载，打开作者主页、播放视频、举报
	@Test
	public void entriesArePagedAndOpenTheirAuthorVideoAndReport() throws Exception {
		String me = Screens.newUser("小芳");
		String id = challengeId("小小诗人背古诗");
		final ChallengeDetailsActivity d = details(id);
		final ListView list = (ListView) d.findViewById(R.id.ddq_all_second);
		// The first page holds 10 entries, and row 0 is 乐乐 ranked "1".
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("乐乐", text(row(list, 0), R.id.challenge_item_nickname));
		assertEquals("1", text(row(list, 0), R.id.challenge_item_number));
		final ImageView face = (ImageView) row(list, 0).findViewById(R.id.challenge_item_img);
		// Waits until the avatar no longer shows the head_portrait placeholder, i.e. the loaded
		// picture has replaced it.
		Screens.waitUntil(() -> shadowOf(face.getDrawable()).getCreatedFromResId() != R.drawable.head_portrait);

		// 滚到底再拖动，加载下一页
		ScrollView scroll = ChallengeDetailsActivity.challengedetail_scroll;
		// The largest scroll offset is the content height minus the view height, e.g. 2000 - 800 =
		// 1200; a move event at the bottom then asks for the next page.
		scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight());
		long now = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 0, 0));
		final int all = count("entries", "challengeId", id);
		// Waits until the list holds every entry of this challenge in the server's table.
		Screens.waitUntil(() -> list.getAdapter().getCount() == all);

		row(list, 0).findViewById(R.id.challenge_item_img).performClick();
		// Tapping the avatar opens the author's page, which must carry 乐乐's userId.
		final Activity author = Screens.next(d);
		assertEquals(PeopleInfoActivity.class, author.getClass());
		assertEquals(userId("乐乐"), author.getIntent().getStringExtra("userId"));
		// the list and the child's own page agree: 1 女 (小公主), 2 男 (小王子)
		Screens.waitUntil(() -> !text(author, R.id.his_sex).isEmpty());
		// The row is built afresh from the adapter, while the page's text needed the wait above
		// because it comes from the server.
		assertEquals("男", text(row(list, 0), R.id.challenge_item_sex));
		assertEquals("小王子", text(author, R.id.his_sex));

		row(list, 0).findViewById(R.id.challenge_item_video).performClick();
		// Tapping the entry's video starts an ACTION_VIEW intent from the details screen.
		assertEquals(Intent.ACTION_VIEW, started(d).getAction());

		View second = row(list, 1);
		assertTrue(second.findViewById(R.id.challenge_item_jb).isEnabled());
		second.findViewById(R.id.challenge_item_jb).performClick();
		assertEquals("举报成功", Screens.toast());
		// A freshly built row 1 shows a disabled report button, so the adapter itself now holds
		// the reported state.
		assertFalse(row(list, 1).findViewById(R.id.challenge_item_jb).isEnabled());
		// Page 1, position 1 of the server's list is the entry shown in row 1; entryReports must
		// record this user as its reporter.
		String entry = Screens.call("getChallengeByUser", new JSONObject().put("challengeId", id).put("page", 1))
				.getJSONArray("data").getJSONObject(1).getString("userchallengeId");
		assertEquals(me, record("entryReports", "userchallengeId", entry).getString("userId"));
	}

	// 举报被拒（这个账号已在别处举报过）之后，参赛作品照样分页加载
	@Test
	public void aRefusedReportLeavesTheEntriesPaging() throws Exception {
		String me = Screens.newUser("小静");
		String id = challengeId("小小诗人背古诗");
		final ChallengeDetailsActivity d = details(id);
		final ListView list = (ListView) d.findViewById(R.id.ddq_all_second);
		int open = 0;
		// Picks the first row whose report button is enabled.
		while (!row(list, open).findViewById(R.id.challenge_item_jb).isEnabled()) {
			open++;
		}
		String entry = Screens.call("getChallengeByUser", new JSONObject().put("challengeId", id).put("page", 1))
				.getJSONArray("data").getJSONObject(open).getString("userchallengeId");
		// Reports that entry through the server first, so the tap that follows in the app is
		// refused.
		Screens.call("setChallengeReport", new JSONObject().put("challengeId", id).put("userChallengeId", entry).put("userId", me));
		row(list, open).findViewById(R.id.challenge_item_jb).performClick();
		// The test waits for the progress dialog to close, not for a toast, and then checks that
		// paging still works.
		Screens.waitUntil(() -> !Tools.progressDialog.isShowing());

		ScrollView scroll = ChallengeDetailsActivity.challengedetail_scroll;
		scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight());
		long now = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 0, 0));
		final int all = count("entries", "challengeId", id);
		Screens.waitUntil(() -> list.getAdapter().getCount() == all);
	}

	// 已结束的悬赏挑战：查看获奖名单，每行是各自的获奖者
	@Test
	public void anEndedBountyChallengeShowsItsWinners() throws Exception {
		Screens.newUser("小军");
		ChallengeDetailsActivity d = details(challengeId("跳绳大挑战 第1期"));
		// The bottom button of an ended bounty challenge leads to its winners.
		assertEquals("挑战已结束，查看获奖名单", text(d, R.id.challengedetail_btn_text));
		Screens.tap(d, R.id.challengedetail_btn);
		Activity winners = Screens.next(d);
		assertEquals(WinningListActivity.class, winners.getClass());
		final ListView list = (ListView) winners.findViewById(R.id.winning_listview);
		Screens.waitUntil(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("乐乐", text(row(list, 0), R.id.winning_item_nickname));
		assertEquals("小宇", text(row(list, 1), R.id.winning_item_nickname));
		// The winner's area shows as province-city joined by "-".
		assertEquals("广东省-广州市", text(row(list, 1), R.id.winning_item_area));
		assertEquals("获奖名单", text(winners, R.id.title_title));
		Screens.tap(winners, R.id.winning_hjgz);
		// Tapping the rules link fills in a text that must mention "评委".
		assertTrue(text(winners, R.id.winning_hjgz_text).contains("评委"));
	}

	// 详情底部按钮：未参加、已参加（有/无视频）、自己发起、进行中的悬赏
	@Test
	public void theDetailsButtonFollowsJoiningOwnershipAndTheEnd() throws Exception {
		String poems = challengeId("小小诗人背古诗");
		Screens.newUser("小雨");
		// A new details screen is opened after each login change, so it loads for the user now
		// logged in.
		ChallengeDetailsActivity d = details(poems);
		assertEquals("我要挑战", text(d, R.id.challengedetail_btn_text));
		Screens.tap(d, R.id.challengedetail_btn);
		assertEquals(MeWantChallengeActivity.class.getName(), started(d).getComponent().getClassName());

		loginAs(userId("乐乐"));
		d = details(poems);
		assertEquals("已参加", text(d, R.id.challengedetail_btn_text));
		// 乐乐 has an entry: both the bottom button and the challenge row's button are disabled.
		assertFalse(d.findViewById(R.id.challengedetail_btn).isEnabled());
		assertFalse(d.findViewById(R.id.challenge_tz_btn_lin).isEnabled());

		loginAs(userId("妞妞"));
		d = details(poems);
		assertEquals("已参加", text(d, R.id.challengedetail_btn_text));
		// 妞妞 also shows "已参加", but the challenge row still opens MeWantChallengeActivity.
		Screens.tap(d, R.id.challenge_tz_btn_lin);
		assertEquals(MeWantChallengeActivity.class.getName(), started(d).getComponent().getClassName());

		loginAs(userId("小宇"));
		d = details(challengeId("整理玩具"));
		assertEquals("我要挑战", text(d, R.id.challengedetail_btn_text));
		// 小宇 started 整理玩具 (shown as its nickname), so the button reads "我要挑战" but is disabled.
		assertFalse(d.findViewById(R.id.challengedetail_btn).isEnabled());
		assertEquals("小宇", text(d, R.id.challenge_nickname_text));

		loginAs(userId("安安"));
		d = details(challengeId("我是小画家"));
		assertEquals("已参加", text(d, R.id.challenge_tz_btn));
		// 安安 in the running bounty 我是小画家 sees "已参加" on challenge_tz_btn and the second time line.
		assertEquals(View.VISIBLE, d.findViewById(R.id.challenge_challengeTime2).getVisibility());
	}

	// 未登录：只有热门列表，卡片按钮去登录；登录后自己的作品没有举报按钮
	@Test
	public void loggedOutTheTabShowsOnlyHotAndCardsAskToLogInAndOwnEntriesCannotBeReported() throws Exception {
		// No login is written before Screens.main, so it passes through the landing page's
		// browse-without-login path.
		IndexFragment index = Screens.main();
		Screens.tap(index, R.id.radio3);
		View tab = tab(index);
		final ListView list = (ListView) tab.findViewById(R.id.challenge_zy_listview);
		Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		row(list, 0).findViewById(R.id.games_btn).performClick();
		// Logged out, a card's button sends the user to LoginActivity instead of the details.
		assertEquals(LoginActivity.class.getName(), started(index).getComponent().getClassName());
		tab.findViewById(R.id.games_cy_text).performClick();
		// The joined and followed lists stay empty without a login.
		assertEquals(0, list.getAdapter().getCount());
		tab.findViewById(R.id.games_gz_text).performClick();
		assertEquals(0, list.getAdapter().getCount());

		loginAs(userId("乐乐"));
		ChallengeDetailsActivity d = details(challengeId("小小诗人背古诗"));
		ListView entries = (ListView) d.findViewById(R.id.ddq_all_second);
		// 乐乐's own entry is row 0, and its report button is gone, while another author's row keeps
		// it.
		assertEquals(View.GONE, row(entries, 0).findViewById(R.id.challenge_item_jb).getVisibility());
		assertEquals(View.VISIBLE, row(entries, 1).findViewById(R.id.challenge_item_jb).getVisibility());
	}
}
