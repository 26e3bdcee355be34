/*
 * Builds each row of a post list: tag badges, title, then an image grid, a video thumbnail or an
 * audio player, followed by the author, time, comment count and a like control. Every call
 * inflates a fresh row and stores its ViewHolder as the row's tag, so updateSingleRow can later
 * find a visible row's widgets by position. Audio goes through the single player field and the
 * isPlayer flag. Each item's isaudio flag marks which row shows as playing, and seek-bar events
 * post to mHandler, which repaints that row's bar and times. A like request goes out through
 * upadtePraise, and checkHandler then raises the count on screen and in the item.
 */
package com.cyvaza.lingdou.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.DouGroupListViewInfo;
import com.cyvaza.lingdou.music.Player;
import com.cyvaza.lingdou.tools.DrawableCenterTextViewLeft;
import com.cyvaza.lingdou.tools.MyGridView;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DouGroupAllSecondAdapter extends BaseAdapter {
	private List<DouGroupListViewInfo> list;
	private Activity activity;
	private LayoutInflater layoutInflater;
	private BitmapDisplayConfig bigPicDisplayConfig;
	private BitmapUtils mBitmapUtils;
	private SharedPreferences preferences;
	private ListView mListView;
	private MyClickListener mListener;
	/**
	 * Compared with "LSZPFragment" to decide whether rows show the group name and take likes.
	 */
	private String incoming;
	/**
	 * Overwritten by every setGridViewAdapter call, so it only refers to the grid adapter of the
	 * row bound last.
	 */
	private DdqSecondGridViewAdapter adapter;
	/**
	 * True while a track started here counts as playing; cleared on a stop click or when
	 * updateSingleRow finds under one second left.
	 */
	private boolean isPlayer = false;
	/**
	 * Both values are in milliseconds, copied from the MediaPlayer in onProgressChanged and read
	 * by the progress branch of updateSingleRow.
	 */
	private int mDuration;		//歌曲总时长
	private int mCurrentPosition;
	/**
	 * Replaced by a new Player on every successful play click in PlayOnClickListener.
	 */
	public Player player;
	public DouGroupAllSecondAdapter(Activity activity,
			List<DouGroupListViewInfo> second_list, MyClickListener mListener,
			ListView ddq_all_second, String incoming) {
		super();
		this.activity = activity;
		this.list = second_list;
		layoutInflater = LayoutInflater.from(activity);
		this.mListener = mListener;
		this.incoming=incoming;
		this.mListView=ddq_all_second;
		mBitmapUtils = new BitmapUtils(activity);
		// Images that fail to load show mr_sp_big; RGB_565 uses two bytes per pixel, and decoding
		// is capped at the screen size.
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.mr_sp_big);
		bigPicDisplayConfig = new BitmapDisplayConfig();
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(activity));
		// Supplies the userId sent with each like request.
		preferences = activity.getSharedPreferences("lingdou",
				Activity.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the list item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// 每次都重新创建视图,不复用convertView
		if (true) {
			// Because the row is always new, views hidden in the layout stay hidden unless a
			// branch below makes them visible.
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.dougroup_second_item,
					null);

			holder.ddq_second_xx = (TextView) convertView
					.findViewById(R.id.ddq_second_xx);
			holder.ddq_second_jh = (TextView) convertView
					.findViewById(R.id.ddq_second_jh);
			holder.ddq_second_qb = (TextView) convertView
					.findViewById(R.id.ddq_second_qb);
			holder.ddqname = (TextView) convertView
					.findViewById(R.id.ddqname);
			holder.ddq_second_bt = (TextView) convertView
					.findViewById(R.id.ddq_second_bt);//标题
			holder.ddq_second_video = convertView
					.findViewById(R.id.ddq_second_video);//视频
			ViewGroup.LayoutParams params_game = holder.ddq_second_video
					.getLayoutParams();// 取控件当前的布局参数
			// Integer division, for example a screen height of 1920 gives 480.
			params_game.height =  (SConfig.screen_height / 4);// 控件的高设为屏幕高度的四分之一
			holder.ddq_second_video.setLayoutParams(params_game);
			holder.ddq_second_gridview_lin = convertView
					.findViewById(R.id.ddq_second_gridview_lin);//GridView 父布局
			holder.ddq_second_gridview_img = (ImageView)convertView
					.findViewById(R.id.ddq_second_gridview_img);//点击图片显示的图片
			// The same params object is reused, so the picture view gets the same quarter-screen
			// height as the video view.
			holder.ddq_second_gridview_img.setLayoutParams(params_game);// 使设置好的布局参数应用到控件
			holder.ddq_second_music_lin=convertView
					.findViewById(R.id.ddq_second_music_lin);//音乐父布局
			holder.music_btn=(ImageView)convertView
					.findViewById(R.id.music_btn);//音乐播放
			holder.music_progress=(SeekBar)convertView.
					findViewById(R.id.music_progress);	//音乐进度条
			holder.music_start_time=(TextView)convertView.
					findViewById(R.id.music_start_time);//音乐开始时间
			holder.music_time=(TextView)convertView.
					findViewById(R.id.music_time); //音乐结束时间
			holder.ddq_second_gridview = (MyGridView) convertView
					.findViewById(R.id.ddq_second_gridview);
			holder.ddq_second_gridview.setClickable(false);
			holder.ddq_second_gridview.setPressed(false);
			holder.ddq_second_gridview.setEnabled(false);
			holder.ddq_second_username = (DrawableCenterTextViewLeft) convertView
					.findViewById(R.id.ddq_second_username);
			holder.ddq_second_praise = (DrawableCenterTextViewLeft) convertView
					.findViewById(R.id.ddq_second_praise);
			holder.ddq_second_time = (TextView) convertView
					.findViewById(R.id.ddq_second_time);
			holder.ddq_second_commtentNums = (DrawableCenterTextViewLeft) convertView
					.findViewById(R.id.ddq_second_commtentNums);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The badge set depends on tag length: up to 2 chars shows the first of "1", "2", "3"
		// found; exactly 3 chars shows a pair, for example "1,3" shows xx and qb; over 4 shows all
		// three; a length of exactly 4 matches no branch and keeps the layout defaults.
		if (list.get(position).getThreadTag().length()<=2) {
			if(list.get(position).getThreadTag().contains("1")){
				holder.ddq_second_xx.setVisibility(View.VISIBLE);
				holder.ddq_second_jh.setVisibility(View.GONE);
				holder.ddq_second_qb.setVisibility(View.GONE);
			}else if(list.get(position).getThreadTag().contains("2")){
				holder.ddq_second_xx.setVisibility(View.GONE);
				holder.ddq_second_jh.setVisibility(View.VISIBLE);
				holder.ddq_second_qb.setVisibility(View.GONE);
			}else if(list.get(position).getThreadTag().contains("3")){
				holder.ddq_second_xx.setVisibility(View.GONE);
				holder.ddq_second_jh.setVisibility(View.GONE);
				holder.ddq_second_qb.setVisibility(View.VISIBLE);
			}
		}else if(2<list.get(position).getThreadTag().length()&&list.get(position).getThreadTag().length()<4){
			if(list.get(position).getThreadTag().contains("1")
					&&list.get(position).getThreadTag().contains("2")){
				holder.ddq_second_xx.setVisibility(View.VISIBLE);
				holder.ddq_second_jh.setVisibility(View.VISIBLE);
				holder.ddq_second_qb.setVisibility(View.GONE);
			}else if(list.get(position).getThreadTag().contains("1")
					&&list.get(position).getThreadTag().contains("3")){
				holder.ddq_second_xx.setVisibility(View.VISIBLE);
				holder.ddq_second_jh.setVisibility(View.GONE);
				holder.ddq_second_qb.setVisibility(View.VISIBLE);
			}else if(list.get(position).getThreadTag().contains("2")
					&&list.get(position).getThreadTag().contains("3")){
				holder.ddq_second_xx.setVisibility(View.GONE);
				holder.ddq_second_jh.setVisibility(View.VISIBLE);
				holder.ddq_second_qb.setVisibility(View.VISIBLE);
			}
		}else if(list.get(position).getThreadTag().length()>4){
			holder.ddq_second_xx.setVisibility(View.VISIBLE);
			holder.ddq_second_jh.setVisibility(View.VISIBLE);
			holder.ddq_second_qb.setVisibility(View.VISIBLE);
		}
		if(incoming.equals("LSZPFragment")){
			holder.ddqname.setVisibility(View.VISIBLE);
			holder.ddqname.setText(list.get(position).getGroupName());
		}
		// Thread type "2" hides the like control whatever the host.
		if (list.get(position).getThreadType().equals("2")) {
			holder.ddq_second_praise.setVisibility(View.GONE);
		}
		holder.ddq_second_bt.setText(list.get(position).getThreadName());
		// Work type selects the media block: "1" image grid, "2" video thumbnail, "3" audio
		// player; "4" and "5" only reveal the audio container without wiring it.
		if (list.get(position).getWorkType().equals("1")) {// 图片
			holder.ddq_second_gridview_lin.setVisibility(View.VISIBLE);
			holder.ddq_second_gridview.setVisibility(View.VISIBLE);
			holder.ddq_second_gridview.setSelector(new ColorDrawable(
					Color.TRANSPARENT));
			holder.ddq_second_gridview
					.setOverScrollMode(View.OVER_SCROLL_NEVER);
			setGridViewAdapter(holder.ddq_second_gridview,position,holder.ddq_second_gridview);
		} else if (list.get(position).getWorkType().equals("2")) {// 视频
			holder.ddq_second_video.setVisibility(View.VISIBLE);
			// The thumbnail URL is BASE_URL_IMG followed by the item's videoImage path.
			mBitmapUtils.display(holder.ddq_second_video, SConfig.BASE_URL_IMG
					+ list.get(position).getVideoImage());
			holder.ddq_second_video.setOnClickListener(mListener);
			// MyClickListener reads this Integer tag to report which row's video was clicked.
			holder.ddq_second_video.setTag(position);
		}else if(list.get(position).getWorkType().equals("3")){ 
			holder.ddq_second_music_lin.setVisibility(View.VISIBLE);
			// "0" shows the stopped icon; any other value marks the playing row, which also gets a
			// seek listener so dragging still works after notifyDataSetChanged rebuilds it.
			if(list.get(position).getIsaudio().equals("0")){
				holder.music_btn.setBackgroundResource(R.drawable.music_stop);
			}else{
				holder.music_btn.setBackgroundResource(R.drawable.music_start);
				holder.music_progress.setOnSeekBarChangeListener(new SeekBarChangeEvent(position));
			}
			holder.music_btn.setOnClickListener(new PlayOnClickListener(holder.music_progress,position));
			holder.music_btn.setTag(position);
		}else if(list.get(position).getWorkType().equals("4")){
			holder.ddq_second_music_lin.setVisibility(View.VISIBLE);
		}else if(list.get(position).getWorkType().equals("5")){
			holder.ddq_second_music_lin.setVisibility(View.VISIBLE);
		}
		holder.ddq_second_username
				.setText(list.get(position).getNickname());
		// Likes are shown and clickable only under these three host activities or the LSZPFragment
		// source; otherwise the like text keeps its layout value.
		if (activity.getClass().getSimpleName()
				.equals("DouGroupAllActivity")
				|| activity.getClass().getSimpleName()
						.equals("DouGroupNewActivity")
				|| activity.getClass().getSimpleName()
						.equals("DouGroupEssenceActivity")
				|| incoming.equals("LSZPFragment")) {

			// An unliked item gets a click that sends the like; a liked one gets the ddq_praise
			// icon and no click handler.
			if (list.get(position).getIsPraise().equals("0")) {
				holder.ddq_second_praise.setText("赞  "+list.get(position).getThreadPraise());
				holder.ddq_second_praise
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								upadtePraise(position);
							}
						});
			} else {
				holder.ddq_second_praise.setText("赞  "+list.get(position).getThreadPraise());
				Drawable drawable = activity
						.getResources().getDrawable(
								R.drawable.ddq_praise);
				// setCompoundDrawables draws using the drawable's own bounds, so they must be set
				// first or nothing appears.
				drawable.setBounds(0, 0,
						drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				holder.ddq_second_praise.setCompoundDrawables(
						drawable, null, null, null);
			}
		}
		holder.ddq_second_time.setText(list.get(position).getThreadTime());
		holder.ddq_second_commtentNums.setText(list.get(position)
				.getThreadComment());
		return convertView;
	}

	/**
	 * Kept as each row's tag; both updateSingleRow methods check for it with instanceof before
	 * casting.
	 */
	private class ViewHolder {
		private TextView ddq_second_xx;
		private TextView ddq_second_jh;
		private TextView ddq_second_qb;
		private TextView ddqname;
		private TextView ddq_second_bt;
		private View ddq_second_video;
		private ImageView ddq_second_gridview_img;
		private View ddq_second_music_lin;
		private ImageView music_btn;
		private SeekBar music_progress;
		private TextView music_start_time;
		private TextView music_time;
		private MyGridView ddq_second_gridview;
		private DrawableCenterTextViewLeft ddq_second_username;
		private DrawableCenterTextViewLeft ddq_second_praise;
		private TextView ddq_second_time;
		private DrawableCenterTextViewLeft ddq_second_commtentNums;
		private View ddq_second_gridview_lin;
	}

	private void setGridViewAdapter(final MyGridView gridview,int position,
			final MyGridView ddq_second_gridview) {
			// A new grid adapter is built per bound row from that item's image list.
			adapter = new DdqSecondGridViewAdapter(activity,
					list.get(position)
							.getImageLists(),ddq_second_gridview);
			gridview.setAdapter(adapter);

	}

	/**
	 * The clicked view must carry an Integer tag, as set on the video view, or the cast fails.
	 */
	public abstract static class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			myOnClick((Integer) v.getTag(), v);
		}

		public abstract void myOnClick(int position, View v);
	}
	
	/**
	 * Toggles audio for one row: a playing row stops, an idle row starts its track and every other
	 * row is marked idle.
	 */
	class PlayOnClickListener implements View.OnClickListener{
		private SeekBar seekBar;
		private int position;
		public PlayOnClickListener(SeekBar music_progress, int position) {
			this.seekBar = music_progress;
			this.position=position;
		}
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			if(list.get(position).getIsaudio().equals("1")){
				if(isPlayer){
					isPlayer=false;
					// Pending progress messages are removed so a late update cannot repaint the
					// stopped row.
					if(player.mediaPlayer!=null&&player.mediaPlayer.isPlaying()){
						player.stop();
						mHandler.removeCallbacksAndMessages(null);
					}
				}
				list.get(position).setIsaudio("0");
				v.setBackgroundResource(R.drawable.music_stop);
			}else{
				if(list.get(position).getAudioPath().isEmpty()||list.get(position).getAudioPath().equals("")){
					Toast.makeText(activity, "暂无音乐", Toast.LENGTH_SHORT).show();
				}else{
					// Any earlier track is stopped first, which also leaves isPlayer false for the
					// check below.
					if(isPlayer){
						isPlayer=false;
						if(player.mediaPlayer!=null&&player.mediaPlayer.isPlaying()){
							player.stop();
						}
					}
					int j=list.size();
					// Exactly one item ends with "1", so after notifyDataSetChanged only this row
					// shows the playing icon.
					for(int i=0 ; i<j ;i++){
						if(i == position){
							list.get(position).setIsaudio("1");
						}else{
							list.get(i).setIsaudio("0");
						}
					}
					notifyDataSetChanged();
					if(!isPlayer){
						isPlayer=true;
						player = new Player(seekBar);
						// The track URL is BASE_URL_IMG plus the item's audioPath, and the new
						// Player is given the seek bar captured when this row was bound.
						player.playUrl(SConfig.BASE_URL_IMG+list.get(position).getAudioPath());
						seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent(position));
					}
				}
			}
		}
	}
	
	//进度条拖动监听
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener{
		
		/**
		 * progress holds the seek target in milliseconds, not the bar value.
		 */
		int progress ,position;
		public SeekBarChangeEvent(int position) {
			this.position=position;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {	
			if(player.mediaPlayer!=null){
				// Scales the bar value to a time, for example 50 of max 100 on a 200000 ms track
				// gives 100000 ms.
				this.progress =  progress * player.mediaPlayer.getDuration()/ seekBar.getMax();
				mDuration=player.mediaPlayer.getDuration();
				mCurrentPosition=player.mediaPlayer.getCurrentPosition();
				Message msg=new Message();
				// arg1 names the row and arg2 carries the raw bar value, for mHandler to apply on
				// that row.
				msg.arg1=position;
				msg.arg2=progress;
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(player.mediaPlayer!=null){
				// Seeking waits for the drag to end, using the last target computed in
				// onProgressChanged.
				player.mediaPlayer.seekTo(progress);
			}
		}

	}
	
	
	//handler控制进度条
	private Handler mHandler = new Handler() {
		// The no-argument Handler uses the looper of the thread that builds the adapter, and view
		// updates are done there.
		@Override
		public void handleMessage(Message msg) {
			updateSingleRow(mListView,msg.arg1,msg.arg2);
		}
	};
	
	
	// 更新单条数据,进度条和时间
		@SuppressLint("NewApi")
		private void updateSingleRow(ListView listView,int position, int progress) {
			if (listView != null) {
				// Adapter positions map to child indexes by subtracting the first visible one, for
				// example first visible 5 and position 7 gives child 2.
				int start = listView.getFirstVisiblePosition();
				int end = listView.getLastVisiblePosition();
				if (position >= start && position <= end) {
					View view = listView.getChildAt(position - start);
					if (view.getTag() instanceof ViewHolder) {
						ViewHolder vh = (ViewHolder) view.getTag();
						// With more than 999 ms left the bar and both times update; otherwise the
						// track is treated as finished, the row resets to stopped and the item and
						// isPlayer are cleared.
						if(mDuration-mCurrentPosition>999){
							vh.music_progress.setProgress(progress);
							vh.music_time.setText(musicTime(mDuration));
							vh.music_start_time.setText(musicTime(mCurrentPosition));
						}else{
							vh.music_btn.setBackgroundResource(R.drawable.music_stop);
							vh.music_progress.setProgress(100);
							vh.music_start_time.setText(musicTime(mDuration));
							list.get(position).setIsaudio("0");
							isPlayer=false;
						}
					}
				}
			}
		}
	
	@SuppressLint("SimpleDateFormat")
	private String musicTime(double duration){
		// Formats milliseconds as minutes and seconds in UTC so the local offset does not shift
		// the result, for example 83000 gives "01:23".
		SimpleDateFormat formatter = new SimpleDateFormat ("mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		String hms = formatter.format(duration);
		return hms;
	}
	
	// 更新单条数据
	private void updateSingleRow(ListView listView, int position) {
		if (listView != null) {
			int start = listView.getFirstVisiblePosition();
			int end = listView.getLastVisiblePosition();
			if (position >= start && position <= end) {
				View view = listView.getChildAt(position - start);
				if (view.getTag() instanceof ViewHolder) {
					ViewHolder vh = (ViewHolder) view.getTag();
					// Shows the stored count plus one without changing the item; Integer.valueOf
					// throws NumberFormatException if the count is not numeric.
					int dz_num = Integer.valueOf(list.get(position).getThreadPraise())+1;
					// Unlike getView, this text has no spaces between the label and the number.
					vh.ddq_second_praise.setText("赞"+String.valueOf(dz_num));
					Drawable drawable = activity
							.getResources().getDrawable(
									R.drawable.ddq_praise);
					drawable.setBounds(0, 0,
							drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					vh.ddq_second_praise.setCompoundDrawables(
							drawable, null, null, null);
					
				}
			}
		}
	}

	private void upadtePraise(final int position) {
		FinalHttp fh = new FinalHttp();
		// Up to three retries with a 5000 ms timeout.
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams ap = new AjaxParams();
		// The body is the JSON of threadId and userId from JBjsonStr, passed through
		// Tools.JsonObjectStr under the HTTP_RAW_POST_DATA key.
		ap.put("HTTP_RAW_POST_DATA",
				Tools.JsonObjectStr(JBjsonStr(position)));
		fh.post(SConfig.BASE_URL + SConfig.LINDOU_setThreadPraise,
				ap, new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Dismisses the shared progress dialog only if it is showing.
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						Log.i("列表点赞", "" + t.toString());
						JSONObject obj;
						try {
							obj = new JSONObject(t.toString());
							Message msg = new Message();
							// Only code "200" carries the row position; "-200" and other codes
							// carry the server message and only close the dialog in checkHandler.
							if (obj.getString("code").equals("200")) {
								msg.what = 200;
								msg.obj = "点赞成功";
								msg.arg1=position;
								checkHandler.sendMessage(msg);
							} else if (obj.getString("code").equals("-200")) {
								msg.what = -200;
								msg.obj = obj.getString("message");
								checkHandler.sendMessage(msg);
							} else {
								msg.what = 400;
								msg.obj = obj.getString("message");
								checkHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();
							}
						}
					}
				});
	}

	private Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Any result other than 200 closes the progress dialog; case 200 leaves it as is.
			if (msg.what != 200) {
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
			}
			switch (msg.what) {
			case 200:
				if (msg.obj.toString().equals("点赞成功")) {
					// This must run before the item's count is raised below, because it reads the
					// old count and adds one; reversed, the row would show two more.
					updateSingleRow(mListView,msg.arg1);
					// 记到数据里，列表重画时不会变回原来的数
					list.get(msg.arg1).setThreadPraise(String.valueOf(Integer.valueOf(list.get(msg.arg1).getThreadPraise())+1));
					// Marking the item liked makes a later redraw show the icon and drop the click
					// handler.
					list.get(msg.arg1).setIsPraise("1");
				}
				break;
			}
			return true;
		}
	});

	private String JBjsonStr(int position) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("threadId", list.get(position).getThreadId());
			// A missing userId is sent as an empty string; a JSONException is only printed, and
			// whatever was put so far is returned.
			obj.put("userId", preferences.getString("userId", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
