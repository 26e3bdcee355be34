/*
 * Entry screen offering register, log in and skip, where each choice reads the "lingdou"
 * preferences written by LoginActivity to decide where to go. When isLogin is stored as "true",
 * the log-in button shows an IsLoginDialog prompt instead of opening LoginActivity, and the skip
 * button routes by the stored relationStatus.
 */
package com.cyvaza.lingdou.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.commondiglog.IsLoginDialog;
import com.cyvaza.lingdou.fragment.IndexFragment;
import com.cyvaza.lingdou.tools.SConfig;

public class LoginMainActivity extends Activity implements View.OnClickListener{

	private TextView new_use_btn;
	private TextView new_login_btn;
	private View jump_btn;
    private IsLoginDialog progressDialog;
    private SharedPreferences preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded before any button is wired, because every click branch reads these preferences.
		preferences = getSharedPreferences("lingdou", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_loginmain);
		new_use_btn=(TextView)findViewById(R.id.new_use_btn);
		new_use_btn.setOnClickListener(this);
		new_login_btn=(TextView)findViewById(R.id.new_login_btn);
		new_login_btn.setOnClickListener(this);
		jump_btn=findViewById(R.id.jump_btn);
		jump_btn.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.new_use_btn:
			Intent intent = new Intent(this,RegisterFirstActivity.class);
            startActivity(intent);
            finish();
			break;
		case R.id.new_login_btn:
			// 判断是否有缓存
			if(preferences.getString("isLogin", "").equals("true")){
				showProgress("", true);
			}else{
				Intent intent1 = new Intent(this,LoginActivity.class);
	            startActivity(intent1);
	            finish();
			}
			break;
		case R.id.jump_btn:
			// With no stored login the user goes straight to IndexFragment. With one,
			// relationStatus "1" also goes there, "0" opens RegisterSecondtActivity, and any other
			// value leaves this screen open.
			if(!preferences.getString("isLogin", "").equals("true")){
				Intent intent2 = new Intent(this,IndexFragment.class);
	            startActivity(intent2);
	            finish();
			}else{
				if(preferences.getString("relationStatus", "").equals("1")){
					Intent intent3 = new Intent(this,IndexFragment.class);
		            startActivity(intent3);
		            finish();
				}else if(preferences.getString("relationStatus", "").equals("0")){
					Intent intent4 = new Intent(this,RegisterSecondtActivity.class);
		            startActivity(intent4);
		            finish();
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 点击重新登录按钮
	 */
	public void showProgress(String strMessage,
			boolean canBack) {
		// Any earlier dialog is cancelled before the field is replaced, so repeated taps leave
		// only one dialog showing.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		IsLoginDialog.LeaveMyDialogListener mLeaveMyDialogListener = new IsLoginDialog.LeaveMyDialogListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.mychosedelet_dialog_back:
					progressDialog.dismiss();
					break;
				// choose_agree opens RegisterSecondtActivity but keeps this activity open, while
				// choose_notagree finishes it after opening IndexFragment.
				case R.id.choose_agree:
					progressDialog.dismiss();
					Intent intent = new Intent(LoginMainActivity.this,
							RegisterSecondtActivity.class);
					startActivity(intent);
					break;
				case R.id.choose_notagree:
					Intent intent1 = new Intent(LoginMainActivity.this,
							IndexFragment.class);
					startActivity(intent1);
					finish();
					progressDialog.dismiss();
					break;
				default:
					break;
				}
			}
		};

		progressDialog = new IsLoginDialog(LoginMainActivity.this, "",
				mLeaveMyDialogListener);

		progressDialog.show();

		WindowManager.LayoutParams lp = progressDialog.getWindow()
				.getAttributes();

		// The size is applied after show(): the full screen width and half the screen height,
		// taken from SConfig, with 30, 80, 30 and 0 padding around the content.
		lp.width = SConfig.screen_width;
		lp.height = SConfig.screen_height / 2;
		progressDialog.getWindow().setAttributes(lp);
		progressDialog.getWindow().getDecorView().setPadding(30, 80, 30, 0);

	}
}
