/*
 * Shows a centered pick-list dialog whose title depends on a type key and whose rows come from a
 * list of maps. Tapping a row hands that row's type name, type id and position to the caller's
 * OnChooseDouDouQuanClickListener and then dismisses the dialog. The back view dismisses without
 * calling the listener.
 */
package com.cyvaza.lingdou.commondiglog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.QuanZiChooseAdapter;

import java.util.List;
import java.util.Map;

public class ChallengeWorksDialog extends Dialog implements OnClickListener {

	private Context context;
	private OnChooseDouDouQuanClickListener chooseDouDouQuanClickListener;

	public ChallengeWorksDialog(Context context,
			List<Map<String, Object>> strMessage,
			OnChooseDouDouQuanClickListener listener, String type) {
		this(context, R.style.CustomProgressDialog_choosecity, strMessage,
				listener, type);
	}

	public ChallengeWorksDialog(Context context, int theme,
			final List<Map<String, Object>> list,
			OnChooseDouDouQuanClickListener listener, String type) {
		super(context, theme);
		this.context = context;
		this.chooseDouDouQuanClickListener = listener;
		this.setContentView(R.layout.mydialog_classification);
		 
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		TextView mydialog_title = (TextView) findViewById(R.id.mytitle_classification);
		// Only the keys "name", "people" and "ddqname" set a title; any other type leaves whatever
		// title the layout holds.
		if (type.equals("name")) {
			mydialog_title.setText("项目名称");
		} else if (type.equals("people")) {
			mydialog_title.setText("挑战对象");
		} else if (type.equals("ddqname")) {
			mydialog_title.setText("选择圈子");
		}
		ListView listView = (ListView) findViewById(R.id.list_classification);
		// With an empty list no adapter is attached, so the list shows no rows and the item
		// listener below can never fire.
		if (list.size() > 0) {
			QuanZiChooseAdapter adapter = new QuanZiChooseAdapter(context,getLayoutInflater(), list);
			listView.setAdapter(adapter);
		}
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Reads the MyOwnWork_TypeName and MyOwnWork_TypeId entries of the tapped row;
				// position is the index into list, so tapping row 3 reports list.get(3) with
				// position 3.
				chooseDouDouQuanClickListener.getText(""+ list.get(position).get("MyOwnWork_TypeName").toString(),list.get(position).get("MyOwnWork_TypeId").toString(), position);
				ChallengeWorksDialog.this.dismiss();
			}
		});
		
		View view = findViewById(R.id.classification_dialog_back);
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.classification_dialog_back:
			this.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Implemented by the opener to receive the chosen row's name, id and list index.
	 */
	public interface OnChooseDouDouQuanClickListener {
		public void getText(String text, String id, int position);
	}

}
