/*
 * Lists MyDouDouQuanListInfo groups with an avatar, name, member count, topic count and an
 * add/exit icon, and sends taps on that icon to a caller-supplied MyClickListener. getView
 * recycles rows through a ViewHolder, then requests the avatar through one shared ImageDownloader.
 * The download callback finds its target view in the ListView by a URL tag, so a row that has
 * since been rebound to another URL is not painted. The icon's container carries the row position
 * as its tag, and MyClickListener reads that tag back on click.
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

public class MyRightFragmentAdapter extends BaseAdapter {
	private Activity activity;
	private List<MyDouDouQuanListInfo> list;
	private ListView listview_tjddq;
	private ImageDownloader mDownloader;
	private LayoutInflater layoutInflater;
	private MyClickListener mListener;
	 /**
	  * The ListView passed in must be the one showing these rows, because download callbacks
	  * search it for the view tagged with the image URL.
	  */
	 public MyRightFragmentAdapter(Activity activity,List<MyDouDouQuanListInfo> list_myddq,MyClickListener mListener,ListView listview_tjddq){
		this.activity=activity;
		this.list=list_myddq;
		layoutInflater = LayoutInflater.from(activity);
		this.mListener=mListener;
		this.listview_tjddq=listview_tjddq;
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
	public View getView(final int position, View convertView,final ViewGroup parent) {
		ViewHolder holder =null;
		if(convertView==null){
			holder =new ViewHolder();
			convertView=layoutInflater.inflate(R.layout.ddq_rightfragment_item_info, null);
			holder.view=convertView.findViewById(R.id.layout_myddq_item);
			holder.ddq_rightfragment_img=(CircularImage)convertView.findViewById(R.id.ddq_rightfragment_img);
			holder.ddq_rightfragment_name =(TextView)convertView.findViewById(R.id.ddq_rightfragment_name);
			holder.ddq_rightfragment_nums =(TextView)convertView.findViewById(R.id.ddq_rightfragment_nums);
			holder.ddq_rightfragment_themenums =(TextView)convertView.findViewById(R.id.ddq_rightfragment_themenums);
			holder.ddq_rightfragment_delet_img =(ImageView)convertView.findViewById(R.id.ddq_rightfragment_delet_img);
			holder.ddq_rightfragment_delet_img_layout=convertView.findViewById(R.id.ddq_rightfragment_delet_img_layout);
			/**
			 * setTag方法是将ViewHolder实例放进去
			 */
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
			// With no image path the row gets the placeholder and an empty tag, so no pending
			// callback looking up a URL can match this view.
			if(list.get(position).getGroupImg()==null||list.get(position).getGroupImg().isEmpty()){
				   holder.ddq_rightfragment_img.setImageResource(R.drawable.head_portrait);
				   holder.ddq_rightfragment_img.setTag("");
			}else{
				// The tag is the full URL, made of BASE_URL_IMG plus the relative path, and the
				// same string is passed to the downloader, so the callback's c_url can find this
				// view.
				holder.ddq_rightfragment_img.setTag(SConfig.BASE_URL_IMG+list.get(position).getGroupImg());
				final String tag =(String) holder.ddq_rightfragment_img.getTag();
				// A single downloader is created on first need and shared by all rows of this
				// adapter.
				if(mDownloader==null){
					mDownloader=new ImageDownloader();
				}
				// The placeholder is shown while the avatar loads, replacing any image left from
				// the row's previous item.
				holder.ddq_rightfragment_img.setImageResource(R.drawable.head_portrait);
				if(mDownloader!=null){
					mDownloader.imageDownload(SConfig.BASE_URL_IMG+list.get(position).getGroupImg(), 
							holder.ddq_rightfragment_img,
							"/LingDou/tjddq",
							activity, 
							new OnImageDownload() {
								@Override
								public void onDownloadSucc(Bitmap bitmap,String c_url, ImageView mimageView) {
									// The lookup returns null once the row has been given another
									// URL. Clearing the tag after painting stops a later callback
									// for the same URL from matching it again.
									ImageView mi=(ImageView)listview_tjddq.findViewWithTag(c_url);
									if (mi != null && tag!=null) {
										mi.setImageBitmap(bitmap);
										mi.setTag("");
									}
								}
						});
				}
			}
			
			holder.ddq_rightfragment_name.setText(list.get(position).getGroupName());
			// The member count is shown with a 人 suffix.
			holder.ddq_rightfragment_nums.setText(list.get(position).getGroupNums()+"人");
			holder.ddq_rightfragment_themenums.setText(list.get(position).getGroupThemeNums());
		 // isAdd "1" shows the mygroup_ext icon and "0" shows the mygroup_add icon; any other
		 // value leaves the icon the recycled row already had.
		 if (list.get(position).getIsAdd().equals("1")) {
			holder.ddq_rightfragment_delet_img.setImageResource(R.drawable.mygroup_ext);
		} else if (list.get(position).getIsAdd().equals("0")) {
			holder.ddq_rightfragment_delet_img.setImageResource(R.drawable.mygroup_add);
		}
			holder.ddq_rightfragment_delet_img_layout.setOnClickListener(mListener);
			// The position is re-tagged on every bind, so a recycled row reports its current
			// position when clicked.
			holder.ddq_rightfragment_delet_img_layout.setTag(position);
		return convertView;
	}
	private class ViewHolder {
		private CircularImage ddq_rightfragment_img;//头像
		private TextView   ddq_rightfragment_name;//名字
		private TextView   ddq_rightfragment_nums;//人数
		private TextView   ddq_rightfragment_themenums;//话题数
		private ImageView           ddq_rightfragment_delet_img;//图片加号删除
		private View        ddq_rightfragment_delet_img_layout;//加号和减号布局
		private View        view;//布局
	}
	
	
	/**
	 * Adapts View.OnClickListener into a callback that also receives the row position; any view it
	 * is attached to must carry an Integer tag.
	 */
	public static  abstract  class  MyClickListener  implements  View.OnClickListener {
	    @Override
	    public void onClick(View v) {
	        // The cast unboxes the tag that setTag(position) autoboxed to Integer.
	        myOnClick((Integer) v.getTag(), v);
	    }
	 
	    public abstract void myOnClick(int position, View v);
	 
	}
}
