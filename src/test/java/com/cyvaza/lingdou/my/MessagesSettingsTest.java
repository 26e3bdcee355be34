/*
 * Exercises the station-message list and the reminder settings reached from the My tab, driving
 * the real screens under Robolectric. Each test makes a fresh user with Screens.newUser, then
 * checks both the views and the sandbox server's records read back through MyScreens.records. The
 * message tests count the user's messages with isRead "0" before and after a tap. The settings
 * test writes the MyMessageRemind preference directly and watches the reminder screen flip it.
 */
package com.cyvaza.lingdou.my;

import static com.cyvaza.lingdou.my.MyScreens.*;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.lingdou.LingdouTestRunner;
import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.Screens;
import com.cyvaza.lingdou.fragment.IndexFragment;

/** Station messages (mine.json's notices and an award notice for each sample reward) and the settings screens. */
@RunWith(LingdouTestRunner.class)
public class MessagesSettingsTest {

	@Before
	public void reset() {
		// Clearing the shadow toast log means each toast assertion sees only toasts raised during
		// this test.
		ShadowToast.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Counts the user's messages whose isRead field is the string "0". getString throws on a
	 * record with no isRead field, which fails the test rather than skipping the record.
	 */
	private static int unread(String userId) throws Exception {
		int n = 0;
		for (org.json.JSONObject m : records("messages", "userId", userId)) {
			n += m.getString("isRead").equals("0") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void readingAMessageMarksItReadAndAnAwardOpensItsPrize() throws Exception {
		final String userId = Screens.newUser("消息");
		// The controller is kept, unlike Screens.main, so that the same main screen can later be
		// paused and resumed to make the My tab reload its badge.
		ActivityController<IndexFragment> main = Robolectric.buildActivity(IndexFragment.class).setup();
		IndexFragment index = main.get();
		Screens.tap(index, R.id.radio4);
		Screens.tap(index, R.id.layout_StationInformation);
		Activity a = Screens.next(index);
		ListView messages = list(a, R.id.station_listview, 11);
		assertEquals("违规通知:", text(row(messages, 0), R.id.station_msgType));
		// The count is taken before the tap, so the wait below compares against the number just
		// before this message was opened.
		final int before = unread(userId);
		click(messages, 0);
		// The read mark reaches the server's records only after the screen's request, so the test
		// polls instead of asserting at once.
		Screens.waitUntil(() -> unread(userId) == before - 1);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("违规通知", ((TextView) notice.findViewById(R.id.common_dialog_title)).getText().toString());
		notice.dismiss();
		// back on the My tab, its badge counts one fewer
		main.pause().resume();
		Screens.waitUntil(() -> text(index, R.id.unreadMessage).equals(String.valueOf(before - 1)));

		assertEquals("获奖通知:", text(row(messages, 1), R.id.station_msgType));
		click(messages, 1);
		Dialog award = ShadowDialog.getLatestDialog();
		// The award dialog's status button leads to the claim screen for that prize.
		award.findViewById(R.id.reward_status).performClick();
		assertEquals(MyHasWaitReceivedAward.class, Screens.next(a).getClass());
	}

	@Test
	public void deletingSeveralMessages() throws Exception {
		String userId = Screens.newUser("删除");
		Activity a = fromMyTab(R.id.layout_StationInformation);
		ListView messages = list(a, R.id.station_listview, 11);
		// With nothing checked, the delete button in the title only shows a toast and removes
		// nothing.
		Screens.tap(a, R.id.title_search_layout);
		assertEquals("请选择要删除的信息", Screens.toast());
		// Row 3's view is kept so it can be passed back as a recycled view for another position.
		android.view.View reused = row(messages, 3);
		reused.findViewById(R.id.station_check_delete).performClick();
		row(messages, 6).findViewById(R.id.station_check_delete).performClick();
		// a view reused for another row (as when scrolling) shows that row's check, not the old one's
		assertEquals(false, ((android.widget.CheckBox) messages.getAdapter().getView(4, reused, messages).findViewById(R.id.station_check_delete)).isChecked());
		// A freshly built row 6 is still checked, so the check state follows the position rather
		// than the view.
		assertEquals(true, ((android.widget.CheckBox) messages.getAdapter().getView(6, null, messages).findViewById(R.id.station_check_delete)).isChecked());
		// The second tap deletes the two checked rows: 11 becomes 9, both on screen and in the
		// server's table.
		Screens.tap(a, R.id.title_search_layout);
		list(a, R.id.station_listview, 9);
		assertEquals(9, records("messages", "userId", userId).size());
	}

	@Test
	public void settingsShowTheVersionAndSwitchReminders() throws Exception {
		Screens.newUser("设置");
		// Seeding "true" gives the first tap a known starting state.
		prefs().edit().putString("MyMessageRemind", "true").commit();
		Activity a = fromMyTab(R.id.layout_myRemind);
		assertEquals(a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName, text(a, R.id.txt_version));
		Screens.tap(a, R.id.layout_remindcolck);
		Activity reminder = Screens.next(a);
		// Each tap flips the stored string, "true" to "false" and back.
		Screens.tap(reminder, R.id.layout_getVoiceOff);
		assertEquals("false", prefs().getString("MyMessageRemind", ""));
		Screens.tap(reminder, R.id.layout_getVoiceOff);
		assertEquals("true", prefs().getString("MyMessageRemind", ""));
	}
}
