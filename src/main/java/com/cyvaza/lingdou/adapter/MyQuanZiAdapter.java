/*
 * Binds one joined circle per row: a round image, the title, member and topic texts, and an exit
 * button. Images are downloaded from SConfig.BASE_URL_IMG plus the bean's path. When the bitmap
 * arrives, the list view is searched for the view tagged with that url, so a row recycled in the
 * meantime is skipped. On every bind the exit button gets the shared listener and the current
 * position as its tag, and MyGroupExitClickListener turns a click back into that position.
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
import com.cyvaza.lingdou.bean.MyQuanZiBean;
import com.cyvaza.lingdou.tools.CircularImage;
import com.cyvaza.lingdou.tools.ImageDownloader;
import com.cyvaza.lingdou.tools.OnImageDownload;
import com.cyvaza.lingdou.tools.SConfig;

import java.util.List;

/**
 * 我的圈子列表：圈子图片、名称、成员数、话题数和退出按钮。退出按钮的点击交给MyGroupExitClickListener，
 * 按钮的tag是行位置。
 */
public class MyQuanZiAdapter extends BaseAdapter {
	private Activity activity;
	private List<MyQuanZiBean> list;
	private LayoutInflater layoutInflater;
	private MyGroupExitClickListener exitClickListener;
	/**
	 * Created lazily on the first row with a non-empty image path, then shared by every row.
	 */
	private ImageDownloader mDownloader;// 图片加载器
	private ListView listView;

	public MyQuanZiAdapter(Activity activity, List<MyQuanZiBean> list,
			MyGroupExitClickListener exitClickListener, ListView listView) {
		this.activity = activity;
		this.list = list;
		this.layoutInflater = LayoutInflater.from(activity);
		this.exitClickListener = exitClickListener;
		this.listView = listView;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_myquanzi, null);
			holder.my_quanzi_img = (CircularImage) convertView
					.findViewById(R.id.my_quanzi_img);
			holder.my_quanziTitle = (TextView) convertView
					.findViewById(R.id.my_quanziTitle);
			holder.my_quanziComment = (TextView) convertView
					.findViewById(R.id.my_quanziComment);
			holder.my_quanziTheme = (TextView) convertView
					.findViewById(R.id.my_quanziTheme);
			holder.myDouDouGroup_exit = convertView
					.findViewById(R.id.myDouDouGroup_exit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 先放默认图，避免复用的行在下载期间显示上一个圈子的图片
		holder.my_quanzi_img.setImageResource(R.drawable.head_portrait);
		// Resetting the tag removes the url of the row this view showed before, so a late download
		// for that row cannot replace the default image here.
		holder.my_quanzi_img.setTag("");
		if (list.get(position).getQuanZi_img() != null
				&& !list.get(position).getQuanZi_img().isEmpty()) {
			holder.my_quanzi_img.setTag(SConfig.BASE_URL_IMG
					+ list.get(position).getQuanZi_img());
			if (mDownloader == null) {
				mDownloader = new ImageDownloader();
			}
			mDownloader.imageDownload(SConfig.BASE_URL_IMG
					+ list.get(position).getQuanZi_img(), holder.my_quanzi_img,
					"/LingDou/myquanzi", activity, new OnImageDownload() {

						@Override
						public void onDownloadSucc(Bitmap bitmap, String c_url,
								ImageView mimageView) {
							ImageView imgView = (ImageView) listView
									.findViewWithTag(c_url);
							if (imgView != null) {
								imgView.setImageBitmap(bitmap);
								// The tag is cleared once the bitmap is set, so a repeated
								// callback for the same url no longer finds this view.
								imgView.setTag("");
							}
						}
					});
		}

		holder.my_quanziTitle.setText(list.get(position).getQuanZi_Title());
		holder.my_quanziComment.setText(list.get(position).getQuanzi_peopleComment());
		holder.my_quanziTheme.setText(list.get(position).getQuanzi_Theme());

		// 退出圈子，tag为行位置
		holder.myDouDouGroup_exit.setOnClickListener(exitClickListener);
		// The position must be rewritten on each bind because recycled buttons keep their old tag;
		// a button reused from row 2 for row 7 would otherwise report row 2.
		holder.myDouDouGroup_exit.setTag(position);

		return convertView;
	}

	/**
	 * 退出按钮的点击回调。被点击的View的tag必须是Integer行位置。
	 */
	public static abstract class MyGroupExitClickListener implements
			View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Unboxes the tag, so a view whose tag is null or not an Integer throws here before
			// myOnClick runs.
			myOnClick((Integer) v.getTag(), v);
		}

		public abstract void myOnClick(int position, View v);
	}

	private class ViewHolder {
		private CircularImage my_quanzi_img;
		private TextView my_quanziTitle;
		private TextView my_quanziComment;
		private TextView my_quanziTheme;
		private View myDouDouGroup_exit;
	}

}
