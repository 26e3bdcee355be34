/*
 * Shows a dialog anchored to the bottom of the screen, with three tappable text rows (title,
 * content and cancel) from an inflated layout. Each row reports its index 0, 1 or 2 to the
 * caller's OnActionSheetSelected and then dismisses the dialog. The dialog is already showing when
 * it is returned.
 */
package com.cyvaza.lingdou.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaza.lingdou.R;

public class FeedbackActionSheet {

	/**
	 * No instances are made; the only entry point is the static showSheet.
	 */
	private FeedbackActionSheet() {}

	public static Dialog showSheet(Context context,
			final OnActionSheetSelected acitonSheetSelcted,
			DialogInterface.OnCancelListener cancleListener) {

		final Dialog dlg = new Dialog(context, R.style.FeedbackActionSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.feedback_actionsheet, null);

		// The minimum width is far wider than any screen, so the layout takes all the width the
		// window allows.
		layout.setMinimumWidth(10000);

		TextView Title = (TextView) layout.findViewById(R.id.title);
		TextView Content = (TextView) layout.findViewById(R.id.content);
		TextView Cancel = (TextView) layout.findViewById(R.id.cancel);

		Title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// acitonSheetSelcted must not be null, or any tap throws before the dismiss runs.
				acitonSheetSelcted.OnClick(0);
				dlg.dismiss();
			}
		});
		Content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				acitonSheetSelcted.OnClick(1);
				dlg.dismiss();
			}
		});

		Cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				acitonSheetSelcted.OnClick(2);
				dlg.dismiss();
			}
		});

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		// With BOTTOM gravity and an x of 0, the sheet sits along the bottom edge, and y is
		// applied as an offset from that edge.
		lp.gravity = Gravity.BOTTOM;

		// Pushes the edited attributes to the dialog's window.
		dlg.onWindowAttributesChanged(lp);

		// Touches outside do not cancel the dialog. The back key still cancels it, and that
		// reaches cancleListener when one is given.
		dlg.setCanceledOnTouchOutside(false);
		if (cancleListener != null) {
			dlg.setOnCancelListener(cancleListener);
		}
		dlg.setContentView(layout);
		dlg.show();

		return dlg;
	}

	/**
	 * 选项点击回调（0 标题，1 内容，2 取消）
	 */
	public interface OnActionSheetSelected {
		void OnClick(int whichButton);
	}

}
