/*
 * Shows the details of one challenge. Two fragments are added into the layout. A call to
 * transfermsg (the ChallengePublicInterFace callback) then supplies the attention id, participant
 * count, reward type, status, join flag and owner id. That call styles the bottom button, records
 * its action in btn_type and builds the follow/share popup, so the title menu and follow toggle
 * depend on transfermsg having run first. Following or unfollowing posts JSON with FinalHttp, and
 * on code "200" it updates attentionId and the popup in place. The static mHandler, instance,
 * challengeId and challengedetail_scroll are shared outside the activity, and the handler closes
 * the shared Tools.progressDialog.
 */
package com.cyvaza.lingdou.challenge;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.fragment.IndexFragment;
import com.cyvaza.lingdou.login.LoginActivity;
import com.cyvaza.lingdou.shouye.PeoplePariseActivity;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeDetailsActivity extends Activity implements View.OnClickListener, ChallengePublicInterFace {

	private View back_relative, title_fb_btn, title_gz_btn;
	private FragmentManager manager;
	/**
	 * Because the default is "0", a tap before transfermsg has run opens the winners list.
	 */
	private String btn_type = "0";// 参与btn状态：0表示查看获奖名单，01表示我要挑战，02表示不可点击，1表示已结束
	private FragmentTransaction transaction;
	/**
	 * Shared statically; onResume points it at the visible instance again, and onDestroy clears it
	 * only when this instance still owns it.
	 */
	public static ScrollView challengedetail_scroll;
	private TextView challengedetail_number, challengedetail_btn_text;
	private String attentionId, number, rewardType, status, isJoin, userid;
	private RelativeLayout challengedetail_btn;
	/**
	 * Assigned in initView after both fragment commits; commit() only schedules the transaction,
	 * so the fragments attach after this value is set.
	 */
	public static String challengeId;
	private SharedPreferences preferences;
	private PopupWindow popupWindow;
	private View popuwindow_gz, popuwindow_share;
	private ImageView popuwindow_gz_img;
	private TextView popuwindow_gz_text;
	private boolean isDestroy = false;
	/**
	 * Counts 2003 messages across instances and goes back to 0 on every second one.
	 */
	private static int tools_number = 0;
	/**
	 * Holds the "RegisterSecondtActivity" extra; when it is "1", leaving by back or the title
	 * arrow starts IndexFragment before finishing.
	 */
	private String register_two = ""; // 返回操作
	public static Handler mHandler;
	public static Activity instance;

	// 更新UI消息
	static {
		// Every message except 200 dismisses the progress dialog before the switch runs. A 200
		// message dismisses it only when its obj is "关注成功", which SaveAttention sets for code
		// "200".
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// 请求接口，成功执行 2003
				if (msg.what != 200) {
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}

				switch (msg.what) {
				// For example, two 2003 messages give counts 1 then 2, and the second one
				// dismisses the dialog and resets the count to 0.
				case 2003:
					tools_number += 1;
					if (tools_number == 2) {
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
						tools_number = 0;
					}
					break;

				case 200:
					if (msg.obj.equals("关注成功")) {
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

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra("RegisterSecondtActivity")) {
			register_two = getIntent().getStringExtra("RegisterSecondtActivity");
		}
		// This preference file supplies "isLogin" (compared with "true") and "userId" for the
		// login checks and the owner check.
		preferences = getSharedPreferences("lingdou", MODE_PRIVATE);
		setContentView(R.layout.activity_challengedetails);
		initView();
		initViewTitle();
		// Set last, so other classes only see this activity once its views and fragments exist.
		instance = this;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	private void initView() {

		challengedetail_scroll = (ScrollView) findViewById(R.id.challengedetail_scroll);
		challengedetail_number = (TextView) findViewById(R.id.challengedetail_number);
		challengedetail_btn = (RelativeLayout) findViewById(R.id.challengedetail_btn);
		challengedetail_btn.setOnClickListener(this);

		challengedetail_btn_text = (TextView) findViewById(R.id.challengedetail_btn_text);

		manager = getFragmentManager();
		// Each fragment is added in its own transaction into a separate container and tagged
		// "second" and "first".
		getSecondFragment();
		getFirstFragment();
		challengeId = getIntent().getStringExtra("challengeId");

		// 让ScrollView滚动到顶部附近
		challengedetail_scroll.smoothScrollTo(0, 20);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onDestroy clears the static references; the details screen on top points them at itself.
		instance = this;
		// The view is looked up again because onDestroy of another details instance may have
		// nulled the static field.
		challengedetail_scroll = (ScrollView) findViewById(R.id.challengedetail_scroll);
		Log.i("挑战详情onresume", "执行");
	}

	/**
	 * Only transfermsg calls this, so attentionId is already set. The width is integer math: a
	 * 700-pixel screen gives 700*3/7 = 300.
	 */
	private void initPopupWindowView() {
		// 获取自定义布局文件的视图
		View popupWindow_viw = LayoutInflater.from(ChallengeDetailsActivity.this).inflate(R.layout.popuwindow_gz, null, false);
		// 创建PopupWindow实例,宽度为屏幕宽度的3/7,高度自适应
		popupWindow = new PopupWindow(popupWindow_viw, SConfig.screen_width * 3 / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置动画效果
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popuwindow_gz = popupWindow_viw.findViewById(R.id.popuwindow_gz);
		popuwindow_gz.setOnClickListener(this);
		popuwindow_share = popupWindow_viw.findViewById(R.id.popuwindow_share);
		popuwindow_share.setOnClickListener(this);
		popuwindow_gz_img = (ImageView) popupWindow_viw.findViewById(R.id.popuwindow_gz_img);
		popuwindow_gz_text = (TextView) popupWindow_viw.findViewById(R.id.popuwindow_gz_text);

		// "0" means not followed, so the popup offers to follow; any other id is an existing
		// follow that can be cancelled.
		if (attentionId.equals("0")) {
			popuwindow_gz_img.setImageResource(R.drawable.popuwindow_gz_add);
			popuwindow_gz_text.setText("关注");
		} else {
			popuwindow_gz_img.setImageResource(R.drawable.popuwindow_gz_chacle);
			popuwindow_gz_text.setText("取消关注");
		}

	}

	// 加载第1个fragment
	private void getFirstFragment() {
		// The transaction field is overwritten by each loader; it holds only the most recent
		// transaction.
		transaction = manager.beginTransaction();
		ChallengeDetailBaseInfoFragment mChallengeDetailBaseInfoFragment = new ChallengeDetailBaseInfoFragment();
		transaction.add(R.id.challengedetail_first, mChallengeDetailBaseInfoFragment, "first");
		transaction.commit();
	}

	// 加载第2个fragment
	private void getSecondFragment() {
		transaction = manager.beginTransaction();
		ChallengeDetailListViewFragment allSecondFragment = new ChallengeDetailListViewFragment();
		transaction.add(R.id.challengedetail_second, allSecondFragment, "second");
		transaction.commit();
	}

	// 初始化头部控件
	private void initViewTitle() {

		back_relative = findViewById(R.id.back_relative);
		back_relative.setOnClickListener(this);
		title_fb_btn = findViewById(R.id.title_fb_btn);
		title_fb_btn.setOnClickListener(this);
		title_gz_btn = findViewById(R.id.title_gz_btn);
		title_gz_btn.setOnClickListener(this);
	}

	// 点击事件监听
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_relative:
			// Same back routing as onKeyDown.
			if (register_two.equals("1")) {
				Intent intent_zpxq = new Intent(ChallengeDetailsActivity.this, IndexFragment.class);
				startActivity(intent_zpxq);
				finish();
			} else {
				finish();
			}

			break;
		case R.id.title_fb_btn:
			// 发布

			if (preferences.getString("isLogin", "").equals("true")) {
				Intent intent = new Intent(this, ChallengeFaBuActivity.class);
				intent.putExtra("className", "ChallengeDetailsActivity");
				// Request code 2002; the "className" extra tells the publish screen where it was
				// opened from.
				startActivityForResult(intent, 2002);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}

			break;
		case R.id.title_gz_btn:
			// 弹出关注/分享菜单

			if (ChallengeDetailBaseInfoFragment.isBaseInfo.equals("1")) {
				Toast.makeText(ChallengeDetailsActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
			} else if (ChallengeDetailBaseInfoFragment.isBaseInfo.equals("2")) {
				popupWindow.showAsDropDown(v, 0, 1);
			}

			break;
		case R.id.challengedetail_btn:
			// Types "02" and "1" fall through without action; setInitView disables the button in
			// both cases.
			if (btn_type.equals("0")) {
				// 查看获奖名单
				Intent intent = new Intent(this, WinningListActivity.class);
				intent.putExtra("challengeId", challengeId);
				startActivity(intent);
			} else if (btn_type.equals("01")) {
				// 我要挑战
				Intent intent = new Intent(this, MeWantChallengeActivity.class);
				intent.putExtra("challengeId", challengeId);
				startActivity(intent);
			}

			break;
		case R.id.popuwindow_gz:
			// 关注或则取消关注

			if (preferences.getString("isLogin", "").equals("true")) {
				// The popup's own state decides the call: "0" sends add, anything else sends
				// Cancel with the stored attentionId.
				if (attentionId.equals("0")) {
					SaveAttention("add");
				} else {
					SaveAttention("Cancel");
				}
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}

			break;
		case R.id.popuwindow_share:
			// 分享

			if (preferences.getString("isLogin", "").equals("true")) {
				Intent intent_zpxq = new Intent(ChallengeDetailsActivity.this, PeoplePariseActivity.class);
				intent_zpxq.putExtra("ChallengeId", challengeId);
				startActivity(intent_zpxq);
				// The popup closes only on the logged-in path; a logged-out tap leaves it open
				// behind the login screen.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Read by SaveAttention and its failure and JSON-error handlers so they skip work after
		// the screen is gone.
		isDestroy = true;
		// A newer details instance may already have replaced these statics, and in that case they
		// are left alone.
		if (instance == this) {
			instance = null;
			challengedetail_scroll = null;
		}
	}

	// 关注或则取消关注接口
	@SuppressWarnings("deprecation")
	private void SaveAttention(final String str) {
		// The dialog is closed by whichever comes first: onFailure, a success branch, a JSON
		// error, or mHandler.
		Tools.showProgress(ChallengeDetailsActivity.this, R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		// One retry and a 5000 ms timeout per attempt.
		fh.configRequestExecutionRetryCount(1);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		// The JSON body from ShareInfojsonStr is passed through Tools.JsonObjectStr and sent as
		// the single form field HTTP_RAW_POST_DATA.
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(ShareInfojsonStr(str)));
		if (!isDestroy) {
			// url stays null for any str other than "add" or "Cancel"; the only caller passes just
			// those two.
			String url = null;
			if (str.equals("add")) {
				url = SConfig.BASE_URL + SConfig.LINDOU_saveAttention;
			} else if (str.equals("Cancel")) {
				url = SConfig.BASE_URL + SConfig.LINDOU_cancelAttention;
			}

			fh.post(url, params, new AjaxCallBack<Object>() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (!isDestroy) {
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					JSONObject obj;
					try {
						obj = new JSONObject(t.toString());
						Message msg = new Message();
						// 请求成功，返回参数
						if (obj.getString("code").equals("200")) {
							if (str.equals("add")) {
								attentionId = obj.getString("attentionId");
								popuwindow_gz_img.setImageResource(R.drawable.popuwindow_gz_chacle);
								popuwindow_gz_text.setText("取消关注");
								if (popupWindow.isShowing()) {
									popupWindow.dismiss();
								}
								if (Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
								Toast.makeText(ChallengeDetailsActivity.this, "关注成功!", Toast.LENGTH_SHORT).show();
							} else if (str.equals("Cancel")) {
								attentionId = "0";
								popuwindow_gz_img.setImageResource(R.drawable.popuwindow_gz_add);
								popuwindow_gz_text.setText("关注");
								if (popupWindow.isShowing()) {
									popupWindow.dismiss();
								}
								if (Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
								Toast.makeText(ChallengeDetailsActivity.this, "取消关注成功!", Toast.LENGTH_SHORT).show();
							}
							msg.what = 200;
							msg.obj = "关注成功";
						} else if (obj.getString("code").equals("-200")) {
							msg.what = -200;
							msg.obj = obj.getString("message");
						} else {
							// 请求失败
							msg.what = 400;
							msg.obj = obj.getString("message");
						}
						// Failures show the server message as a toast here; posting to mHandler
						// then dismisses the dialog, because their what is not 200.
						if (msg.what != 200) {
							Toast.makeText(ChallengeDetailsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						}
						mHandler.sendMessage(msg);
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

	// 关注或则取消关注接口参数
	private String ShareInfojsonStr(String str) {
		JSONObject obj = new JSONObject();
		try {

			// A logged-out user sends an empty userId instead of the stored one.
			if (preferences.getString("isLogin", "").equals("true")) {
				obj.put("userId", preferences.getString("userId", ""));
			} else {
				obj.put("userId", "");
			}

			// add identifies the challenge, while Cancel identifies the existing follow record by
			// attentionId.
			if (str.equals("add")) {
				obj.put("challengeId", challengeId);
			} else if (str.equals("Cancel")) {
				obj.put("attentionId", attentionId);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	// 接口处理数据
	@Override
	public void transfermsg(String strAttentionId, String strNumber, String strRewardType, String strStatus,
			String strIsJoin, String userId) {
		// The stored values feed setInitView right away, and attentionId also decides the popup's
		// initial label.
		attentionId = strAttentionId;
		number = strNumber;
		rewardType = strRewardType;
		status = strStatus;
		isJoin = strIsJoin;
		userid = userId;
		setInitView();

		// Each call inflates a new popup and replaces the previous one, so repeated calls reset it
		// from the latest attentionId.
		initPopupWindowView();// 加载关注/分享弹窗
		// 设置PopupWindow可触摸
		popupWindow.setTouchable(true);
		// 设置可获取焦点，点击popupwindow外屏幕其它地方消失
		popupWindow.setFocusable(true);
		// A non-null background together with outside-touchable lets a tap outside the popup close
		// it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
	}

	// 设置底部view样式
	private void setInitView() {
		// For example, a count of "12" shows "12个小灵仙已挑战".
		challengedetail_number.setText(number + "个小灵仙已挑战");
		// 悬赏
		if (rewardType.equals("2")) {
			if (status.equals("2")) {
				challengedetail_btn.setBackgroundResource(R.color.fuzhuse_red);
				challengedetail_btn_text.setText("挑战已结束，查看获奖名单");
				btn_type = "0";
				challengedetail_btn.setEnabled(true);
			} else {
				// The challenge's own author cannot join, so the button is disabled with type
				// "02".
				if (preferences.getString("userId", "").equals(userid)) {
					challengedetail_btn.setBackgroundResource(R.color.fenge);
					challengedetail_btn_text.setText("我要挑战");
					btn_type = "02";
					challengedetail_btn.setEnabled(false);
				} else {
					if (isJoin.equals("0")) {
						challengedetail_btn.setBackgroundResource(R.drawable.btn_background);
						challengedetail_btn_text.setText("我要挑战");
						btn_type = "01";
						challengedetail_btn.setEnabled(true);
					} else if (isJoin.equals("1")) {
						challengedetail_btn.setBackgroundResource(R.color.fenge);
						challengedetail_btn_text.setText("已参加");
						btn_type = "02";
						challengedetail_btn.setEnabled(false);
					} else if (isJoin.equals("2")) {
						challengedetail_btn.setBackgroundResource(R.color.fenge);
						challengedetail_btn_text.setText("已参加");
						btn_type = "01";
						challengedetail_btn.setEnabled(true);
					}
				}
			}
		} else {
			if (status.equals("2")) {
				challengedetail_btn.setBackgroundResource(R.color.fenge);
				challengedetail_btn_text.setText("挑战已结束");
				btn_type = "1";
				challengedetail_btn.setEnabled(false);
			} else {
				if (preferences.getString("userId", "").equals(userid)) {
					challengedetail_btn.setBackgroundResource(R.color.fenge);
					challengedetail_btn_text.setText("我要挑战");
					btn_type = "02";
					challengedetail_btn.setEnabled(false);
				} else {
					if (isJoin.equals("0")) {
						challengedetail_btn.setBackgroundResource(R.drawable.btn_background);
						challengedetail_btn_text.setText("我要挑战");
						btn_type = "01";
						challengedetail_btn.setEnabled(true);
					} else if (isJoin.equals("1")) {
						challengedetail_btn.setBackgroundResource(R.color.fenge);
						challengedetail_btn_text.setText("已参加");
						btn_type = "02";
						challengedetail_btn.setEnabled(false);
					} else if (isJoin.equals("2")) {
						challengedetail_btn.setBackgroundResource(R.color.fenge);
						challengedetail_btn_text.setText("已参加");
						btn_type = "01";
						challengedetail_btn.setEnabled(true);
					}
				}
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown still runs after finish().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (register_two.equals("1")) {
				Intent intent_zpxq = new Intent(ChallengeDetailsActivity.this, IndexFragment.class);
				startActivity(intent_zpxq);
				finish();
			} else {
				finish();
			}

		}
		// The key is still passed to super after the back handling above.
		return super.onKeyDown(keyCode, event);
	}
}
