/*
 * Drives two screens under Robolectric: another user's profile page and the invitation screen,
 * with data seeded on the runner's server. Each test first creates data through Screens.call and
 * the publishing helpers of other tests. It then logs in a second user and opens the screen as
 * that user. Loads finish asynchronously, so every check of loaded content comes after a
 * Screens.waitUntil. The open helper taps row 0 of a list and reads back the intent it started, so
 * that list must hold at least one row. Shared storage is marked mounted before each test, and one
 * test unmounts it again.
 */
package com.cyvaza.lingdou.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.cyvaza.lingdou.LingdouTestRunner;
import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.Screens;
import com.cyvaza.lingdou.ThirdPartyShare;
import com.cyvaza.lingdou.challenge.ChallengeDetailsActivity;
import com.cyvaza.lingdou.challenge.TakePartTest;
import com.cyvaza.lingdou.doudougroup.ThreadDetailTest;
import com.cyvaza.lingdou.doudougroup.ZuoPinDetailInfoActivity;
import com.cyvaza.lingdou.login.RegisterFirstActivity;
import com.cyvaza.lingdou.login.RegisterSecondtActivity;
import com.cyvaza.lingdou.shouye.PeopleInfoActivity;
import com.cyvaza.lingdou.shouye.PeoplePariseActivity;

/** Another user's page and the invitation screen. */
@RunWith(LingdouTestRunner.class)
public class PeopleTest {

	/** A phone has its shared storage mounted (the page keeps the avatar there). */
	@Before
	public void mountStorage() {
		// Runs before every test, so each starts with storage mounted;
		// thePageOpensOnAPhoneWithoutSharedStorage overrides this inside its own body.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static String text(PeopleInfoActivity a, int id) {
		// Fails with a ClassCastException if the id is not a TextView, or a NullPointerException
		// if the layout lacks it.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a list's row and returns the screen it asked for with the extra under {@code key}. */
	private static String[] open(PeopleInfoActivity page, ListView list, String key) {
		// Builds a fresh view for row 0 and clicks position 0 with id 0, so an empty adapter fails
		// here; the page's item listener chooses the screen to start.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// getNextStartedActivity removes the intent from the shadow's queue; if nothing was
		// started it returns null and the next line throws.
		Intent intent = shadowOf(page).getNextStartedActivity();
		// Returns the pair {target class name, extra value}, compared whole by assertArrayEquals
		// in the test.
		return new String[] { intent.getComponent().getClassName(), intent.getStringExtra(key) };
	}

	@Test
	public void anotherUsersPageShowsTheProfileAvatarAndHerWorksChallengesAndPosts() throws Exception {
		// The userId left in preferences after publishing the challenge is read next and taken as
		// the page owner, so the challenge counts as hers.
		String challengeId = TakePartTest.published("3", "3", "背一首唐诗");
		String her = RuntimeEnvironment.getApplication().getSharedPreferences("lingdou", Context.MODE_PRIVATE).getString("userId", "");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8x8 PNG, sent as base64, gives the profile a real picture so the avatar view can
		// later hold a BitmapDrawable.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Screens.call("create_child", new JSONObject().put("userId", her).put("nickname", "小红").put("sex", "1")
				.put("birthday", "2020年01月02日").put("city_id", "301").put("relation_id", 2)
				.put("picture", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)));
		// Both threads go into the same group and differ in type and last argument; the page must
		// place one in the works list and the other in the posts list.
		String groupId = HomeTest.quietGroup();
		String work = ThreadDetailTest.publish(her, groupId, "1", "小红的画", 1);
		String post = ThreadDetailTest.publish(her, groupId, "2", "小红的帖子", 0);
		// A second user logs in, so the page is viewed by someone other than its owner and her
		// praise count is still 0.
		Screens.newUser("小明");

		final PeopleInfoActivity page = Screens.start(PeopleInfoActivity.class,
				new Intent().putExtra("userId", her));
		// The nickname appears only after the asynchronous profile load, so the later text checks
		// wait on it first.
		Screens.waitUntil(() -> text(page, R.id.his_nickName).equals("小红"));
		assertEquals("小公主", text(page, R.id.his_sex));
		// Age is worked out by the server, so the expected text comes from getUserInfo plus the
		// suffix rather than from the birthday sent above.
		assertEquals(JSONObject.class.cast(Screens.call("getUserInfo", new JSONObject().put("userId", her)).get("data"))
				.getString("age") + "岁", text(page, R.id.his_age));
		// city_id 301 must render as this province-city pair; the expectation depends on the
		// server's city table.
		assertEquals("广东省-广州市", text(page, R.id.his_city));
		assertEquals("0", text(page, R.id.his_parise));
		final ImageView face = (ImageView) page.findViewById(R.id.hishead_img);
		// The avatar arrives apart from the profile text and gets its own wait.
		Screens.waitUntil(() -> face.getDrawable() instanceof BitmapDrawable);

		ListView works = (ListView) page.findViewById(R.id.list_hisownwork);
		ListView challenges = (ListView) page.findViewById(R.id.list_hischallenge);
		ListView posts = (ListView) page.findViewById(R.id.list_histiezi);
		// Only the works list shows at first; tapping the challenge and post tabs changes which
		// list is visible.
		assertEquals(1, works.getAdapter().getCount());
		assertTrue(works.isShown());
		assertFalse(challenges.isShown());
		assertFalse(posts.isShown());
		assertArrayEquals(new String[] { ZuoPinDetailInfoActivity.class.getName(), work }, open(page, works, "threadId"));
		Screens.tap(page, R.id.hischallenge_text);
		assertFalse(works.isShown());
		assertTrue(challenges.isShown());
		assertEquals(1, challenges.getAdapter().getCount());
		// The challenge row opens the challenge details screen with its id under "challengeId".
		assertArrayEquals(new String[] { ChallengeDetailsActivity.class.getName(), challengeId }, open(page, challenges, "challengeId"));
		Screens.tap(page, R.id.histiezi_text);
		assertTrue(posts.isShown());
		assertFalse(challenges.isShown());
		assertEquals(1, posts.getAdapter().getCount());
		// posts open in the same details screen as works
		assertArrayEquals(new String[] { ZuoPinDetailInfoActivity.class.getName(), post }, open(page, posts, "threadId"));
	}

	@Test
	public void anInvitationSharesItsCodeBySmsAndShareSdkAndTheCodeLeadsTheNewUserToTheChallenge() throws Exception {
		String challengeId = TakePartTest.published("3", "3", "背一首唐诗");
		String me = Screens.newUser("小明");
		// The extra key is "ChallengeId" with a capital C, unlike the "challengeId" extra used
		// elsewhere.
		final PeoplePariseActivity invite = Screens.start(PeoplePariseActivity.class, new Intent().putExtra("ChallengeId", challengeId));
		final TextView code = (TextView) invite.findViewById(R.id.share_yqa);
		// Waits until the view holds more than the label, meaning the server's invite code has
		// been appended to it.
		Screens.waitUntil(() -> code.getText().length() > "邀请码：".length());
		// Fetches the same share record the screen used, so code, url, title, content and logo are
		// checked against server data, not constants.
		JSONObject share = Screens.call("getUserShare", new JSONObject().put("userId", me).put("challengeId", challengeId)).getJSONObject("data");
		assertEquals("邀请码：" + share.getString("inviteCode"), code.getText().toString());
		assertFalse(invite.findViewById(R.id.parise_text).isShown());
		Screens.waitUntil(() -> invite.findViewById(R.id.parise_img).getBackground() instanceof BitmapDrawable);

		Screens.tap(invite, R.id.parise_message);
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals("小明邀请你宝宝参加{背古诗}挑战，你够胆约吗？下载“灵豆宝宝”使用邀请码：" + share.getString("inviteCode")
				+ "\u00a0搜索挑战项目。下载地址:" + share.getString("url"), sms.getStringExtra("sms_body"));

		// the share reaches the listener ThirdPartyShare gives the ShareSDK stand-in
		final List<HashMap<String, Object>> shared = new ArrayList<HashMap<String, Object>>();
		// Reflection reads and replaces the static field paListener; get(null) and set(null, ...)
		// work only because the field is static.
		Field listener = ThirdPartyShare.class.getDeclaredField("paListener");
		listener.setAccessible(true);
		Object appListener = listener.get(null);
		listener.set(null, new PlatformActionListener() {
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				shared.add(res);
			}
			public void onError(Platform platform, int action, Throwable t) {
			}
			public void onCancel(Platform platform, int action) {
			}
		});
		try {
			// The tap should reach the swapped listener's onComplete synchronously, since the list
			// is checked right after.
			Screens.tap(invite, R.id.parise_weixin);
		} finally {
			// Runs even if the tap throws, so later tests see the app's own listener again.
			listener.set(null, appListener);
		}
		// Exactly one completed share, whose result map carries the title, text, url and imageUrl
		// keys.
		assertEquals(1, shared.size());
		assertEquals(share.getString("title"), shared.get(0).get("title"));
		assertEquals(share.getString("content"), shared.get(0).get("text"));
		assertEquals(share.getString("url"), shared.get(0).get("url"));
		// imageUrl is the server base from the lingdou.server property followed by the relative
		// logo path.
		assertEquals(System.getProperty("lingdou.server") + share.getString("logo"), shared.get(0).get("imageUrl"));

		// a friend registers with the code and is led to the challenge
		final String mobile = "137" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
		RegisterFirstActivity reg = Screens.start(RegisterFirstActivity.class, new Intent());
		Screens.type(reg, R.id.register_phone, mobile);
		Screens.tap(reg, R.id.layout_getCode);
		// Waits until the server's code store holds a code for this phone, then types it as a
		// person would.
		Screens.waitUntil(() -> LingdouTestRunner.server.store.codes.containsKey(mobile));
		Screens.type(reg, R.id.register_code_edit, LingdouTestRunner.server.store.codes.get(mobile));
		Screens.type(reg, R.id.register_passWord, "pass123");
		((CheckBox) reg.findViewById(R.id.invitation_checkbox)).setChecked(true);
		Screens.type(reg, R.id.invitation_edit, share.getString("inviteCode"));
		// Cleared so Screens.toast reports this tap's toast and not an earlier one.
		ShadowToast.reset();
		Screens.tap(reg, R.id.register_finish);
		assertEquals("注册成功", Screens.toast());
		Intent second = shadowOf(reg).getNextStartedActivity();
		assertEquals(RegisterSecondtActivity.class.getName(), second.getComponent().getClassName());
		// jumpType "2" with jumpId set to the challenge sends the new user on to that challenge
		// after the profile screen.
		assertEquals("2", second.getStringExtra("jumpType"));
		assertEquals(challengeId, second.getStringExtra("jumpId"));
	}

	@Test
	public void thePageOpensOnAPhoneWithoutSharedStorage() throws Exception {
		String her = Screens.newUser("小红");
		Screens.newUser("小明");
		// Set after both users exist and after @Before; the activity is then built directly with
		// buildActivity(...).setup().
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		final PeopleInfoActivity page = Robolectric.buildActivity(PeopleInfoActivity.class,
				new Intent().putExtra("userId", her)).setup().get();
		Screens.waitUntil(() -> text(page, R.id.his_nickName).equals("小红"));
	}

	@Test
	public void aPraiseOnHerWorkStaysWhenItsRowIsBoundAgain() throws Exception {
		String her = Screens.newUser("小红");
		ThreadDetailTest.publish(her, HomeTest.quietGroup(), "1", "小红的画", 1);
		Screens.newUser("小明");
		PeopleInfoActivity page = Screens.start(PeopleInfoActivity.class, new Intent().putExtra("userId", her));
		final ListView works = (ListView) page.findViewById(R.id.list_hisownwork);
		// Waits until one row is laid out, so its praise view with a click listener exists.
		Screens.waitUntil(() -> works.getChildCount() == 1);
		final TextView praise = (TextView) works.getChildAt(0).findViewById(R.id.ddq_second_praise);
		praise.performClick();
		// After the click the live row shows the count with no space.
		Screens.waitUntil(() -> praise.getText().toString().equals("赞1"));
		// as when the row scrolls back into view
		TextView again = (TextView) works.getAdapter().getView(0, null, works).findViewById(R.id.ddq_second_praise);
		assertEquals("赞  1", again.getText().toString());
		assertFalse(again.hasOnClickListeners());
	}

	@Test
	public void anUnknownUserLeavesThePageEmpty() throws Exception {
		Screens.newUser("小明");
		// "99999" is used as an id with no user; the direct call checks the server answers code
		// "-200" for it.
		PeopleInfoActivity page = Screens.start(PeopleInfoActivity.class, new Intent().putExtra("userId", "99999"));
		assertEquals("-200", Screens.call("getUserHome", new JSONObject().put("uid", "99999").put("userId", "")).getString("code"));
		// The shared progress dialog closing is the sign the failed load has ended; the nickname
		// must then still be empty.
		Screens.waitUntil(() -> !com.cyvaza.lingdou.tools.Tools.progressDialog.isShowing());
		assertEquals("", text(page, R.id.his_nickName));
	}

	@Test
	public void anInvitationToAMissingChallengeOffersNothingToShare() throws Exception {
		Screens.newUser("小明");
		PeoplePariseActivity invite = Screens.start(PeoplePariseActivity.class, new Intent().putExtra("ChallengeId", "99999"));
		// The title shows even though the missing challenge gives nothing to share.
		Screens.waitUntil(() -> !com.cyvaza.lingdou.tools.Tools.progressDialog.isShowing());
		assertEquals("邀请朋友挑战", ((TextView) invite.findViewById(R.id.title_title)).getText().toString());
		Screens.tap(invite, R.id.parise_message);
		// With no share data the SMS button starts no activity.
		assertNull(shadowOf(invite).getNextStartedActivity());
	}
}
