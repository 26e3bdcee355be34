/*
 * Works the groups tab of the main screen and the screens it opens: the my-groups and recommended
 * lists, the join/leave button on rows, the category screen and the group search with paging. Join
 * and leave go through the confirm dialog, which is tapped with GroupKit.dialogTap. Each result is
 * checked in the list shown, in the member count text and in the server's isGroup for the user.
 * Tests that call Screens.newUser act as that user; the visitor test creates none and expects the
 * login screen.
 */
package com.cyvaza.lingdou.doudougroup;

import static com.cyvaza.lingdou.doudougroup.GroupKit.count;
import static com.cyvaza.lingdou.doudougroup.GroupKit.detail;
import static com.cyvaza.lingdou.doudougroup.GroupKit.find;
import static com.cyvaza.lingdou.doudougroup.GroupKit.groupId;
import static com.cyvaza.lingdou.doudougroup.GroupKit.row;
import static com.cyvaza.lingdou.doudougroup.GroupKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ListFragment;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.lingdou.LingdouTestRunner;
import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.Screens;
import com.cyvaza.lingdou.fragment.IndexFragment;
import com.cyvaza.lingdou.login.LoginActivity;

/** The groups tab, joining and leaving, groups by category and the group search. */
@RunWith(LingdouTestRunner.class)
public class GroupsTabTest {

	@Test
	public void theTabListsMyAndRecommendedGroupsAndOpensAGroupsPage() throws Exception {
		String me = Screens.newUser("小明");
		IndexFragment index = GroupKit.tab();
		ListView mine = (ListView) index.findViewById(R.id.listview_myddq);
		ListView tj = (ListView) index.findViewById(R.id.listview_tjddq);
		// A new user starts in no group.
		assertEquals(0, count(mine));
		int pos = find(tj, R.id.mygroupname, "小小画家");
		// The member count shown in the row must equal the server's groupNums.
		assertEquals(detail(groupId("小小画家"), me).getString("groupNums"), text(row(tj, pos), R.id.mygroupnums));
		tj.performItemClick(row(tj, pos), pos, pos);
		Activity page = Screens.next(index);
		assertEquals("小小画家", ((TextView) page.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void joiningAndLeavingFromTheTabActOnTheTappedGroup() throws Exception {
		String me = Screens.newUser("小红");
		IndexFragment index = GroupKit.tab();
		final ListView mine = (ListView) index.findViewById(R.id.listview_myddq);
		ListView tj = (ListView) index.findViewById(R.id.listview_tjddq);
		// Both positions are taken before joining, and the loop then joins the singers first and
		// then the painters.
		int painters = find(tj, R.id.mygroupname, "小小画家"), singers = find(tj, R.id.mygroupname, "童声合唱团");
		String members = text(row(tj, painters), R.id.mygroupnums);
		for (int pos : new int[] { singers, painters }) {
			// Each join must add exactly one row to my groups. For example, with 0 rows the first
			// join waits for 1 and the second for 2.
			final int n = count(mine) + 1;
			row(tj, pos).findViewById(R.id.mygroup_delet_img_layout).performClick();
			// The dialog asks to join, with the row's group name in quotes.
			assertEquals("是否加入\"" + text(row(tj, pos), R.id.mygroupname) + "\"?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.mychosedelet_zhengwen));
			GroupKit.dialogTap(R.id.choose_agree);
			Screens.waitUntil(() -> count(mine) == n);
		}
		// Joining raises the painters' shown member count by one.
		assertEquals(String.valueOf(Integer.parseInt(members) + 1), text(row(tj, painters), R.id.mygroupnums));
		// leaving from the recommended row leaves that group, not the one at the same place in my list
		row(tj, painters).findViewById(R.id.mygroup_delet_img_layout).performClick();
		GroupKit.dialogTap(R.id.choose_agree);
		// Leaving drops my groups from two rows back to one.
		Screens.waitUntil(() -> count(mine) == 1);
		assertEquals("童声合唱团", text(row(mine, 0), R.id.mygroupname));
		// After leaving, the count returns to the value read before joining.
		assertEquals(members, text(row(tj, painters), R.id.mygroupnums));
		assertEquals(0, detail(groupId("小小画家"), me).getInt("isGroup"));
		assertEquals(1, detail(groupId("童声合唱团"), me).getInt("isGroup"));
	}

	@Test
	public void aVisitorJoiningIsSentToLogIn() throws Exception {
		IndexFragment index = GroupKit.tab();
		// With no user there are no groups of mine.
		assertEquals(0, count((ListView) index.findViewById(R.id.listview_myddq)));
		ListView tj = (ListView) index.findViewById(R.id.listview_tjddq);
		row(tj, 0).findViewById(R.id.mygroup_delet_img_layout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());

		Screens.tap(index, R.id.ddq_search_img);
		final DouDouQuanSearchActivity search = (DouDouQuanSearchActivity) Screens.next(index);
		// With the search field left empty, this tap loads groups into the search list.
		Screens.tap(search, R.id.quanzi_edit_delet);
		final ListView list = (ListView) search.findViewById(R.id.list_myQuanZi);
		Screens.waitUntil(() -> count(list) > 0);
		row(list, 0).findViewById(R.id.mygroup_delet_img_layout).performClick();
		// Joining from a search row also leads to login for a visitor.
		assertEquals(LoginActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void groupsByCategoryCanBeJoinedAndLeft() throws Exception {
		String me = Screens.newUser("小刚");
		IndexFragment index = GroupKit.tab();
		Screens.tap(index, R.id.doudouquan_view);
		final MoreDouDouQuanActivity more = (MoreDouDouQuanActivity) Screens.next(index);
		assertEquals("豆豆圈分类", ((TextView) more.findViewById(R.id.title_title)).getText().toString());
		final ListFragment left = (ListFragment) more.getFragmentManager().findFragmentByTag("left");
		// Waits for the "detail" fragment to have a view and for the first category's four groups.
		Screens.waitUntil(() -> detailList(more) != null && count(detailList(more)) == 4);
		assertEquals(4, count(left.getListView()));
		assertEquals("小小画家", text(row(detailList(more), 0), R.id.ddq_rightfragment_name));

		// Picking the second category must show its three groups, including 跳绳达人.
		left.getListView().performItemClick(row(left.getListView(), 1), 1, 1);
		Screens.waitUntil(() -> count(detailList(more)) == 3 && find(detailList(more), R.id.ddq_rightfragment_name, "跳绳达人") >= 0);
		final int pos = find(detailList(more), R.id.ddq_rightfragment_name, "跳绳达人");
		int members = Integer.parseInt(detail(groupId("跳绳达人"), me).getString("groupNums"));
		row(detailList(more), pos).findViewById(R.id.ddq_rightfragment_delet_img_layout).performClick();
		GroupKit.dialogTap(R.id.choose_agree);
		assertEquals("您已加入该圈子", Screens.toast());
		// The row's count text reads the member number followed by "人" and rises by one on
		// joining.
		assertEquals((members + 1) + "人", text(row(detailList(more), pos), R.id.ddq_rightfragment_nums));
		assertEquals(1, detail(groupId("跳绳达人"), me).getInt("isGroup"));

		// Clears the join toast, so the next read returns the leave message.
		ShadowToast.reset();
		row(detailList(more), pos).findViewById(R.id.ddq_rightfragment_delet_img_layout).performClick();
		GroupKit.dialogTap(R.id.choose_agree);
		assertEquals("您已退出该圈子", Screens.toast());
		assertEquals(members + "人", text(row(detailList(more), pos), R.id.ddq_rightfragment_nums));
		assertEquals(0, detail(groupId("跳绳达人"), me).getInt("isGroup"));

		// Tapping the row itself opens the group's page.
		detailList(more).performItemClick(row(detailList(more), pos), pos, pos);
		assertEquals(DouGroupDetailInfoActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	private static ListView detailList(MoreDouDouQuanActivity more) {
		ListFragment f = (ListFragment) more.getFragmentManager().findFragmentByTag("detail");
		// Null while the fragment is not added or has no view, so the waits can poll before the
		// list exists.
		return f == null || f.getView() == null ? null : f.getListView();
	}

	@Test
	public void groupSearchFindsByKeywordJoinsAndPagesToTheEnd() throws Exception {
		String me = Screens.newUser("小丽");
		IndexFragment index = GroupKit.tab();
		Screens.type(index, R.id.ddq_search_edit, "画");
		Screens.tap(index, R.id.ddq_search_img);
		final DouDouQuanSearchActivity search = (DouDouQuanSearchActivity) Screens.next(index);
		final ListView list = (ListView) search.findViewById(R.id.list_myQuanZi);
		// The keyword "画" matches exactly one seeded group.
		Screens.waitUntil(() -> count(list) == 1);
		assertEquals("小小画家", text(row(list, 0), R.id.mygroupname));
		// The count expected after joining, one above the shown one.
		final String members = String.valueOf(Integer.parseInt(text(row(list, 0), R.id.mygroupnums)) + 1);
		row(list, 0).findViewById(R.id.mygroup_delet_img_layout).performClick();
		GroupKit.dialogTap(R.id.choose_agree);
		Screens.waitUntil(() -> text(row(list, 0), R.id.mygroupnums).equals(members));
		assertEquals(1, detail(groupId("小小画家"), me).getInt("isGroup"));

		// an empty keyword finds every group, ten a page
		Screens.type(search, R.id.quanzi_edit, "");
		Screens.tap(search, R.id.quanzi_edit_delet);
		// The first page holds 10 of the 12 groups.
		Screens.waitUntil(() -> count(list) == 10);
		scrollToEnd(search, list);
		Screens.waitUntil(() -> count(list) == 12);
		scrollToEnd(search, list);
		// A further request past the last page only shows the "all loaded" toast, and the count
		// stays at 12.
		assertEquals("数据已全部加载", Screens.toast());
		assertEquals(12, count(list));

		Screens.type(search, R.id.quanzi_edit, "没有这样的圈子");
		Screens.tap(search, R.id.quanzi_edit_delet);
		// A keyword with no match must empty the list.
		Screens.waitUntil(() -> count(list) == 0);
	}

	/** What the list tells its scroll listener when a person scrolls to its last row and lets go. */
	private static void scrollToEnd(DouDouQuanSearchActivity search, ListView list) {
		int n = count(list);
		// First visible row 0, with n rows visible out of n, puts the last row on screen. With 10
		// rows this is onScroll(list, 0, 10, 10).
		search.onScroll(list, 0, n, n);
		// The idle state comes last, as when a finger lets go at the end of the list.
		search.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
