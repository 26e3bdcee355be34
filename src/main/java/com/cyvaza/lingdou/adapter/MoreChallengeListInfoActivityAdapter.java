/*
 * Builds list rows for challenge entries, showing name, participant count, a type marker and a
 * round picture loaded from the network. Rows are reused through a ViewHolder kept in the view
 * tag, and the picture's view carries the full image URL as its own tag. When a download ends, the
 * callback searches the ListView given at construction for a view still tagged with the returned
 * URL, so a bitmap reaches a row only if that row has not since been reused for another picture.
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
import com.cyvaza.lingdou.bean.MoreChallengeRightInfo;
import com.cyvaza.lingdou.tools.CircularImage;
import com.cyvaza.lingdou.tools.ImageDownloader;
import com.cyvaza.lingdou.tools.OnImageDownload;
import com.cyvaza.lingdou.tools.SConfig;

import java.util.List;

public class MoreChallengeListInfoActivityAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Activity activity;
	private List<MoreChallengeRightInfo> list;
	private ListView listview;

	private ImageDownloader mDownloader;
	
	public MoreChallengeListInfoActivityAdapter(Activity activity,
			List<MoreChallengeRightInfo> list, ListView listview) {
		this.activity = activity;
		this.list = list;
		layoutInflater = LayoutInflater.from(activity);
		this.listview = listview;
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

	private class ViewHolder {
		private View layout_morechallenge_item, morechallenge_type;
		private CircularImage morechallenge_img;
		private TextView morechallenge_name, morechallenge_text;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.morechallenge_right_listview_item, null);

			viewHolder.layout_morechallenge_item = convertView
					.findViewById(R.id.layout_morechallenge_item);

			viewHolder.morechallenge_img = (CircularImage) convertView
					.findViewById(R.id.morechallenge_img);

			viewHolder.morechallenge_name = (TextView) convertView
					.findViewById(R.id.morechallenge_name);

			viewHolder.morechallenge_type = convertView
					.findViewById(R.id.morechallenge_type);

			viewHolder.morechallenge_text = (TextView) convertView
					.findViewById(R.id.morechallenge_text);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// item内容
		// 挑战名称
		viewHolder.morechallenge_name.setText(list.get(position)
				.getChallengeName());

		// 类型
		if (list.get(position).getChallengeType() == 1) {
			// Type 1 shows the marker and type 2 hides it; any other value leaves the visibility
			// the reused view last had.
			viewHolder.morechallenge_type.setVisibility(View.VISIBLE);
		} else if (list.get(position).getChallengeType() == 2) {
			viewHolder.morechallenge_type.setVisibility(View.GONE);
		}

		// 参与人数
		viewHolder.morechallenge_text.setText("已有"
				+ String.valueOf(list.get(position).getNumbers()) + " 个小灵仙参加");

		// 图片
		if (list.get(position).getImage() == null
				|| list.get(position).getImage().isEmpty()) {
			// With an empty tag no download callback can find this view by URL, so a reused row
			// showing the default portrait is not overwritten by an earlier row's bitmap.
			viewHolder.morechallenge_img.setTag("");
			viewHolder.morechallenge_img
					.setImageResource(R.drawable.head_portrait);
		} else {

			viewHolder.morechallenge_img.setTag(SConfig.BASE_URL_IMG+list.get(position)
					.getImage());
			final String tag = (String) viewHolder.morechallenge_img.getTag();

			// One downloader is created for the first row that has a picture and is then shared by
			// all later rows of this adapter.
			if (mDownloader == null) {
				mDownloader = new ImageDownloader();
			}
			// The default portrait shows until the download ends, so a reused view does not keep
			// the previous row's picture meanwhile.
			viewHolder.morechallenge_img
					.setImageResource(R.drawable.head_portrait);
			if (mDownloader != null) {

				mDownloader.imageDownload(SConfig.BASE_URL_IMG + list.get(position)
						.getImage(), viewHolder.morechallenge_img,
						"/LingDou/challenge", activity, new OnImageDownload() {

							@Override
							public void onDownloadSucc(Bitmap bitmap,
									String c_url, ImageView mImageView) {
								ImageView imageView = (ImageView) listview
										.findViewWithTag(c_url);

								if (imageView == null || tag == null) {
									return;
								}

								// Clearing the tag once the bitmap is set stops a further lookup
								// by the same URL from matching this view.
								imageView.setImageBitmap(bitmap);
								imageView.setTag("");
							}
						});
			}
		}
		return convertView;
	}
}
