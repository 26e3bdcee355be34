/*
 * Builds one list row per WinningListInfo entry. getView inflates the item layout and sets the
 * video area to a quarter of the screen height. It loads the video thumbnail and the avatar from
 * SConfig.BASE_URL_IMG plus each entry's relative path, then fills in nickname, age, sex and area.
 * Rows report as disabled, so taps reach the caller only through the video area's MyClickListener,
 * which reads back the row position stored in that view's tag.
 */
package com.cyvaza.lingdou.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.WinningListInfo;
import com.cyvaza.lingdou.tools.CircularImage;
import com.cyvaza.lingdou.tools.ImageDownloader;
import com.cyvaza.lingdou.tools.NoScrollListview;
import com.cyvaza.lingdou.tools.SConfig;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class WinningAdapter extends BaseAdapter {

	/**
	 * This is the caller's own list, not a copy, and getCount and getView index into it directly.
	 * The caller should change it on the UI thread and then call notifyDataSetChanged.
	 */
	private List<WinningListInfo> list;
	private LayoutInflater layoutInflater;
	/**
	 * getView replaces this with a new FinalBitmap instance each time it loads an image, and only
	 * the latest one is kept.
	 */
	private FinalBitmap fbit;
	private Activity activity;
	private MyClickListener mListener;
	private ImageDownloader mDownloader;
	private NoScrollListview listView;

	public WinningAdapter(Activity activity, List<WinningListInfo> m_list,
			MyClickListener mListener, NoScrollListview listView) {
		this.activity = activity;
		this.list = m_list;
		this.layoutInflater = LayoutInflater.from(activity);
		this.mListener = mListener;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return list.size();

	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the WinningListInfo, so getItem callers receive
		// an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewh = null;
		// a fresh item view is inflated for every row
		if (viewh == null) {
			viewh = new ViewHolder();
			// The convertView argument is overwritten here, so a view offered for reuse is
			// dropped; the null root leaves the item's layout params unresolved against the
			// parent.
			convertView = layoutInflater.inflate(R.layout.winning_listview_item, null);
			viewh.winning_item_userface = (CircularImage) convertView.findViewById(R.id.winning_item_userface);
			viewh.winning_item_nickname = (TextView) convertView.findViewById(R.id.winning_item_nickname);
			viewh.winning_item_age = (TextView) convertView.findViewById(R.id.winning_item_age);
			viewh.winning_item_sex =(TextView) convertView.findViewById(R.id.winning_item_sex);
			viewh.winning_item_area =(TextView) convertView.findViewById(R.id.winning_item_area);
			viewh.winning_item_video =(RelativeLayout) convertView.findViewById(R.id.winning_item_video);
			
			ViewGroup.LayoutParams params_game = viewh.winning_item_video.getLayoutParams();
			// Example: with SConfig.screen_height at 1920 the video area becomes 480 pixels tall;
			// integer division drops any remainder.
			params_game.height = SConfig.screen_height/4;
			viewh.winning_item_video.setLayoutParams(params_game);
			
			// The thumbnail is loaded only when the entry has a non-empty path; otherwise the
			// container keeps its inflated appearance.
			if (!list.get(position).getVideoImage().isEmpty()
					&& !list.get(position).getVideoImage().equals("")) {
				fbit = FinalBitmap.create(activity);
				String img_url = SConfig.BASE_URL_IMG +list.get(position).getVideoImage();
				fbit.display(viewh.winning_item_video,
						img_url);
			}
			viewh.winning_item_video.setOnClickListener(mListener);
			// MyClickListener.onClick casts this tag to Integer, so it must stay an int position;
			// tapping row 3 gives myOnClick(3, v).
			viewh.winning_item_video.setTag(position);
			convertView.setTag(viewh);
		} else {
			viewh = (ViewHolder) convertView.getTag();
		}
		
		// An empty avatar path falls back to the bundled head_portrait drawable instead of a
		// network load.
		if (!list.get(position).getUserFace().equals("")) {
			 fbit = FinalBitmap.create(activity);
	            String img_url =  SConfig.BASE_URL_IMG+list.get(position).getUserFace();
	            fbit.display(viewh.winning_item_userface, img_url);
		}else{
			 viewh.winning_item_userface.setImageResource(R.drawable.head_portrait);
		}
		viewh.winning_item_nickname.setText(list.get(position).getNickname());
		// An age of 0 leaves the inflated text untouched; any other value gets the 岁 suffix, so 25
		// shows as 25岁.
		if(list.get(position).getAge()!=0){
			viewh.winning_item_age.setText(list.get(position).getAge()+"岁");
		}
		viewh.winning_item_sex.setText(list.get(position).getSex());
		viewh.winning_item_area.setText(list.get(position).getArea());
		return convertView;
	}

	/**
	 * Turns View.OnClickListener into a callback that receives the row position taken from the
	 * clicked view's tag along with the view.
	 */
	public static abstract class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			myOnClick((Integer) v.getTag(), v);
		}

		public abstract void myOnClick(int position, View v);
	}

	/**
	 * Holds the row's child views, found once in getView and stored as the item view's tag.
	 */
	private class ViewHolder {
		private CircularImage winning_item_userface;
		private TextView winning_item_nickname,winning_item_age,winning_item_sex,winning_item_area;
		private RelativeLayout winning_item_video;
	}

}
