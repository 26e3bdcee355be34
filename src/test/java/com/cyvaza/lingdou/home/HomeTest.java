package com.cyvaza.lingdou.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.cyvaza.lingdou.LingdouTestRunner;
import com.cyvaza.lingdou.LoadingActivity;
import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.Screens;
import com.cyvaza.lingdou.challenge.MoreChallengeSearchActivity;
import com.cyvaza.lingdou.doudougroup.AllSearchActivity;
import com.cyvaza.lingdou.doudougroup.MoreDouDouQuanActivity;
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
		RuntimeEnvironment.getApplication().getSharedPreferences("lingdou", Context.MODE_PRIVATE).edit()
				.putString("isFirstRun", "false").commit();
		Activity loading = Screens.start(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Activity next = Screens.next(loading);
		if (!(next instanceof IndexFragment)) {
			Screens.tap(next, R.id.jump_btn);
			next = Screens.next(next);
		}
		final View home = homeView((IndexFragment) next);
		Screens.waitUntil(() -> home.findViewById(R.id.shouye_game_view).getVisibility() == View.VISIBLE
				&& ((GridView) home.findViewById(R.id.gridview)).getAdapter() != null);
		return (IndexFragment) next;
	}

	static View homeView(IndexFragment index) {
		for (Fragment f : index.getFragmentManager().getFragments()) {
			if (f instanceof FragmentShouye) {
				return f.getView();
			}
		}
		throw new AssertionError("no home tab");
	}

	private static String started(Activity a) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
	}

	@Test
	public void aSingleWebBannerOpensItsPage() throws Exception {
		Screens.newUser("小明");
		IndexFragment index = openHome();
		View home = homeView(index);
		final ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
		Screens.waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		assertEquals(View.VISIBLE, home.findViewById(R.id.viewpager_ddq_lin).getVisibility());
		assertEquals(1, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		Activity page = Screens.next(index);
		assertTrue(page instanceof BannerActivity);
		JSONObject focus = Screens.call("getFocus", new JSONObject().put("spaceId", "1"));
		assertEquals(focus.getJSONArray("list").getJSONObject(0).getString("threadId"), page.getIntent().getStringExtra("url"));
	}

	@Test
	public void emptyHotListsStillLeadToTheirMorePagesWithoutCrashing() throws Exception {
		IndexFragment index = openHome();
		View home = homeView(index);
		assertEquals(0, ((GridView) home.findViewById(R.id.gridview)).getAdapter().getCount());
		home.findViewById(R.id.shouye_game_first_btn).performClick();
		home.findViewById(R.id.shouye_game_two_btn).performClick();
		assertNull(started(index));
		home.findViewById(R.id.game_big_img).performClick();
		assertEquals("未找到可播放文件!", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.shouye_lmddq_more).performClick();
		assertEquals(MoreDouDouQuanActivity.class.getName(), started(index));
		home.findViewById(R.id.shouye_lmttxm_more).performClick();
		assertEquals(MoreChallengeSearchActivity.class.getName(), started(index));
	}

	@Test
	public void searchAndMessagesDependOnLogin() throws Exception {
		IndexFragment index = openHome();
		View home = homeView(index);
		home.findViewById(R.id.title_search_layout).performClick();
		assertEquals(AllSearchActivity.class.getName(), started(index));
		home.findViewById(R.id.title_message_layout).performClick();
		assertEquals(LoginActivity.class.getName(), started(index));

		Screens.newUser("小明");
		index = openHome();
		home = homeView(index);
		assertFalse(home.findViewById(R.id.title_message).isShown());
		home.findViewById(R.id.title_message_layout).performClick();
		assertEquals(StationInformation.class.getName(), started(index));
	}
}
