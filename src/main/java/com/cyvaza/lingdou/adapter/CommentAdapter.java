/*
 * Binds CommentInfo entries to rows of a detail-page comment list: the commenter's avatar, name,
 * time, floor and text, plus a quoted block for the comment being replied to. ImageDownloader
 * fetches each avatar, and the bitmap is drawn by finding the view tagged with the download URL
 * inside the NoScrollListview passed in. The reply and delete buttons share one MyClickListener,
 * which receives the row position from the Integer tag set on each button. The delete button
 * appears only on comments whose userId matches the one stored in the "lingdou" preferences.
 */
package com.cyvaza.lingdou.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.CommentInfo;
import com.cyvaza.lingdou.tools.CircularImage;
import com.cyvaza.lingdou.tools.ImageDownloader;
import com.cyvaza.lingdou.tools.NoScrollListview;
import com.cyvaza.lingdou.tools.OnImageDownload;
import com.cyvaza.lingdou.tools.SConfig;

import java.util.List;

/**
 * 这是详情页评论界面的适配器
 * 
 */

public class CommentAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater layoutInflater;
	private List<CommentInfo> list;
	private SharedPreferences preferences;
	private ImageDownloader mDownloader;
	/**
	 * The list the rows live in; the download callback searches it by tag to find the avatar to
	 * draw into.
	 */
	private NoScrollListview listView;

	/**
	 * Unboxes the tapped view's tag as the row position, so only views tagged with an Integer may
	 * use this listener.
	 */
	public abstract static class MyClickListener implements
			android.view.View.OnClickListener {
		public void onClick(View v) {
			myOnClick((Integer) v.getTag(), v);
		}

		public abstract void myOnClick(int position, View v);
	}

	private MyClickListener mListener;

	public CommentAdapter(Activity activity, List<CommentInfo> second_list,
			MyClickListener mListener, NoScrollListview listView) {
		this.activity = activity;
		this.list = second_list;
		layoutInflater = LayoutInflater.from(activity);
		this.mListener = mListener;
		this.listView = listView;
		preferences = activity.getSharedPreferences("lingdou",
				Context.MODE_PRIVATE);

	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {

		return position;
	}

	public boolean areAllItemsEnabled() {

		return false;
	}

	/**
	 * Rows report themselves disabled, so taps are handled by the reply and delete buttons' own
	 * listeners rather than by the list.
	 */
	public boolean isEnabled(int position) {

		return false;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// 每次都重新加载布局，不复用convertView
		if (true) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.zpjs_listview_item,
					null);
			holder.zpjs_plr_img = (CircularImage) convertView
					.findViewById(R.id.zpjs_plr_img);
			holder.zpjs_plr_name = (TextView) convertView
					.findViewById(R.id.zpjs_plr_name);
			holder.zpjs_pl_time = (TextView) convertView
					.findViewById(R.id.zpjs_pl_time);
			holder.zpjs_pllc = (TextView) convertView
					.findViewById(R.id.zpjs_pllc);
			holder.zpjs_pl_content = (TextView) convertView
					.findViewById(R.id.zpjs_pl_content);
			holder.zpjs_second_plcontent = convertView
					.findViewById(R.id.zpjs_second_plcontent);
			holder.zpjs_answername = (TextView) convertView
					.findViewById(R.id.zpjs_answername);
			holder.zpjs_answerfloor = (TextView) convertView
					.findViewById(R.id.zpjs_answerfloor);
			holder.zpjs_answerTime = (TextView) convertView
					.findViewById(R.id.zpjs_answerTime);
			holder.zpjs_answercontent = (TextView) convertView
					.findViewById(R.id.zpjs_answercontent);
			holder.zpjs_plr_reply = convertView
					.findViewById(R.id.zpjs_plr_reply);
			holder.zpjs_plr_delete = convertView
					.findViewById(R.id.zpjs_plr_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null or empty face path keeps the default portrait; otherwise the avatar's tag is set
		// to the full URL so that the download callback can locate it.
		if (list.get(position).getUserFace() == null
				|| list.get(position).getUserFace().isEmpty()) {
			holder.zpjs_plr_img.setImageResource(R.drawable.head_portrait);
		} else {
			holder.zpjs_plr_img.setTag(SConfig.BASE_URL_IMG
					+ list.get(position).getUserFace());
			final String tag = (String) holder.zpjs_plr_img.getTag();
			if (mDownloader == null) {
				mDownloader = new ImageDownloader();
			}
			if (mDownloader != null) {
				mDownloader.imageDownload(SConfig.BASE_URL_IMG
						+ list.get(position).getUserFace(),
						holder.zpjs_plr_img, "/LingDou/pinglun", activity,
						new OnImageDownload() {

							// Looks up the view currently tagged with c_url inside listView
							// instead of using mimageView, then clears that view's tag to "" so a
							// later lookup for the same URL does not match it again; if no view
							// carries that tag, the bitmap is not drawn.
							public void onDownloadSucc(Bitmap bitmap,
									String c_url, ImageView mimageView) {
								ImageView imageView = (ImageView) listView
										.findViewWithTag(c_url);
								if (imageView != null) {
									if (tag != null) {
										imageView.setImageBitmap(bitmap);
										imageView.setTag("");
									}
								}
							}
						});
			}
		}

		holder.zpjs_plr_name.setText(list.get(position).getNickName());
		holder.zpjs_pl_time.setText(list.get(position).getCommentTime());
		// Floor numbers get the 楼 suffix, so floor 3 shows "3楼"; the answer floor below is
		// formatted the same way.
		holder.zpjs_pllc.setText(list.get(position).getFloor() + "楼");
		holder.zpjs_pl_content.setText(list.get(position).getContent());

		// A reply id of "0" marks a top-level comment and hides the quoted block, while any other
		// value shows it; getReply_id must be non-null, and the answer fields are filled in either
		// case.
		if (list.get(position).getReply_id().equals("0")) {
			holder.zpjs_second_plcontent.setVisibility(View.GONE);
		} else {
			holder.zpjs_second_plcontent.setVisibility(View.VISIBLE);
		}
		holder.zpjs_answername.setText(list.get(position).getAnswerName());
		holder.zpjs_answerfloor.setText(list.get(position).getAnswerFloor()
				+ "楼");
		holder.zpjs_answerTime.setText(list.get(position).getAnswerTime());
		holder.zpjs_answercontent.setText(list.get(position)
				.getAnswerContent());
		holder.zpjs_plr_reply.setOnClickListener(mListener);
		holder.zpjs_plr_reply.setTag(position);
		// The user id is read from preferences on every getView call, so a login change shows on
		// the next redraw; an empty stored id never matches, which hides delete when no user is
		// logged in.
		if (!preferences.getString("userId", "").equals("")
				&& preferences.getString("userId", "").equals(
						list.get(position).getUserId())) {
			holder.zpjs_plr_delete.setVisibility(View.VISIBLE);
			holder.zpjs_plr_delete.setOnClickListener(mListener);
			holder.zpjs_plr_delete.setTag(position);
		} else {
			// INVISIBLE keeps the button's space, so the row layout is the same whether or not
			// delete is offered.
			holder.zpjs_plr_delete.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		private CircularImage zpjs_plr_img;
		private TextView zpjs_plr_name;
		private TextView zpjs_pl_time;
		private TextView zpjs_pllc;
		private TextView zpjs_pl_content;
		private View zpjs_second_plcontent;
		private TextView zpjs_answername;
		private TextView zpjs_answerfloor;;
		private TextView zpjs_answerTime;
		private TextView zpjs_answercontent;
		private View zpjs_plr_reply;
		private View zpjs_plr_delete;
	}

}
