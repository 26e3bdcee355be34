/*
 * Binds a list of MyDouDouQuanListInfo beans to recycled rows that show a round group image, a
 * name, two counts and an add or exit icon. Group images load through one lazily created
 * ImageDownloader. Each finished bitmap is applied to whichever image in the list view still
 * carries that URL as its tag. Taps on the icon area reach the caller's MyClickListener, which
 * gets the row position from that area's tag.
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
import com.cyvaza.lingdou.bean.MyDouDouQuanListInfo;
import com.cyvaza.lingdou.tools.CircularImage;
import com.cyvaza.lingdou.tools.ImageDownloader;
import com.cyvaza.lingdou.tools.NoScrollListview;
import com.cyvaza.lingdou.tools.OnImageDownload;
import com.cyvaza.lingdou.tools.SConfig;

import java.util.List;

public class MyDouDouQuanListInfoAdapter extends BaseAdapter
{
	/**
	 * Held by reference, not copied, so the caller's edits to this list show once the adapter is
	 * refreshed.
	 */
	private List<MyDouDouQuanListInfo> list;
	private LayoutInflater layoutInflater;
	private Activity activity;
	private MyClickListener mListener;
	private ImageDownloader mDownloader;
	private NoScrollListview listView_myddq;
	
	
	public MyDouDouQuanListInfoAdapter(Activity activity,List<MyDouDouQuanListInfo> list_myddq,MyClickListener listener,NoScrollListview listView_myddq)
	{
		this.activity = activity;
		this.list = list_myddq;
		this.layoutInflater = LayoutInflater.from(activity);
		this.mListener = listener;
		this.listView_myddq = listView_myddq;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself rather than the bean, so row data must be read from list by
		// index.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;

		if (convertView == null)
		{
			holder = new ViewHolder();
			// Inflated only when no recycled row is offered. The holder is kept in the row's tag
			// so later binds skip the lookups.
			convertView = layoutInflater.inflate(R.layout.myddq_listview_item_info, null);
			holder.view = convertView.findViewById(R.id.layout_myddq_item);
			holder.mygroup_img = (CircularImage) convertView.findViewById(R.id.mygroup_img);
			holder.mygroupname = (TextView) convertView.findViewById(R.id.mygroupname);
			holder.mygroupnums = (TextView) convertView.findViewById(R.id.mygroupnums);
			holder.themenums = (TextView) convertView.findViewById(R.id.themenums);
			holder.mygroup_delet_img = (ImageView) convertView.findViewById(R.id.mygroup_delet_img);
			holder.mygroup_delet_img_layout = convertView.findViewById(R.id.mygroup_delet_img_layout);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (list.get(position).getGroupImg() == null || list.get(position).getGroupImg().isEmpty()) {
			// Clearing the tag stops a download still running for this recycled row's earlier URL
			// from finding the row and covering the placeholder.
			holder.mygroup_img.setTag("");
			holder.mygroup_img.setImageResource(R.drawable.head_portrait);
		}else {
			// The tag must equal the download URL, because the callback finds the row by this
			// exact string. If the row is rebound to another group before the first image arrives,
			// the search for the first URL no longer matches this row.
			holder.mygroup_img.setTag(SConfig.BASE_URL_IMG + list.get(position).getGroupImg());
			
			final String tag = (String) holder.mygroup_img.getTag();
			
			if (mDownloader == null) {
				mDownloader = new ImageDownloader();
			}
			if (mDownloader != null) {
				mDownloader.imageDownload(SConfig.BASE_URL_IMG + list.get(position).getGroupImg(), holder.mygroup_img, "/LingDou/tjddq", activity, new OnImageDownload() {

					@Override
					public void onDownloadSucc(Bitmap bitmap, String c_url,
							ImageView mimageView) {
						// Only set the bitmap on the row still tagged with this URL
						ImageView imageView = (ImageView) listView_myddq.findViewWithTag(c_url);
						// The tag is reset to empty after the bitmap is set, so a later callback
						// for the same URL won't match this row again.
						if (imageView != null && tag != null) {
							imageView.setImageBitmap(bitmap);
							imageView.setTag("");
						}
					}
				});
			}
		}
		holder.mygroupname.setText(list.get(position).getGroupName());
		holder.mygroupnums.setText(list.get(position).getGroupNums());
		holder.themenums.setText(list.get(position).getGroupThemeNums());
		
		// "1" shows the exit icon and "0" the add icon. Any other value leaves whatever icon the
		// recycled row last showed.
		if (list.get(position).getIsAdd().equals("1")) {
			holder.mygroup_delet_img.setImageResource(R.drawable.mygroup_ext);
		}else if (list.get(position).getIsAdd().equals("0")) {
			holder.mygroup_delet_img.setImageResource(R.drawable.mygroup_add);
		}
		
		holder.mygroup_delet_img_layout.setOnClickListener(mListener);
		// Re-tagged on every bind because a recycled row may now stand for a different item.
		// MyClickListener reads this value back.
		holder.mygroup_delet_img_layout.setTag(position);
		
		return convertView;
	}
	
	private class ViewHolder
	{
		private View view;
		private CircularImage mygroup_img;
		private TextView mygroupname;
		private TextView mygroupnums;
		private TextView themenums;
		private ImageView mygroup_delet_img;
		private View mygroup_delet_img_layout;
	}
	
	public static abstract class MyClickListener implements
	View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// The clicked view's tag must be an Integer, as getView sets on the icon area, or the
			// cast throws.
			myOnClick((Integer) v.getTag(), v);
		}
		
		public abstract void myOnClick(int position, View v);
	}

}
