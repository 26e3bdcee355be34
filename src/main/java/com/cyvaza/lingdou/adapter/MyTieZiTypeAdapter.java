/*
 * Builds each row of a post list from MyTieZiBean entries, showing tag badges, an optional circle
 * name, the title, and one media section chosen by the work type: a single image or an image grid,
 * a video cover, or an audio player. Audio rows share one Player and the isPlayer flag across the
 * whole adapter. Tapping a row's button marks only that bean's isaudio as "1", refreshes the list
 * and starts playback. Seek bar changes copy timing into mDuration and mCurrentPosition and post a
 * Handler message, and updateSingleRow then redraws only the matching visible row. Video taps go
 * to the caller's MyTieziTypeClickListener, which reads the row position from the view tag.
 */
package com.cyvaza.lingdou.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.MyTieZiBean;
import com.cyvaza.lingdou.image.ImagePagerActivity;
import com.cyvaza.lingdou.music.Player;
import com.cyvaza.lingdou.tools.DrawableCenterTextViewLeft;
import com.cyvaza.lingdou.tools.MyGridView;
import com.cyvaza.lingdou.tools.SConfig;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import net.tsz.afinal.FinalBitmap;

/**
 * 我的贴子——帖子类型适配器
 */
public class MyTieZiTypeAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater layoutInflater;
	private List<MyTieZiBean> list;
	/**
	 * Replaced by a new FinalBitmap each time an image or video row is bound.
	 */
	private FinalBitmap fbit;
	private MyTieziTypeClickListener mListener;
	/**
	 * Holds only the grid adapter created most recently; each image-grid row gets its own new
	 * instance.
	 */
	private DdqSecondGridViewAdapter adapter;
	/**
	 * Compared against three caller names in getView to decide whether the circle name is shown,
	 * so it must not be null.
	 */
	private String incoming;// 传输过来的值

	// 音乐
	public Player player;
	/**
	 * True from the moment PlayOnClickListener starts a track until a tap stops it or
	 * updateSingleRow sees the last second of the track.
	 */
	private boolean isPlayer = false;
	/**
	 * Both values are copied from the media player in onProgressChanged just before the Handler
	 * message is sent, and read in updateSingleRow.
	 */
	private int mDuration;
	private int mCurrentPosition;
	/**
	 * Used by the Handler to find the row currently on screen for a given position.
	 */
	private ListView mListView;

	public MyTieZiTypeAdapter(Activity activity, List<MyTieZiBean> list,
			MyTieziTypeClickListener mListener, ListView mListView,
			String incoming) {
		this.activity = activity;
		this.list = list;
		layoutInflater = LayoutInflater.from(activity);
		this.mListener = mListener;
		this.mListView = mListView;
		this.incoming = incoming;
	}

	/**
	 * The Handler carries the row position in arg1 and the raw seek bar value in arg2, moving
	 * progress updates from the seek listener into updateSingleRow.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			updateSingleRow(mListView, msg.arg1, msg.arg2);
		}
	};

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// 每次都重新加载布局：下面的控件只会被设为可见，不会被重新隐藏
		if (true) {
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
					.findViewById(R.id.ddq_second_bt);
			holder.ddq_second_video = convertView
					.findViewById(R.id.ddq_second_video);
			// 动态-图片-视频
			holder.ddq_second_gridview_lin = convertView
					.findViewById(R.id.ddq_second_gridview_lin);
			holder.ddq_second_gridview_img = (ImageView) convertView
					.findViewById(R.id.ddq_second_gridview_img);
			// Fixes the single-image height to a quarter of the screen, for example 480 px on a
			// 1920 px tall screen.
			ViewGroup.LayoutParams params_game = holder.ddq_second_gridview_img
					.getLayoutParams();
			params_game = holder.ddq_second_gridview_img
					.getLayoutParams();
			params_game.height = SConfig.screen_height / 4;
			holder.ddq_second_gridview_img.setLayoutParams(params_game);

			// 动态-音乐
			holder.ddq_second_music_lin = convertView
					.findViewById(R.id.ddq_second_music_lin);
			holder.music_btn = (ImageView) convertView
					.findViewById(R.id.music_btn);
			holder.music_progress = (SeekBar) convertView
					.findViewById(R.id.music_progress);
			holder.music_start_time = (TextView) convertView
					.findViewById(R.id.music_start_time);
			holder.music_time = (TextView) convertView
					.findViewById(R.id.music_time);

			holder.ddq_second_gridview = (MyGridView) convertView
					.findViewById(R.id.ddq_second_gridview);

			// 公共部分
			holder.ddq_second_gridview.setClickable(false);
			// The grid is made non-pressable and disabled so it does not react to presses itself.
			holder.ddq_second_gridview.setPressed(false);
			holder.ddq_second_gridview.setEnabled(false);
			holder.ddq_second_username = (DrawableCenterTextViewLeft) convertView
					.findViewById(R.id.ddq_second_username);
			holder.ddq_second_praise = (DrawableCenterTextViewLeft) convertView
					.findViewById(R.id.ddq_second_praise);
			// The praise counter is hidden for every row of this list.
			holder.ddq_second_praise.setVisibility(View.INVISIBLE);
			holder.ddq_second_time = (TextView) convertView
					.findViewById(R.id.ddq_second_time);
			holder.ddq_second_commtentNums = (DrawableCenterTextViewLeft) convertView
					.findViewById(R.id.ddq_second_commtentNums);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 标签样式
		if (list.get(position).getTz_threadTag().length() <= 2) {
			if (list.get(position).getTz_threadTag().contains("1")) {
				holder.ddq_second_xx.setVisibility(View.VISIBLE);
			} else if (list.get(position).getTz_threadTag().contains("2")) {
				holder.ddq_second_jh.setVisibility(View.VISIBLE);
			} else if (list.get(position).getTz_threadTag().contains("3")) {
				holder.ddq_second_qb.setVisibility(View.VISIBLE);
			}
		} else if (2 < list.get(position).getTz_threadTag().length()
				&& list.get(position).getTz_threadTag().length() < 4) {
			if (list.get(position).getTz_threadTag().contains("1")
					&& list.get(position).getTz_threadTag().contains("2")) {
				holder.ddq_second_xx.setVisibility(View.VISIBLE);
				holder.ddq_second_jh.setVisibility(View.VISIBLE);
			} else if (list.get(position).getTz_threadTag().contains("1")
					&& list.get(position).getTz_threadTag().contains("3")) {
				holder.ddq_second_xx.setVisibility(View.VISIBLE);
				holder.ddq_second_qb.setVisibility(View.VISIBLE);
			} else if (list.get(position).getTz_threadTag().contains("2")
					&& list.get(position).getTz_threadTag().contains("3")) {
				holder.ddq_second_jh.setVisibility(View.VISIBLE);
				holder.ddq_second_qb.setVisibility(View.VISIBLE);
			}
		} else if (list.get(position).getTz_threadTag().length() > 4) {
			holder.ddq_second_xx.setVisibility(View.VISIBLE);
			holder.ddq_second_jh.setVisibility(View.VISIBLE);
			holder.ddq_second_qb.setVisibility(View.VISIBLE);
		}
		// 标签样式判断结束

		// 所属圈子
		if (incoming.equals("LSZPFragment")
				|| incoming.equals("MyTieZiActivity")
				|| incoming.equals("HisOwnWorks")) {
			holder.ddqname.setVisibility(View.VISIBLE);
			holder.ddqname.setText(list.get(position).getTz_QuanZi());
		}

		// 内容标题
		holder.ddq_second_bt.setText(list.get(position).getTz_Title());

		// 动态部分
		if (list.get(position).getTz_workType().equals("1")) {// 动态-有图片

			holder.ddq_second_gridview_lin.setVisibility(View.VISIBLE);

			// Exactly one image uses the large single view; a null list or any other count goes to
			// the grid branch.
			if (list.get(position).getTz_imageLists() != null
					&& list.get(position).getTz_imageLists().size() == 1) {
				holder.ddq_second_gridview_img.setVisibility(View.VISIBLE);
				fbit = FinalBitmap.create(activity);
				fbit.display(holder.ddq_second_gridview_img, SConfig.BASE_URL_IMG
						+ list.get(position).getTz_imageLists().get(0));
				holder.ddq_second_gridview_img
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Opens the pager with a one-element URL array starting at index
								// 0.
								String urls[] = new String[1];
								for (int i = 0; i < urls.length; i++) {
									urls[i] = SConfig.BASE_URL_IMG
											+ list.get(position).getTz_imageLists()
													.get(0);
								}
								Intent intent = new Intent(activity,
										ImagePagerActivity.class);
								intent.putExtra("image_urls", urls);
								intent.putExtra("image_index", 0);
								activity.startActivity(intent);
							}
						});
			} else {
				holder.ddq_second_gridview.setVisibility(View.VISIBLE);
				// A transparent selector and no over-scroll keep the grid from showing press or
				// edge effects.
				holder.ddq_second_gridview.setSelector(new ColorDrawable(
						Color.TRANSPARENT));// 设置选中状态透明
				holder.ddq_second_gridview
						.setOverScrollMode(ImageView.OVER_SCROLL_NEVER);
				setGridViewAdapter(holder.ddq_second_gridview, position,
						holder.ddq_second_gridview);

			}

		} else if (list.get(position).getTz_workType().equals("2")) {// 视频
			holder.ddq_second_video.setVisibility(View.VISIBLE);
			fbit = FinalBitmap.create(activity);
			fbit.display(holder.ddq_second_video, SConfig.BASE_URL_IMG
					+ list.get(position).getTz_videoImage());
			// The Integer tag is what MyTieziTypeClickListener.onClick casts back to give
			// myOnClick the row position.
			holder.ddq_second_video.setOnClickListener(mListener);
			holder.ddq_second_video.setTag(Integer.valueOf(position));
		} else if (list.get(position).getTz_workType().equals("3")) {// 音乐
			holder.ddq_second_music_lin.setVisibility(View.VISIBLE);
			// "0" shows the stop icon; any other value shows the start icon.
			if (list.get(position).getIsaudio().equals("0")) {
				// 没有播放
				holder.music_btn.setBackgroundResource(R.drawable.music_stop);
			} else {
				// 播放
				holder.music_btn.setBackgroundResource(R.drawable.music_start);
			}
			holder.music_progress.setProgress(list.get(position)
					.getSeekbarprogess());
			// The listener captures this row's SeekBar and position so a tap plays this row's
			// audio.
			holder.music_btn.setOnClickListener(new PlayOnClickListener(
					holder.music_progress, position));
			holder.music_btn.setTag(Integer.valueOf(position));
			// Each call inflates a new SeekBar, so the seek listener is reattached only on the row
			// currently playing.
			if (isPlayer && list.get(position).getIsaudio().equals("1")) {
				holder.music_progress
						.setOnSeekBarChangeListener(new SeekBarChangeEvent(
								position));
			}
		} else if (list.get(position).getTz_workType().equals("4")) {

			holder.ddq_second_music_lin.setVisibility(View.VISIBLE);

		} else if (list.get(position).getTz_workType().equals("5")) {

			holder.ddq_second_music_lin.setVisibility(View.VISIBLE);

		}
		holder.ddq_second_username.setText(list.get(position).getTz_nickname());
		holder.ddq_second_time.setText(list.get(position).getTz_Time());
		holder.ddq_second_commtentNums.setText(list.get(position)
				.getTz_Comment());
		return convertView;
	}

	/**
	 * 九宫图
	 */
	private void setGridViewAdapter(MyGridView gridview, int position,
			MyGridView ddq_second_gridview) {
		// The grid adapter receives this row's image list and the grid itself.
		adapter = new DdqSecondGridViewAdapter(activity,
				list.get(position).getTz_imageLists(), ddq_second_gridview);
		gridview.setAdapter(adapter);
	}

	/**
	 * 刷新指定行的音乐进度
	 */
	private void updateSingleRow(ListView listView, int position, int progress) {

		// Rows outside the visible range are left alone; getView rebuilds them from the bean when
		// they scroll back in.
		if (listView != null) {
			int nFirstPosition = listView.getFirstVisiblePosition();
			// 只能获取可见的VIEW 所以其他的要重新刷新...
			int nLastPositon = listView.getLastVisiblePosition();

			if (position >= nFirstPosition && position <= nLastPositon) {

				// The child index is relative to the first visible row: with first visible 5 and
				// position 7, child 2 is used.
				View vcView = listView.getChildAt(position - nFirstPosition);

				Object obj = vcView.getTag();
				if (obj instanceof ViewHolder) {
					ViewHolder vh = (ViewHolder) obj;
					// Treated as milliseconds, as musicTime formats them. While more than 999
					// remain the row just advances; within the last second the track counts as
					// finished. For example, a duration of 180000 and a position of 179200 leave
					// 800, so the button shows stop, the bar is set to 100, the full length shows
					// as elapsed time, the row is marked "0" and isPlayer is cleared.
					if (mDuration - mCurrentPosition > 999) {
						vh.music_progress.setProgress(progress);
						vh.music_time.setText(musicTime(mDuration));
						vh.music_start_time
								.setText(musicTime(mCurrentPosition));
					} else {
						// 播放结束，恢复为停止状态
						vh.music_btn
								.setBackgroundResource(R.drawable.music_stop);
						vh.music_progress.setProgress(100);
						vh.music_start_time.setText(musicTime(mDuration));
						// Marking the bean "0" makes the next getView show the stop icon for this
						// row.
						list.get(position).setIsaudio("0");
						isPlayer = false;
					}
				}

			}
		}
	}

	/**
	 * 绑定List中的按钮时，实现点击事件监听
	 */
	class PlayOnClickListener implements View.OnClickListener {
		private SeekBar seekBar;
		private int position;

		public PlayOnClickListener(SeekBar music_progress, int position) {
			this.seekBar = music_progress;
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			// Tapping the row that is playing stops the shared player and marks the row as
			// stopped.
			if (list.get(position).getIsaudio().equals("1")) {
				// 播放

				if (isPlayer) {
					isPlayer = false;
					player.stop();
				}
				list.get(position).setIsaudio("0");
				v.setBackgroundResource(R.drawable.music_stop);// 背景（默认静态）
			} else {
				if (!list.get(position).getTz_audioPath().isEmpty()
						&& !list.get(position).getTz_audioPath().equals("")) {

					// Any earlier track is stopped first so only one Player runs at a time.
					if (isPlayer) {
						isPlayer = false;
						player.stop();
					}

					// After the loop exactly one bean, the tapped one, holds "1".
					for (int i = 0, j = list.size(); i < j; i++) {
						if (i == position) {
							// 设置点击
							list.get(position).setIsaudio("1");
						} else {
							// 全部设置成没有被点击
							list.get(i).setIsaudio("0");
						}
					}

					// Redraws all rows so every other row's button shows the stop icon.
					notifyDataSetChanged();

					/**
					 * 首先判断是否播放 如果播放 则停止 然后再去播放其他的
					 */
					if (!isPlayer) {
						// A new Player is created for each started track and bound to this row's
						// SeekBar.
						player = new Player(seekBar);
						// 设置 监听器
						seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent(
								position));
						isPlayer = true;
						// 开始播放音乐
						player.playUrl(SConfig.BASE_URL_IMG
								+ list.get(position).getTz_audioPath());
					}

				} else {
					// Shown when the bean has an empty audio path.
					Toast.makeText(activity, "暂无音乐", Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

	/**
	 * 监听 拖动
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Target time in milliseconds computed from the bar position, applied by
		 * onStopTrackingTouch.
		 */
		int progress;
		int position;

		public SeekBarChangeEvent(int position) {
			this.position = position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (player.mediaPlayer != null) {
				// Maps the bar value onto the track length: a 200000 ms track, progress 25 and max
				// 100 give 50000.
				this.progress = player.mediaPlayer.getDuration() * progress
						/ seekBar.getMax();
				mDuration = player.mediaPlayer.getDuration();
				mCurrentPosition = player.mediaPlayer.getCurrentPosition();

				// Sent whether or not the change came from the user, so playback-driven updates
				// also refresh the row.
				Message msg = new Message();
				msg.arg1 = this.position;
				msg.arg2 = progress;

				mHandler.sendMessage(msg);
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeking happens only when the drag ends, using the last target computed in
			// onProgressChanged.
			if (player.mediaPlayer != null) {
				player.mediaPlayer.seekTo(progress);
			}
		}
	}

	/**
	 * 转化时间
	 */
	private String musicTime(double time) {
		// Formats milliseconds as minutes and seconds in UTC so no local offset is added: 185000
		// becomes "03:05". An hour or more wraps around, so 3725000 also shows "02:05".
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		String hms = formatter.format(time);
		return hms;
	}

	/**
	 * ViewHold绑定
	 */
	private class ViewHolder {

		private TextView ddq_second_bt, ddq_second_xx, ddq_second_jh,
				ddq_second_qb,ddqname, ddq_second_time;
		private View ddq_second_gridview_lin, ddq_second_music_lin,
				ddq_second_video;

		private MyGridView ddq_second_gridview;
		private DrawableCenterTextViewLeft ddq_second_username,
				ddq_second_commtentNums, ddq_second_praise;

		// 音乐
		private ImageView music_btn;
		private SeekBar music_progress;
		private TextView music_start_time, music_time;
		// 图片
		private ImageView ddq_second_gridview_img;
	}

	/**
	 * 点击回调
	 */
	public abstract static class MyTieziTypeClickListener implements
			View.OnClickListener {

		/**
		 * Views using this listener need an Integer tag; a missing tag makes the unboxing throw.
		 */
		@Override
		public void onClick(View v) {

			myOnClick((Integer) v.getTag(), v);
		}

		public abstract void myOnClick(int position, View v);

	}

}
