/*
 * Checks the My-area lists of followed challenges, own posts and works, and joined groups. Each
 * test seeds data for a new user through server endpoints (saveAttention, saveThread, pushGroup),
 * opens the screen with fromMyTab and waits on list counts. Rows are then read through the
 * adapter's getView, sometimes with another row's view passed in to check that the adapter rebinds
 * every field. Groups and challenges are found by name in the server's tables.
 */
package com.cyvaza.lingdou.my;

import static com.cyvaza.lingdou.my.MyScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.cyvaza.lingdou.LingdouTestRunner;
import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.Screens;
import com.cyvaza.lingdou.challenge.ChallengeFaBuActivity;
import com.cyvaza.lingdou.doudougroup.DouGroupDetailInfoActivity;
import com.cyvaza.lingdou.doudougroup.DouGroupFaBuActivity;
import com.cyvaza.lingdou.doudougroup.TieZiDetailInfoActivity;
import com.cyvaza.lingdou.doudougroup.ZuoPinDetailInfoActivity;

/**
 * My challenges, works, posts and groups, read from the other areas' tables (followed challenges, threads and members
 * made through their endpoints; this branch has no endpoint that joins a challenge, so the joined tab is only seen empty).
 */
@RunWith(LingdouTestRunner.class)
public class MyListsTest {

	@Before
	public void reset() {
		ShadowToast.reset();
	}

	/**
	 * record returns the first group with that name and throws AssertionError when there is none,
	 * so a misspelt group fails here.
	 */
	private static String groupId(String name) throws Exception {
		return record("groups", "groupName", name).getString("groupId");
	}

	/**
	 * The test below shows that threads of type 2 appear under My posts and threads of type 1
	 * under My works.
	 */
	private static void post(String userId, String group, int threadType, String title) throws Exception {
		Screens.call("saveThread", new JSONObject().put("userId", userId).put("groupId", groupId(group)).put("threadType", threadType)
				.put("workName", title).put("workContent", title + "的内容").put("threadRange", "1"));
	}

	@Test
	public void followedChallengesShowAndSearch() throws Exception {
		String userId = Screens.newUser("挑战");
		// This is the challenge the assertions treat as ended. Following it alongside a running
		// one gives the list one row of each kind.
		JSONObject ended = record("challenges", "challengeName", "跳绳大挑战 第1期");
		Screens.call("saveAttention", new JSONObject().put("userId", userId).put("challengeId", ended.getString("challengeId")));
		String challengeId = record("challenges", "challengeName", "跳绳大挑战 第3期").getString("challengeId");
		Screens.call("saveAttention", new JSONObject().put("userId", userId).put("challengeId", challengeId));
		Activity a = fromMyTab(R.id.layout_MyChallenge);
		Screens.waitUntil(() -> ((ListView) a.findViewById(R.id.list_AttentionFragment)).getAdapter() != null);
		// Two follows give two rows, with the running challenge listed first.
		ListView followed = list(a, R.id.list_AttentionFragment, 2);
		assertEquals("跳绳大挑战 第3期", text(row(followed, 0), R.id.challenge_Name));
		assertEquals("进行中", text(row(followed, 0), R.id.challenge_isJone));
		// an ended challenge's row is captioned 发布日期 and gives its start date
		assertEquals("发布日期:", text(row(followed, 1), R.id.challenge_djs));
		assertEquals(ended.getString("time"), text(row(followed, 1), R.id.challenge_time));
		// the ended row's view, reused for the running challenge, is captioned 截止日期 again
		assertEquals("截止日期:", text(followed.getAdapter().getView(0, row(followed, 1), followed), R.id.challenge_djs));
		// The joined and initiated tabs have no data for this user, so their adapters are set but
		// empty.
		assertEquals(0, ((ListView) a.findViewById(R.id.list_PartakeFragment)).getAdapter().getCount());
		assertEquals(0, ((ListView) a.findViewById(R.id.list_InitiateFragment)).getAdapter().getCount());

		// The keyword 第3期 matches exactly one challenge in the search results.
		Screens.type(a, R.id.challenge_edit, "第3期");
		Screens.tap(a, R.id.challenge_search);
		ListView found = list(a, R.id.list_all_challenge, 1);
		assertEquals("6岁以上", text(row(found, 0), R.id.challenge_Age));
		// 截止日期 is the end date, as on the tab
		assertEquals(text(row(followed, 0), R.id.challenge_time), text(row(found, 0), R.id.challenge_time));
		assertEquals("进行中", text(row(found, 0), R.id.challenge_isJone));

		// The title's right button opens the challenge publishing screen.
		Screens.tap(a, R.id.my_title_right);
		assertEquals(ChallengeFaBuActivity.class, Screens.next(a).getClass());
	}

	@Test
	public void myPostsFilterByTheirGroupAndOpen() throws Exception {
		String userId = Screens.newUser("帖子");
		// Two type-2 posts in different groups and one type-1 work. The work must stay out of My
		// posts, and the 足球小将 post must survive the group filter.
		post(userId, "英语儿歌", 2, "画画心得");
		post(userId, "足球小将", 2, "共读打卡");
		post(userId, "英语儿歌", 1, "我的画");
		Activity a = fromMyTab(R.id.layout_MyTieZi);
		// Only the two type-2 threads are listed, with the later-saved one in row 0.
		ListView posts = list(a, R.id.list_myTieZi, 2);
		assertEquals("共读打卡", text(row(posts, 0), R.id.ddq_second_bt));
		Screens.tap(a, R.id.layout_TieZiclassification);
		Dialog groups = ShadowDialog.getLatestDialog();
		// the filter lists every group, the fifth being 足球小将, which takes posts only
		click((ListView) groups.findViewById(R.id.list_classification), 4);
		// After filtering, only the post saved in 足球小将 remains. The filter reloads, so the test
		// polls.
		Screens.waitUntil(() -> posts.getAdapter().getCount() == 1 && text(row(posts, 0), R.id.ddq_second_bt).equals("共读打卡"));
		click(posts, 0);
		assertEquals(TieZiDetailInfoActivity.class, Screens.next(a).getClass());
		// Here the right title button opens the group publishing screen instead.
		Screens.tap(a, R.id.my_title_right);
		assertEquals(DouGroupFaBuActivity.class, Screens.next(a).getClass());

		Activity works = fromMyTab(R.id.layout_MyWork);
		// The works list holds only the type-1 thread.
		ListView rows = list(works, R.id.list_myownworks, 1);
		assertEquals("我的画", text(row(rows, 0), R.id.ddq_second_bt));
		// 没有 matches no title, so the list empties.
		Screens.type(works, R.id.edit_keyWord, "没有");
		Screens.tap(works, R.id.MyOwnWork_keyWord_search);
		list(works, R.id.list_myownworks, 0);
		// 画 matches 我的画 here. The post 画画心得 also contains 画 but is a post, so it never appears
		// among works.
		Screens.type(works, R.id.edit_keyWord, "画");
		Screens.tap(works, R.id.MyOwnWork_keyWord_search);
		click(list(works, R.id.list_myownworks, 1), 0);
		assertEquals(ZuoPinDetailInfoActivity.class, Screens.next(works).getClass());
	}

	@Test
	public void myGroupsOpenAndLeave() throws Exception {
		String userId = Screens.newUser("圈子");
		// pushGroup makes the user a member of 舞蹈天地, which is the only group the My groups list
		// then shows.
		Screens.call("pushGroup", new JSONObject().put("userId", userId).put("groupId", groupId("舞蹈天地")));
		Activity a = fromMyTab(R.id.layout_MyQuanZi);
		ListView groups = list(a, R.id.list_myQuanZi, 1);
		assertEquals("舞蹈天地", text(row(groups, 0), R.id.my_quanziTitle));
		click(groups, 0);
		assertEquals(DouGroupDetailInfoActivity.class, Screens.next(a).getClass());
		// The toast log is cleared so the exit toast is not confused with one raised while opening
		// the group.
		ShadowToast.reset();
		// The exit button sits inside the row itself, so it is clicked on a built row view rather
		// than through item clicks.
		row(groups, 0).findViewById(R.id.myDouDouGroup_exit).performClick();
		assertEquals("退出圈子成功", Screens.toast());
		// Leaving removes the user's row from the members table.
		assertTrue(records("members", "userId", userId).isEmpty());
	}
}
