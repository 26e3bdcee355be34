/*
 * Drives the "my" tab: refresh decides from the isLogin preference whether to fetch the profile
 * and unread count or to clear the header, and it runs each time the tab is shown. Network
 * callbacks store the parsed fields and post to checkHandler, which updates the views unless
 * isDestroy is set. A non-empty userFace leads to downloadHead, whose thread saves a PNG under the
 * files directory and reports its path back, so img_url then names a local file handed to the
 * profile screen. Clicks check login first; exit clears the stored account keys and the shared
 * unread count.
 */
package com.cyvaza.lingdou.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.login.LoginActivity;
import com.cyvaza.lingdou.login.LoginMainActivity;
import com.cyvaza.lingdou.my.AddressAdministrationActivity;
import com.cyvaza.lingdou.my.GrowUpActivity;
import com.cyvaza.lingdou.my.MyChallengeActivity;
import com.cyvaza.lingdou.my.MyOwnWorks;
import com.cyvaza.lingdou.my.MyQuanZiActivity;
import com.cyvaza.lingdou.my.MyTieZiActivity;
import com.cyvaza.lingdou.my.PersonalInformation;
import com.cyvaza.lingdou.my.RemindActivity;
import com.cyvaza.lingdou.my.StationInformation;
import com.cyvaza.lingdou.tools.CircularImage;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * “我的”标签：头部显示宝宝信息（getUserInfo），下面各行打开 my 下的各个页面，最后一行退出登录。
 * 未登录时切到本标签会打开登录页。每次显示（onResume / onHiddenChanged(false)）都重新获取头部信息和未读消息数。
 */
@SuppressLint("NewApi")
public class FragmentMy extends Fragment implements View.OnClickListener {

	private CircularImage myhead_img;
	private TextView my_nickName, my_age, my_sex, my_city, my_parise,
			unreadMessage;
	/**
	 * Set in onCreateView; isLogin, jsonStr and downloadHead read it, so they rely on the view
	 * having been created.
	 */
	private SharedPreferences preferences;
	/**
	 * Set in onDestroy. Network and download callbacks can arrive later, so UI work checks it.
	 */
	private boolean isDestroy = false;

	// 个人信息，打开PersonalInformation时原样传过去
	private boolean isInfoLoaded = false;
	/**
	 * Filled by the getUserInfo success callback through optString, so missing keys become ""
	 * (userPraise becomes "0") once loaded; before the first load they are null.
	 */
	private String childname, age, sex, area, userFace, userPraise,
			relationId, birthday, cityId, provinceId;
	/**
	 * Changed only by a download message or cleared to ""; PersonalInformation receives it
	 * unchanged.
	 */
	private String img_url = "";// 本地头像文件路径，没有时为""
	private Bitmap bitmap;

	/**
	 * Joined to getFilesDir, so the cached head lives in app-private storage.
	 */
	private static final String CACHE = "/LingDouTouXiang/MyTouXiang"; // 头像缓存目录
	/**
	 * These codes differ from the 200, -200 and 400 used for profile replies, so one handler can
	 * switch on all of them.
	 */
	private static final int QUERY_TX_down = 203;// 头像下载成功
	private static final int QUERY_TX_NONE = 204;// 没有头像
	private static final int QUERY_UNREAD = 205;// 未读消息数

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_my, container, false);
		preferences = getActivity().getSharedPreferences("lingdou",
				Context.MODE_PRIVATE);

		myhead_img = (CircularImage) v.findViewById(R.id.myhead_img);
		myhead_img.setOnClickListener(this);
		my_nickName = (TextView) v.findViewById(R.id.my_nickName);
		my_nickName.setOnClickListener(this);
		my_age = (TextView) v.findViewById(R.id.my_age);
		my_sex = (TextView) v.findViewById(R.id.my_sex);
		my_city = (TextView) v.findViewById(R.id.my_city);
		my_parise = (TextView) v.findViewById(R.id.my_parise);
		unreadMessage = (TextView) v.findViewById(R.id.unreadMessage);

		v.findViewById(R.id.layout_GrowUp).setOnClickListener(this);
		v.findViewById(R.id.layout_MyChallenge).setOnClickListener(this);
		v.findViewById(R.id.layout_MyWork).setOnClickListener(this);
		v.findViewById(R.id.layout_MyTieZi).setOnClickListener(this);
		v.findViewById(R.id.layout_MyQuanZi).setOnClickListener(this);
		v.findViewById(R.id.layout_AddressAdministration)
				.setOnClickListener(this);
		v.findViewById(R.id.layout_StationInformation).setOnClickListener(
				this);
		v.findViewById(R.id.layout_myRemind).setOnClickListener(this);
		v.findViewById(R.id.layout_exit).setOnClickListener(this);
		return v;
	}

	private boolean isLogin() {
		// Only the exact text "true" counts; a missing key reads "" and means logged out.
		return preferences.getString("isLogin", "").equals("true");
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从其它页面（如修改个人信息、登录）回来时刷新；隐藏时不处理
		if (!isHidden()) {
			// A hidden tab skips this; onHiddenChanged refreshes it when it comes back.
			refresh();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Refresh runs before the login check, so a logged-out user sees the cleared header
			// behind the login screen.
			refresh();
			// 未登录切到本标签时去登录
			if (!isLogin()) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * 登录时获取个人信息，未登录时显示空的头部
	 */
	private void refresh() {
		if (isLogin()) {
			getUserInfo();
			getNotReadMessageNums();
		} else {
			// Clearing isInfoLoaded makes a later head click fetch again instead of opening stale
			// data.
			isInfoLoaded = false;
			img_url = "";
			my_nickName.setText("未登录");
			my_age.setText("");
			my_sex.setText("");
			my_city.setText("");
			my_parise.setText("0");
			myhead_img.setImageResource(R.drawable.head_portrait);
		}
		// Runs in both branches; when logged out it hides the badge whatever the shared count
		// holds.
		showNotReadMessage();
	}

	/**
	 * 未读消息数（与首页共用SConfig.NotReadMessage）
	 */
	private void showNotReadMessage() {
		// The badge shows only a non-zero count, e.g. 3 shows "3" and 0 hides it.
		if (isLogin() && SConfig.NotReadMessage != 0) {
			unreadMessage.setVisibility(View.VISIBLE);
			unreadMessage.setText(String.valueOf(SConfig.NotReadMessage));
		} else {
			unreadMessage.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取个人信息
	 */
	private void getUserInfo() {
		FinalHttp fh = new FinalHttp();
		// Up to three retries and a 5 s timeout; getNotReadMessageNums sets only the timeout.
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5 * 1000);
		AjaxParams params = new AjaxParams();
		// The body is the JSON from jsonStr, passed through Tools.JsonObjectStr and sent as one
		// form field.
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(jsonStr()));
		// Once destroyed no request is sent; replies that arrive later are still dropped by the
		// handler.
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL + SConfig.LINDOU_getUserInfo, params,
					new AjaxCallBack<Object>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							Log.i("我的个人信息", "" + t.toString());
							try {
								JSONObject obj = new JSONObject(t.toString());
								Message msg = new Message();
								// getString throws JSONException when code is missing; the catch
								// only logs, so no message is sent and the header keeps its old
								// text.
								if (obj.getString("code").equals("200")) {
									JSONObject data = obj.getJSONObject("data");
									childname = data.optString("nickname", "");
									age = data.optString("age", "");
									sex = data.optString("sex", "");
									area = data.optString("area", "");
									userFace = data.optString("userFace", "");
									// userPraise falls back to "0" so the praise view shows a
									// number rather than blank.
									userPraise = data.optString("userPraise", "0");
									relationId = data.optString("relationId", "");
									birthday = data.optString("birthday", "");
									cityId = data.optString("cityId", "");
									provinceId = data.optString("provinceId", "");
									// The 200 message also carries a fixed text that the handler
									// checks before applying the fields.
									msg.what = 200;
									msg.obj = "获取个人信息成功";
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
							}
						}
					});
		}
	}

	/**
	 * 获取未读消息数，显示本标签时都重新获取
	 */
	private void getNotReadMessageNums() {
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(5 * 1000);
		AjaxParams params = new AjaxParams();
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(jsonStr()));
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL + SConfig.LINDOU_getUnreadCount, params,
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								JSONObject obj = new JSONObject(t.toString());
								if (obj.getString("code").equals("200")) {
									// getInt also accepts a numeric string; a missing count throws
									// and is only logged, leaving the old value.
									SConfig.NotReadMessage = obj.getInt("count");
									// The shared static is set first, then the handler redraws the
									// badge from it.
									checkHandler.sendEmptyMessage(QUERY_UNREAD);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * 发送给服务器的数据拼装的JSON
	 */
	private String jsonStr() {
		// Only userId is sent; a missing preference gives "" rather than leaving the key out.
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", preferences.getString("userId", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Field initializer runs when the fragment is constructed, so the handler uses that thread's
	 * Looper.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// After onDestroy the views may be gone, so late messages are dropped here.
			if (isDestroy) {
				return true;
			}
			switch (msg.what) {
			case 200:
				if (msg.obj.toString().equals("获取个人信息成功")) {
					isInfoLoaded = true;
					my_nickName.setText(childname);
					// 怀孕中（3）显示0岁
					if (sex.equals("3")) {
						my_age.setText("0岁");
					} else {
						// An empty age leaves the view blank; otherwise "2" shows "2岁".
						my_age.setText(age.equals("") ? "" : age + "岁");
					}
					// Codes "2", "1" and "3" map to three labels; anything else, "" included,
					// shows blank.
					if (sex.equals("2")) {
						my_sex.setText("小王子");
					} else if (sex.equals("1")) {
						my_sex.setText("小公主");
					} else if (sex.equals("3")) {
						my_sex.setText("怀孕中");
					} else {
						my_sex.setText("");
					}
					my_city.setText(area);
					my_parise.setText(userPraise);
					if (userFace.equals("")) {
						img_url = "";
						myhead_img.setImageResource(R.drawable.head_portrait);
					} else {
						// Escaped slashes in userFace are unescaped before joining, e.g. a\/b.png
						// becomes a/b.png.
						downloadHead(SConfig.BASE_URL_IMG
								+ userFace.replace("\\/", "/"));
					}
				}
				break;
			case -200:
				Toast.makeText(getActivity(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 400:
				break;
			case QUERY_TX_down:
				// img_url is set only together with a shown bitmap, so it names a file that was
				// written.
				img_url = msg.obj.toString();
				myhead_img.setImageBitmap(bitmap);
				break;
			case QUERY_TX_NONE:
				// A failed download clears img_url so the profile screen is not given a stale
				// path.
				img_url = "";
				myhead_img.setImageResource(R.drawable.head_portrait);
				break;
			case QUERY_UNREAD:
				showNotReadMessage();
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * 后台下载头像并保存为本地文件（PersonalInformation按文件路径读取头像）
	 */
	private void downloadHead(final String head_url) {
		// Computed before the thread starts, while getActivity still returns the host.
		final File dir = new File(getActivity().getFilesDir() + CACHE);
		// One file per userId, so another account's picture is not reused; the same user's file is
		// overwritten on each download.
		final String fileName = "user_Id=" + preferences.getString("userId", "")
				+ "lingdouTx.png";
		new Thread() {
			public void run() {
				Message msg = new Message();
				HttpURLConnection con = null;
				try {
					con = (HttpURLConnection) new URL(head_url)
							.openConnection();
					if (con.getResponseCode() == 200) {
						InputStream is = con.getInputStream();
						Bitmap bm = BitmapFactory.decodeStream(is);
						is.close();
						// decodeStream returns null for data it cannot decode; that case falls
						// through to QUERY_TX_NONE.
						if (bm != null) {
							if (!dir.exists()) {
								dir.mkdirs();
							}
							File file = new File(dir, fileName);
							FileOutputStream fos = new FileOutputStream(file);
							// PNG is lossless, so the quality argument 90 has no effect.
							bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
							fos.flush();
							fos.close();
							// bitmap is assigned before the message is posted, so the handler
							// finds it set.
							bitmap = bm;
							msg.what = QUERY_TX_down;
							msg.obj = file.getAbsolutePath();
							checkHandler.sendMessage(msg);
							// Returning here skips the fallback message; the finally block still
							// disconnects.
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (con != null) {
						con.disconnect();
					}
				}
				// Reached on a non-200 reply, a null bitmap or any exception.
				msg.what = QUERY_TX_NONE;
				msg.obj = "没有图片";
				checkHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// 除退出登录外，未登录时都去登录页
		if (v.getId() != R.id.layout_exit && !isLogin()) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			return;
		}
		Intent intent = null;
		switch (v.getId()) {
		case R.id.myhead_img:
		case R.id.my_nickName:
			// The profile screen opens only after a successful load; otherwise another load starts
			// and the user must tap again.
			if (isInfoLoaded) {
				intent = new Intent(getActivity(), PersonalInformation.class);
				Bundle bundle = new Bundle();
				bundle.putString("modify", "0");
				bundle.putString("childname", childname);
				bundle.putString("area", area);
				bundle.putString("sex", sex);
				bundle.putString("relationId", relationId);
				bundle.putString("birthday", birthday);
				bundle.putString("cityId", cityId);
				bundle.putString("provinceId", provinceId);
				// A local file path, or "" when no head was saved.
				bundle.putString("img_url", img_url);
				intent.putExtras(bundle);
			} else {
				Toast.makeText(getActivity(), "正在获取个人信息，请稍后",
						Toast.LENGTH_SHORT).show();
				getUserInfo();
			}
			break;
		case R.id.layout_GrowUp:
			intent = new Intent(getActivity(), GrowUpActivity.class);
			break;
		case R.id.layout_MyChallenge:
			intent = new Intent(getActivity(), MyChallengeActivity.class);
			break;
		case R.id.layout_MyWork:
			intent = new Intent(getActivity(), MyOwnWorks.class);
			break;
		case R.id.layout_MyTieZi:
			intent = new Intent(getActivity(), MyTieZiActivity.class);
			break;
		case R.id.layout_MyQuanZi:
			intent = new Intent(getActivity(), MyQuanZiActivity.class);
			break;
		case R.id.layout_AddressAdministration:
			intent = new Intent(getActivity(),
					AddressAdministrationActivity.class);
			break;
		case R.id.layout_StationInformation:
			intent = new Intent(getActivity(), StationInformation.class);
			break;
		case R.id.layout_myRemind:
			intent = new Intent(getActivity(), RemindActivity.class);
			break;
		case R.id.layout_exit:
			exit();
			break;
		default:
			break;
		}
		// exit and the not-loaded case leave intent null, so nothing more is started.
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * 退出登录：清除登录时保存的账号信息，回到登录首页并关闭主界面
	 */
	private void exit() {
		SharedPreferences.Editor editor = preferences.edit();
		// isLogin is set to "false" rather than removed; since isLogin compares with "true", both
		// read as logged out.
		editor.putString("isLogin", "false");
		editor.remove("userId");
		editor.remove("relationStatus");
		editor.remove("access_token");
		editor.remove("my_phone");
		editor.commit();
		// Resetting the shared count keeps a later login from showing the old badge before the new
		// count arrives.
		SConfig.NotReadMessage = 0;
		Intent intent = new Intent(getActivity(), LoginMainActivity.class);
		startActivity(intent);
		// Finishing the host activity leaves LoginMainActivity as the visible screen.
		getActivity().finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		// Pending messages are removed, but download threads may still finish and post; the
		// isDestroy check in the handler ignores those.
		checkHandler.removeCallbacksAndMessages(null);
	}
}
