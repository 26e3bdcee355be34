/*
 * Shows one text row per map, using whatever the map holds under a key fixed at construction. The
 * public constructor fixes the key to "Group_challengeTypeName", while the package-private one
 * lets a subclass pick another key.
 */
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
 * 挑战分类列表（MyGrowUpDialog），每行显示map中"Group_challengeTypeName"的值。
 * 行布局commondialog_selecter的根控件就是这个TextView。点击由对话框的OnItemClickListener处理。
 * QuanZiChooseAdapter 用同样的行，只是显示另一个键。
 */
public class MyGroupAllClassifyAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private String key;

	public MyGroupAllClassifyAdapter(Context context, LayoutInflater inflater,
			List<Map<String, Object>> list) {
		this(inflater, list, "Group_challengeTypeName");
	}

	MyGroupAllClassifyAdapter(LayoutInflater inflater, List<Map<String, Object>> list, String key) {
		this.inflater = inflater;
		this.list = list;
		this.key = key;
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
		// The inflated row itself is cast to TextView, so the row layout's root must be a TextView
		// or this throws ClassCastException.
		item_text = (TextView) convertView;
		// Concatenating with "" turns any stored object into its string form; an absent key yields
		// null, which shows as the text "null".
		item_text.setText("" + list.get(position).get(key));
		return convertView;
	}

}
