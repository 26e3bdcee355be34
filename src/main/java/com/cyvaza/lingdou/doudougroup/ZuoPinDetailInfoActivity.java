/*
 * Shows a detail screen with two layout fragments that work like tabs. The second fragment starts
 * hidden, and tapping a tab label shows its fragment, hides the other and swaps the labels'
 * colours. The "threadId" extra goes into a static field. The publish button opens the posting
 * screen only when the stored login flag is "true", and the login screen otherwise. When launched
 * with the "RegisterSecondtActivity" extra set to "1", both the on-screen back button and the
 * hardware back key start an intent for IndexFragment before finishing; otherwise they just
 * finish.
 */
package com.cyvaza.lingdou.doudougroup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.fragment.IndexFragment;
import com.cyvaza.lingdou.login.LoginActivity;

public class ZuoPinDetailInfoActivity extends Activity implements
		OnClickListener {
	private View zpinfo_back, zpinfo_fb;
	private TextView text_zpjs, text_lszp;// 作品介绍
	private Fragment zpjsFragment, lszpFragment;
	private SharedPreferences preferences;
	public static String userid;
	public static String threadId;
	/**
	 * It stays "" unless the launching intent carries the extra, so the back handlers treat a
	 * missing extra like any value other than "1" and simply finish.
	 */
	private String register_two = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra("RegisterSecondtActivity")) {
			register_two = getIntent().getStringExtra("RegisterSecondtActivity");
		}
		preferences = getSharedPreferences("lingdou", MODE_PRIVATE);
		// Because it is static, it keeps the latest onCreate's value, and it is null when the
		// extra is absent.
		threadId = getIntent().getStringExtra("threadId");
		setContentView(R.layout.activity_zuopindetailinfo);
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	private void initView() {
		zpinfo_back = findViewById(R.id.zpinfo_back);
		zpinfo_back.setOnClickListener(this);
		zpinfo_fb = findViewById(R.id.zpinfo_fb);
		zpinfo_fb.setOnClickListener(this);
		text_zpjs = (TextView) findViewById(R.id.text_zpjs);
		text_lszp = (TextView) findViewById(R.id.text_lszp);
		zpjsFragment = getFragmentManager().findFragmentById(R.id.zpjsFragment);
		lszpFragment = getFragmentManager().findFragmentById(R.id.lszpFragment);
		// Only the first tab's fragment is visible at start.
		getFragmentManager().beginTransaction().hide(lszpFragment).commit();

		BtnOnclick btn = new BtnOnclick();
		text_zpjs.setOnClickListener(btn);
		text_lszp.setOnClickListener(btn);
	}

	/**
	 * Serves only the tab labels; the chosen label gets tab_dianji text on white, and the other
	 * gets white text on zhuse.
	 */
	private class BtnOnclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_zpjs:
				getFragmentManager().beginTransaction().show(zpjsFragment)
						.commit();
				getFragmentManager().beginTransaction().hide(lszpFragment)
						.commit();
				text_zpjs
						.setTextColor(getResources().getColor(R.color.tab_dianji));
				text_zpjs.setBackgroundResource(R.color.white);
				text_lszp.setTextColor(getResources().getColor(R.color.white));
				text_lszp.setBackgroundResource(R.color.zhuse);
				break;
			case R.id.text_lszp:
				text_lszp
						.setTextColor(getResources().getColor(R.color.tab_dianji));
				text_lszp.setBackgroundResource(R.color.white);
				text_zpjs.setTextColor(getResources().getColor(R.color.white));
				text_zpjs.setBackgroundResource(R.color.zhuse);

				getFragmentManager().beginTransaction().hide(zpjsFragment)
						.commit();
				getFragmentManager().beginTransaction().show(lszpFragment)
						.commit();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zpinfo_back:
			// The new intent is started before finish, so that screen comes up as this one closes.
			if (register_two.equals("1")) {
				Intent intent_zpxq = new Intent(this, IndexFragment.class);
				this.startActivity(intent_zpxq);
				finish();
			}else{
				finish();
			}
			
			break;
		case R.id.zpinfo_fb:
			// A missing flag falls to the "" default and leads to the login screen.
			if (preferences.getString("isLogin", "").equals("true")) {
				Intent intent = new Intent(this, DouGroupFaBuActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 监听手机返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key gets the "1" check. Every key, this one included, then goes on to the
		// default handling, and that result is returned.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {// 按下的如果是BACK
			if (register_two.equals("1")) {
				Intent intent_zpxq = new Intent(this, IndexFragment.class);
				this.startActivity(intent_zpxq);
				finish();
			}else{
				finish();
			}
	}
		return super.onKeyDown(keyCode, event);
	}
}
