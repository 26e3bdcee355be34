/*
 * Signs a user in either with a phone number and password or through a third-party account
 * authorized by ShareSDK, and on success stores the session in the "lingdou" shared preferences.
 * onClick starts one of two paths: getLogin validates the fields and then QueryLogin posts them,
 * or authorize asks a platform for its user, whose callbacks reach handleMessage, which calls
 * getThreadLogin. Both network paths fill loginInfo and post a code-tagged Message to
 * checkHandler, which dismisses the shared progress dialog, saves the session and chooses the next
 * screen. The isDestroy flag stops late callbacks from touching the UI after onDestroy.
 */
package com.cyvaza.lingdou.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.LoginInfo;
import com.cyvaza.lingdou.fragment.IndexFragment;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;

import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 用户登录
 */
public class LoginActivity extends Activity implements View.OnClickListener, Handler.Callback, PlatformActionListener {

	private View login_back;
	private View forgetPassword;
	private View register;

	private EditText login_phone; // 登录手机号码
	private EditText login_passWord;// 登录密码
	private View login_login;// 登录
	private LoginInfo loginInfo;
	/**
	 * Set in onDestroy and checked by the network callbacks and by checkHandler, so responses that
	 * arrive after the activity is gone skip dialog, toast and preference work.
	 */
	private boolean isDestroy = false;

	/**
	 * Used as msg.what for the messages sent from the platform callbacks; handleMessage switches
	 * on arg1 instead, so this value is never inspected.
	 */
	private static final int MSG_ACTION_CCALLBACK = 2;

	/**
	 * Sent as loginId with a third-party login; onClick sets it to "1", "2" or "3" for the button
	 * tapped, before authorize runs.
	 */
	private String loginType = "";
	private LinearLayout mLL_weixin, mLL_qq, mLL_sina;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the platform buttons call ShareSDK.getPlatform.
		ShareSDK.initSDK(this);
		setContentView(R.layout.activity_login);

		init();
	}

	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	};

	private void init() {
		login_back = findViewById(R.id.login_back);
		login_back.setOnClickListener(this);

		forgetPassword = findViewById(R.id.text_forgetpassword);
		forgetPassword.setOnClickListener(this);

		register = findViewById(R.id.text_register);
		register.setOnClickListener(this);

		login_phone = (EditText) findViewById(R.id.login_phone);
		login_passWord = (EditText) findViewById(R.id.login_passWord);

		login_login = findViewById(R.id.login_login);
		login_login.setOnClickListener(this);

		mLL_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
		mLL_qq = (LinearLayout) findViewById(R.id.ll_qq);
		mLL_sina = (LinearLayout) findViewById(R.id.ll_sina);

		mLL_weixin.setOnClickListener(this);
		mLL_qq.setOnClickListener(this);
		mLL_sina.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.login_back:

			// When the starting intent carries an "activity" extra, the screen just finishes and
			// returns to whatever is below it; otherwise LoginMainActivity is started explicitly
			// before finishing.
			if (getIntent().hasExtra("activity")) {
				finish();
			} else {

				Intent intent = new Intent(LoginActivity.this,
						LoginMainActivity.class);
				startActivity(intent);
				finish();
			}

			break;

		case R.id.login_login:

			getLogin();

			break;

		case R.id.text_forgetpassword:

			Intent intent = new Intent(getApplicationContext(),
					ForgetPasswordActivity.class);
			startActivity(intent);
			break;

		case R.id.text_register:

			Intent intent2 = new Intent(getApplicationContext(),
					RegisterFirstActivity.class);
			startActivity(intent2);
			break;

		case R.id.ll_weixin:
			// 微信
			loginType = "2";
			// loginType has already been set above, so the later onComplete callback and
			// ThirthjsonStr send the code that matches this platform.
			Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
			authorize(weixin);
			break;

		case R.id.ll_qq:
			// QQ
			loginType = "1";
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			authorize(qq);
			break;

		case R.id.ll_sina:
			// 新浪微博
			loginType = "3";
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			authorize(sina);
			break;

		default:
			break;
		}

	}

	/**
	 * 验证登录条件
	 */
	private void getLogin() {
		// Checks run in order and stop at the first failure: empty phone, empty password, phone
		// format per Tools.isMobileNO, then password length. For example, a valid phone with the
		// password "abc12" passes the first three checks and fails only the length check, so
		// QueryLogin is reached only when every check passes.
		if (login_phone.getText().toString().trim() == null
				|| login_phone.getText().toString().trim().length() == 0
				|| "".equals(login_phone.getText().toString().trim())) {

			Toast.makeText(LoginActivity.this, "手机号不能为空!", Toast.LENGTH_SHORT)
					.show();
			// Focus is moved to the empty field so the user can type into it straight away.
			login_phone.setFocusable(true);
			login_phone.setFocusableInTouchMode(true);
			login_phone.requestFocus();
			login_phone.requestFocusFromTouch();

		} else if (login_passWord.getText().toString().trim() == null
				|| login_passWord.getText().toString().trim().length() == 0
				|| "".equals(login_passWord.getText().toString().trim())) {

			Toast.makeText(LoginActivity.this, "密码不能为空!", Toast.LENGTH_SHORT)
					.show();
			login_passWord.setFocusable(true);
			login_passWord.setFocusableInTouchMode(true);
			login_passWord.requestFocus();
			login_passWord.requestFocusFromTouch();
		} else if (login_phone.getText().toString().trim() != null
				&& login_phone.getText().toString().trim() != ""
				&& login_phone.getText().toString().trim().length() > 0
				&& !Tools.isMobileNO(login_phone.getText().toString().trim())) {
			Toast.makeText(LoginActivity.this, "手机号格式不正确，请重新输入",
					Toast.LENGTH_SHORT).show();
		} else if (login_passWord.getText().toString().trim().length() < 6
				|| login_passWord.getText().toString().trim().length() > 20) {
			// Length is measured after trimming, so 6 to 20 characters inclusive pass; for example
			// " abcdef " counts as 6 and is accepted.
			Toast.makeText(LoginActivity.this, "密码应由6-20位数字或字母组成!",
					Toast.LENGTH_SHORT).show();
		} else {

			QueryLogin();

		}
	}

	/**
	 * 登陆
	 */
	private void QueryLogin() {
		// The dialog lives in the static Tools.progressDialog, which the response callbacks and
		// checkHandler dismiss; it stays up until one of them does.
		Tools.showProgress(LoginActivity.this, R.string.dialog_msg, true);

		FinalHttp fh = new FinalHttp();
		// Each request is retried up to 3 times with a 5000 ms timeout.
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();

		// The credentials JSON from jsonStr is passed through Tools.JsonObjectStr and sent as the
		// single form field HTTP_RAW_POST_DATA.
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(jsonStr()));

		// No request is sent once the activity has been destroyed.
		if (!isDestroy) {
			// 提交用户名密码参数到服务器执行登录操作
			fh.post(SConfig.BASE_URL + SConfig.LINDOU_login, params,
					new AjaxCallBack<Object>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);

							// A network failure only dismisses the dialog; no message is posted to
							// checkHandler.
							if (!isDestroy
									&& Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();
							}
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {

								// t 是服务器返回的数据

								JSONObject obj = new JSONObject(t.toString());
								// The server's "code" selects the message: "200" also carries a
								// data object, "-200" carries a message to show, and any other
								// code becomes what 400. Preference writes and navigation wait for
								// checkHandler.
								Message msg = new Message();
								if (obj.getString("code").equals("200")) {

									JSONObject jsonObject = obj
											.getJSONObject("data");
									// checkHandler case 200 reads loginInfo, so it has to be
									// filled before the message is sent.
									loginInfo = new LoginInfo();
									loginInfo.setUserId(jsonObject
											.getString("userId"));
									loginInfo.setAccess_token(jsonObject
											.getString("access_token"));
									loginInfo.setRelationStatus(jsonObject
											.getString("relationStatus"));

									msg.what = 200;
									msg.obj = obj.getString("message");
									checkHandler.sendMessage(msg);

								} else if (obj.getString("code").equals("-200")) {
									msg.what = -200;
									msg.obj = obj.getString("message");
									checkHandler.sendMessage(msg);
								} else {
									msg.what = 400;
									msg.obj = obj.getString("message");
									checkHandler.sendMessage(msg);

								}

							} catch (JSONException e) {
								// Malformed JSON or a missing key means no message is sent, so the
								// dialog has to be dismissed here instead.
								e.printStackTrace();
								if (!isDestroy
										&& Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
							}
						}
					});
		}

	}

	/**
	 * Receives the results of both login requests: 200 stores the session and navigates, -200
	 * shows the server message, and 400 only makes sure the dialog is closed. It is built with the
	 * callback-only constructor while the activity is constructed, so it uses that thread's
	 * looper.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// The dialog is dismissed first, whatever the message code.
			if (!isDestroy) {
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
			}

			switch (msg.what) {

			case 200:
				if (!isDestroy) {

					// Writes the keys that LoginMainActivity reads later ("isLogin" and
					// "relationStatus") along with userId, the token and the phone field's trimmed
					// text. After a third-party login that text is whatever the field holds,
					// unvalidated.
					SharedPreferences sharedPreferences = getSharedPreferences(
							"lingdou", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("isLogin", "true");
					editor.putString("userId", loginInfo.getUserId());
					editor.putString("relationStatus",
							loginInfo.getRelationStatus());
					editor.putString("access_token",
							loginInfo.getAccess_token());
					editor.putString("my_phone", login_phone.getText()
							.toString().trim());
					editor.putString("MyMessageRemind", "true");
					// commit writes synchronously, so the values are stored before the next screen
					// starts.
					editor.commit();


					Toast.makeText(LoginActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();

					// relationStatus "1" goes to IndexFragment, or back to the caller when the
					// "activity" extra is present. "0" opens RegisterSecondtActivity without
					// finishing this screen. Any other value leaves the user here.
					if (loginInfo.getRelationStatus().equals("1")) {

						if(getIntent().hasExtra("activity")){
							finish();
						}else{
							Intent intent = new Intent(LoginActivity.this,
									IndexFragment.class);
							startActivity(intent);
							finish();
						}
						
					} else if (loginInfo.getRelationStatus().equals("0")) {
						Intent intent = new Intent(LoginActivity.this,
								RegisterSecondtActivity.class);
						startActivity(intent);
					}

				}
				break;
			case -200:
				if (!isDestroy) {
					Toast.makeText(LoginActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();

				}
				break;
			case 400:
				if (!isDestroy) {
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}

				}
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * 登录的json格式
	 * 
	 * @return
	 */
	private String jsonStr() {
		// Holds the same trimmed phone and password that getLogin validated, under the keys
		// "mobile" and "passWord".
		JSONObject obj = new JSONObject();

		try {

			obj.put("mobile", login_phone.getText().toString().trim());
			obj.put("passWord", login_passWord.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj.toString();
	}

	/**
	 * 第三方登录的json格式
	 * 
	 * @return
	 */
	private String ThirthjsonStr(String userId) {
		// loginId comes from the field loginType, so the platform button must have set it before
		// the authorization callback arrives.
		JSONObject obj = new JSONObject();

		try {

			obj.put("userId", userId);
			obj.put("loginId", loginType);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj.toString();
	}

	private void authorize(Platform plat) {

		// Registers this activity to receive onComplete, onError and onCancel; showUser(null) then
		// asks the platform for the authorized account's profile.
		plat.setPlatformActionListener(this);
		// true不使用SSO授权，false使用SSO授权
		plat.SSOSetting(false);
		// 获取用户资料
		plat.showUser(null);
	}

	/**
	 * Handles the messages posted by the three platform callbacks, switching on arg1. Value 1
	 * carries the platform user id from onComplete and starts the server login. Values 2 and 3
	 * only show a toast. It returns false in every case.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		case 1: // 成功执行登录
		{
			Tools.showProgress(LoginActivity.this, R.string.dialog_msg, true);
			getThreadLogin(msg.obj.toString());
			Toast.makeText(LoginActivity.this, "登录中...", Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case 2: // 授权失败
		{
			Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case 3: // 取消授权
		{
			Toast.makeText(LoginActivity.this, "取消授权", Toast.LENGTH_SHORT)
					.show();
		}
			break;

		}
		return false;
	}

	/**
	 * 授权登录完成触发
	 */
	private void getThreadLogin(String userId) {
		// Uses the same request setup as QueryLogin but posts the platform user id to the ssoLogin
		// endpoint. The response codes are mapped to checkHandler the same way, so a third-party
		// login ends exactly like a password login.
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();

		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(ThirthjsonStr(userId)));

		if (!isDestroy) {
			// 提交第三方用户ID到服务器执行登录操作
			fh.post(SConfig.BASE_URL + SConfig.LINDOU_ssoLogin, params,
					new AjaxCallBack<Object>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);

							if (!isDestroy
									&& Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();
							}
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								JSONObject obj = new JSONObject(t.toString());
								Message msg = new Message();
								if (obj.getString("code").equals("200")) {

									JSONObject jsonObject = obj
											.getJSONObject("data");
									loginInfo = new LoginInfo();
									loginInfo.setUserId(jsonObject
											.getString("userId"));
									loginInfo.setAccess_token(jsonObject
											.getString("access_token"));
									loginInfo.setRelationStatus(jsonObject
											.getString("relationStatus"));

									msg.what = 200;
									msg.obj = obj.getString("message");
									checkHandler.sendMessage(msg);

								} else if (obj.getString("code").equals("-200")) {
									msg.what = -200;
									msg.obj = obj.getString("message");
									checkHandler.sendMessage(msg);
								} else {
									msg.what = 400;
									msg.obj = obj.getString("message");
									checkHandler.sendMessage(msg);

								}

							} catch (JSONException e) {
								e.printStackTrace();
								if (!isDestroy
										&& Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
							}
						}
					});
		}

	}

	public void onCancel(Platform platform, int action) {
		// Each platform callback posts to UIHandler with this activity as the callback, so
		// handleMessage receives it; arg1 3 marks a cancel.
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;

		UIHandler.sendMessage(msg, this);
	}

	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 1;
		msg.arg2 = action;
		// Only the platform's user id is passed on; getThreadLogin pairs it with loginType.
		msg.obj = platform.getDb().getUserId();

		UIHandler.sendMessage(msg, this);

	}

	public void onError(Platform platform, int action, Throwable t) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 2;
		msg.arg2 = action;
		// The throwable is attached, but handleMessage reads only arg1 and shows a fixed text.
		msg.obj = t;

		UIHandler.sendMessage(msg, this);

		ShareSDK.logDemoEvent(4, platform);

	}

}
