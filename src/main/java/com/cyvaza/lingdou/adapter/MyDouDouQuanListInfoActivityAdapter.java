/*
 * Shows a list of group records, each with an avatar, a name, member and theme counts and a join
 * or leave icon, reusing rows through a ViewHolder. Avatars download asynchronously and are
 * matched back to their row by a URL tag on the shared ListView, with a placeholder shown until
 * then. Clicks on the icon area go to a caller-supplied MyClickListener. It reads the row position
 * from the clicked view's tag and passes it to myOnClick, so the tag set in getView and the
 * listener's Integer cast must stay in step.
 */
package com.cyvaza.lingdou.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.MyDouDouQuanListInfo;
import com.cyvaza.lingdou.tools.CircularImage;
import com.cyvaza.lingdou.tools.ImageDownloader;
import com.cyvaza.lingdou.tools.OnImageDownload;
import com.cyvaza.lingdou.tools.SConfig;

import java.util.List;

public class MyDouDouQuanListInfoActivityAdapter extends BaseAdapter {
	private Activity activity;// 该Adapter所在Activity类
	private List<MyDouDouQuanListInfo> list;// listview中显示内容数据列表
	private LayoutInflater layoutInflater;// 布局转换器对象
	private MyClickListener mListener;
	private ImageDownloader mDownloader;// 图片加载器
	/**
	 * Searched in download callbacks to find the avatar whose tag still equals the finished URL.
	 */
	private ListView listview_tjddq;

	/**
	 * 构造
	 * 
	 * @param activity
	 *            MyDouDouQuanListInfoActivityAdapter对象所在Activity类
	 * @param list_myddq
	 *            MyDouDouQuanListInfoActivityAdapter主要用到的数据列表
	 * @param mListener
	 *            条目中按钮点击事件监听的回调接口对象。
	 * @param listview_tjddq
	 *            显示该列表的ListView控件对象。
	 */
	public MyDouDouQuanListInfoActivityAdapter(Activity activity,
			List<MyDouDouQuanListInfo> list_myddq,
			MyClickListener mListener,ListView listview_tjddq) {
		this.activity = activity;
		this.list = list_myddq;
		this.layoutInflater = LayoutInflater.from(activity);
		this.mListener = mListener;
		this.listview_tjddq = listview_tjddq;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the MyDouDouQuanListInfo record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.myddq_listview_item_info, null);

			holder.view = convertView.findViewById(R.id.layout_myddq_item);
			holder.mygroup_img = (CircularImage) convertView
					.findViewById(R.id.mygroup_img);
			holder.mygroupname = (TextView) convertView
					.findViewById(R.id.mygroupname);
			holder.mygroupnums = (TextView) convertView
					.findViewById(R.id.mygroupnums);
			holder.themenums = (TextView) convertView
					.findViewById(R.id.themenums);
			holder.mygroup_delet_img = (ImageView) convertView
					.findViewById(R.id.mygroup_delet_img);
			holder.mygroup_delet_img_layout = convertView
					.findViewById(R.id.mygroup_delet_img_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/**
		 * listview的某一个条目具体内容的显示
		 */
		if (list.get(position).getGroupImg() == null
				|| list.get(position).getGroupImg().isEmpty()) {
			// A null or empty path clears the tag, so no pending download can find this row, and
			// shows the placeholder.
			holder.mygroup_img.setTag("");
			holder.mygroup_img.setImageResource(R.drawable.head_portrait);
		} else {
			holder.mygroup_img.setTag(SConfig.BASE_URL_IMG
					+ list.get(position).getGroupImg());
			// Copied into a final local so the anonymous callback below can read the URL that was
			// just tagged.
			final String tag = (String) holder.mygroup_img.getTag();
			if (mDownloader == null) {
				mDownloader = new ImageDownloader();
			}
			// The placeholder is set before the download starts so a recycled row does not keep
			// showing the previous item's avatar while it waits.
			holder.mygroup_img.setImageResource(R.drawable.head_portrait);
			if (mDownloader != null) {
				mDownloader.imageDownload(SConfig.BASE_URL_IMG
						+ list.get(position).getGroupImg(),
						holder.mygroup_img, "/LingDou/tjddq", activity,
						new OnImageDownload() {

							@Override
							public void onDownloadSucc(Bitmap bitmap, String c_url,
									ImageView mimageView) {
								// Looks the avatar up by URL instead of using this holder's view,
								// so a row rebound in the meantime is skipped; clearing the tag
								// afterwards stops it from matching the same URL again.
								ImageView imgView = (ImageView) listview_tjddq
										.findViewWithTag(c_url);
								if (imgView != null && tag != null) {
									imgView.setImageBitmap(bitmap);
									imgView.setTag("");
								}
							}
						});
			}

		}

		holder.mygroupname.setText(list.get(position).getGroupName());
		holder.mygroupnums.setText(list.get(position).getGroupNums());
		holder.themenums.setText(list.get(position).getGroupThemeNums());

		// 状态0显示加入图标，1显示退出图标
		if (list.get(position).getIsAdd().equals("0")) {
			holder.mygroup_delet_img.setImageResource(R.drawable.mygroup_add);
		} else if (list.get(position).getIsAdd().equals("1")) {
			holder.mygroup_delet_img.setImageResource(R.drawable.mygroup_ext);
		}

		/**
		 * 添加点击事件的监听
		 */
		holder.mygroup_delet_img_layout.setOnClickListener(mListener);
		// The position is stored on every bind, not only at inflation, because a recycled row now
		// stands for a different item and MyClickListener reads this tag to report which item was
		// clicked.
		holder.mygroup_delet_img_layout.setTag(position);

		return convertView;
	}

	/**
	 * Turns a plain click into myOnClick(position, view) by unboxing the view's Integer tag; it
	 * suits only views whose tag holds a position, as getView sets for the icon area.
	 */
	public static abstract class MyClickListener implements
			android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			myOnClick((Integer) v.getTag(), v);
		}

		public abstract void myOnClick(int position, View v);
	}

	/**
	 * Holds a row's child views and is kept as the row's tag; the view field is looked up but
	 * never read afterwards.
	 */
	private class ViewHolder {
		private View view;
		private CircularImage mygroup_img;
		private TextView mygroupname;
		private TextView mygroupnums;
		private TextView themenums;
		private ImageView mygroup_delet_img;
		private View mygroup_delet_img_layout;
	}

}
