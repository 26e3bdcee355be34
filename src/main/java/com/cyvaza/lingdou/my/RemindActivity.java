/*
 * Settings screen routed through onClick: back finishes, one row opens MyMessageReminder and
 * another opens RevisepasswordActivity. The version label shows the installed package's
 * versionName.
 */
package com.cyvaza.lingdou.my;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.login.RevisepasswordActivity;

// 系統設置
public class RemindActivity extends Activity implements View.OnClickListener {

	private View myback_img;

	private TextView mytitle;

	private View colock;

	private View revisepassword;

	private TextView txt_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind);
		intitle();
		colock = findViewById(R.id.layout_remindcolck);
		colock.setOnClickListener(this);
		revisepassword = findViewById(R.id.layout_revisepassword);
		revisepassword.setOnClickListener(this);
		txt_version = (TextView) findViewById(R.id.txt_version);
		try {
			// Looks up the app's own package by its fixed name; if the lookup fails, the label
			// keeps its layout text.
			txt_version.setText(getPackageManager().getPackageInfo(
					"com.cyvaza.lingdou", 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void intitle() {
		myback_img = findViewById(R.id.my_title_back);
		myback_img.setOnClickListener(this);
		mytitle = (TextView) findViewById(R.id.mytitle);
		mytitle.setText("系统设置");

	}

	public void onClick(View v) {
		// One Intent variable serves both navigation rows; the back case needs none.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.my_title_back:
			finish();
			break;
		case R.id.layout_remindcolck:
			intent = new Intent(RemindActivity.this, MyMessageReminder.class);
			startActivity(intent);
			break;
		case R.id.layout_revisepassword:
			intent = new Intent(RemindActivity.this, RevisepasswordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
