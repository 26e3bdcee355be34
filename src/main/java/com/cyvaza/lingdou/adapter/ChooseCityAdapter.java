/*
 * Shows a list of province names, one per row, taken from getProvinceName of each
 * ProvinceInfoBean. The row view is inflated only when the list offers no view to reuse. Its
 * ViewHolder is kept in the view's tag, so a recycled row skips findViewById and only has its text
 * replaced.
 */
package com.cyvaza.lingdou.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.ProvinceInfoBean;

import java.util.List;

/**
 * 选择省份列表，每行显示一个省份名称。点击由所在Activity的OnItemClickListener处理。
 */
public class ChooseCityAdapter extends BaseAdapter {
	private List<ProvinceInfoBean> list;
	private LayoutInflater layoutInflater;

	public ChooseCityAdapter(Activity context, List<ProvinceInfoBean> list) {
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the bean, so a caller that needs the province
		// reads list.get(position) directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		private TextView item_city;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.item_personinfo_choosecity, null);
			// 选择省份item控件
			viewHolder.item_city = (TextView) convertView
					.findViewById(R.id.text_chooseCity_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// item内容
		viewHolder.item_city.setText(list.get(position).getProvinceName());

		return convertView;
	}

}
