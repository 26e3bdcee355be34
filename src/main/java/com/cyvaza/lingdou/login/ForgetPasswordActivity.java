/*
 * Password-reset screen: the user enters a phone number, requests a verification code, then
 * submits that code with a new password. Both requests are FinalHttp POSTs that send their JSON
 * body in the form field HTTP_RAW_POST_DATA. Their success callbacks turn the server's "code" into
 * a Message with what 200, -200 or 400 for checkHandler. The handler dismisses the shared
 * Tools.progressDialog, shows a toast, and finishes the activity after a successful reset. The
 * isDestroy flag, set in onDestroy, keeps callbacks and the handler from touching the UI once the
 * activity is gone.
 */
package com.cyvaza.lingdou.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends Activity implements View.OnClickListener {

	/**
	 * Clickable layout that requests a code; TimeCount disables it while counting down and enables
	 * it again when done.
	 */
	private View view_getCode;
	/**
	 * Countdown built in initView, started only after the phone passes validation, and cancelled
	 * in onDestroy.
	 */
	private TimeCount time;
	private TextView text_getCode;// 获取验证马按钮

	private View view_back;
	private View layout_submit;// 提交

	private EditText forget_phone;
	private EditText forget_code_edit;
	private EditText forget_passWord;
	private CheckBox forget_checkbox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		initView();
	}

	/**
	 * Set once in onDestroy and never reset; network callbacks and the handler check it before
	 * touching the dialog or showing toasts, and no request is posted once it is true.
	 */
	private boolean isDestroy = false;

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		// Cancelling stops onTick and onFinish from updating views of a destroyed activity; time
		// is non-null here because initView runs in onCreate.
		time.cancel();
		// Passing null removes every queued message, so results that arrived but were not yet
		// handled are dropped.
		checkHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		view_getCode = findViewById(R.id.layout_getIdentifyingCode);
		view_getCode.setOnClickListener(this);

		text_getCode = (TextView) findViewById(R.id.text_IdentifyingCode);
		text_getCode.setText("获取验证码");

		view_back = findViewById(R.id.forget_back);
		view_back.setOnClickListener(this);

		// 60000 ms in total with a tick every 1000 ms gives a 60-second lockout whose label
		// updates once per second.
		time = new TimeCount(60000, 1000);
		layout_submit = findViewById(R.id.layout_submit);
		layout_submit.setOnClickListener(this);

		forget_phone = (EditText) findViewById(R.id.forget_phone);
		forget_code_edit = (EditText) findViewById(R.id.forget_code_edit);
		forget_passWord = (EditText) findViewById(R.id.forget_passWord);
		forget_checkbox = (CheckBox) findViewById(R.id.forget_checkbox);

		// Checked shows the password as plain text; unchecked switches back to masked input.
		forget_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							forget_passWord
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							forget_passWord
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});
	}

	/*
	 * 倒计时器内部累
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Runs only when the full 60 s run out; cancel() in onDestroy skips it.
			text_getCode.setText("重新获取");
			view_getCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disabled on every tick, not just the first, so the button stays unclickable for the
			// whole countdown.
			view_getCode.setClickable(false);
			// Integer division truncates: 59400 ms remaining shows 59 seconds.
			text_getCode.setText("重新获取（" + millisUntilFinished / 1000 + "秒）");

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_back:
			finish();
			break;
		// Each branch ends in its own break, so a code request never falls through into the submit
		// case.
		case R.id.layout_getIdentifyingCode:
			// A phone that is empty after trimming is rejected and the field gets focus;
			// whitespace-only input counts as empty.
			if (forget_phone.getText().toString().trim() == null
					|| forget_phone.getText().toString().trim().length() == 0
					|| "".equals(forget_phone.getText().toString().trim())) {
				Toast.makeText(ForgetPasswordActivity.this, "手机号不能为空，请重新输入",
						Toast.LENGTH_SHORT).show();
				// Making the field focusable in touch mode before requesting focus lets the cursor
				// land in it from a touch-driven UI.
				forget_phone.setFocusable(true);
				forget_phone.setFocusableInTouchMode(true);
				forget_phone.requestFocus();
				forget_phone.requestFocusFromTouch();
				break;
			} else if (forget_phone.getText().toString().trim() != null
					&& forget_phone.getText().toString().trim() != ""
					&& forget_phone.getText().toString().trim().length() > 0
					&& Tools.isMobileNO(forget_phone.getText().toString()
							.trim()) == false) {
				// A non-empty number that fails Tools.isMobileNO stops here, with no request and
				// no countdown.
				Toast.makeText(ForgetPasswordActivity.this, "手机号格式不正确，请重新输入",
						Toast.LENGTH_SHORT).show();
				break;

			} else {
				// The countdown starts before the request, and onFailure does not cancel it, so
				// the button stays locked for 60 s even when sending fails.
				time.start();
				getCode();
				break;
			}
		// Submit runs its own emptiness checks and does not check the phone format with
		// Tools.isMobileNO.
		case R.id.layout_submit:
			getForgetpassWord();
			break;

		default:
			break;
		}

	}

	/**
	 * 忘记密码
	 */
	private void getForgetpassWord() {
		// Fields are checked in screen order, phone then code then password; only the first empty
		// one is reported and focused.
		if (forget_phone.getText().toString().trim() == null
				|| forget_phone.getText().toString().trim().length() == 0
				|| "".equals(forget_phone.getText().toString().trim())) {
			Toast.makeText(ForgetPasswordActivity.this, "手机号不能为空!",
					Toast.LENGTH_SHORT).show();
			forget_phone.setFocusable(true);
			forget_phone.setFocusableInTouchMode(true);
			forget_phone.requestFocus();
			forget_phone.requestFocusFromTouch();
		} else if (forget_code_edit.getText().toString().trim() == null
				|| forget_code_edit.getText().toString().trim().length() == 0
				|| "".equals(forget_code_edit.getText().toString().trim())) {
			Toast.makeText(ForgetPasswordActivity.this, "验证码不能为空!",
					Toast.LENGTH_SHORT).show();
			forget_code_edit.setFocusable(true);
			forget_code_edit.setFocusableInTouchMode(true);
			forget_code_edit.requestFocus();
			forget_code_edit.requestFocusFromTouch();
		} else if (forget_passWord.getText().toString().trim() == null
				|| forget_passWord.getText().toString().trim().length() == 0
				|| "".equals(forget_passWord.getText().toString().trim())) {
			Toast.makeText(ForgetPasswordActivity.this, "密码不能为空!",
					Toast.LENGTH_SHORT).show();
			forget_passWord.setFocusable(true);
			forget_passWord.setFocusableInTouchMode(true);
			forget_passWord.requestFocus();
			forget_passWord.requestFocusFromTouch();
		} else {
			// Only the trimmed length is checked, inclusive at both ends: 5 characters are
			// rejected, 6 and 20 are accepted, 21 is rejected; the characters themselves are not
			// examined.
			if (forget_passWord.getText().toString().trim().length() >= 6
					&& forget_passWord.getText().toString().trim().length() <= 20) {
				// 更新数据
				updateForgetPassWord();
			} else {
				Toast.makeText(ForgetPasswordActivity.this,
						"密码应由6-20位数字或字母组成!", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * 访问忘记密码 接口
	 */
	private void updateForgetPassWord() {
		// The shared progress dialog shown here is dismissed either by onFailure or by
		// checkHandler once a result message arrives.
		Tools.showProgress(ForgetPasswordActivity.this, R.string.dialog_msg,
				true);

		FinalHttp fh = new FinalHttp();
		// Up to 3 retries, each with a 5000 ms timeout.
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		// The JSON from jsonStr_register goes through Tools.JsonObjectStr and is sent as the
		// single form field HTTP_RAW_POST_DATA.
		AjaxParams params = new AjaxParams();
		Tools.JsonObjectStr(jsonStr_register());
		// 前半部分是传值的key，后半部分是att
		params.put("HTTP_RAW_POST_DATA",
				Tools.JsonObjectStr(jsonStr_register()));

		// The request is posted only while the activity is alive.
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL + SConfig.LINDOU_find_password, params,
					new AjaxCallBack<Object>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// A failed reset only dismisses the dialog; unlike getCode, it shows
							// no toast.
							if (!isDestroy) {
								if (Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
							}
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);

							try {
								// The response object is read through toString() as the JSON text.
								JSONObject obj = new JSONObject(t.toString());
								Message msg = new Message();
								// A code of "200" maps to 200 and "-200" to -200; any other code
								// maps to 400 with the server message. If the body is not JSON or
								// has no code, the exception is logged and -200 is sent as a
								// failure.
								if (obj.getString("code").equals("200")) {
									msg.what = 200;
									msg.obj = "密码修改成功";
									checkHandler.sendMessage(msg);
								} else if (obj.getString("code").equals("-200")) {
									msg.what = -200;
									msg.obj = "密码修改失败";
									checkHandler.sendMessage(msg);
								}else {
									msg.what = 400;
									msg.obj =obj.getString("message");
									checkHandler.sendMessage(msg);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.what = -200;
								msg.obj = "密码修改失败";
								checkHandler.sendMessage(msg);
							}

						}
					});
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		Tools.showProgress(ForgetPasswordActivity.this, R.string.dialog_msg,
				true);
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		// Only the trimmed phone goes in this body, built by jsonStr.
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(jsonStr()));

		if (!isDestroy) {
			fh.post(SConfig.BASE_URL + SConfig.LINDOU_VERIFYCODE, params,
					new AjaxCallBack<Object>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (!isDestroy) {
								if (Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
								// A network failure toasts here directly instead of going through
								// checkHandler.
								Toast.makeText(ForgetPasswordActivity.this,
										"网络错误，获取验证码失败!", Toast.LENGTH_SHORT)
										.show();
							}
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							Log.i("忘记密码", "" + t.toString());
							try {
								JSONObject obj = new JSONObject(t.toString());
								Message msg = new Message();
								// On 200 the server's own message is forwarded, and checkHandler
								// toasts it only if it equals the fixed success text exactly; any
								// other wording still dismisses the dialog but shows nothing.
								if (obj.getString("code").equals("200")) {
									msg.what = 200;
									msg.obj = obj.getString("message");
									checkHandler.sendMessage(msg);
								} else if (obj.getString("code").equals("-200")) {
									msg.what = -200;
									msg.obj = "发送短信失败";
									checkHandler.sendMessage(msg);
								} else {
									msg.what = 400;
									msg.obj = obj.getString("message");
									checkHandler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.what = -200;
								msg.obj = "发送短信失败";
								checkHandler.sendMessage(msg);
							}
						}
					});
		}
	}

	/**
	 * 通过handler处理返回数据
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		// Runs on the main looper because the Handler is created in a field initializer while the
		// activity is constructed on the main thread, so it may touch views.
		@Override
		public boolean handleMessage(Message msg) {
			// The dialog is dismissed first for every message, including unknown what values.
			if (!isDestroy) {
				if (Tools.progressDialog.isShowing())
					Tools.progressDialog.dismiss();
			}
			switch (msg.what) {
			case -200:
				if (!isDestroy) {
					// Both requests send -200, so the fixed failure text tells which one failed;
					// any other text shows no toast.
					if (msg.obj.toString().equals("发送短信失败")) {
						Toast.makeText(ForgetPasswordActivity.this,
								msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
					if (msg.obj.toString().equals("密码修改失败")) {
						Toast.makeText(ForgetPasswordActivity.this,
								msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;
			case 200:
				if (!isDestroy) {
					// Only the reset's success text closes the screen; a successful code request
					// leaves it open so the user can go on.
					if (msg.obj.toString().equals("密码修改成功")) {
						Toast.makeText(ForgetPasswordActivity.this,
								msg.obj.toString(), Toast.LENGTH_SHORT).show();
						finish();
					}
					if (msg.obj.toString().equals("短信发送成功")) {
						Toast.makeText(ForgetPasswordActivity.this,
								msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;
			// 400 shows the server's message as-is for any code other than 200 and -200.
			case 400:
				if (!isDestroy) {
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
					Toast.makeText(ForgetPasswordActivity.this,msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			// Returning true marks the message handled, so the Handler's own handleMessage is not
			// called.
			return true;
		}
	});

	/**
	 * 请求json数据
	 * 
	 * @return
	 */
	private String jsonStr() {
		// Body for the code request, with the single key mobile.
		JSONObject obj = new JSONObject();
		try {
			// The phone is sent trimmed, as validated and as in jsonStr_register.
			obj.put("mobile", forget_phone.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If put throws, the exception is only printed, and the text of an empty object is
		// returned.
		return obj.toString();
	}

	/**
	 * 请求json数据 找回密码用
	 * 
	 * @return
	 */
	private String jsonStr_register() {
		// Body for the reset, with keys mobile, verify and newPasswd, each trimmed, so the
		// password sent is the same trimmed text whose length was checked.
		JSONObject obj = new JSONObject();
		try {
			obj.put("mobile", forget_phone.getText().toString().trim());
			obj.put("verify", forget_code_edit.getText().toString().trim());
			obj.put("newPasswd", forget_passWord.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

}
