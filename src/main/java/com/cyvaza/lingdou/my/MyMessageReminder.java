/*
 * A settings screen that switches the message reminder on and off. The setting is stored in the
 * "lingdou" preferences as the string "true" or "false" under "MyMessageRemind". onCreate sets the
 * icon to match the stored value. Each click reads the value again, flips it, commits it and swaps
 * the icon. With any other stored value, including the unset default "", the icon keeps its layout
 * default and a click changes nothing.
 */
package com.cyvaza.lingdou.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.lingdou.R;

/*
 * 我的消息提醒
 * */
public class MyMessageReminder extends Activity implements View.OnClickListener {
	private View myback_img;// 返回按钮
	private TextView mytitle;// 标题文字显示
	private ImageView getVoiceOff;
	private View layout_getVoiceOff;
	private AudioManager audioManager;
	private String saveVoice ="";
	private Activity activity;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagereminder);
		activity=this;
		myback_img = findViewById(R.id.my_title_back);// 返回按钮
		myback_img.setOnClickListener(this);

		mytitle = (TextView) findViewById(R.id.mytitle);// 标题文字显示
		mytitle.setText("消息提醒设置");
		
		getVoiceOff = (ImageView) findViewById(R.id.getVoiceOff);
		layout_getVoiceOff = findViewById(R.id.layout_getVoiceOff);
		layout_getVoiceOff.setOnClickListener(this);
		audioManager=(AudioManager) getSystemService(Service.AUDIO_SERVICE);
		
		SharedPreferences preferences=getSharedPreferences("lingdou", Context.MODE_PRIVATE);
		saveVoice=preferences.getString("MyMessageRemind", "");
		
		// Only the exact strings "true" and "false" change the icon; an unset key leaves the
		// layout's drawable.
		if (saveVoice.equals("true")) {
			getVoiceOff.setBackground(activity.getResources().getDrawable(R.drawable.receive_on));
		}
		if (saveVoice.equals("false")) {
			getVoiceOff.setBackground(activity.getResources().getDrawable(R.drawable.receive_off));
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_title_back:
			finish();
			break;
		case R.id.layout_getVoiceOff:
			/*
			 * 消息免打扰(TRUE不是,FALSE是)
			 * */
			audioManager=(AudioManager) getSystemService(Service.AUDIO_SERVICE);
			SharedPreferences preferences=getSharedPreferences("lingdou", Context.MODE_PRIVATE);
			// The value is read from preferences again rather than from the field, so the toggle
			// always starts from the committed state.
			String saveVoice=preferences.getString("MyMessageRemind", "");
			
			if (saveVoice.equals("true")) {
				getVoiceOff.setBackground(activity.getResources().getDrawable(R.drawable.receive_off));
				
				SharedPreferences preferences1=getSharedPreferences("lingdou", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=preferences1.edit();
				editor.putString("MyMessageRemind", "false");
				// commit writes synchronously, so onCreate sees the new value the next time the
				// screen opens.
				editor.commit();
				Log.i("------", "音乐静音");
			}else if (saveVoice.equals("false")) {
				getVoiceOff.setBackground(activity.getResources().getDrawable(R.drawable.receive_on));
				
				SharedPreferences preferences1=getSharedPreferences("lingdou", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=preferences1.edit();
				editor.putString("MyMessageRemind", "true");
				editor.commit();
				Log.i("------", "音乐不静音");

				
			}
			break;
		default:
			break;
		}
		
	}
}
