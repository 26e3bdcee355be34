/*
 * Shows a centered list dialog where the user picks one entry from a list of maps. The constructor
 * sets the title from the type code, fills the ListView through QuanZiChooseAdapter, and wires
 * item taps and the back view. A tapped row passes its name, id and position to
 * OnChooseDouDouQuanClickListener, then closes the dialog. The back view closes it without
 * reporting anything.
 */
package com.cyvaza.lingdou.commondiglog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.QuanZiChooseAdapter;

import java.util.List;
import java.util.Map;

public class MyOwnWorksDialog extends Dialog implements View.OnClickListener {

	private Context context;// 上下文
	private OnChooseDouDouQuanClickListener chooseDouDouQuanClickListener;

	public MyOwnWorksDialog(Context context,
			final List<Map<String, Object>> strMessage,final OnChooseDouDouQuanClickListener listener,final String type) {
		this(context, R.style.CustomProgressDialog_choosecity, strMessage,listener,type);
	}

	public MyOwnWorksDialog(Context context, int theme,
			final List<Map<String, Object>> strMessage,final OnChooseDouDouQuanClickListener listener,final String type) {
		super(context, theme);
		this.context = context;
		this.chooseDouDouQuanClickListener=listener;
		setContentView(R.layout.mydialog_classification);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		TextView mydialog_title=(TextView) findViewById(R.id.mytitle_classification);
		// type must be non-null. "gjz" and "fblx" both give the category title and "ssqz" the
		// circle title; any other code keeps the layout's title.
		if(type.equals("gjz")){
			mydialog_title.setText("所属分类");
			
		}else if(type.equals("fblx")){
			mydialog_title.setText("所属分类");	
		}else if(type.equals("ssqz")){
			mydialog_title.setText("所属圈子");	
		}

		ListView listView = (ListView) findViewById(R.id.list_classification);
		// With an empty list no adapter is set, so no rows show and no item click can fire.
		if (strMessage.size() > 0) {
			QuanZiChooseAdapter adapter = new QuanZiChooseAdapter(context,
					getLayoutInflater(), strMessage);
			listView.setAdapter(adapter);
		}

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {			
				// Each map needs both MyOwnWork_TypeName and MyOwnWork_TypeId, read at the tapped
				// position. The listener runs before dismiss.
				chooseDouDouQuanClickListener.getText(""+strMessage.get(position).get("MyOwnWork_TypeName").toString(),strMessage.get(position).get("MyOwnWork_TypeId").toString(),position);
				dismiss();
			}
		});

		View view = findViewById(R.id.classification_dialog_back);
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.classification_dialog_back:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择我的斗斗圈的点击事件接口
	 * 
	 */
	public interface OnChooseDouDouQuanClickListener {
		public void getText(String classificationName, String classificationId,int position);
	}
}
