/*
 * Checks how LoadingActivity routes the app at start-up, using the "lingdou" shared preferences
 * the routing reads. The first-run test writes no preferences, expects the guide pager, and checks
 * that the start stores isFirstRun as "false". The later-run test changes the preferences step by
 * step and uses routeAfterLogo to let the logo's delay pass and read which screen was started.
 * Each step keeps the edits of the steps before it, so their order matters.
 */
package com.cyvaza.lingdou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyvaza.lingdou.fragment.IndexFragment;
import com.cyvaza.lingdou.login.LoginMainActivity;
import com.cyvaza.lingdou.login.RegisterSecondtActivity;

/** The start: the guide on the first run, then routing by the login state on later runs. */
@RunWith(LingdouTestRunner.class)
public class StartTest {

	/**
	 * This is the same preferences file that Screens and the app use, so edits here are what
	 * LoadingActivity reads on its next start.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("lingdou", Context.MODE_PRIVATE);
	}

	@Test
	public void firstRunShowsTheGuideAndItsButtonGoesToTheLandingPage() throws Exception {
		LoadingActivity loading = Screens.start(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
		assertTrue(loading.findViewById(R.id.whatsnew_viewpager).isShown());
		assertEquals("false", prefs().getString("isFirstRun", ""));
		// The guide button is called directly with a null view; the only thing checked is the
		// screen it asks to start.
		loading.startbutton(null);
		assertEquals(LoginMainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
	}

	private static String routeAfterLogo() {
		LoadingActivity loading = Screens.start(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
		assertTrue(loading.findViewById(R.id.whatsnew_viewpager) == null);
		// Advances the main looper's clock by three seconds so the logo's delayed step runs;
		// without this, nothing has been started yet and the next two lines fail.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(loading.isFinishing());
		return shadowOf(loading).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void laterRunsRouteByLoginAndProfile() {
		prefs().edit().putString("isFirstRun", "false").commit();
		assertEquals(LoginMainActivity.class.getName(), routeAfterLogo());
		prefs().edit().putString("isLogin", "true").putString("relationStatus", "0").commit();
		assertEquals(RegisterSecondtActivity.class.getName(), routeAfterLogo());
		prefs().edit().putString("relationStatus", "1").commit();
		assertEquals(IndexFragment.class.getName(), routeAfterLogo());
	}
}
