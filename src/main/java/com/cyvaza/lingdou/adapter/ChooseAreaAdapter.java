/*
 * Shows a list of area names, one per row, each read from the "cityName" entry of a map in the
 * supplied list. A row is inflated only when the list offers no view to reuse. The first bind
 * stores a ViewHolder in the row's tag, later binds read it back, and each bind only replaces the
 * text.
 */
package com.cyvaza.lingdou.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvaza.lingdou.R;

import java.util.List;
import java.util.Map;

/**
 * 选择地区列表，每行显示map中"cityName"的值。点击由所在Activity的OnItemClickListener处理。
 */
public class ChooseAreaAdapter extends BaseAdapter {
	/**
	 * Kept by reference, so getCount and getView see later changes to the caller's list once
	 * notifyDataSetChanged is called.
	 */
	private List<Map<String, String>> list;
	private LayoutInflater layoutInflater;

	public ChooseAreaAdapter(Activity context, List<Map<String, String>> list) {
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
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

	private class ViewHolder {
		private TextView item_area;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.item_personinfo_choosearea, null);
			// 选择地区item控件
			viewHolder.item_area = (TextView) convertView
					.findViewById(R.id.text_chooseArea_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// item内容
		viewHolder.item_area.setText(list.get(position).get("cityName"));

		return convertView;
	}

}
