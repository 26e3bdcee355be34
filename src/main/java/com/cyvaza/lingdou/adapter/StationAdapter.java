/*
 * Lists in-site messages from StationInfo beans, each row showing a read-state icon, a message
 * type label, the text, the time and a delete checkbox. Rows are recycled through ViewHolder tags
 * and sized to the full screen width and a sixth of its height. Checkbox state is stored in each
 * bean's type field, with "1" for checked, so reused rows restore it from the bean and callers can
 * read which entries are marked.
 */
package com.cyvaza.lingdou.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.StationInfo;
import com.cyvaza.lingdou.tools.SConfig;

import java.util.List;

/**
 * 站内信Adapter
 */
public class StationAdapter extends BaseAdapter {

	private List<StationInfo> list;
	private Activity context;
	private LayoutInflater layoutInflater;
	private onCheckListener checkListener;

	public StationAdapter(Activity context, List<StationInfo> list) {
		this.context = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list != null ? list.size() : 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_stations, null);
			// For example a 1080 by 1920 screen gives rows 1080 px wide and 320 px tall.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(SConfig.screen_width,
					SConfig.screen_height / 6);
			holder.fragment_item = (FrameLayout) convertView
					.findViewById(R.id.fragment_item);

			holder.fragment_item.setLayoutParams(params);
			holder.weather_isread = (ImageView) convertView
					.findViewById(R.id.weather_isread);
			holder.station_time = (TextView) convertView
					.findViewById(R.id.station_time);
			holder.station_msg = (TextView) convertView
					.findViewById(R.id.station_msg);
			holder.station_mgsType = (TextView) convertView
					.findViewById(R.id.station_msgType);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.station_check_delete);
			holder.view_check_delete = convertView
					.findViewById(R.id.view_check_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list.size() > 0) {
			holder.station_msg.setText(list.get(position).getSystemNotification());
			holder.station_time.setText(list.get(position).getTime());
			// Values other than "0" and "1" leave whatever icon the reused view already had.
			if (list.get(position).getIsRead().equals("0")) {
				holder.weather_isread.setBackgroundResource(R.drawable.notread);
			} else if (list.get(position).getIsRead().equals("1")) {
				holder.weather_isread.setBackgroundResource(R.drawable.isread);
			}
			
			// Types "0", "1" and "2" each set a label; any other type keeps the reused view's
			// previous label.
			if (list.get(position).getMessageType().equals("0")) {
				holder.station_mgsType.setText("违规通知:");
			} else if (list.get(position).getMessageType().equals("1")) {
				holder.station_mgsType.setText("系统通知:");
			}else if (list.get(position).getMessageType().equals("2")){
				holder.station_mgsType.setText("获奖通知:");
			}
		}

		// The check state is restored from the bean on every bind because recycled views keep the
		// previous row's state.
		holder.checkBox.setChecked(list.get(position).getType().equals("1"));
		/**
		 * 设置checkbox的监听
		 */
		holder.checkBox.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the click arrives, isChecked already reflects the toggle, so the bean
				// stores the new state.
				if (holder.checkBox.isChecked()) {
					list.get(position).setType("1");
				}else{
					list.get(position).setType("0");
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private FrameLayout fragment_item;
		/**
		 * 是否读取图标
		 */
		private ImageView weather_isread;
		/**
		 * 信息时间
		 */
		private TextView station_time;
		/**
		 * 信件内容
		 */
		private TextView station_msg;
		/**
		 * 信息类型
		 */
		private TextView station_mgsType;

		/**
		 * 批量删除checkBox
		 */
		private CheckBox checkBox;

		private View view_check_delete;

	}

	/**
	 * Callback taking a message id and row position.
	 */
	public interface onCheckListener {
		public void getMessageId(String MessageId, int position);
	}
}
