/*
 * Fills recycled group rows from a list of MyDouDouQuanListInfo beans, each row showing a round
 * image, a name, two counts and an add or exit icon. Images are fetched through one shared
 * ImageDownloader. The result is placed by looking up, in listview_tjddq, the image whose tag
 * still equals the fetched URL. Clicks on the icon area are passed to TJClickListener along with
 * the position stored in that area's tag.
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

public class MyDouDouQuanListTJInfoAdapter extends BaseAdapter
{
	/**
	 * The caller's list object itself, not a copy, so changes to it appear after the adapter is
	 * refreshed.
	 */
	private List<MyDouDouQuanListInfo> list;
	private LayoutInflater layoutInflater;
	private Activity activity;
	private TJClickListener mListener;
	private ImageDownloader mDownloader;
	private NoScrollListview listview_tjddq;
	
	
	public MyDouDouQuanListTJInfoAdapter(Activity activity,List<MyDouDouQuanListInfo> list_myddq,TJClickListener listener,NoScrollListview listview_tjddq)
	{
		this.activity = activity;
		this.list = list_myddq;
		this.layoutInflater = LayoutInflater.from(activity);
		this.mListener = listener;
		this.listview_tjddq = listview_tjddq;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Gives back the position instead of the bean, so callers must index list to get row data.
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
			// Inflation happens only when no row is offered for reuse. Caching the holder in the
			// tag lets reused rows skip the view lookups.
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
			// An empty tag keeps a pending download for the URL this row showed before from
			// matching it and replacing the placeholder.
			holder.mygroup_img.setTag("");
			holder.mygroup_img.setImageResource(R.drawable.head_portrait);
		}else {
			// The callback locates the row by this exact URL string. A row rebound to another
			// group before its old image arrives no longer matches, so the old bitmap isn't shown
			// there.
			holder.mygroup_img.setTag(SConfig.BASE_URL_IMG + list.get(position).getGroupImg());
			
			final String tag = (String) holder.mygroup_img.getTag();
			
			// Built on first use, then shared by every later row.
			if (mDownloader == null) {
				mDownloader = new ImageDownloader();
			}
			if (mDownloader != null) {
				mDownloader.imageDownload(SConfig.BASE_URL_IMG + list.get(position).getGroupImg(), holder.mygroup_img, "/LingDou/tjddq", activity, new OnImageDownload() {

					@Override
					public void onDownloadSucc(Bitmap bitmap, String c_url,
							ImageView mimageView) {
						// Only set the bitmap on the row still tagged with this URL
						ImageView imageView = (ImageView) listview_tjddq.findViewWithTag(c_url);
						// Clearing the tag after setting the bitmap keeps further callbacks for
						// that URL from matching this row.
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
		
		// "1" picks the exit icon and "0" the add icon. Other values keep the icon left from the
		// row's previous use.
		if (list.get(position).getIsAdd().equals("1")) {
			holder.mygroup_delet_img.setImageResource(R.drawable.mygroup_ext);
		}else if (list.get(position).getIsAdd().equals("0")) {
			holder.mygroup_delet_img.setImageResource(R.drawable.mygroup_add);
		}
		
		holder.mygroup_delet_img_layout.setOnClickListener(mListener);
		// Set on every bind since a reused row may now belong to another item. TJClickListener
		// reads it from here.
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
	
	public static abstract class TJClickListener implements
	View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Requires the view's tag to be an Integer, as getView sets it, or the cast throws.
			myOnClick((Integer) v.getTag(), v);
		}
		
		public abstract void myOnClick(int position, View v);
	}

}
