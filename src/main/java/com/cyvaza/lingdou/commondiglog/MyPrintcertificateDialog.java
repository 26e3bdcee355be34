/*
 * Shows a centered dialog with the certificate-printing layout, whose only wired action is a back
 * view that dismisses it.
 */
package com.cyvaza.lingdou.commondiglog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.cyvaza.lingdou.R;

import java.util.List;
import java.util.Map;

/**
 * 打印证书的弹窗
 */
public class MyPrintcertificateDialog extends Dialog implements
		View.OnClickListener {

	public MyPrintcertificateDialog(Context context,
			final List<Map<String, Object>> strMessage) {
		// Falls back to the CustomProgressDialog theme when the caller gives none.
		this(context, R.style.CustomProgressDialog, strMessage);
	}

	public MyPrintcertificateDialog(Context context, int theme,
			final List<Map<String, Object>> strMessage) {
		super(context, theme);
		setContentView(R.layout.myprintcertificatedialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;

		// This is the only view given a click handler; onClick dismisses the dialog on its id.
		View view = findViewById(R.id.printcertificateTitle_back);
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.printcertificateTitle_back:
			dismiss();
			break;
		default:
			break;
		}
	}

}
