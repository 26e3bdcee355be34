/*
 * Tests AllSearchActivity, opened from a group's page or directly with a keyword and type, over
 * works, posts and challenges. Each test seeds threads through GroupKit.thread, opens the search,
 * and drives it through small helpers. kind chooses the keyword's kind in a dialog, while category
 * and filter tap a control and wait for the list to hold a new adapter, because the old list stays
 * until the answer comes. Rows are read through GroupKit's count, row and text. More pages load
 * when the ScrollView is scrolled to its end, and the keyword search reports its last page with a
 * "数据已全部加载" toast.
 */
package com.cyvaza.lingdou.doudougroup;

import static com.cyvaza.lingdou.doudougroup.GroupKit.count;
import static com.cyvaza.lingdou.doudougroup.GroupKit.groupId;
import static com.cyvaza.lingdou.doudougroup.GroupKit.page;
import static com.cyvaza.lingdou.doudougroup.GroupKit.row;
import static com.cyvaza.lingdou.doudougroup.GroupKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvaza.lingdou.LingdouTestRunner;
import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.Screens;
import com.cyvaza.lingdou.tools.SConfig;

/** The combined search of works, posts and challenges, from a group's page: keyword, filters, more pages. */
@RunWith(LingdouTestRunner.class)
public class AllSearchTest {

	private static AllSearchActivity open() throws Exception {
		// The search is reached from the "qb" page of group "小小画家", whose search button opens it.
		final DouGroupDetailInfoActivity detail = Screens.start(DouGroupDetailInfoActivity.class,
				new Intent().putExtra("groupId", groupId("小小画家")).putExtra("groupName", "小小画家"));
		page(detail, "qb").findViewById(R.id.dougroup_qb_search).performClick();
		// Screens.next gives the AllSearchActivity that the button started.
		return (AllSearchActivity) Screens.next(detail);
	}

	/** Picks the kind of the keyword search (0 works, 1 posts, 2 challenges) in its dialog. */
	private static void kind(AllSearchActivity search, int position) {
		Screens.tap(search, R.id.search_choose_gjzlx);
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_classification);
		// The row's view is built from the dialog's adapter and clicked at that position.
		choices.performItemClick(row(choices, position), position, position);
	}

	/** Picks a challenge category (0 运动) in its dialog, once the categories have come, and waits for the list its answer makes. */
	private static void category(AllSearchActivity search, ListView list, int position) throws Exception {
		// The old adapter is kept so that a new one can be recognised by identity.
		final ListAdapter before = list.getAdapter();
		// The categories load asynchronously, so the dialog is tapped open again until its list
		// has an adapter. getLatestDialog always reads the newest dialog.
		Screens.waitUntil(() -> {
			Screens.tap(search, R.id.search_fbfl_choose);
			return ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_classification)).getAdapter() != null;
		});
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_classification);
		choices.performItemClick(row(choices, position), position, position);
		Screens.waitUntil(() -> list.getAdapter() != before);
	}

	/** Taps a filter and waits for the list its answer makes (the last list stays until then). */
	private static void filter(AllSearchActivity search, ListView list, int id) throws Exception {
		final ListAdapter before = list.getAdapter();
		Screens.tap(search, id);
		// Adapters are compared by identity, so an answer with the same rows still counts as new.
		Screens.waitUntil(() -> list.getAdapter() != before);
	}

	/** How many challenge cards of the list have {@code word} in their name. */
	private static int challenges(ListView list, String word) {
		int n = 0;
		for (int i = 0; i < count(list); i++) {
			// A row counts once when its games_name text contains the word.
			n += text(row(list, i), R.id.games_name).contains(word) ? 1 : 0;
		}
		return n;
	}

	private static void all(ListView list, String word) {
		for (int i = 0; i < count(list); i++) {
			// Every row's title must contain the word, so a row from another search fails the
			// check.
			assertTrue(text(row(list, i), R.id.ddq_second_bt).contains(word));
		}
	}

	@Test
	public void aKeywordSearchKeepsItsKeywordOnLaterPagesToTheEnd() throws Exception {
		String me = Screens.newUser("风筝宝宝");
		// Eleven works are seeded, one more than the first page of ten shown below.
		for (int i = 1; i <= 11; i++) {
			GroupKit.thread(groupId("科学小实验"), me, "1", "1", "我的风筝" + i, "");
		}
		// This thread, seeded with "2" instead of "1" and in another group, is the one the kind 1
		// search finds.
		GroupKit.thread(groupId("围棋启蒙"), me, "2", "1", "哪里放风筝", "");
		final AllSearchActivity search = open();
		final ListView list = (ListView) search.findViewById(R.id.search_listview);
		kind(search, 0);
		assertEquals("作品", ((TextView) search.findViewById(R.id.search_choose_gjzlx_name)).getText().toString());
		Screens.type(search, R.id.dougrouall_search_edit, "风筝");
		Screens.tap(search, R.id.dougrouall_search_img);
		// The first page holds ten rows.
		Screens.waitUntil(() -> count(list) == 10);
		all(list, "我的风筝");
		GroupKit.scrollToEnd((ScrollView) search.findViewById(R.id.ddqgroupall_scrollview));
		// Scrolling to the end loads the eleventh row, still under the same keyword.
		Screens.waitUntil(() -> count(list) == 11);
		all(list, "我的风筝");
		GroupKit.scrollToEnd((ScrollView) search.findViewById(R.id.ddqgroupall_scrollview));
		// Scrolling again past the last page shows the end toast.
		assertEquals("数据已全部加载", Screens.toast());

		kind(search, 1);
		// The keyword is kept, and only the kind changes.
		Screens.tap(search, R.id.dougrouall_search_img);
		Screens.waitUntil(() -> count(list) == 1);
		assertEquals("哪里放风筝", text(row(list, 0), R.id.ddq_second_bt));

		Screens.type(search, R.id.dougrouall_search_edit, "没有这种东西");
		Screens.tap(search, R.id.dougrouall_search_img);
		// A keyword that matches nothing leaves the list empty.
		Screens.waitUntil(() -> count(list) == 0);

		// a filter tapped after picking the kind looks in every group
		kind(search, 0);
		filter(search, list, R.id.search_age_qb);
		// "我的风筝11" was seeded in "科学小实验", not in the group the search was opened from; find
		// returns a negative index when no row matches.
		assertTrue(GroupKit.find(list, R.id.ddq_second_bt, "我的风筝11") >= 0);
	}

	// as the challenge tab's search box opens it: running challenges count their days left, as the tab does
	@Test
	public void challengeCardsCountTheDaysLeft() throws Exception {
		// These are the extras the challenge tab passes: the keyword as search_edt and the type.
		AllSearchActivity search = Screens.start(AllSearchActivity.class, new Intent().putExtra("search_edt", "跳绳").putExtra("type", "挑战"));
		final ListView list = (ListView) search.findViewById(R.id.search_listview);
		Screens.waitUntil(() -> count(list) > 0);
		int running = 0;
		for (int i = 0; i < count(list); i++) {
			TextView time = (TextView) row(list, i).findViewById(R.id.challenge_lm_img_time);
			// Cards whose time label is hidden are skipped, and only shown labels must count days.
			if (time.getVisibility() == View.VISIBLE) {
				// The text is the failure message, and the pattern needs at least one digit.
				assertTrue(time.getText().toString(), time.getText().toString().matches("挑战倒计时\\d+天"));
				running++;
			}
		}
		// At least one card must be counting, or the loop checked nothing.
		assertTrue(running > 0);
	}

	@Test
	public void filtersShowWorksByTypeAndLoadMorePagesAfterAnEarlierEnd() throws Exception {
		String me = Screens.newUser("画画宝宝");
		// Five works are seeded in "亲子手工" for the works filters.
		for (int i = 1; i <= 5; i++) {
			GroupKit.thread(groupId("亲子手工"), me, "1", "1", "剪纸" + i, "");
		}
		final AllSearchActivity search = open();
		final ListView list = (ListView) search.findViewById(R.id.search_listview);
		final ScrollView scroll = (ScrollView) search.findViewById(R.id.ddqgroupall_scrollview);
		// the keyword kinds, picked after browsing challenges, search nothing by themselves
		filter(search, list, R.id.search_fblx_tz);
		Screens.waitUntil(() -> count(list) > 0);
		// a challenge is found under the age bands of the children it is for: 跳绳大挑战 (运动) is for 6岁以上
		category(search, list, 0);
		filter(search, list, R.id.search_age_6);
		// Three cards of "跳绳大挑战" appear under 6岁以上, and none under 4~5.
		assertEquals(3, challenges(list, "跳绳大挑战"));
		filter(search, list, R.id.search_age_4_5);
		assertEquals(0, challenges(list, "跳绳大挑战"));
		kind(search, 0);
		filter(search, list, R.id.search_fblx_tiezi);
		Screens.waitUntil(() -> count(list) > 0);
		filter(search, list, R.id.search_fblx_zp);
		// With the works filter the first page holds ten rows.
		Screens.waitUntil(() -> count(list) == 10);
		GroupKit.scrollToEnd(scroll);
		Screens.waitUntil(() -> count(list) > 10);
		// Pages are loaded until any toast marks the end. Each round waits for more rows or a
		// toast, so the loop cannot spin without progress.
		while (ShadowToast.getTextOfLatestToast() == null) {
			int n = count(list);
			GroupKit.scrollToEnd(scroll);
			Screens.waitUntil(() -> count(list) > n || ShadowToast.getTextOfLatestToast() != null);
		}
		// The end toast recorded here is forgotten.
		ShadowToast.reset();

		filter(search, list, R.id.search_zplx_muisc);
		// The filter's wait only sees a new adapter, so this also waits for its first row to show
		// the music block.
		Screens.waitUntil(() -> count(list) > 0 && row(list, 0).findViewById(R.id.ddq_second_music_lin).getVisibility() == View.VISIBLE);
		for (int i = 0; i < count(list); i++) {
			assertEquals(View.VISIBLE, row(list, i).findViewById(R.id.ddq_second_music_lin).getVisibility());
		}
		// after an end was reached once, a new filter still loads its later pages
		filter(search, list, R.id.search_zplx_qb);
		// After the reset filter the first page is ten rows again.
		Screens.waitUntil(() -> count(list) == 10);
		GroupKit.scrollToEnd(scroll);
		// More rows still load, so the end reached earlier does not stop the new filter's paging.
		Screens.waitUntil(() -> count(list) > 10);
	}

	@Test
	public void aFoundWorkOrPostOpensAndAFoundVideoPlays() throws Exception {
		String me = Screens.newUser("彩虹宝宝");
		// The last argument gives the work a video path, which the row's video view opens.
		String work = GroupKit.thread(groupId("跳绳达人"), me, "1", "2", "彩虹跳绳", ",\"video\":\"/video/rainbow.mp4\"");
		String post = GroupKit.thread(groupId("围棋启蒙"), me, "2", "1", "彩虹棋局", "");
		final AllSearchActivity search = open();
		final ListView list = (ListView) search.findViewById(R.id.search_listview);
		kind(search, 0);
		Screens.type(search, R.id.dougrouall_search_edit, "彩虹");
		Screens.tap(search, R.id.dougrouall_search_img);
		Screens.waitUntil(() -> count(list) == 1);
		row(list, 0).findViewById(R.id.ddq_second_video).performClick();
		// The started activity's data is SConfig.BASE_URL_IMG followed by the stored path.
		assertEquals(SConfig.BASE_URL_IMG + "/video/rainbow.mp4", shadowOf(search).getNextStartedActivity().getDataString());
		// Clicking the row itself opens the work's detail with its threadId.
		list.performItemClick(row(list, 0), 0, 0);
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(ZuoPinDetailInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(work, next.getStringExtra("threadId"));

		kind(search, 1);
		Screens.tap(search, R.id.dougrouall_search_img);
		// Waiting for the title as well keeps the previous work's row from passing the count
		// check.
		Screens.waitUntil(() -> count(list) == 1 && text(row(list, 0), R.id.ddq_second_bt).equals("彩虹棋局"));
		list.performItemClick(row(list, 0), 0, 0);
		next = shadowOf(search).getNextStartedActivity();
		// A found post opens TieZiDetailInfoActivity rather than the works detail.
		assertEquals(TieZiDetailInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(post, next.getStringExtra("threadId"));
	}
}
