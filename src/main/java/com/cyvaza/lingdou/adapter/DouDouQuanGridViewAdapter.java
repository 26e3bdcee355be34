/*
 * Fills a grid of circles in which each cell shows a title and an image fetched from
 * SConfig.BASE_URL_IMG plus the bean's image path. While a download is pending, the image view's
 * tag carries that full url. When the bitmap arrives, the callback finds the cell in the grid by
 * that tag, so a cell recycled for another circle in the meantime no longer matches and keeps its
 * own picture. One ImageDownloader is created on first need and shared by all cells.
 */
package com.cyvaza.lingdou.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.RMDouDouQuanBean;
import com.cyvaza.lingdou.tools.ImageDownloader;
import com.cyvaza.lingdou.tools.MyGridView;
import com.cyvaza.lingdou.tools.OnImageDownload;
import com.cyvaza.lingdou.tools.SConfig;

import java.util.List;

/**
 * 首页热门豆豆圈网格：每格一张圈子图片和圈子名称。图片异步下载，按url tag在gridview中找回对应的ImageView。
 */
public class DouDouQuanGridViewAdapter extends BaseAdapter {
	private Activity activity;
	private List<RMDouDouQuanBean> list;
	private LayoutInflater layoutInflater;
	/**
	 * Null until the first cell with a non-empty image path is bound.
	 */
	private ImageDownloader mDownloader;// 图片加载器
	private MyGridView gridview;

	public DouDouQuanGridViewAdapter(Activity activity,
			List<RMDouDouQuanBean> list, MyGridView gridview) {
		this.activity = activity;
		this.list = list;
		this.layoutInflater = LayoutInflater.from(activity);
		this.gridview = gridview;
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
			convertView = layoutInflater.inflate(R.layout.gridview_item_lmddq,
					null);
			holder.gridview_item_lmddq_img = (ImageView) convertView
					.findViewById(R.id.gridview_item_lmddq_img);
			holder.gridview_item_lmddq_text = (TextView) convertView
					.findViewById(R.id.gridview_item_lmddq_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.gridview_item_lmddq_text.setText(list.get(position).getTitle());

		// 先放默认图，避免复用的格子在下载期间显示上一个圈子的图片
		holder.gridview_item_lmddq_img.setImageResource(R.drawable.head_portrait);
		// Clearing the tag drops the url of the circle this view showed before, so a late callback
		// for that url no longer lands on it. The tag stays empty when the bean has no image path.
		holder.gridview_item_lmddq_img.setTag("");
		if (list.get(position).getImgPath() != null
				&& !list.get(position).getImgPath().isEmpty()) {
			holder.gridview_item_lmddq_img.setTag(SConfig.BASE_URL_IMG
					+ list.get(position).getImgPath());
			if (mDownloader == null) {
				mDownloader = new ImageDownloader();
			}
			mDownloader.imageDownload(SConfig.BASE_URL_IMG
					+ list.get(position).getImgPath(),
					holder.gridview_item_lmddq_img, "/LingDou/rmddq", activity,
					new OnImageDownload() {

						@Override
						public void onDownloadSucc(Bitmap bitmap, String c_url,
								ImageView mimageView) {
							ImageView imgView = (ImageView) gridview
									.findViewWithTag(c_url);
							if (imgView != null) {
								imgView.setImageBitmap(bitmap);
								// Clearing the tag after showing the bitmap means a second
								// callback for the same url finds no view to overwrite.
								imgView.setTag("");
							}
						}
					});
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView gridview_item_lmddq_img;
		private TextView gridview_item_lmddq_text;
	}

}
