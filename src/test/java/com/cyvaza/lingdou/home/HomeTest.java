/*
 * Covers the home tab of the main screen: banners, hot groups, hot challenges, search and the
 * messages entry. openHome() waits until the challenge area is visible and the hot group grid has
 * an adapter. The expected values come straight from the server calls behind each section
 * (getFocus, getHotGroup, getHotChallenge), and each tap is checked by the intent it makes the
 * main screen start.
 */
package com.cyvaza.lingdou.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvaza.lingdou.LingdouTestRunner;
import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.Screens;
import com.cyvaza.lingdou.challenge.ChallengeDetailsActivity;
import com.cyvaza.lingdou.challenge.MoreChallengeSearchActivity;
import com.cyvaza.lingdou.doudougroup.AllSearchActivity;
import com.cyvaza.lingdou.doudougroup.DouGroupDetailInfoActivity;
import com.cyvaza.lingdou.doudougroup.MoreDouDouQuanActivity;
import com.cyvaza.lingdou.doudougroup.ThreadDetailTest;
import com.cyvaza.lingdou.doudougroup.TieZiDetailInfoActivity;
import com.cyvaza.lingdou.doudougroup.ZuoPinDetailInfoActivity;
import com.cyvaza.lingdou.fragment.FragmentShouye;
import com.cyvaza.lingdou.fragment.IndexFragment;
import com.cyvaza.lingdou.login.LoginActivity;
import com.cyvaza.lingdou.my.StationInformation;
import com.cyvaza.lingdou.shouye.BannerActivity;

/** The home tab: banners, hot groups, hot challenges, search and the messages badge. */
@RunWith(LingdouTestRunner.class)
public class HomeTest {

	/** Starts the app from the launcher as a returning user (logged in or not) and returns the main screen. */
	static IndexFragment openHome() throws Exception {
		IndexFragment index = Screens.main();
		final View home = homeView(index);
		// The challenge area shows and the hot group grid gets its adapter only after their
		// answers arrive.
		Screens.waitUntil(() -> home.findViewById(R.id.shouye_game_view).getVisibility() == View.VISIBLE
				&& ((GridView) home.findViewById(R.id.gridview)).getAdapter() != null);
		return index;
	}

	/** A seeded group the other areas' tests leave alone, to publish into. */
	static String quietGroup() throws Exception {
		// Takes the groupId of the first search hit for the keyword, searched with an empty userId
		// on page 1.
		return Screens.call("searchGroup", new JSONObject().put("userId", "").put("keyword", "绘本共读").put("page", 1))
				.getJSONArray("data").getJSONObject(0).getString("groupId");
	}

	static View homeView(IndexFragment index) {
		// The home tab's view is found among the main screen's fragments.
		for (Fragment f : index.getFragmentManager().getFragments()) {
			if (f instanceof FragmentShouye) {
				return f.getView();
			}
		}
		throw new AssertionError("no home tab");
	}

	private static String started(Activity a) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		// Pops the next started intent: null when none was started, the action for an implicit
		// intent, else the target class name.
		return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
	}

	/** The screen the activity asked for last, and the extra it was given under {@code key}. */
	private static String[] startedWith(Activity a, String key) {
		// Expects an explicit intent to have been started; without one this throws.
		Intent intent = shadowOf(a).getNextStartedActivity();
		return new String[] { intent.getComponent().getClassName(), intent.getStringExtra(key) };
	}

	@Test
	public void eachBannerOpensItsWorkPostChallengeOrPage() throws Exception {
		String me = Screens.newUser("小明");
		String groupId = quietGroup();
		// A work and a post by this user, both placed in the group from quietGroup.
		String work = ThreadDetailTest.publish(me, groupId, "1", "我的画", 1);
		String post = ThreadDetailTest.publish(me, groupId, "2", "育儿心得", 1);
		IndexFragment index = openHome();
		final ViewPager pager = (ViewPager) homeView(index).findViewById(R.id.viewPager);
		Screens.waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);

		JSONArray list = Screens.call("getFocus", new JSONObject().put("spaceId", "1")).getJSONArray("list");
		// The test expects exactly four banners, one of each kind.
		assertEquals(4, list.length());
		// Rows by imageType "1" to "4": the screen a banner opens and the extra key that carries
		// its target.
		String[][] kinds = { { "1", ZuoPinDetailInfoActivity.class.getName(), "threadId" },
				{ "2", TieZiDetailInfoActivity.class.getName(), "threadId" },
				{ "3", ChallengeDetailsActivity.class.getName(), "challengeId" }, { "4", BannerActivity.class.getName(), "url" } };
		String[] opened = new String[4];
		for (int i = 0; i < list.length(); i++) {
			JSONObject banner = list.getJSONObject(i);
			// imageType "3" gives index 2, a ChallengeDetailsActivity started with a challengeId
			// extra.
			int type = Integer.parseInt(banner.getString("imageType")) - 1;
			// the carousel's pages are padded by one in front: banner i is page i + 1
			((View) pager.getAdapter().instantiateItem(pager, i + 1)).performClick();
			String[] screen = startedWith(index, kinds[type][2]);
			// Each banner's threadId field holds the value passed on, whether that is a thread id,
			// a challenge id or a url.
			assertArrayEquals(new String[] { kinds[type][1], banner.getString("threadId") }, screen);
			opened[type] = screen[1];
		}
		assertEquals(work, opened[0]);
		assertEquals(post, opened[1]);
		// The challenge banner carries some id, and the page banner a web address.
		assertTrue(opened[2] != null && opened[3].startsWith("http"));
	}

	@Test
	public void aHotGroupOpensItsPageAndMoreListsAll() throws Exception {
		IndexFragment index = openHome();
		View home = homeView(index);
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		JSONArray hot = Screens.call("getHotGroup", new JSONObject()).getJSONArray("data");
		// The last hot group is checked, and all hot groups appear in the grid.
		int last = hot.length() - 1;
		assertEquals(hot.length(), grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(last, null, grid);
		assertEquals(hot.getJSONObject(last).getString("title"), ((TextView) cell.findViewById(R.id.gridview_item_lmddq_text)).getText().toString());
		grid.performItemClick(cell, last, last);
		Intent group = shadowOf(index).getNextStartedActivity();
		assertEquals(DouGroupDetailInfoActivity.class.getName(), group.getComponent().getClassName());
		// The group's id and title are passed to the group page under groupId and groupName.
		assertEquals(hot.getJSONObject(last).getString("groupId"), group.getStringExtra("groupId"));
		assertEquals(hot.getJSONObject(last).getString("title"), group.getStringExtra("groupName"));
		// The more link opens the full list of groups.
		home.findViewById(R.id.shouye_lmddq_more).performClick();
		assertEquals(MoreDouDouQuanActivity.class.getName(), started(index));
	}

	@Test
	public void hotChallengeCardsPlayTheirVideoOrOpenTheirChallenge() throws Exception {
		IndexFragment index = openHome();
		View home = homeView(index);
		JSONArray hot = Screens.call("getHotChallenge", new JSONObject()).getJSONArray("data");
		// The home page has three challenge cards, so exactly three hot challenges are expected.
		assertEquals(3, hot.length());
		assertEquals(hot.getJSONObject(0).getString("challengeName"), ((TextView) home.findViewById(R.id.first_game_name)).getText().toString());
		assertEquals(hot.getJSONObject(0).getString("challengeNums") + "个小灵仙已挑战",
				((TextView) home.findViewById(R.id.first_game_tz_nums)).getText().toString());
		assertEquals(hot.getJSONObject(1).getString("challengeName"), ((TextView) home.findViewById(R.id.shouye_game_two_name)).getText().toString());

		// Each pair is a card's image, which plays its video, and its button, which opens the
		// challenge.
		int[][] cards = { { R.id.game_big_img, R.id.shouye_game_first_btn }, { R.id.shouye_game_two, R.id.shouye_game_two_btn },
				{ R.id.shouye_game_three, R.id.shouye_game_three_btn } };
		for (int i = 0; i < cards.length; i++) {
			home.findViewById(cards[i][0]).performClick();
			Intent play = shadowOf(index).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, play.getAction());
			assertEquals("video/*", play.getType());
			// The video URL is the server base from the lingdou.server property followed by the
			// challenge's video path.
			assertEquals(System.getProperty("lingdou.server") + hot.getJSONObject(i).getString("video"), play.getDataString());
			home.findViewById(cards[i][1]).performClick();
			assertArrayEquals(new String[] { ChallengeDetailsActivity.class.getName(), hot.getJSONObject(i).getString("challengeId") },
					startedWith(index, "challengeId"));
		}
		home.findViewById(R.id.shouye_lmttxm_more).performClick();
		assertEquals(MoreChallengeSearchActivity.class.getName(), started(index));
	}

	@Test
	public void searchAndMessagesDependOnLogin() throws Exception {
		IndexFragment index = openHome();
		View home = homeView(index);
		home.findViewById(R.id.title_search_layout).performClick();
		// Search opens even without login.
		assertEquals(AllSearchActivity.class.getName(), started(index));
		home.findViewById(R.id.title_message_layout).performClick();
		// Logged out, the messages entry leads to login.
		assertEquals(LoginActivity.class.getName(), started(index));

		Screens.newUser("小明");
		// After creating a user the home screen is started again, as a returning logged-in user.
		index = openHome();
		final View badge = homeView(index).findViewById(R.id.title_message);
		// the unread count comes in an answer of its own
		Screens.waitUntil(() -> badge.isShown());
		// The view is fetched again from the new main screen; the earlier one belonged to the
		// logged-out screen.
		home = homeView(index);
		home.findViewById(R.id.title_message_layout).performClick();
		// Logged in, the messages entry opens the station messages screen.
		assertEquals(StationInformation.class.getName(), started(index));
	}
}
