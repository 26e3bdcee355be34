/*
 * Shows a detail screen whose layout holds two fragments that work like tabs. At start the second
 * fragment is hidden. Tapping a tab label shows that label's fragment, hides the other and swaps
 * the two labels' colours. The "threadId" extra of the launching intent is kept in a static field.
 * The publish button opens the posting screen when the stored login flag reads "true" and the
 * login screen otherwise, while the back button closes the screen.
 */
package com.cyvaza.lingdou.doudougroup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.login.LoginActivity;

public class TieZiDetailInfoActivity extends Activity implements
		OnClickListener {
	private View zpinfo_back, zpinfo_fb;
	private TextView text_zpjs, text_lszp;// 作品介绍
	private Fragment zpjsFragment, lszpFragment;
	private SharedPreferences preferences;
	public static String userid;
	/**
	 * Because it is static, it holds the value from the most recent onCreate, and it is null when
	 * the intent has no "threadId" extra.
	 */
	public static String threadId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("lingdou", MODE_PRIVATE);
		// It is set before setContentView, so the value is already in place when the layout's
		// fragments are created.
		threadId = getIntent().getStringExtra("threadId");
		setContentView(R.layout.activity_tiezidetailinfo);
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
		// Hides the second fragment so only the first tab's content shows until a label is tapped.
		getFragmentManager().beginTransaction().hide(lszpFragment).commit();

		BtnOnclick btn = new BtnOnclick();
		text_zpjs.setOnClickListener(btn);
		text_lszp.setOnClickListener(btn);
	}

	/**
	 * Handles only the two tab labels; back and publish clicks go to the activity's own onClick.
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
				// The chosen label gets tab_dianji text on a white background, and the other label
				// gets white text on zhuse.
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
			finish();
			break;
		case R.id.zpinfo_fb:
			// With the "" default, a missing flag sends the user to login, and only the exact
			// string "true" counts as logged in.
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

}
