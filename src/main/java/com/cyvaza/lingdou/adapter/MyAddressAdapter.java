/*
 * Shows saved delivery addresses, one row per bean, with recipient, phone, city area, detailed
 * address and a marker on the default address. Row views are inflated once, sized to the full
 * screen width and an eighth of its height, and reused through a ViewHolder kept in the view tag,
 * so each call to getView only rebinds text and marker visibility for the given position.
 */
package com.cyvaza.lingdou.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.MyAddressBean;
import com.cyvaza.lingdou.tools.SConfig;

import java.util.List;

public class MyAddressAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<MyAddressBean> list;

	public MyAddressAdapter(Activity acticvity, List<MyAddressBean> list) {
		this.activity = acticvity;
		this.list = list;
		inflater = LayoutInflater.from(activity);
	}

	// 获取总共item的个数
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

	/**
	 * Holds the row's looked-up views so a reused row skips the findViewById calls.
	 */
	private class ViewHolder {
		private TextView text_compellation, text_phoneNum, text_cityArea,
				text_detailedAddress;
		private View view, default_address;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_address_administration,
					null);

			// 全部item view
			AbsListView.LayoutParams paramsTextView = new AbsListView.LayoutParams(
					SConfig.screen_width, SConfig.screen_height/8);
			// With a 1080 by 1920 screen each row becomes 1080 pixels wide and 240 high.
			viewHolder.view = convertView
					.findViewById(R.id.layout_my_address);
			viewHolder.view.setLayoutParams(paramsTextView);
			
			// 收货人
			viewHolder.text_compellation = (TextView) convertView
					.findViewById(R.id.my_compellation);

			// 联系电话
			viewHolder.text_phoneNum = (TextView) convertView
					.findViewById(R.id.my_phoneNum);

			// 所在城市
			viewHolder.text_cityArea = (TextView) convertView
					.findViewById(R.id.my_cityArea);

			// 详细地址
			viewHolder.text_detailedAddress = (TextView) convertView
					.findViewById(R.id.my_detailedAddress);

			// 默认地址
			viewHolder.default_address = convertView
					.findViewById(R.id.default_address);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (list.size() > 0) {
			// 收货人
			viewHolder.text_compellation.setText(list.get(position)
					.getCompellation());

			// 联系电话
			viewHolder.text_phoneNum.setText(list.get(position).getPhoneNum());

			// 所在城市
			viewHolder.text_cityArea.setText(list.get(position).getCityArea());

			// 详细地址
			viewHolder.text_detailedAddress.setText(list.get(position)
					.getDetailedAddress());

			// 默认地址标记
			Log.i("默认地址", list.get(position).getDefaultAddress() + "");
			// Only the exact string "1" marks the default; the log line above turns a null flag
			// into the text "null", but this equals call still needs a non-null value. INVISIBLE
			// rather than GONE keeps the space the marker takes in the layout.
			if (list.get(position).getDefaultAddress().equals("1")) {
				viewHolder.default_address.setVisibility(View.VISIBLE);
			} else {
				viewHolder.default_address.setVisibility(View.INVISIBLE);
			}

		}

		return convertView;
	}
}
