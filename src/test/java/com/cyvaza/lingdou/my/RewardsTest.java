/*
 * Covers the growth page's certificate and physical-prize lists and the screen for each prize
 * state, using the sample rewards a new user gets. growUp opens the page and waits for 3
 * certificates and 5 prizes. Tests then filter by date, type and keyword, and follow one prize
 * from claim to confirmed receipt. They also call setUserReward directly to see which status
 * changes the server refuses. Reward state is read back by name through MyScreens.reward.
 */
package com.cyvaza.lingdou.my;

import static com.cyvaza.lingdou.my.MyScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.lingdou.LingdouTestRunner;
import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.Screens;

/** My rewards: certificates, prizes and their states, with the replacement server and mine.json's samples. */
@RunWith(LingdouTestRunner.class)
public class RewardsTest {

	@Before
	public void reset() {
		ShadowToast.reset();
		// the prize screens keep their pictures on the external storage, mounted as on a phone
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Waits for both lists to be full, so callers can read rows and click straight away.
	 */
	private static Activity growUp() throws Exception {
		Activity a = fromMyTab(R.id.layout_GrowUp);
		list(a, R.id.list_myGroup, 3);
		list(a, R.id.list_myPhysicalRewards, 5);
		return a;
	}

	@Test
	public void certificatesFilterShowTheirPictureAndPrint() throws Exception {
		Screens.newUser("证书");
		Activity a = growUp();
		ListView certificates = (ListView) a.findViewById(R.id.list_myGroup);
		assertEquals("古诗小达人证书", text(row(certificates, 1), R.id.Group_rewardName));
		click(certificates, 1);
		// Clicking a certificate opens a dialog with its picture and name.
		Dialog picture = ShadowDialog.getLatestDialog();
		assertEquals("古诗小达人证书", ((TextView) picture.findViewById(R.id.myGroup_RewardName)).getText().toString());
		picture.dismiss();

		Screens.tap(a, R.id.grow_time_search);
		// Searching with no dates only shows a toast.
		assertEquals("请选择时间段", Screens.toast());
		// Dates use the pattern the fields take. A week back is now minus 7 × 86 400 000 ms, so
		// the range covers the last seven days.
		String today = new java.text.SimpleDateFormat("yyyy年MM月dd日").format(new java.util.Date());
		String weekAgo = new java.text.SimpleDateFormat("yyyy年MM月dd日").format(new java.util.Date(System.currentTimeMillis() - 7 * 86400000L));
		Screens.type(a, R.id.text_time_begin, weekAgo);
		Screens.type(a, R.id.text_time_end, today);
		Screens.tap(a, R.id.grow_time_search);
		// Only 小小画家证书 falls within the last week.
		assertEquals("小小画家证书", text(row(list(a, R.id.list_myGroup, 1), 0), R.id.Group_rewardName));

		Screens.tap(a, R.id.layout_Groupclassification);
		Dialog types = ShadowDialog.getLatestDialog();
		// Type 1 in the classification dialog is 语言. Picking it reloads the list, which the wait
		// below allows for.
		click((ListView) types.findViewById(R.id.list_classification), 1);
		assertEquals("语言", text(a, R.id.GroupAllclassification));
		final ListView certificates2 = (ListView) a.findViewById(R.id.list_myGroup);
		Screens.waitUntil(() -> certificates2.getAdapter().getCount() == 1
				&& text(row(certificates2, 0), R.id.Group_rewardName).equals("古诗小达人证书"));
		Screens.tap(a, R.id.layout_Groupclassification_two);
		Dialog again = ShadowDialog.getLatestDialog();
		// The second classification dialog's back button closes it without choosing.
		again.findViewById(R.id.classification_dialog_back).performClick();
		assertFalse(again.isShowing());

		// The prize keyword search narrows the five prizes to 绘本礼盒.
		Screens.type(a, R.id.shiwu_keyword_search, "绘本");
		Screens.tap(a, R.id.shiwu_group_search);
		assertEquals("绘本礼盒", text(row(list(a, R.id.list_myPhysicalRewards, 1), 0), R.id.sw_name));

		// The toast log is cleared so the 统计成功 toast from the right title button is the one read.
		ShadowToast.reset();
		Screens.tap(a, R.id.my_title_right);
		assertEquals("统计成功", Screens.toast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void eachPrizeStateOpensItsScreen() throws Exception {
		Screens.newUser("状态");
		Activity a = growUp();
		ListView prizes = (ListView) a.findViewById(R.id.list_myPhysicalRewards);
		// Row i's status label is paired with the screen its click opens, in the list's order.
		String[] labels = { "待领奖", "领奖中", "已领奖", "未领奖", "放弃领奖" };
		Class<?>[] screens = { MyHasWaitReceivedAward.class, MyHasReceiveingAward.class, MyHasReceivedAward.class,
				MyHasNotReceivedAward.class, MyHasGiveUpReceivedAward.class };
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], text(row(prizes, i), R.id.sw_status));
			click(prizes, i);
			assertEquals(screens[i], Screens.next(a).getClass());
		}
	}

	@Test
	public void claimAPrizeThenConfirmItsReceipt() throws Exception {
		String userId = Screens.newUser("领奖");
		// The address is not the default, so the claim screen has none chosen and first refuses to
		// submit.
		address(userId, "王芳", false);
		Activity a = growUp();
		click((ListView) a.findViewById(R.id.list_myPhysicalRewards), 0);
		final Activity claim = Screens.next(a);
		// The claim screen loads the prize by request, so the test waits for its name.
		Screens.waitUntil(() -> text(claim, R.id.waitreceivedAward_name).equals("儿童跳绳一根"));
		Screens.tap(claim, R.id.haswaitReceived_submit);
		assertEquals("请先选择收货地址", Screens.toast());
		Screens.tap(claim, R.id.haswaitreward_chooseaddress);
		Activity picker = Screens.next(claim);
		click(list(picker, R.id.list_address, 1), 0);
		// The picker closes itself once a row is chosen. comeBack then gives its result to the
		// claim screen.
		closes(picker);
		comeBack(claim, picker);
		assertEquals("王芳", text(claim, R.id.myHasWaitReward_people));
		// The workday choice is stored as deliveryTime "1" and later shown as 周一至周五.
		Screens.tap(claim, R.id.radio_workday);
		Screens.tap(claim, R.id.haswaitReceived_submit);
		closes(claim);
		JSONObject prize = reward(userId, "儿童跳绳一根");
		// Claiming moves the status to "1" and copies the area from the chosen address.
		assertEquals("1", prize.getString("status"));
		assertEquals("1", prize.getString("deliveryTime"));
		assertEquals("北京市-朝阳区", prize.getString("area"));

		// Handing the claim's result to the growth page makes it reload, so row 0 turns to 领奖中.
		back(a, claim);
		final ListView prizes = (ListView) a.findViewById(R.id.list_myPhysicalRewards);
		Screens.waitUntil(() -> text(row(prizes, 0), R.id.sw_status).equals("领奖中"));
		click(prizes, 0);
		final Activity receiving = Screens.next(a);
		Screens.waitUntil(() -> text(receiving, R.id.hasreceiving_deliveryTime).equals("周一至周五9:00 - 18:00 (除节假日)"));
		assertEquals("建国路1号", text(receiving, R.id.hasreceiving_address));
		// Confirming receipt moves the status to "2" and stamps receiptTime.
		Screens.tap(receiving, R.id.hasreward_submit);
		closes(receiving);
		prize = reward(userId, "儿童跳绳一根");
		assertEquals("2", prize.getString("status"));
		assertFalse(prize.getString("receiptTime").isEmpty());

		// The received screen is opened directly by userrewardId and shows the stamped receipt
		// time and the recipient.
		final Activity received = Screens.start(MyHasReceivedAward.class,
				new Intent().putExtra("hsareceived_userrewardId", prize.getString("userrewardId")));
		Screens.waitUntil(() -> text(received, R.id.hasreceived_receiptTime).equals(reward(userId, "儿童跳绳一根").getString("receiptTime")));
		assertEquals("王芳", text(received, R.id.hasreceived_name));
	}

	@Test
	public void closedRecordsAndRefusedChanges() throws Exception {
		String userId = Screens.newUser("记录");
		// Runs the same search the growth page makes, with all filters empty, since no screen here
		// lists the rewards first.
		Screens.call("searchUserReward", new JSONObject().put("userId", userId).put("projectTypeId", "").put("keyword", "")
				.put("startTime", "").put("endTime", ""));
		final Activity givenUp = Screens.start(MyHasGiveUpReceivedAward.class,
				new Intent().putExtra("giveup_userrewardId", reward(userId, "儿童拍皮球").getString("userrewardId")));
		Screens.waitUntil(() -> text(givenUp, R.id.giveupreceivedAward_name).equals("儿童拍皮球"));
		final Activity notReceived = Screens.start(MyHasNotReceivedAward.class,
				new Intent().putExtra("hasnotreceived_userrewardId", reward(userId, "玩具收纳箱").getString("userrewardId")));
		// These two screens show the sample records' stored delivery time and address.
		Screens.waitUntil(() -> text(notReceived, R.id.hasnotreceived_deliveryTime).equals("双休日9:00 - 18:00"));
		assertEquals("建国路88号", text(notReceived, R.id.hasnotreceived_address));

		String own = address(userId, "甲", true);
		// An address owned by another user, used below to check that a claim must name the
		// claimant's own address.
		String other = address(Screens.newUser("别人"), "乙", true);
		String waiting = reward(userId, "儿童跳绳一根").getString("userrewardId");
		String delivering = reward(userId, "绘本礼盒").getString("userrewardId");
		// Another user's address gets the same reply as no address at all.
		assertEquals("请先选择收货地址", Screens.call("setUserReward", new JSONObject().put("userrewardId", waiting)
				.put("addressId", other).put("time", "0").put("status", 1)).getString("message"));
		// A claim on 绘本礼盒 is refused with -200, even with the user's own address.
		assertEquals("-200", Screens.call("setUserReward", new JSONObject().put("userrewardId", delivering)
				.put("addressId", own).put("time", "0").put("status", 1)).getString("code"));
		// Jumping straight from the waiting state to status 2 is refused, and the next check shows
		// the status is left at "0".
		assertEquals("-200", Screens.call("setUserReward", new JSONObject().put("userrewardId", waiting)
				.put("status", 2)).getString("code"));
		assertEquals("0", reward(userId, "儿童跳绳一根").getString("status"));
		// Setting -2 is accepted and leaves receiptTime empty.
		Screens.call("setUserReward", new JSONObject().put("userrewardId", delivering).put("status", -2));
		assertEquals("-2", reward(userId, "绘本礼盒").getString("status"));
		assertEquals("", reward(userId, "绘本礼盒").getString("receiptTime"));
	}
}
