/*
 * Shows a centered list of challenge categories and, when a row is tapped, reports the row's
 * category name and id through getText and then the id again through getClassifyId before
 * dismissing. The back view dismisses without notifying the listener.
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
import com.cyvaza.lingdou.adapter.MyGroupAllClassifyAdapter;

import java.util.List;
import java.util.Map;

public class MyGrowUpDialog extends Dialog implements OnClickListener {

	private Context context;
	private OnChooseGroupRewardClickListener grouplistener;
	
	public MyGrowUpDialog(Context context,List<Map<String, Object>> strMessage,OnChooseGroupRewardClickListener listener) {
		this(context, R.style.CustomProgressDialog_choosecity, strMessage,listener);
	}

	public MyGrowUpDialog(Context context, int theme,final List<Map<String, Object>> list,OnChooseGroupRewardClickListener listener) {
		super(context, theme);
		this.context = context;
		this.grouplistener = listener;
		this.setContentView(R.layout.mydialog_classification);

		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		TextView mydialog_title = (TextView) findViewById(R.id.mytitle_classification);
		// The title is fixed, unlike ChallengeWorksDialog, which picks its title from a type key.
		mydialog_title.setText("挑战分类");

		ListView listView = (ListView) findViewById(R.id.list_classification);
		// An empty list attaches no adapter, so no rows appear and the listener is never called.
		if (list.size() > 0) {
			MyGroupAllClassifyAdapter adapter = new MyGroupAllClassifyAdapter(context,getLayoutInflater(), list);
			listView.setAdapter(adapter);
		}
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Reads Group_challengeTypeName and Group_challengeTypeId from the tapped row;
				// position indexes list directly.
				grouplistener.getText(list.get(position).get("Group_challengeTypeName").toString(),
						list.get(position).get("Group_challengeTypeId").toString());
				grouplistener.getClassifyId(list.get(position).get("Group_challengeTypeId").toString());
				MyGrowUpDialog.this.dismiss();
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
	 * Implemented by the opener; both methods fire once per tap with getText first, so code in
	 * getClassifyId runs after getText has returned.
	 */
	public interface OnChooseGroupRewardClickListener {
		public void getText(String text, String id);
		public void getClassifyId(String classifyId);
	}

}
