/*
 * Drives a group's detail screen against the test server. Each test opens the screen for a seeded
 * group by name and waits until the embedded "qb" page shows that name. It then works the header,
 * the three embedded thread lists, praise, pictures, video and audio. Expected values come from
 * the views and from the server's own answers (getGroupDetail, getThread) fetched through
 * GroupKit, so what is shown is compared with what the server holds. Tests that need extra threads
 * insert them with GroupKit.thread before opening the screen, so the first load already holds
 * them.
 */
package com.cyvaza.lingdou.doudougroup;

import static com.cyvaza.lingdou.doudougroup.GroupKit.count;
import static com.cyvaza.lingdou.doudougroup.GroupKit.detail;
import static com.cyvaza.lingdou.doudougroup.GroupKit.find;
import static com.cyvaza.lingdou.doudougroup.GroupKit.groupId;
import static com.cyvaza.lingdou.doudougroup.GroupKit.page;
import static com.cyvaza.lingdou.doudougroup.GroupKit.row;
import static com.cyvaza.lingdou.doudougroup.GroupKit.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvaza.lingdou.LingdouTestRunner;
import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.Screens;
import com.cyvaza.lingdou.image.ImagePagerActivity;
import com.cyvaza.lingdou.login.LoginActivity;
import com.cyvaza.lingdou.shouye.PeopleInfoActivity;
import com.cyvaza.lingdou.tools.SConfig;

/** A group's page: its header, its three thread lists with more pages, praise, pictures, video and audio from a list. */
@RunWith(LingdouTestRunner.class)
public class GroupPageTest {

	/**
	 * Passes the group's id, looked up by name on the server, and the name itself as extras. It
	 * returns only once the "qb" page's group-name view is non-empty, which later header and list
	 * checks rely on.
	 */
	private static DouGroupDetailInfoActivity open(String name) throws Exception {
		final DouGroupDetailInfoActivity detail = Screens.start(DouGroupDetailInfoActivity.class,
				new Intent().putExtra("groupId", groupId(name)).putExtra("groupName", name));
		Screens.waitUntil(() -> {
			// The view can be missing on the first polls, before the page's layout is in place,
			// hence the null check below.
			TextView title = (TextView) page(detail, "qb").findViewById(R.id.ddq_allfirst_groupname);
			return title != null && title.getText().length() > 0;
		});
		return detail;
	}

	/**
	 * The "all" list sits in a fragment tagged "second" inside the "qb" page, so it is reached
	 * through that page's fragment manager. This throws if the fragment or its view is not there
	 * yet.
	 */
	private static ListView all(DouGroupDetailInfoActivity detail) {
		return (ListView) page(detail, "qb").getFragmentManager().findFragmentByTag("second").getView().findViewById(R.id.ddq_all_second);
	}

	/**
	 * count gives 0 while the list has no adapter, so this waits both for the adapter and for at
	 * least one row.
	 */
	private static ListView loaded(final ListView list) throws Exception {
		Screens.waitUntil(() -> count(list) > 0);
		return list;
	}

	@Test
	public void theHeaderShowsTheGroupJoinsItAndOpensStarsAndPinnedThreads() throws Exception {
		String me = Screens.newUser("小明");
		DouGroupDetailInfoActivity detail = open("小小画家");
		final Activity qb = page(detail, "qb");
		Screens.waitUntil(() -> text(qb.getWindow().getDecorView(), R.id.ddq_allfirst_groupname).equals("小小画家"));
		assertEquals("灵豆小助手", text(qb.getWindow().getDecorView(), R.id.ddq_allfirst_qzname));
		// The detail is fetched as the new user, so the star count and pinned id match what the
		// server gives this user.
		JSONObject server = detail(groupId("小小画家"), me);
		ViewGroup stars = (ViewGroup) qb.findViewById(R.id.ddq_allfirst_dr_lin);
		// One child view is expected per week_list entry.
		assertEquals(server.getJSONArray("week_list").length(), stars.getChildCount());
		stars.getChildAt(0).performClick();
		Intent star = shadowOf(qb).getNextStartedActivity();
		assertEquals(PeopleInfoActivity.class.getName(), star.getComponent().getClassName());
		assertEquals(server.getJSONArray("week_list").getJSONObject(0).getString("userId"), star.getStringExtra("userId"));
		ViewGroup pinned = (ViewGroup) qb.findViewById(R.id.ddq_allfirst_zd_lin);
		assertEquals("本周主题：画画我的家", text(pinned.getChildAt(0), R.id.lin_zd_content));
		pinned.getChildAt(0).performClick();
		Intent post = shadowOf(qb).getNextStartedActivity();
		assertEquals(TieZiDetailInfoActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(server.getJSONArray("top_list").getJSONObject(0).getString("topId"), post.getStringExtra("threadId"));

		// The join area shows for a user who is not yet a member. Agreeing in the dialog must hide
		// it and make the server report isGroup 1.
		View join = qb.findViewById(R.id.ddq_allfirst_img_layout);
		assertEquals(View.VISIBLE, join.getVisibility());
		join.performClick();
		// dialogTap idles the main looper, so the join result and its toast are in place before
		// the checks below.
		GroupKit.dialogTap(R.id.choose_agree);
		assertEquals("您已成功加入小小画家", Screens.toast());
		assertEquals(View.GONE, join.getVisibility());
		assertEquals(1, detail(groupId("小小画家"), me).getInt("isGroup"));
	}

	@Test
	public void aVisitorJoiningFromTheHeaderIsSentToLogIn() throws Exception {
		// No user is created here, so the tap is made with nobody logged in.
		final Activity qb = page(open("舞蹈天地"), "qb");
		Screens.waitUntil(() -> qb.findViewById(R.id.ddq_allfirst_img_layout).getVisibility() == View.VISIBLE);
		qb.findViewById(R.id.ddq_allfirst_img_layout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(qb).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theThreeListsShowAllEssenceAndNewestAndOpenTheirThreads() throws Exception {
		DouGroupDetailInfoActivity detail = open("小小画家");
		ListView all = loaded(all(detail));
		// The seeded group has four threads, and the pinned topic comes first.
		assertEquals(4, count(all));
		assertEquals("本周主题：画画我的家", text(row(all, 0), R.id.ddq_second_bt));
		ListView newest = loaded((ListView) page(detail, "xx").findViewById(R.id.ddq_new_listview));
		assertEquals("蜡笔还是水彩笔？", text(row(newest, 0), R.id.ddq_second_bt));
		ListView essence = loaded((ListView) page(detail, "jh").findViewById(R.id.ddq_essence_listview));
		assertEquals(1, count(essence));
		assertEquals("我画的大熊猫", text(row(essence, 0), R.id.ddq_second_bt));
		assertEquals(View.VISIBLE, row(essence, 0).findViewById(R.id.ddq_second_jh).getVisibility());

		// The row is found by title, and its position is passed both as position and as id.
		int work = find(all, R.id.ddq_second_bt, "海底世界");
		all.performItemClick(row(all, work), work, work);
		assertEquals(ZuoPinDetailInfoActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		newest.performItemClick(row(newest, 0), 0, 0);
		assertEquals(TieZiDetailInfoActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void moreThreadsLoadAtTheEndOfTheListUntilTheLastPage() throws Exception {
		String me = Screens.newUser("小胖");
		String group = groupId("周末去哪儿");
		for (int i = 1; i <= 11; i++) {
			// Thread type "2" and work type "1" for each of 11 threads, numbered 1 to 11.
			GroupKit.thread(group, me, "2", "1", "公园推荐" + i, "");
		}
		DouGroupDetailInfoActivity detail = open("周末去哪儿");
		final ListView all = loaded(all(detail));
		// The first page holds 10 rows, newest first, so thread 11 leads and thread 1 is left for
		// page two.
		assertEquals(10, count(all));
		assertEquals("公园推荐11", text(row(all, 0), R.id.ddq_second_bt));
		GroupKit.scrollToEnd((ScrollView) page(detail, "qb").findViewById(R.id.dougroup_all_scroll));
		Screens.waitUntil(() -> count(all) == 11);
		assertEquals("公园推荐1", text(row(all, 10), R.id.ddq_second_bt));
		// A second scroll at the end must not add rows. The sleep and the wait let any late reply
		// arrive before the count is checked.
		GroupKit.scrollToEnd((ScrollView) page(detail, "qb").findViewById(R.id.dougroup_all_scroll));
		Thread.sleep(300);
		Screens.waitUntil(() -> true);
		assertEquals(11, count(all));
		// Every seeded thread has isEssence "0", so the essence list stays empty.
		assertEquals(0, count((ListView) page(detail, "jh").findViewById(R.id.ddq_essence_listview)));
	}

	@Test
	public void aPraiseFromTheListCountsOnceAndStaysWhenTheListRedraws() throws Exception {
		Screens.newUser("小美");
		DouGroupDetailInfoActivity detail = open("童声合唱团");
		final ListView all = loaded(all(detail));
		final int tigers = find(all, R.id.ddq_second_bt, "两只老虎");
		row(all, tigers).findViewById(R.id.ddq_second_praise).performClick();
		// Right after the tap the label reads "赞1".
		Screens.waitUntil(() -> text(row(all, tigers), R.id.ddq_second_praise).equals("赞1"));
		assertEquals("1", praises(all, tigers));
		// playing another row redraws the whole list
		row(all, find(all, R.id.ddq_second_bt, "小星星")).findViewById(R.id.music_btn).performClick();
		// After the redraw the label reads "赞  1", with two spaces. Both forms are pinned.
		assertEquals("赞  1", text(row(all, tigers), R.id.ddq_second_praise));
		// A second praise tap on the same row must leave the server's count at 1.
		row(all, tigers).findViewById(R.id.ddq_second_praise).performClick();
		Thread.sleep(300);
		assertEquals("1", praises(all, tigers));
	}

	/**
	 * Reads threadPraise from the server's first page of type "1" threads, asked with an empty
	 * userId. It takes the entry at the same position as the list row, so it relies on both using
	 * the same order.
	 */
	private static String praises(ListView all, int position) throws Exception {
		String group = groupId("童声合唱团");
		JSONObject t = GroupKit.call("getThread", "{\"groupId\":\"" + group + "\",\"userId\":\"\",\"type\":\"1\",\"page\":1}").getJSONArray("data").getJSONObject(position);
		return t.getString("threadPraise");
	}

	@Test
	public void aThreadsPicturesOpenFullScreen() throws Exception {
		DouGroupDetailInfoActivity detail = open("小小画家");
		ListView all = loaded(all(detail));
		View panda = row(all, find(all, R.id.ddq_second_bt, "我画的大熊猫"));
		ViewGroup grid = (ViewGroup) panda.findViewById(R.id.ddq_second_gridview);
		// The seeded thread has three pictures, one grid child each.
		assertEquals(3, grid.getChildCount());
		grid.getChildAt(1).findViewById(R.id.gridview_item_ddqinfo_img).performClick();
		Activity pager = Screens.next(detail);
		assertTrue(pager instanceof ImagePagerActivity);
		// Tapping the second picture opens the pager at index 1 with all three URLs, each built
		// from the image base URL plus the stored "/image/" path.
		assertEquals(1, pager.getIntent().getIntExtra("image_index", -1));
		String[] urls = pager.getIntent().getStringArrayExtra("image_urls");
		assertEquals(3, urls.length);
		assertTrue(urls[1].startsWith(SConfig.BASE_URL_IMG + "/image/"));
	}

	@Test
	public void aVideoWorkPlaysFromTheList() throws Exception {
		String me = Screens.newUser("小跳");
		// Type "1", work type "2". The extra text gives the thread its video path.
		GroupKit.thread(groupId("跳绳达人"), me, "1", "2", "一分钟一百八十下", ",\"video\":\"/video/jump.mp4\"");
		DouGroupDetailInfoActivity detail = open("跳绳达人");
		ListView all = loaded(all(detail));
		row(all, find(all, R.id.ddq_second_bt, "一分钟一百八十下")).findViewById(R.id.ddq_second_video).performClick();
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		// The stored path is joined to the image base URL and handed to an ACTION_VIEW intent.
		assertEquals(SConfig.BASE_URL_IMG + "/video/jump.mp4", play.getDataString());
	}

	@Test
	public void anAudioWorkPlaysAndStopsFromTheList() throws Exception {
		DouGroupDetailInfoActivity detail = open("童声合唱团");
		final ListView all = loaded(all(detail));
		final int star = find(all, R.id.ddq_second_bt, "小星星");
		// The expected URL is built the way the list builds it: the image base URL plus the
		// server's audioPath for the same row.
		String url = SConfig.BASE_URL_IMG + GroupKit.call("getThread", "{\"groupId\":\"" + groupId("童声合唱团") + "\",\"userId\":\"\",\"type\":\"1\",\"page\":1}")
				.getJSONArray("data").getJSONObject(star).getString("audioPath");
		// Registers a 2000 ms clip with no preparation delay for that URL, so the shadow player
		// can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
		row(all, star).findViewById(R.id.music_btn).performClick();
		Screens.waitUntil(() -> DouGroupAllSecondFragment.myadapter.player.mediaPlayer.isPlaying());
		assertEquals(DataSource.toDataSource(url), shadowOf(DouGroupAllSecondFragment.myadapter.player.mediaPlayer).getDataSource());
		// a finger on the middle of the bar the row shows seeks to the middle of the song
		tapMiddle((SeekBar) row(all, star).findViewById(R.id.music_progress));
		// The middle of a 2000 ms clip is about 1000 ms; 900 leaves room for rounding of the touch
		// point.
		Screens.waitUntil(() -> DouGroupAllSecondFragment.myadapter.player.mediaPlayer.getCurrentPosition() >= 900);
		// the song plays to its end; the next tap plays it again
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		row(all, star).findViewById(R.id.music_btn).performClick();
		Screens.waitUntil(() -> DouGroupAllSecondFragment.myadapter.player.mediaPlayer.isPlaying());
		// stopped, the bar can still be touched
		row(all, star).findViewById(R.id.music_btn).performClick();
		// Stopping drops the player, so the field is null. The next touch on the bar then runs
		// with no player.
		assertEquals(null, DouGroupAllSecondFragment.myadapter.player.mediaPlayer);
		tapMiddle((SeekBar) row(all, star).findViewById(R.id.music_progress));
	}

	private static void tapMiddle(SeekBar bar) {
		// The point is the centre of the track between the paddings. For example, width 200 with
		// paddings 10 and 10 gives 10 + 180/2 = 100.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		// A down at 0 ms and an up at 80 ms at the same point make one tap.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
	}
}
