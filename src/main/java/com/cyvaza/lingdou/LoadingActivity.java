/*
 * Picks and runs the startup screen. It reads the "isFirstRun" flag from the "lingdou"
 * preferences. A first run gets a two-page swipe guide, and the flag is written as "false" at
 * once. Later runs show a logo screen driven by a chain of Handler messages. Both paths end with
 * the same three-way routing, based on the stored "isLogin" and "relationStatus" values. On either
 * path, initdata then fills the static SConfig fields with screen metrics, telephony IDs and the
 * user agent, and saves the screen size back to the same preferences.
 */
package com.cyvaza.lingdou;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cyvaza.lingdou.fragment.IndexFragment;
import com.cyvaza.lingdou.login.LoginMainActivity;
import com.cyvaza.lingdou.login.RegisterSecondtActivity;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;

import java.util.ArrayList;

public class LoadingActivity extends Activity{
	// 启动页向导界面
	private ViewPager mViewPager;
	private ImageView mPage0;
	private ImageView mPage1;
	private ImageView mPage2;

	/**
	 * Index of the guide page last selected, written by MyOnPageChangeListener; with two pages it
	 * is 0 or 1.
	 */
	private int currIndex = 0;// 当前页卡编号
	private Handler handler = null;
	private SharedPreferences preferences;
	private String permission = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("lingdou", MODE_PRIVATE);
		/* 默认是首次运行 */
		if (preferences.getString("isFirstRun", "").equals("false")) {
			setNotFirstRunView();
		} else {
			// Only the exact string "false" counts as a later run; a missing key reads as "" and
			// lands here. The flag is saved before the guide is used, so a process killed on the
			// guide still opens the logo screen next launch.
			setFirstRunView();
			/* 标记为已运行过 */
			setOnLoadingView();
		}
		// Runs after either layout is set, so SConfig is filled on both the first run and later
		// runs.
		initdata();
	}

	private void setOnLoadingView() {
		SharedPreferences mSharedPreferences = getSharedPreferences("lingdou",
				MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		// commit() writes synchronously, so the flag is on disk before the guide is shown.
		mEditor.putString("isFirstRun", "false");
		mEditor.commit();
	}

	private void setNotFirstRunView() {
		// 非第一运行
		setContentView(R.layout.logo);// 加载程序启动界面
		/** 设置定时器,显示加载界面后进入主界面 */
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Normal chain: -1 arrives 100 ms after setup and checks the network, 0 then
				// schedules 2 after 2000 ms, and 2 routes. The screen change therefore comes about
				// 2.1 s after onCreate.
				switch (msg.what) {
				case -1:
					if (Tools.isConnectingToInternet(LoadingActivity.this)) {
						MyApplication.setNetConnected(true);// 网络好
					} else {
						Tools.toast(LoadingActivity.this, "网络不可用！");
					}
					// Sent whether or not the network check passed, so an offline start still
					// routes after the toast.
					handler.sendEmptyMessage(0);
					break;
				case 0:
					handler.sendEmptyMessageDelayed(2, 2000);
					break;
				case 1:
					Tools.toast(LoadingActivity.this, "连接服务器失败!");
					handler.sendEmptyMessageDelayed(3, 2000);
					break;
				case 2:
					// Logged in with relationStatus "1" goes to IndexFragment, logged in with any
					// other value goes to RegisterSecondtActivity, and not logged in goes to
					// LoginMainActivity.
					if (isLogin()) {
						if (preferences.getString("relationStatus", "").equals(
								"1")) {
							Intent localIntent = new Intent(LoadingActivity.this,
									IndexFragment.class);
							startActivity(localIntent);
						} else {
							Intent localIntent = new Intent(LoadingActivity.this,
									RegisterSecondtActivity.class);
							startActivity(localIntent);
						}
					} else {
						Intent localIntent = new Intent(LoadingActivity.this,
								LoginMainActivity.class);
						startActivity(localIntent);
					}
					// Finishing removes this screen from the back stack, so Back from the next
					// screen does not return here.
					finish();
					break;
				case 4:
					Tools.toast(LoadingActivity.this, "获取更新信息失败！");
					break;
				}
			};
		};
		// 延时检查网络状态
		handler.sendEmptyMessageDelayed(-1, 100);

	}

	private void setFirstRunView() {
		// 第一次运行
		setContentView(R.layout.activity_loading);
		mViewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPage0 = (ImageView) findViewById(R.id.page0);
		mPage0.setVisibility(View.GONE);
		mPage1 = (ImageView) findViewById(R.id.page1);
		mPage1.setVisibility(View.GONE);
		mPage2 = (ImageView) findViewById(R.id.page2);
		mPage2.setVisibility(View.GONE);

		LayoutInflater mLi = LayoutInflater.from(this);
		View view1 = mLi.inflate(R.layout.loading_one, null);
		View view3 = mLi.inflate(R.layout.loading_three, null);

		// Captured by the adapter below and fixed at two inflated pages, which is what getCount
		// reports.
		final ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view3);
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			// Returns the page view itself as its key, so the identity check in isViewFromObject
			// matches it.
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		mViewPager.setAdapter(mPagerAdapter);
	}

	private void initdata() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Created only so getWindowInfo can read the default user agent, and destroyed right
		// after.
		WebView webview = new WebView(this);
		getWindowInfo(dm, tm, webview);
		webview.destroy();
		SConfig.screen_width = dm.widthPixels;
		SConfig.screen_height = dm.heightPixels;
		SharedPreferences mSharedPreferences = getSharedPreferences("lingdou",
				MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		// Saved as strings, for example 1080 becomes "1080", so readers must parse them back to
		// numbers.
		mEditor.putString("screen_width", "" + dm.widthPixels);
		mEditor.putString("screen_height", "" + dm.heightPixels);
		mEditor.commit();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {

		super.onPause();
	}

	/**
	 * 获取UA信息，设备宽、高、密度及通知栏高度
	 */
	public static void getWindowInfo(DisplayMetrics dm, TelephonyManager tm,
			WebView webview) {
		webview.layout(0, 0, 0, 0);
		WebSettings settings = webview.getSettings();
		SConfig.ua = settings.getUserAgentString();
		SConfig.Simimei = tm.getSimSerialNumber();
		SConfig.imsi = tm.getSubscriberId();
		SConfig.imei = tm.getDeviceId();
		SConfig.Phone = tm.getLine1Number();
		// Composite format is "<ua>||<imei>||<sim serial>||<imsi>"; a null ID is appended as the
		// text "null".
		SConfig.ua = SConfig.ua + "||" + SConfig.imei + "||" + SConfig.Simimei
				+ "||" + SConfig.imsi;
		SConfig.screen_width = dm.widthPixels;
		SConfig.screen_height = dm.heightPixels;
		SConfig.screen_densityDpi = dm.densityDpi;
		SConfig.screen_scaledDensity = dm.scaledDensity;
		// Both values are cast to double so the division is not integer; 1920/1080 gives about
		// 1.78 instead of 1.
		SConfig.screen_aspectRatio = ((double) dm.heightPixels)
				/ ((double) dm.widthPixels);
		// A 25-unit bar scaled by density, for example 2.0 gives 50 px; the cast truncates any
		// fraction.
		SConfig.screen_notification_height = (int) (25 * SConfig.screen_scaledDensity);
		SConfig.sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Kills the whole process instead of finishing, so pending Handler messages, such as
			// the delayed routing, never run.
			Process.killProcess(Process.myPid());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageSelected(int position) {
			currIndex = position;
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * Guide-path exit that routes exactly as Handler message 2 does and then finishes this screen.
	 */
	public void startbutton(View v) {
		if (isLogin()) {
			if (preferences.getString("relationStatus", "").equals("1")) {
				Intent localIntent = new Intent(LoadingActivity.this,
						IndexFragment.class);
				startActivity(localIntent);
			} else {
				Intent localIntent = new Intent(LoadingActivity.this,
						RegisterSecondtActivity.class);
				startActivity(localIntent);
			}
		} else {
			Intent localIntent = new Intent(LoadingActivity.this,
					LoginMainActivity.class);
			startActivity(localIntent);
		}
		finish();
	}

	/**
	 * Only the exact string "true" counts as logged in; the "" default and any other value return
	 * false.
	 */
	private boolean isLogin() {
		String isLogin = preferences.getString("isLogin", "");
		if (isLogin.equals("true")) {
			return true;
		} else if (isLogin.equals("false")) {

		}
		return false;
	}

	/**
	 * True once "isLocation" holds either "true" or "false", meaning a choice was stored; the
	 * field keeps the last value read and is used as the default.
	 */
	private boolean isPermission() {
		permission = preferences.getString("isLocation", permission);
		if (permission.equals("true") || permission.equals("false")) {
			return true;
		}
		return false;
	}

}
