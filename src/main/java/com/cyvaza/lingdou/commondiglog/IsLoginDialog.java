/*
 * Shows a fixed centered message with back, agree and not-agree controls, and forwards each click
 * on them to the caller's LeaveMyDialogListener.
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

public class IsLoginDialog extends Dialog implements OnClickListener {
	private Activity context;
	private LeaveMyDialogListener mLeaveMyDialogListener;

	public IsLoginDialog(Activity context, String strMessage,LeaveMyDialogListener listener) {
		this(context, R.style.CustomProgressDialog_choosecity, strMessage,listener);
	}

	public IsLoginDialog(Activity context, int theme, String strMessage,LeaveMyDialogListener listener) {
		super(context, theme);
		this.context = context;
		mLeaveMyDialogListener=listener;
		this.setContentView(R.layout.mychosedeletdialog);

		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		TextView mychosedelet_zhengwen = (TextView) findViewById(R.id.mychosedelet_zhengwen);	
		mychosedelet_zhengwen.setText("您的账号已登录，选择确定完成宝宝信息。选择取消直接进入首页，但您将无法访问有关宝宝信息的内容O(∩_∩)O~");

		View view = findViewById(R.id.mychosedelet_dialog_back);
		// All three controls share this dialog as their click listener; they are told apart only
		// through the view passed on.
		view.setOnClickListener(this);
		Button choose_agree = (Button) findViewById(R.id.choose_agree);
		choose_agree.setOnClickListener(this);
		Button choose_notagree = (Button) findViewById(R.id.choose_notagree);
		choose_notagree.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog does not dismiss itself; the listener must check v.getId() against
		// mychosedelet_dialog_back, choose_agree or choose_notagree and dismiss as needed.
		mLeaveMyDialogListener.onClick(v);
	}

	/**
	 * Callback that receives the clicked view unchanged.
	 */
	public interface LeaveMyDialogListener {
		public void onClick(View v);
	}

}
