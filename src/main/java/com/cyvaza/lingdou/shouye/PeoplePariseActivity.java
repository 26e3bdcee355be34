/*
 * Shows an invite screen. On creation it posts the user id and a challenge or thread id to the
 * share endpoint and parses the reply into list. It then hands the result to checkHandler, which
 * shows the invite code and code image and closes the shared progress dialog. The share buttons
 * read list.get(0), so they do nothing until a successful reply arrives. The SMS button picks its
 * message text by whether the screen was opened for a challenge or a thread, and by isSelf.
 * isDestroy stops network callbacks and the handler from touching the UI after onDestroy.
 */
package com.cyvaza.lingdou.shouye;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.ThirdPartyShare;
import com.cyvaza.lingdou.bean.PeoplePariseInfo;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PeoplePariseActivity extends Activity implements OnClickListener {
	private TextView share_yqa;
	private View parise_weixin, parise_qq, parise_sina, parise_message;
	private RelativeLayout parise_img;
	private TextView parise_text;
	private FinalBitmap fbt;
	private SharedPreferences preferences;
	private PeoplePariseInfo mPeoplePariseInfo;
	private View title_back_relative, title_title_layout;
	private TextView text_title;
	/**
	 * Set in onDestroy and checked by the network callbacks and the handler before they touch the
	 * dialog or views.
	 */
	private boolean isDestroy = false;
	/**
	 * Holds at most one entry, the latest share info; setInitView and onClick read only index 0.
	 */
	private List<PeoplePariseInfo> list = new ArrayList<PeoplePariseInfo>();
	// "1": opened for a challenge, "2": opened for a thread
	private String isChallenge = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		preferences = getSharedPreferences("lingdou", Context.MODE_PRIVATE);
		// When both extras are present, ChallengeId wins, the same order ShareInfojsonStr uses for
		// the request body.
		if (getIntent().hasExtra("ChallengeId")) {
			isChallenge = "1";
		} else if (getIntent().hasExtra("threadId")) {
			isChallenge = "2";
		}
		// initTitle and initView need the layout set first so findViewById finds their views;
		// getShareInfo comes last because its reply writes to those views.
		setContentView(R.layout.activity_peopleparise);
		initTitle();
		initView();
		getShareInfo();
	}

	/**
	 * Called only from the 200 branch of checkHandler, after a successful reply has set
	 * mPeoplePariseInfo and list. If codeImg is empty, the image is not loaded and parise_text
	 * stays visible.
	 */
	protected void setInitView() {

		share_yqa.setText("邀请码：" + mPeoplePariseInfo.getInviteCode());

		if (!list.get(0).getCodeImg().equals("")) {
			fbt = FinalBitmap.create(this);
			// codeImg is treated as a path appended to BASE_URL_IMG.
			fbt.display(parise_img, SConfig.BASE_URL_IMG + list.get(0).getCodeImg());
			parise_text.setVisibility(View.GONE);
		}

	}

	private void initView() {
		share_yqa = (TextView) findViewById(R.id.share_yqa);

		parise_weixin = findViewById(R.id.parise_weixin);
		parise_weixin.setOnClickListener(this);
		parise_qq = findViewById(R.id.parise_qq);
		parise_qq.setOnClickListener(this);
		parise_sina = findViewById(R.id.parise_sina);
		parise_sina.setOnClickListener(this);
		parise_message = findViewById(R.id.parise_message);
		parise_message.setOnClickListener(this);

		parise_img = (RelativeLayout) findViewById(R.id.parise_img);
		parise_text = (TextView) findViewById(R.id.parise_text);

	}

	private void getShareInfo() {
		// This dialog is closed by onFailure, by the JSON error path or by checkHandler, whichever
		// runs.
		Tools.showProgress(this, R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		// The whole JSON body is sent under the single key HTTP_RAW_POST_DATA after passing
		// through Tools.JsonObjectStr.
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(ShareInfojsonStr()));
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL + SConfig.LINDOU_getUserShare, params, new AjaxCallBack<Object>() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// A failure sends no handler message, so list keeps its earlier content and
					// the share buttons stay inert if it was empty.
					if (!isDestroy)
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.i("22222222222", t.toString() + "");
					try {
						JSONObject obj = new JSONObject(t.toString());
						Message msg = new Message();
						// getString coerces a numeric code, so a JSON 200 also matches "200".
						if (obj.getString("code").equals("200")) {
							// Clearing first keeps list at a single entry.
							if (list.size() > 0) {
								list.clear();
							}
							JSONObject data_obj = obj.getJSONObject("data");
							mPeoplePariseInfo = new PeoplePariseInfo();
							mPeoplePariseInfo.setTitle(data_obj.getString("title"));
							mPeoplePariseInfo.setContent(data_obj.getString("content"));
							mPeoplePariseInfo.setLogo(data_obj.getString("logo"));
							mPeoplePariseInfo.setUrl(data_obj.getString("url"));
							mPeoplePariseInfo.setCodeImg(data_obj.getString("codeImg"));
							mPeoplePariseInfo.setInviteCode(data_obj.getString("inviteCode"));
							// A missing or non-int key here throws JSONException after list was
							// cleared, so list ends up empty and no message is sent.
							mPeoplePariseInfo.setIsSelf(data_obj.getInt("isSelf"));
							mPeoplePariseInfo.setNickname(data_obj.getString("nickname"));
							mPeoplePariseInfo.setProjectName(data_obj.getString("projectName"));
							list.add(mPeoplePariseInfo);
							msg.what = 200;
							// The handler checks for this exact text before it updates the view.
							msg.obj = "分享信息获取成功";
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
						if (!isDestroy)
							if (Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();
							}
					}

				}

			});
		}

	}

	/**
	 * Every non-200 message dismisses the dialog first, unless destroyed. A 200 message
	 * dismisses it only after setInitView.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what != 200 && !isDestroy) {
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
			}
			switch (msg.what) {
			case 200:
				// Any obj other than the success text leaves the view unchanged and, since the top
				// check skips 200, the dialog open.
				if (!isDestroy)
					if (msg.obj.toString().equals("分享信息获取成功")) {
						setInitView();
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}
				break;
			case -200:
				if (!isDestroy)
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				break;
			case 400:
				if (!isDestroy)
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				break;

			default:
				break;
			}
			// Returning true marks the message as handled, so Handler.handleMessage is not called
			// as well.
			return true;
		}
	});

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		// Removing queued messages keeps setInitView from running on a destroyed activity; HTTP
		// callbacks still in flight are guarded by isDestroy.
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}

	private String ShareInfojsonStr() {
		JSONObject obj = new JSONObject();
		try {
			// isLogin must be the string "true"; any other value, or none, sends an empty userId.
			if (preferences.getString("isLogin", "").equals("true")) {
				obj.put("userId", preferences.getString("userId", ""));
			} else {
				obj.put("userId", "");
			}

			// At most one id is added: logged in as "u1" with ChallengeId "c9" gives
			// {"userId":"u1","challengeId":"c9"}, and with neither extra only userId is sent.
			if (getIntent().hasExtra("ChallengeId")) {
				obj.put("challengeId", getIntent().getStringExtra("ChallengeId"));
			} else if (getIntent().hasExtra("threadId")) {
				obj.put("threadId", getIntent().getStringExtra("threadId"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj.toString();
	}

	private void initTitle() {
		title_back_relative = findViewById(R.id.title_back_relative);
		title_back_relative.setVisibility(View.VISIBLE);
		title_back_relative.setOnClickListener(this);
		title_title_layout = findViewById(R.id.title_title_layout);
		title_title_layout.setVisibility(View.VISIBLE);
		text_title = (TextView) findViewById(R.id.title_title);
		text_title.setText("邀请朋友挑战");
		text_title.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_back_relative:
			finish();
			break;
		case R.id.parise_weixin:
			// Until a 200 reply fills list, the share buttons do nothing.
			if (list.isEmpty()) {
				break;
			}
			ThirdPartyShare.showWeixinShare(list.get(0).getTitle(), list.get(0).getContent(), list.get(0).getLogo(),
					list.get(0).getUrl());
			break;
		case R.id.parise_qq:
			if (list.isEmpty()) {
				break;
			}
			ThirdPartyShare.showQQShare(list.get(0).getTitle(), list.get(0).getContent(), list.get(0).getLogo(),
					list.get(0).getUrl());
			break;
		case R.id.parise_sina:
			Toast.makeText(PeoplePariseActivity.this, "暂未开发", Toast.LENGTH_SHORT).show();
			break;
		case R.id.parise_message:
			if (list.isEmpty()) {
				break;
			}
			// All three texts are built before the choice, though only one is sent.
			StringBuffer strBuffer = new StringBuffer().append(list.get(0).getTitle()).append(list.get(0).getContent())
					.append("下载地址:" + list.get(0).getUrl());
			StringBuffer strBuffer_challenge = new StringBuffer()
					.append(list.get(0).getNickname())
					.append("邀请你宝宝参加{" + list.get(0).getProjectName() + "}挑战，你够胆约吗？下载“灵豆宝宝”使用邀请码："
							+ list.get(0).getInviteCode() + "\u00a0搜索挑战项目。").append("下载地址:" + list.get(0).getUrl());
			StringBuffer strBuffer_MyChallenge = new StringBuffer()
					.append(list.get(0).getNickname())
					.append("向你的宝宝发起挑战,你们够胆约吗？下载“灵豆宝宝”使用邀请码：" + list.get(0).getInviteCode() + "\u00a0搜索挑战项目。")
					.append("下载地址:" + list.get(0).getUrl());

			// In challenge mode isSelf 1 sends the own-challenge wording and 0 sends the
			// invitation wording; thread mode sends strBuffer for either value. Any other isSelf,
			// or an empty isChallenge, sends nothing.
			if (isChallenge.equals("1")) {
				if (list.get(0).getIsSelf() == 1) {
					sendSMS(strBuffer_MyChallenge);
				} else if (list.get(0).getIsSelf() == 0) {
					sendSMS(strBuffer_challenge);
				}
			} else if (isChallenge.equals("2")) {
				if (list.get(0).getIsSelf() == 1) {
					sendSMS(strBuffer);
				} else if (list.get(0).getIsSelf() == 0) {
					sendSMS(strBuffer);
				}
			}
			break;
		}
	}

	/**
	 * Opens a composer with an empty smsto recipient and the text in the sms_body extra; request
	 * code 10006 is matched in onActivityResult.
	 */
	private void sendSMS(StringBuffer strBuffer) {

		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(
				"android.intent.action.VIEW",
				smsToUri);
		sendIntent.putExtra("sms_body", strBuffer.toString());
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivityForResult(sendIntent, 10006);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The toast is shown whatever resultCode the composer returns.
		case 10006:
			Toast.makeText(PeoplePariseActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
