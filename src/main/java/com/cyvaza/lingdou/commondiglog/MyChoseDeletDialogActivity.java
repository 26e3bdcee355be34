/*
 * Shows the same yes/no prompt as MyChoseDeletDialog but is built from a plain Context instead of
 * an Activity and supports only the leave ("1") and join ("0") wordings. Clicks on back, agree and
 * not-agree all go to the caller's listener.
 */
package com.cyvaza.lingdou.commondiglog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cyvaza.lingdou.R;

import java.util.List;
import java.util.Map;

public class MyChoseDeletDialogActivity extends Dialog implements OnClickListener {
	private Context context;
	private LeaveMyDialogListener mLeaveMyDialogListener;

	public MyChoseDeletDialogActivity(Context context,List<Map<String, Object>> strMessage,LeaveMyDialogListener listener,String isAdd) {
		this(context, R.style.CustomProgressDialog_choosecity, strMessage,listener,isAdd);
	}

	public MyChoseDeletDialogActivity(Context context, int theme,final List<Map<String, Object>> list,LeaveMyDialogListener listener,String isAdd) {
		super(context, theme);
		this.context = context;
		mLeaveMyDialogListener=listener;
		this.setContentView(R.layout.mychosedeletdialog);

		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		TextView mychosedelet_zhengwen = (TextView) findViewById(R.id.mychosedelet_zhengwen);
		if(isAdd.equals("1")){
			// Here the question mark sits inside the closing quote, so title Club gives text
			// ending in "Club?"; an isAdd other than "1" or "0" leaves the layout's text.
			mychosedelet_zhengwen.setText("是否退出\""+list.get(0).get("dialog_title")+"?\"");
		}else if(isAdd.equals("0")){
			mychosedelet_zhengwen.setText("是否加入\""+list.get(0).get("dialog_title")+"?\"");
		}
		
		View view = findViewById(R.id.mychosedelet_dialog_back);
		view.setOnClickListener(this);
		Button choose_agree = (Button) findViewById(R.id.choose_agree);
		choose_agree.setOnClickListener(this);
		Button choose_notagree = (Button) findViewById(R.id.choose_notagree);
		choose_notagree.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The listener must dismiss the dialog itself; nothing in this class calls dismiss.
		mLeaveMyDialogListener.onClick(v);
	}

	/**
	 * A listener type of its own, separate from MyChoseDeletDialog.LeaveMyDialogListener, so
	 * callers implement this one for this dialog.
	 */
	public interface LeaveMyDialogListener {
		public void onClick(View v);
	}

}
