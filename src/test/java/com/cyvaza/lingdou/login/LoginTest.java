/*
 * Tests the landing screen's three buttons, phone login with its form checks, third-party login,
 * resetting a forgotten password by SMS and changing the password in settings. Outcomes are
 * checked through the next started intent, toasts, the "lingdou" shared preferences and direct
 * server calls. prefs, newPhone and account are package-visible helpers that RegisterTest also
 * uses. account registers by calling the server API directly, so the app stays logged out until a
 * test logs in through the screens.
 */
package com.cyvaza.lingdou.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyvaza.lingdou.LingdouTestRunner;
import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.Screens;
import com.cyvaza.lingdou.fragment.IndexFragment;
import com.cyvaza.lingdou.my.RemindActivity;

/** The landing page, logging in by phone or a third-party account, a forgotten password and changing it. */
@RunWith(LingdouTestRunner.class)
public class LoginTest {

	/**
	 * Added to the clock in newPhone, so two numbers made in the same microsecond still differ.
	 */
	private static int phones;

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("lingdou", Context.MODE_PRIVATE);
	}

	static String newPhone() {
		// Pre-increments the counter before adding; e.g. microseconds 1234567890123 with phones
		// becoming 1 gives 1234567890124, mod 10^8 is 67890124, so "13767890124".
		return "137" + String.format("%08d", (System.nanoTime() / 1000 + ++phones) % 100000000);
	}

	/** An account registered through the server with a baby, not logged in on the app. */
	static String account(String password) throws Exception {
		String mobile = newPhone();
		// Makes the server issue a code for the phone, which is then read back from
		// server.store.codes to register.
		Screens.call("verifyCode", new JSONObject().put("mobile", mobile));
		JSONObject reg = Screens.call("register", new JSONObject().put("mobile", mobile)
				.put("verify", LingdouTestRunner.server.store.codes.get(mobile)).put("passWord", password));
		// Creating a child gives the account a baby, which is why logging in with it later stores
		// relationStatus "1".
		Screens.call("create_child", new JSONObject().put("userId", reg.getString("userId")).put("nickname", "豆豆")
				.put("sex", "2").put("birthday", "2019年05月06日").put("city_id", "301").put("relation_id", 2).put("picture", ""));
		return mobile;
	}

	private static String nextName(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// Returns null when nothing was started; each call consumes the intent it returns.
		return next == null ? null : next.getComponent().getClassName();
	}

	private static LoginActivity loginScreen() throws Exception {
		LoginMainActivity main = Screens.start(LoginMainActivity.class, null);
		Screens.tap(main, R.id.new_login_btn);
		// The cast expects the login button to open LoginActivity.
		return (LoginActivity) Screens.next(main);
	}

	private static String login(LoginActivity login, String mobile, String password) throws Exception {
		// Cleared so Screens.toast returns this attempt's toast.
		ShadowToast.reset();
		Screens.type(login, R.id.login_phone, mobile);
		Screens.type(login, R.id.login_passWord, password);
		Screens.tap(login, R.id.login_login);
		return Screens.toast();
	}

	@Test
	public void landingPageLeadsToRegisterLoginOrBrowsing() throws Exception {
		// Each button is tried on a fresh landing screen because nextName consumes the started
		// intent.
		LoginMainActivity main = Screens.start(LoginMainActivity.class, null);
		Screens.tap(main, R.id.new_use_btn);
		assertEquals(RegisterFirstActivity.class.getName(), nextName(main));
		main = Screens.start(LoginMainActivity.class, null);
		Screens.tap(main, R.id.new_login_btn);
		assertEquals(LoginActivity.class.getName(), nextName(main));
		main = Screens.start(LoginMainActivity.class, null);
		Screens.tap(main, R.id.jump_btn);
		// Browsing goes straight to the home screen and closes the landing page.
		assertEquals(IndexFragment.class.getName(), nextName(main));
		assertTrue(main.isFinishing());
	}

	@Test
	public void cachedLoginOffersTheProfileOrTheHomeScreen() throws Exception {
		// Prefs look like a cached login without a baby; the login button then shows a choice
		// dialog instead of the login screen.
		prefs().edit().putString("isLogin", "true").putString("relationStatus", "0").commit();
		LoginMainActivity main = Screens.start(LoginMainActivity.class, null);
		Screens.tap(main, R.id.new_login_btn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// choose_agree opens the profile screen and closes the dialog.
		dialog.findViewById(R.id.choose_agree).performClick();
		assertEquals(RegisterSecondtActivity.class.getName(), nextName(main));
		assertFalse(dialog.isShowing());

		Screens.tap(main, R.id.new_login_btn);
		// choose_notagree goes to the home screen and finishes the landing page.
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_notagree).performClick();
		assertEquals(IndexFragment.class.getName(), nextName(main));
		assertTrue(main.isFinishing());
	}

	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		String mobile = account("abc123");
		LoginActivity login = loginScreen();
		assertEquals("登录成功", login(login, mobile, "abc123"));
		assertEquals(IndexFragment.class.getName(), nextName(login));
		assertTrue(login.isFinishing());
		assertEquals("true", prefs().getString("isLogin", ""));
		// "1" because account created a child for this phone.
		assertEquals("1", prefs().getString("relationStatus", ""));
		assertEquals(mobile, prefs().getString("my_phone", ""));
	}

	@Test
	public void loginFormRulesStopBeforeTheServerAndTheServerRefusesWrongAccounts() throws Exception {
		String mobile = account("abc123");
		LoginActivity login = loginScreen();
		// Checks in order: blank phone (a single space), empty password, bad phone format,
		// 5-character password, wrong password, unregistered phone.
		assertEquals("手机号不能为空!", login(login, " ", "abc123"));
		assertEquals("密码不能为空!", login(login, mobile, ""));
		assertEquals("手机号格式不正确，请重新输入", login(login, "12345678901", "abc123"));
		assertEquals("密码应由6-20位数字或字母组成!", login(login, mobile, "abc12"));
		assertEquals("密码错误", login(login, mobile, "abc1234"));
		assertEquals("该手机未被注册", login(login, newPhone(), "abc123"));
		// No attempt started a screen or stored isLogin.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(prefs().contains("isLogin"));
	}

	@Test
	public void logInThroughWechatQqOrWeibo() throws Exception {
		LoginActivity login = loginScreen();
		ShadowToast.reset();
		Screens.tap(login, R.id.ll_weixin);
		// Third-party login ends asynchronously, hence the wait on the success toast.
		Screens.waitUntil(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
		// a new account has no baby yet: the profile comes next
		assertEquals(RegisterSecondtActivity.class.getName(), nextName(login));
		// Kept so the next WeChat login can be shown to reach the same account while QQ reaches a
		// different one.
		String userId = prefs().getString("userId", "");
		assertEquals("0", prefs().getString("relationStatus", ""));

		login = Screens.start(LoginActivity.class, null);
		ShadowToast.reset();
		Screens.tap(login, R.id.ll_weixin);
		Screens.waitUntil(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(userId, prefs().getString("userId", ""));

		ShadowToast.reset();
		Screens.tap(login, R.id.ll_qq);
		Screens.waitUntil(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(userId.equals(prefs().getString("userId", "")));
	}

	@Test
	public void resetAForgottenPasswordWithAnSmsCode() throws Exception {
		String mobile = account("old1234");
		LoginActivity login = loginScreen();
		Screens.tap(login, R.id.text_forgetpassword);
		ForgetPasswordActivity forget = (ForgetPasswordActivity) Screens.next(login);
		Screens.type(forget, R.id.forget_phone, mobile);
		Screens.tap(forget, R.id.layout_getIdentifyingCode);
		assertEquals("短信发送成功", Screens.toast());
		assertTrue(((android.widget.TextView) forget.findViewById(R.id.text_IdentifyingCode)).getText().toString().startsWith("重新获取（"));
		// The server stores the code when it is requested, so it can be read back here.
		String code = LingdouTestRunner.server.store.codes.get(mobile);

		ShadowToast.reset();
		// A code sure to differ from the real one: 111111 if the real code is 000000, otherwise
		// 000000.
		Screens.type(forget, R.id.forget_code_edit, code.equals("000000") ? "111111" : "000000");
		Screens.type(forget, R.id.forget_passWord, "new1234");
		Screens.tap(forget, R.id.layout_submit);
		assertEquals("密码修改失败", Screens.toast());
		// A refused code leaves the screen open for another try.
		assertFalse(forget.isFinishing());

		ShadowToast.reset();
		Screens.type(forget, R.id.forget_code_edit, code);
		Screens.tap(forget, R.id.layout_submit);
		assertEquals("密码修改成功", Screens.toast());
		assertTrue(forget.isFinishing());

		// The old password no longer works and the new one does.
		assertEquals("密码错误", login(login, mobile, "old1234"));
		assertEquals("登录成功", login(login, mobile, "new1234"));
	}

	@Test
	public void changeThePasswordFromTheSettings() throws Exception {
		String mobile = account("first1");
		LoginActivity login = loginScreen();
		// The result is not checked here; logInWithPhoneAndPassword covers it.
		login(login, mobile, "first1");
		// as after registering on the app, which keeps no token
		prefs().edit().remove("access_token").commit();
		// Logging in opened the home screen, which is taken as the next activity.
		IndexFragment index = (IndexFragment) Screens.next(login);
		// radio4 selects the tab holding the settings entry.
		Screens.tap(index, R.id.radio4);
		Screens.tap(index, R.id.layout_myRemind);
		RemindActivity remind = (RemindActivity) Screens.next(index);
		Screens.tap(remind, R.id.layout_revisepassword);
		RevisepasswordActivity revise = (RevisepasswordActivity) Screens.next(remind);

		ShadowToast.reset();
		Screens.type(revise, R.id.revise_oldpassword, "wrong1");
		Screens.type(revise, R.id.revise_newpassword, "second2");
		Screens.tap(revise, R.id.layout_revise_submit);
		assertEquals("原密码错误", Screens.toast());

		ShadowToast.reset();
		Screens.type(revise, R.id.revise_oldpassword, "first1");
		Screens.tap(revise, R.id.layout_revise_submit);
		assertEquals("密码修改成功", Screens.toast());
		assertTrue(revise.isFinishing());
		// Direct server logins confirm the change was stored: the old password gets "-200" and the
		// new one "200".
		assertEquals("-200", Screens.call("login", new JSONObject().put("mobile", mobile).put("passWord", "first1")).getString("code"));
		assertEquals("200", Screens.call("login", new JSONObject().put("mobile", mobile).put("passWord", "second2")).getString("code"));
	}
}
