/*
 * Binds one reward certificate per row: reward name, challenge name from getProjectTypeName,
 * challenge category and the time it was earned. Row views are created once and recycled through a
 * ViewHolder stored in the view tag. Every bind overwrites all four texts, so nothing from the
 * previous row remains.
 */
package com.cyvaza.lingdou.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.MyGroupBean;

import java.util.List;

/**
 * 我的奖励-证书列表：奖励名称、挑战名称、挑战分类、获得时间。点击由GrowUpActivity处理。
 */
public class MyGroupAdapter extends BaseAdapter {
	private List<MyGroupBean> list;
	private LayoutInflater layoutInflater;

	public MyGroupAdapter(Activity activity, List<MyGroupBean> list) {
		this.list = list;
		layoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the MyGroupBean, so code that needs the bean reads it from its
		// own list by that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_mygroup, null);
			holder.Group_rewardName = (TextView) convertView.findViewById(R.id.Group_rewardName);// 奖励名称
			holder.Group_projectName = (TextView) convertView.findViewById(R.id.Group_projectName);// 挑战名称
			holder.Group_challengetypeName = (TextView) convertView.findViewById(R.id.Group_challengetypeName);// 挑战分类
			holder.Group_time = (TextView) convertView.findViewById(R.id.Group_time);// 获得时间
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.Group_rewardName.setText(list.get(position).getRewardName());
		holder.Group_projectName.setText(list.get(position).getProjectTypeName());
		holder.Group_challengetypeName.setText(list.get(position).getChallengeTypeName());
		// The suffix 获得 is added after the raw time text without reformatting it, so a time of T
		// is shown as T获得.
		holder.Group_time.setText(list.get(position).getTime() + "获得");
		return convertView;
	}

	private class ViewHolder {
		private TextView Group_rewardName;// 奖励名称
		private TextView Group_projectName;// 挑战名称
		private TextView Group_challengetypeName;// 挑战分类
		private TextView Group_time;// 获得时间
	}
}
