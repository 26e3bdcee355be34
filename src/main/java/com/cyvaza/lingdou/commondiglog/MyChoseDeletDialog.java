/*
 * Shows a centered yes/no prompt naming the dialog_title of the first map, with wording chosen by
 * isAdd, and forwards clicks on back, agree and not-agree to the caller's listener, which decides
 * what to do and when to dismiss.
 */
package com.cyvaza.lingdou.commondiglog;

import android.app.Activity;
import android.app.Dialog;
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

public class MyChoseDeletDialog extends Dialog implements OnClickListener {
	private Activity context;
	private LeaveMyDialogListener mLeaveMyDialogListener;

	public MyChoseDeletDialog(Activity context,List<Map<String, Object>> strMessage,LeaveMyDialogListener listener,String isAdd) {
		this(context, R.style.CustomProgressDialog_choosecity, strMessage,listener,isAdd);
	}

	public MyChoseDeletDialog(Activity context, int theme,final List<Map<String, Object>> list,LeaveMyDialogListener listener,String isAdd) {
		super(context, theme);
		this.context = context;
		mLeaveMyDialogListener=listener;
		this.setContentView(R.layout.mychosedeletdialog);

		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		TextView mychosedelet_zhengwen = (TextView) findViewById(R.id.mychosedelet_zhengwen);
		// isAdd "1" asks about leaving, "0" about joining and "threadId" about reporting; the
		// title is wrapped in quotes, so title Club gives text ending in "Club"? and any other
		// isAdd leaves the layout's text.
		if(isAdd.equals("1")){
			mychosedelet_zhengwen.setText("是否退出\""+list.get(0).get("dialog_title")+"\"?");
		}else if(isAdd.equals("0")){
			mychosedelet_zhengwen.setText("是否加入\""+list.get(0).get("dialog_title")+"\"?");
		}else if(isAdd.equals("threadId")){
			mychosedelet_zhengwen.setText("是否举报\""+list.get(0).get("dialog_title")+"\"?");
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
		// Every click goes to the listener, including the back view, so the dialog does not close
		// by itself.
		mLeaveMyDialogListener.onClick(v);
	}

	public interface LeaveMyDialogListener {
		public void onClick(View v);
	}

}
