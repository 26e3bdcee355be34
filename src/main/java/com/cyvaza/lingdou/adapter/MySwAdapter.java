/*
 * Lists MyPhysicalRewardsBean rewards in rows one seventh of screen height, each showing the
 * reward name, time obtained, challenge name, a status label and an image. getView reuses rows
 * through a ViewHolder and maps each status code to a label and color. It loads the image through
 * an ImageDownloader that is created on first need, whose callback finds the row's ImageView in
 * mListView by its URL tag. The image and tag are cleared before each bind, so a recycled row
 * shows no stale picture while its own image loads.
 */
package com.cyvaza.lingdou.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.MyPhysicalRewardsBean;
import com.cyvaza.lingdou.tools.ImageDownloader;
import com.cyvaza.lingdou.tools.OnImageDownload;
import com.cyvaza.lingdou.tools.SConfig;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class MySwAdapter extends BaseAdapter{
	private Activity activity;
	private List<MyPhysicalRewardsBean> list;
	private ListView mListView;
	private ImageDownloader mDownloader;
	private LayoutInflater layoutInflater;
	public MySwAdapter(Activity activity,List<MyPhysicalRewardsBean> list,ListView mListView){
		this.activity=activity;
		this.list=list;
		this.mListView=mListView;
		layoutInflater = LayoutInflater.from(activity);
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

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView,final ViewGroup parent) {
		ViewHolder holder =null;
		if(convertView==null){
			holder =new ViewHolder();
			convertView=layoutInflater.inflate(R.layout.item_mysw, null);
			// A 1400-pixel-tall screen gives 200-pixel rows at full screen width.
			AbsListView.LayoutParams params=new AbsListView.LayoutParams(SConfig.screen_width,SConfig.screen_height/7);//参数1 为需要设置的宽度, 参数2 为需要设置的高度
			holder.view=convertView.findViewById(R.id.layout_mysw_item);
			holder.view.setLayoutParams(params);//设置宽度,高度
			holder.sw_name=(TextView) convertView.findViewById(R.id.sw_name);//实物名称
			holder.sw_time =(TextView) convertView.findViewById(R.id.sw_time);//获取时间
			holder.tz_name =(TextView) convertView.findViewById(R.id.tz_name);//挑战名称
			holder.sw_status=(TextView) convertView.findViewById(R.id.sw_status);//实物状态
			holder.sw_img=(ImageView) convertView.findViewById(R.id.sw_img);//图片
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
			if(list.size()>0){
				holder.sw_name.setText(list.get(position).getReward_name());
				// The time is shown followed by 获得 ("obtained").
				holder.sw_time.setText(list.get(position).getReward_time()+"获得");
				holder.tz_name.setText(list.get(position).getChallenge_name());
				// "0" awaiting claim and "1" claim in progress use fuzhuse_red; "2" claimed and
				// "-1" claim abandoned use fuzhuziti; "-2" not claimed uses fuzhuse_red. Any other
				// code leaves the recycled row's previous label and color.
				if (list.get(position).getStatus().equals("0")) {
					holder.sw_status.setText("待领奖");
					holder.sw_status.setTextColor(activity.getResources().getColor(R.color.fuzhuse_red));
				} else if (list.get(position).getStatus().equals("1")) {
					holder.sw_status.setText("领奖中");
					holder.sw_status.setTextColor(activity.getResources().getColor(R.color.fuzhuse_red));
				} else if (list.get(position).getStatus().equals("2")) {
					holder.sw_status.setText("已领奖");
					holder.sw_status.setTextColor(activity.getResources().getColor(R.color.fuzhuziti));
				} else if (list.get(position).getStatus().equals("-1")) {
					holder.sw_status.setText("放弃领奖");
					holder.sw_status.setTextColor(activity.getResources().getColor(R.color.fuzhuziti));
				} else if (list.get(position).getStatus().equals("-2")) {
					holder.sw_status.setText("未领奖");
					holder.sw_status.setTextColor(activity.getResources().getColor(R.color.fuzhuse_red));
				}
				// Clearing the drawable and tag first means a pending download for the row's
				// previous URL finds no view with that tag and cannot paint this row.
				holder.sw_img.setImageDrawable(null);
				holder.sw_img.setTag("");
				// An empty path sets the placeholder as the view's background instead of
				// downloading.
				if(!list.get(position).getImgPath().isEmpty()){
					// The tag is the full URL, the same string the downloader reports back as
					// c_url.
					holder.sw_img.setTag(SConfig.BASE_URL_IMG+list.get(position).getImgPath());//图像url地址
				if(mDownloader==null){
					mDownloader = new ImageDownloader();
				}
					mDownloader.imageDownload(SConfig.BASE_URL_IMG+list.get(position).getImgPath( ), holder.sw_img,
							"/LingDou/LingDouImg/SW", activity, new OnImageDownload() {
								@Override
								public void onDownloadSucc(Bitmap bitmap, String c_url,ImageView mImageView) {
									// The lookup fails if the row was rebound to another URL.
									// Clearing the tag after painting keeps later callbacks from
									// matching it again.
									ImageView mi=(ImageView) mListView.findViewWithTag (c_url);
									if (mi != null) {
										mi.setImageBitmap(bitmap);
										mi.setTag("");
									}
								}
							});
				}else{
					holder.sw_img.setBackgroundResource(R.drawable.head_portrait);
				}
			}
		return convertView;
	}
	private class ViewHolder {
		private TextView sw_name;//实物名称
		private TextView sw_time;//获得时间
		private TextView tz_name;//挑战名称
		private TextView sw_status;//实物状态
		private ImageView sw_img;//实物图片
		private View view;
	}
}
