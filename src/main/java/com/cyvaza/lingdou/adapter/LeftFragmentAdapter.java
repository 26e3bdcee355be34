/*
 * Fills each list row with a text label from a list of string maps, choosing the map key by the
 * type string given at construction: "Challenge" rows read challengeTypeName and "DouDouQuan" rows
 * read groupTypeName. Each map's isChick value picks the text color, so the caller marks the
 * chosen row by setting "1" on it and "0" on the others, then refreshes the list. Row views are
 * inflated once and reused through a ViewHolder kept in the view tag.
 */
package com.cyvaza.lingdou.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.tools.SConfig;

import java.util.List;
import java.util.Map;

public class LeftFragmentAdapter extends BaseAdapter {
	private Activity context;
	private List<Map<String, String>> list;
	private LayoutInflater layoutInflater;
	private String type;

	public LeftFragmentAdapter(Activity context,
			List<Map<String, String>> list, String type) {
		this.context = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
		this.type = type;
	}

	// 获取总共的item个数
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
		private LinearLayout layout_chooseArea;
		private TextView item_area;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_personinfo_choosearea, null);

			// Each row is sized from the shared screen size, a quarter of the width by a tenth of
			// the height; a 1080 by 1920 screen gives 270 by 192 pixels.
			AbsListView.LayoutParams paramsTextView = new AbsListView.LayoutParams(
					SConfig.screen_width / 4, SConfig.screen_height / 10);
			// 选择地区item控件
			viewHolder.item_area = (TextView) convertView
					.findViewById(R.id.text_chooseArea_item);

			// 选择地区item布局
			viewHolder.layout_chooseArea = (LinearLayout) convertView
					.findViewById(R.id.layout_personInfo_areaChoose);

			// 设置控件全局属性
			viewHolder.layout_chooseArea.setLayoutParams(paramsTextView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// item内容
		if (type.equals("Challenge")) {
			viewHolder.item_area.setText(list.get(position).get(
							"challengeTypeName"));

			// 判断是否被点击
			if (list.get(position).get("isChick").equals("1")) {
				// 点击之后item_area内容变为主色调
				viewHolder.item_area.setTextColor(context.getResources()
						.getColor(R.color.zhuse));
			} else if (list.get(position).get("isChick").equals("0")) {
				viewHolder.item_area.setTextColor(context.getResources()
						.getColor(R.color.zhengwen));
			}
		} else if (type.equals("DouDouQuan")) {
			viewHolder.item_area.setText(list.get(position).get("groupTypeName"));

			// 判断是否被点击
			if (list.get(position).get("isChick").equals("1")) {
				// 点击之后item_area内容变为主色调
				viewHolder.item_area.setTextColor(context.getResources()
						.getColor(R.color.zhuse));
			} else if (list.get(position).get("isChick").equals("0")) {
				viewHolder.item_area.setTextColor(context.getResources()
						.getColor(R.color.zhengwen));
			}
		}

		// A type other than the two handled strings sets neither text nor color, so a reused view
		// keeps what its earlier row showed; every map must hold an isChick entry, since a missing
		// one makes equals be called on null.
		return convertView;

	}

}
