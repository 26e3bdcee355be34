/*
 * Fills each row of a challenge-detail list from a ChallengeDetailListViewBean: the avatar, rank
 * text, nickname, age, sex, area and time. When the entry has a video, the row also gets a
 * thumbnail box, a success badge and a report button. The constructor reads the logged-in user id
 * from the "lingdou" preferences once, and getView compares each entry's owner against it to hide
 * the report button on the user's own videos. Taps on the avatar, the video box and the report
 * button all go to the single MyClickListener passed in, which gets the row position from the
 * tapped view's Integer tag.
 */
package com.cyvaza.lingdou.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.ChallengeDetailListViewBean;
import com.cyvaza.lingdou.tools.CircularImage;
import com.cyvaza.lingdou.tools.ImageDownloader;
import com.cyvaza.lingdou.tools.NoScrollListview;
import com.cyvaza.lingdou.tools.OnImageDownload;
import com.cyvaza.lingdou.tools.SConfig;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 挑战详情list适配器
 * 
 */

public class ChallengeDetailListViewAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater layoutInflater;
	private List<ChallengeDetailListViewBean> list;
	private NoScrollListview listView;
	private ImageDownloader mDownloader;
	private FinalBitmap fbit;
	/**
	 * Logged-in user id, read once in the constructor; a later login or logout is not seen until a
	 * new adapter is built.
	 */
	private String uid="";
	private SharedPreferences preferences;
	/**
	 * One handler shared by every clickable child view: it unboxes the view's tag as the row
	 * position, so any view given this listener must carry an Integer tag, or the cast or unboxing
	 * throws.
	 */
	public abstract static class MyClickListener implements android.view.View.OnClickListener{
		public void onClick(View v) {
			myOnClick((Integer) v.getTag(), v);
		}
		public abstract void myOnClick(int position, View v);
	}
	private MyClickListener mListener;
	public ChallengeDetailListViewAdapter(Activity activity,List<ChallengeDetailListViewBean> m_list,MyClickListener mListener,NoScrollListview challengeDetailListView) {
		this.activity= activity;
		this.list =m_list;
		layoutInflater=LayoutInflater.from(activity);
		this.mListener=mListener;
		listView = challengeDetailListView;
		preferences = activity.getSharedPreferences("lingdou", Context.MODE_PRIVATE);
		uid = preferences.getString("userId", "");
		Log.i("##############3", uid+"");
	}

	/**
	 * The list must be non-null here, and its size is the row count.
	 */
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position itself, not the bean at that position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {

		return position;
	}

	/**
	 * Rows report themselves disabled, so the list does not treat row taps or selection itself;
	 * interaction is handled by the child views wired to mListener in getView.
	 */
	public boolean areAllItemsEnabled() {
		return false;
	}
	public boolean isEnabled(int position) {
		return false;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// 每次都重新加载布局，不复用convertView
		if(true){
			holder=new ViewHolder();
			convertView=layoutInflater.inflate(R.layout.challengedetail_listview_item, null);
			holder.challenge_item_img = (CircularImage) convertView.findViewById(R.id.challenge_item_img);
			holder.challenge_item_number = (TextView) convertView.findViewById(R.id.challenge_item_number);
			holder.challenge_item_nickname = (TextView) convertView.findViewById(R.id.challenge_item_nickname);
			holder.challenge_item_age = (TextView) convertView.findViewById(R.id.challenge_item_age);
			holder.challenge_item_sex = (TextView) convertView.findViewById(R.id.challenge_item_sex);
			holder.challenge_item_area = (TextView) convertView.findViewById(R.id.challenge_item_area);
			holder.challenge_item_time = (TextView) convertView.findViewById(R.id.challenge_item_time);			
			holder.challenge_item_video = (RelativeLayout) convertView.findViewById(R.id.challenge_item_video);
			// The video box height is a quarter of the screen height, for example 480 pixels on a
			// 1920-pixel screen, and it is set on each freshly inflated row.
			ViewGroup.LayoutParams params_game = holder.challenge_item_video.getLayoutParams();
			params_game.height = SConfig.screen_height/4;
			holder.challenge_item_video.setLayoutParams(params_game);
			holder.challenge_item_video_isseccess = (ImageView) convertView.findViewById(R.id.challenge_item_video_isseccess);
			holder.challenge_item_video_text = convertView.findViewById(R.id.challenge_item_video_text);
			holder.challenge_item_jb = (TextView) convertView.findViewById(R.id.challenge_item_jb);
			convertView.setTag(holder);
			
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		if(list!=null)
		{
			// The avatar URL is the image base URL plus the entry's relative path; the default
			// portrait shows until the download callback replaces it.
			String url=SConfig.BASE_URL_IMG+list.get(position).getUserFace();
			// The tag set at the click-listener step below replaces this one with the position, so
			// the download callback draws into the view it is handed.
			holder.challenge_item_img.setTag(url);
			// A single ImageDownloader is created lazily on the first row and shared by all later
			// rows.
			if (mDownloader == null) {
				mDownloader = new ImageDownloader();
			}
			holder.challenge_item_img.setImageResource(R.drawable.head_portrait);
			if (mDownloader != null) {
				mDownloader.imageDownload(url, holder.challenge_item_img, "/LingDou/Challenge_face", activity,
						new OnImageDownload() {

							public void onDownloadSucc(Bitmap bitmap, String c_url, ImageView mimageView) {
								if (mimageView != null) {
									mimageView.setImageBitmap(bitmap);
								}
							}
						});
			}
		}
		else
		{
			holder.challenge_item_img.setImageResource(R.drawable.head_portrait);
		}		
		holder.challenge_item_number.setText(list.get(position).getOrder());
		holder.challenge_item_nickname.setText(list.get(position).getNickname());
		// Age is shown with the 岁 suffix, so 25 becomes "25岁".
		holder.challenge_item_age.setText(list.get(position).getAge()+"岁");

		holder.challenge_item_sex.setText(list.get(position).getSex());
		holder.challenge_item_area.setText(list.get(position).getArea());
		holder.challenge_item_time.setText(list.get(position).getTime());
		holder.challenge_item_img.setOnClickListener(mListener);
		// The position tag lets MyClickListener report which row's avatar was tapped.
		holder.challenge_item_img.setTag(position);
		// A non-empty video string selects the video layout; getVideo must not return null,
		// because isEmpty is called on it directly.
		if(!list.get(position).getVideo().isEmpty()&&!list.get(position).getVideo().equals(""))
		{
			holder.challenge_item_video.setVisibility(View.VISIBLE);
			holder.challenge_item_video.setOnClickListener(mListener);
			holder.challenge_item_video.setTag(position);
			holder.challenge_item_video_text.setVisibility(View.GONE);
			// The report button is hidden on the logged-in user's own entries and shown on
			// everyone else's.
			if(list.get(position).getUserId().equals(uid))
			{
				holder.challenge_item_jb.setVisibility(View.GONE);
			}
			else
			{
				holder.challenge_item_jb.setVisibility(View.VISIBLE);
			}
			// FinalBitmap loads a thumbnail into the video box only when a thumbnail path exists,
			// and a new FinalBitmap instance is created for each such row.
			if(!list.get(position).getVideoImage().isEmpty()&&!list.get(position).getVideoImage().equals(""))
			{
				fbit = FinalBitmap.create(activity);
				fbit.display(holder.challenge_item_video, SConfig.BASE_URL_IMG+list.get(position).getVideoImage());
			}
			// An isSuccess value of 1 shows the success badge over the video.
			if( list.get(position).getIsSuccess()==1)
			{
				holder.challenge_item_video_isseccess.setVisibility(View.VISIBLE);
				
			}else if(list.get(position).getIsSuccess()==1)
			{
				holder.challenge_item_video_isseccess.setVisibility(View.GONE);

			}			
			// An isReport of 1 means the entry is already reported, so the button is greyed and
			// disabled. A value of 0 restores the main colour, enables the button and wires it to
			// mListener with the row position. Any other value leaves the button as inflated.
			if(list.get(position).getIsReport()==1)
			{
				holder.challenge_item_jb.setTextColor(activity.getResources().getColor(R.color.fuzhuziti));
				holder.challenge_item_jb.setEnabled(false);
			}
			else if(list.get(position).getIsReport()==0)
			{
				holder.challenge_item_jb.setTextColor(activity.getResources().getColor(R.color.zhuse));
				holder.challenge_item_jb.setEnabled(true);
				holder.challenge_item_jb.setOnClickListener(mListener);
				holder.challenge_item_jb.setTag(position);
			}
		}
		else
		{
			// Without a video, the box and the report button are hidden and the placeholder text
			// is shown instead.
			holder.challenge_item_video.setVisibility(View.GONE);
			holder.challenge_item_video_text.setVisibility(View.VISIBLE);
			holder.challenge_item_jb.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * Holds a row's child views; because getView inflates a new row on every call, a new holder is
	 * built for every row.
	 */
	private class ViewHolder{
		private CircularImage challenge_item_img;
		private TextView challenge_item_number;
		private TextView challenge_item_nickname;
		private TextView challenge_item_age;
		private TextView challenge_item_sex;
		private TextView challenge_item_area;
		private TextView challenge_item_time;
		private RelativeLayout challenge_item_video;
		private ImageView challenge_item_video_isseccess;
		private View challenge_item_video_text;
		private TextView challenge_item_jb;
	}
	
}
