/*
 * Walks through registration: the first screen takes phone, SMS code, password, agreement and an
 * optional invite code, then a second screen takes the baby's profile. Results are checked through
 * toasts, started intents and the profile getUserInfo returns from the server. Native graphics
 * mode has bitmaps drawn and compressed for real, which the avatar upload and the colour contrast
 * check rely on. registered gives a fresh profile screen only after the city data has loaded. pick
 * runs a picker as a full startActivityForResult round trip, while birthday and avatarRequest
 * drive the date dialog and the photo sheet.
 */
package com.cyvaza.lingdou.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.lingdou.LingdouTestRunner;
import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.Screens;
import com.cyvaza.lingdou.challenge.ChallengeDetailsActivity;
import com.cyvaza.lingdou.doudougroup.ZuoPinDetailInfoActivity;
import com.cyvaza.lingdou.fragment.IndexFragment;

/** Registering: the phone, the SMS code, the account, the agreement, then the baby's profile. */
@RunWith(LingdouTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static RegisterFirstActivity registerScreen() throws Exception {
		LoginMainActivity main = Screens.start(LoginMainActivity.class, null);
		Screens.tap(main, R.id.new_use_btn);
		return (RegisterFirstActivity) Screens.next(main);
	}

	/** Asks for the code as a person does and returns the code the server "sent". */
	private static String getCode(RegisterFirstActivity reg, String mobile) throws Exception {
		Screens.type(reg, R.id.register_phone, mobile);
		Screens.tap(reg, R.id.layout_getCode);
		// The code request is asynchronous, so this waits for the server's store to hold it.
		Screens.waitUntil(() -> LingdouTestRunner.server.store.codes.containsKey(mobile));
		return LingdouTestRunner.server.store.codes.get(mobile);
	}

	private static String finish(RegisterFirstActivity reg, String code, String password) throws Exception {
		ShadowToast.reset();
		Screens.type(reg, R.id.register_code_edit, code);
		Screens.type(reg, R.id.register_passWord, password);
		Screens.tap(reg, R.id.register_finish);
		return Screens.toast();
	}

	/** A new account made through the registration screen; returns the profile screen it opens. */
	private static RegisterSecondtActivity registered() throws Exception {
		RegisterFirstActivity reg = registerScreen();
		String code = getCode(reg, LoginTest.newPhone());
		assertEquals("注册成功", finish(reg, code, "pass123"));
		RegisterSecondtActivity second = (RegisterSecondtActivity) Screens.next(reg);
		// Waiting for the city-data toast ensures the profile screen can open its pickers.
		Screens.waitUntil(() -> "获取城市数据成功".equals(ShadowToast.getTextOfLatestToast()));
		return second;
	}

	/** Opens a picker through {@code tapId}, taps its item and hands the result back. */
	private static void pick(Activity from, int tapId, int listId, int position) throws Exception {
		// the picker opens once the screen has its own list of places (a toast may be an earlier screen's)
		Screens.waitUntil(() -> {
			// Retries the tap until a request for a result is queued; peek leaves it in place for
			// the get below.
			Screens.tap(from, tapId);
			return shadowOf(from).peekNextStartedActivityForResult() != null;
		});
		// Kept so receiveResult can match the picker's answer to this request.
		Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
		Activity picker = Screens.next(from);
		ListView list = (ListView) picker.findViewById(listId);
		// Clicks with the real position and adapter item id; the picker must then finish with a
		// result.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		assertTrue(picker.isFinishing());
		// Hands the picker's result code and intent back to the calling screen, as the system
		// would on return.
		shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static void birthday(Activity a, int year, int month, int day) {
		Screens.tap(a, R.id.birthday);
		// Callers pass 1-based months while DatePicker.updateDate takes 0-based ones, hence month
		// - 1.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(year, month - 1, day);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work so the chosen date is shown before callers read it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the avatar and the sheet's item (0 camera, 1 album); returns the request it made. */
	private static Intent avatarRequest(Activity a, int item) {
		Screens.tap(a, R.id.head_img);
		// Item 0 taps the sheet's title row (camera), any other value its content row (album).
		ShadowDialog.getLatestDialog().findViewById(item == 0 ? R.id.title : R.id.content).performClick();
		// Removes the next plain started intent so later getNextStartedActivity checks do not see
		// it.
		shadowOf(a).getNextStartedActivity();
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	private static File png(File file, int color) throws Exception {
		file.getParentFile().mkdirs();
		// A 300x200 image filled with one colour, written as PNG.
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private static JSONObject userInfo(String userId) throws Exception {
		return Screens.call("getUserInfo", new JSONObject().put("userId", userId)).getJSONObject("data");
	}

	/** The contrast of a chip's text on its background as it shows now (4.5 or more reads well). */
	private static double contrast(Activity a, int id) {
		TextView chip = (TextView) a.findViewById(id);
		// getCurrent picks the background layer for the chip's present state; the casts assume a
		// GradientDrawable whose default colour is the fill.
		double back = Color.luminance(((GradientDrawable) chip.getBackground().getCurrent()).getColor().getDefaultColor());
		double text = Color.luminance(chip.getCurrentTextColor());
		// The luminance contrast ratio: white on black gives (1 + 0.05) / (0 + 0.05) = 21, and two
		// equal colours give 1.
		return (Math.max(back, text) + 0.05) / (Math.min(back, text) + 0.05);
	}

	private static void submit(Activity a) {
		ShadowToast.reset();
		Screens.tap(a, R.id.registersecond_submit);
	}

	@Test
	public void registerANewPhoneWithItsSmsCode() throws Exception {
		RegisterFirstActivity reg = registerScreen();
		String mobile = LoginTest.newPhone();
		String code = getCode(reg, mobile);
		// Once the code arrives the label shows a countdown and the button stops taking taps.
		Screens.waitUntil(() -> text(reg, R.id.register_getCode).startsWith("获取中（"));
		assertFalse(reg.findViewById(R.id.layout_getCode).isClickable());
		assertEquals("注册成功", finish(reg, code, "pass123"));

		// Peek leaves the intent queued; it must carry the phone number and the userId already
		// stored in prefs.
		Intent next = shadowOf(reg).peekNextStartedActivity();
		assertEquals(RegisterSecondtActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(mobile, next.getStringExtra("phonenum"));
		assertEquals(next.getStringExtra("userId"), LoginTest.prefs().getString("userId", ""));
		assertTrue(reg.isFinishing());
		assertEquals("200", Screens.call("login", new JSONObject().put("mobile", mobile).put("passWord", "pass123")).getString("code"));
	}

	@Test
	public void takenPhoneWrongCodeBadInviteAndTheAgreementAreRefused() throws Exception {
		String taken = LoginTest.account("abc123");
		RegisterFirstActivity reg = registerScreen();
		ShadowToast.reset();
		Screens.type(reg, R.id.register_phone, taken);
		Screens.tap(reg, R.id.layout_getCode);
		// A registered phone is refused before any code is sent, and the button label stays
		// unchanged.
		assertEquals("该手机已被注册", Screens.toast());
		assertEquals("获取验证码", text(reg, R.id.register_getCode));

		String mobile = LoginTest.newPhone();
		String code = getCode(reg, mobile);
		// A code sure to differ from the real one is refused.
		assertEquals("验证码错误", finish(reg, code.equals("000000") ? "111111" : "000000", "pass123"));
		((android.widget.CheckBox) reg.findViewById(R.id.agree_box)).setChecked(false);
		assertEquals("请确认同意“灵豆宝宝平台协议”", finish(reg, code, "pass123"));
		((android.widget.CheckBox) reg.findViewById(R.id.agree_box)).setChecked(true);
		// Tapping the box turns the invite code on; an unknown code is refused and no screen
		// starts.
		Screens.tap(reg, R.id.invitation_checkbox);
		Screens.type(reg, R.id.invitation_edit, "NOSUCH");
		assertEquals("邀请码无效", finish(reg, code, "pass123"));
		assertNull(shadowOf(reg).getNextStartedActivity());
		// the SMS code stays good without the invite code
		Screens.tap(reg, R.id.invitation_checkbox);
		assertEquals("注册成功", finish(reg, code, "pass123"));

		// the taken phone cannot be registered again even with a code of its own
		Screens.call("verifyCode", new JSONObject().put("mobile", taken));
		// The server's register call refuses the taken phone directly too.
		assertEquals("该手机已被注册", Screens.call("register", new JSONObject().put("mobile", taken)
				.put("verify", LingdouTestRunner.server.store.codes.get(taken)).put("passWord", "other12")).getString("message"));
	}

	@Test
	public void readTheAgreement() throws Exception {
		RegisterFirstActivity reg = registerScreen();
		Screens.tap(reg, R.id.lingdou_xieyi);
		LingDouXieYiActivity xieyi = (LingDouXieYiActivity) Screens.next(reg);
		assertEquals("灵豆协议", text(xieyi, R.id.mytitle));
		// The WebView must load the server's agreement page, which is then fetched over HTTP to
		// check its text.
		String url = shadowOf((android.webkit.WebView) xieyi.findViewById(R.id.xieyi_webview)).getLastLoadedUrl();
		assertEquals(System.getProperty("lingdou.server") + "/xieyi.html", url);
		InputStream in = new URL(url).openStream();
		// The \A delimiter makes Scanner return the whole stream as one token.
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(page.contains("用户协议"));
	}

	@Test
	public void completeTheBabysProfile() throws Exception {
		RegisterSecondtActivity second = registered();
		String userId = LoginTest.prefs().getString("userId", "");
		Screens.type(second, R.id.register_nickname, "小米");
		// These choices are saved as sex "2" and relationId "1", as checked below.
		Screens.tap(second, R.id.radio_wz);
		Screens.tap(second, R.id.radio_father);
		// The chosen chip's text must read well on its checked background, at a ratio of at least
		// 4.5.
		assertTrue(contrast(second, R.id.radio_wz) >= 4.5);
		birthday(second, 2020, 1, 2);
		assertEquals("2020年01月02日", text(second, R.id.birthday));
		// Row 1 of the province list and row 1 of its areas; saved as cityId "202" and area text
		// joined with '-'.
		pick(second, R.id.register_city, R.id.list_myChooseCity, 1);
		assertEquals("上海市", text(second, R.id.register_city_text));
		pick(second, R.id.register_area, R.id.list_myChooseArea, 1);
		assertEquals("徐汇区", text(second, R.id.register_area_text));

		Intent album = avatarRequest(second, 1);
		assertEquals(Intent.ACTION_PICK, album.getAction());
		File photo = png(new File(second.getCacheDir(), "album.png"), Color.RED);
		// The red PNG in the cache dir comes back as the album pick's data Uri.
		shadowOf(second).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		submit(second);
		// Submitting is asynchronous; the screen finishes once the server accepts it.
		Screens.waitUntil(second::isFinishing);
		assertEquals(IndexFragment.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", LoginTest.prefs().getString("relationStatus", ""));
		assertEquals("true", LoginTest.prefs().getString("isLogin", ""));

		JSONObject info = userInfo(userId);
		assertEquals("小米", info.getString("nickname"));
		assertEquals("2", info.getString("sex"));
		assertEquals("1", info.getString("relationId"));
		assertEquals("2020年01月02日", info.getString("birthday"));
		assertEquals("202", info.getString("cityId"));
		assertEquals("上海市-徐汇区", info.getString("area"));
		InputStream face = new URL(System.getProperty("lingdou.server") + info.getString("userFace")).openStream();
		// The stored avatar must start with the PNG signature bytes 0x89 then 'P'.
		assertEquals(0x89, face.read());
		assertEquals('P', face.read());
		face.close();
	}

	@Test
	public void anInviteCodeLeadsToItsWorkOrChallenge() throws Exception {
		// Each row: jumpType, the screen expected after the profile, and the extra that carries
		// jumpId.
		String[][] jumps = { { "1", ZuoPinDetailInfoActivity.class.getName(), "threadId" },
				{ "2", ChallengeDetailsActivity.class.getName(), "challengeId" } };
		for (String[] jump : jumps) {
			// the extras the registration screen passes for an invite code of this kind
			String userId = Screens.newUser("毛毛");
			// Empty access_token and phonenum, like the registration screen passes when it has
			// neither.
			Intent intent = new Intent().putExtra("userId", userId).putExtra("jumpType", jump[0]).putExtra("jumpId", "7")
					.putExtra("access_token", "").putExtra("phonenum", "");
			RegisterSecondtActivity second = Screens.start(RegisterSecondtActivity.class, intent);
			Screens.type(second, R.id.register_nickname, "毛毛");
			Screens.tap(second, R.id.radio_hyz);
			// Choosing radio_hyz changes the birthday label, and a future date (2030) is accepted.
			assertEquals("预产期：", text(second, R.id.birthday_first));
			birthday(second, 2030, 3, 4);
			Screens.waitUntil(() -> "获取城市数据成功".equals(ShadowToast.getTextOfLatestToast()));
			pick(second, R.id.register_city, R.id.list_myChooseCity, 2);
			pick(second, R.id.register_area, R.id.list_myChooseArea, 0);
			submit(second);
			Screens.waitUntil(second::isFinishing);
			Intent next = shadowOf(second).getNextStartedActivity();
			assertEquals(jump[1], next.getComponent().getClassName());
			assertEquals("7", next.getStringExtra(jump[2]));
			// The started screen also gets the extra "RegisterSecondtActivity" set to "1".
			assertEquals("1", next.getStringExtra("RegisterSecondtActivity"));
		}
	}

	@Test
	public void theProfileNeedsNicknameBirthdayAndAreaAndSurvivesACancelledCamera() throws Exception {
		RegisterSecondtActivity second = registered();
		String userId = LoginTest.prefs().getString("userId", "");
		// Checks run in order: nickname, then birthday, then area.
		submit(second);
		assertEquals("昵称不能为空!", Screens.toast());
		Screens.type(second, R.id.register_nickname, "乐乐");
		submit(second);
		assertEquals("生日不能为空!", Screens.toast());
		birthday(second, 2018, 7, 8);
		ShadowToast.reset();
		Screens.tap(second, R.id.register_area);
		// The area picker will not open before a province is chosen.
		assertEquals("请先选择上级地区!", Screens.toast());
		pick(second, R.id.register_city, R.id.list_myChooseCity, 0);
		submit(second);
		assertEquals("地区不能为空", Screens.toast());
		pick(second, R.id.register_area, R.id.list_myChooseArea, 2);
		// a province chosen anew drops the city of the one before
		pick(second, R.id.register_city, R.id.list_myChooseCity, 3);
		// The area label is reset after the new province is picked.
		assertEquals("请选择", text(second, R.id.register_area_text));
		submit(second);
		assertEquals("地区不能为空", Screens.toast());

		Intent camera = avatarRequest(second, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A cancelled camera with null data must leave the screen working; userFace is still empty
		// after saving.
		shadowOf(second).receiveResult(camera, Activity.RESULT_CANCELED, null);
		pick(second, R.id.register_area, R.id.list_myChooseArea, 0);
		submit(second);
		Screens.waitUntil(second::isFinishing);
		JSONObject info = userInfo(userId);
		assertEquals("乐乐", info.getString("nickname"));
		// Province row 3 with its area row 0 is saved as cityId "401".
		assertEquals("401", info.getString("cityId"));
		assertEquals("", info.getString("userFace"));

		// a new visit starts with no area, whatever the last one chose
		RegisterSecondtActivity again = Screens.start(RegisterSecondtActivity.class, null);
		Screens.type(again, R.id.register_nickname, "乐乐");
		birthday(again, 2018, 7, 8);
		submit(again);
		// The fresh screen refuses to submit without an area, even after the previous one saved
		// one.
		assertEquals("地区不能为空", Screens.toast());
	}
}
