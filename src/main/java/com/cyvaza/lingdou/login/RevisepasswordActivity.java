/*
 * Lets a logged-in user change the password. Submit validates both fields, then posts userId,
 * access_token and the trimmed old and new passwords to the change-password endpoint. The callback
 * parses the response into a Message whose what is 200, -200 or 400 and whose obj is the server
 * message, and hands it to checkHandler. checkHandler dismisses the shared progress dialog, toasts
 * the message and closes the screen only on 200.
 */
package com.cyvaza.lingdou.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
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
 * 修改密码：输入原密码和新密码提交，成功后关闭
 */
public class RevisepasswordActivity extends Activity implements View.OnClickListener {

	private View myback_img;
	private TextView mytitle;
	private View layout_revise_submit;// 提交

	private EditText revise_oldpassword;
	private EditText revise_newpassword;
	private CheckBox revise_checkbox;

	private SharedPreferences preferences;

	/**
	 * Checked by the network callbacks and by the handler, so no UI work runs after the activity
	 * is destroyed.
	 */
	private boolean isDestroy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_revisepassword);
		// jsonStr reads userId and access_token for the request from this preferences file.
		preferences = getSharedPreferences("lingdou", MODE_PRIVATE);
		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		// Drops any result message still queued, so handleMessage does not run for a finished
		// screen.
		checkHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		myback_img = findViewById(R.id.my_title_back);
		myback_img.setOnClickListener(this);
		mytitle = (TextView) findViewById(R.id.mytitle);
		mytitle.setText("修改密码");

		layout_revise_submit = findViewById(R.id.layout_revise_submit);
		layout_revise_submit.setOnClickListener(this);

		revise_oldpassword = (EditText) findViewById(R.id.revise_oldpassword);
		revise_newpassword = (EditText) findViewById(R.id.revise_newpassword);
		revise_checkbox = (CheckBox) findViewById(R.id.revise_checkbox);

		revise_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked shows both passwords as plain text; unchecked masks them again.
						if (isChecked) {
							revise_oldpassword
									.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							revise_newpassword
									.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							revise_oldpassword
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							revise_newpassword
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_title_back:
			finish();
			break;
		case R.id.layout_revise_submit:
			getRevisePassword();
			break;

		default:
			break;
		}
	}

	/**
	 * 检查输入后提交
	 */
	private void getRevisePassword() {
		// Checks run in order and stop at the first failure: empty old password, then empty new
		// password, then length.
		if (revise_oldpassword.getText().toString().trim().length() == 0) {
			Toast.makeText(RevisepasswordActivity.this, "原密码不能为空!",
					Toast.LENGTH_SHORT).show();
			revise_oldpassword.requestFocus();
		} else if (revise_newpassword.getText().toString().trim().length() == 0) {
			Toast.makeText(RevisepasswordActivity.this, "新密码不能为空!",
					Toast.LENGTH_SHORT).show();
			revise_newpassword.requestFocus();
		} else if (revise_newpassword.getText().toString().trim().length() < 6
				|| revise_newpassword.getText().toString().trim().length() > 20) {
			// Same 6 to 20 character rule as registration and password reset.
			Toast.makeText(RevisepasswordActivity.this, "密码应由6-20位数字或字母组成!",
					Toast.LENGTH_SHORT).show();
		} else {
			// Reached only when both fields are non-empty after trimming and the new password is 6
			// to 20 characters. For example, "  abc12 " trims to 5 characters and is rejected,
			// while "abc123" passes.
			updatePassWord();
		}
	}

	/**
	 * 访问修改密码接口
	 */
	private void updatePassWord() {
		// The dialog is held in Tools.progressDialog, and each result path below dismisses that
		// same shared instance.
		Tools.showProgress(RevisepasswordActivity.this, R.string.dialog_msg,
				true);

		FinalHttp fh = new FinalHttp();
		// Retries up to three times, with a 5000 ms timeout.
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		// The whole JSON body goes out as one form field named HTTP_RAW_POST_DATA, after passing
		// through Tools.JsonObjectStr.
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(jsonStr()));

		if (!isDestroy) {
			fh.post(SConfig.BASE_URL + SConfig.LINDOU_changePassword, params,
					new AjaxCallBack<Object>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// The callback can arrive after the user has left, and isDestroy keeps
							// it from toasting on a destroyed activity.
							if (!isDestroy) {
								if (Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
								Toast.makeText(RevisepasswordActivity.this,
										"网络错误，修改密码失败!", Toast.LENGTH_SHORT)
										.show();
							}
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							Log.i("修改密码", "" + t.toString());
							try {
								// If the body is not JSON or lacks code or message, a
								// JSONException is thrown. That path only dismisses the dialog and
								// shows no toast.
								JSONObject obj = new JSONObject(t.toString());
								Message msg = new Message();
								// The server message is toasted for every code.
								if (obj.getString("code").equals("200")) {
									// Any code other than "200" and "-200" becomes 400.
									// handleMessage treats every non-200 value the same way: it
									// toasts and does not close.
									msg.what = 200;
								} else if (obj.getString("code").equals("-200")) {
									msg.what = -200;
								} else {
									msg.what = 400;
								}
								msg.obj = obj.getString("message");
								// checkHandler was created with the activity, so the toast and
								// finish run on that thread's looper.
								checkHandler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
								if (!isDestroy) {
									if (Tools.progressDialog.isShowing()) {
										Tools.progressDialog.dismiss();
									}
								}
							}
						}
					});
		}
	}

	/**
	 * 通过handler处理返回数据
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The message is dropped but still reported as handled.
			if (isDestroy) {
				return true;
			}
			if (Tools.progressDialog.isShowing()) {
				Tools.progressDialog.dismiss();
			}
			Toast.makeText(RevisepasswordActivity.this, msg.obj.toString(),
					Toast.LENGTH_SHORT).show();
			// Only a successful change closes the screen.
			if (msg.what == 200) {
				finish();
			}
			return true;
		}
	});

	/**
	 * 请求json数据
	 * 
	 * @return
	 */
	private String jsonStr() {
		JSONObject obj = new JSONObject();
		try {
			// Missing keys fall back to empty strings, so a logged-out state still sends a
			// request, with empty credentials.
			obj.put("userId", preferences.getString("userId", ""));
			obj.put("access_token", preferences.getString("access_token", ""));
			obj.put("oldPasswd", revise_oldpassword.getText().toString().trim());
			obj.put("newPasswd", revise_newpassword.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

}
