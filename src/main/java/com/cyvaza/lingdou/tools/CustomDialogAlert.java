/*
 * Builds an AlertDialog whose content is an inflated custom layout with its own title, message and
 * two buttons, wired in place of the builder's standard buttons. The constructor fills in the
 * title and message. setNegativeButton and setPositiveButton wire the layout's buttons. create
 * stores the built dialog, and the click handlers pass that stored dialog to their listeners, so
 * create must have run before a button can act.
 */
package com.cyvaza.lingdou.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvaza.lingdou.R;

public class CustomDialogAlert extends AlertDialog.Builder {
	Context mContext;
	LayoutInflater inflater;
	AlertDialog alertDialog;

	View container;
	Button cancel, ok;
	TextView tx_title, tx_message;

	public CustomDialogAlert(Context context, String title, String msg) {
		super(context);
		this.mContext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		container = inflater.inflate(R.layout.dialog_custom_view, null);
		this.setView(container);

		cancel = (Button) container.findViewById(R.id.cancel);
		ok = (Button) container.findViewById(R.id.ok);
		tx_title = (TextView) container.findViewById(R.id.title);
		tx_message = (TextView) container.findViewById(R.id.message);
		// A null title is swapped for a fixed default string, while a null msg goes to setText
		// unchanged.
		if (title==null) {
			title="\u9359\u5b2b\u510f\u93bb\u612e\u305a";
		}
		tx_title.setText(title);
		tx_message.setText(msg);
	}

	/**
	 * 取消按钮点击事件
	 */
	@Override
	public AlertDialog.Builder setNegativeButton(CharSequence text,
			final DialogInterface.OnClickListener listener) {
		cancel.setVisibility(View.VISIBLE);
		cancel.setText(text);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener gets the stored dialog and a which value of 0 for either button,
				// and must not be null.
				listener.onClick(alertDialog, 0);
				// The dialog is dismissed only after the listener returns.
				alertDialog.dismiss();
			}
		});
		return this;
	}

	/**
	 * 确定按钮点击事件
	 */
	@Override
	public AlertDialog.Builder setPositiveButton(CharSequence text,
			final DialogInterface.OnClickListener listener) {
		ok.setVisibility(View.VISIBLE);
		ok.setText(text);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike cancel, this button does not dismiss the dialog, so the listener must
				// close it if that is wanted.
				listener.onClick(alertDialog, 0);
			}
		});
		return this;
	}

	@Override
	public AlertDialog create() {
		// The builder's own show() also goes through this override, so the handlers see the dialog
		// there too.
		alertDialog = super.create();
		return alertDialog;
	}

}
