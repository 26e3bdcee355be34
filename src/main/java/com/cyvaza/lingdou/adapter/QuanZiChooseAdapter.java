package com.cyvaza.lingdou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvaza.lingdou.R;

import java.util.List;
import java.util.Map;

/**
 * 分类/圈子选择列表（MyOwnWorksDialog、ChallengeWorksDialog），每行显示map中"MyOwnWork_TypeName"的值。
 * 行布局commondialog_selecter的根控件就是这个TextView。点击由对话框的OnItemClickListener处理。
 */
public class QuanZiChooseAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;

	public QuanZiChooseAdapter(Context context, LayoutInflater inflater,
			List<Map<String, Object>> list) {
		this.inflater = inflater;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView item_text;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.commondialog_selecter, null);
		}
		item_text = (TextView) convertView;
		item_text.setText("" + list.get(position).get("MyOwnWork_TypeName"));
		return convertView;
	}

}
