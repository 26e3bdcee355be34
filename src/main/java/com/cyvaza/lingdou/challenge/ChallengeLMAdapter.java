/*
 * Fills a non-clickable list with one row per challenge bean. Each getView call inflates a fresh
 * row, loads the cover image through FinalBitmap, and maps the status, official flag, age code and
 * join flag onto labels, visibility and the action button. Only that button reacts to taps: it
 * reads the login flag from the "lingdou" preferences and opens either the details screen for the
 * row's challengeId or the login screen. When sourceName is "ChallengeBeforeSenceActivity", a tap
 * first finishes the static ChallengeDetailsActivity instance and the host activity. The nested
 * ChallengeClickListener turns a view's Integer tag into a position.
 */
package com.cyvaza.lingdou.challenge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.ChallengeCYInfoBean;
import com.cyvaza.lingdou.login.LoginActivity;
import com.cyvaza.lingdou.tools.ImageDownloader;
import com.cyvaza.lingdou.tools.SConfig;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ChallengeLMAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Activity activity;
	private List<ChallengeCYInfoBean> list;
	private FinalBitmap fbt;
	private ImageDownloader mDownloader;
	/**
	 * Names the screen hosting the list; the button's click handler compares it to decide whether
	 * the current screens are closed before navigating.
	 */
	private String sourceName;
	private ListView listView;
	private ChallengeClickListener mListener;

	public ChallengeLMAdapter(Activity activity,
			List<ChallengeCYInfoBean> list,
			ChallengeClickListener mListener,ListView challenge_wqhg_listview,String sourceName) {
		super();
		this.activity = activity;
		this.list = list;
		this.layoutInflater = LayoutInflater.from(activity);
		this.mListener = mListener;
		this.listView = challenge_wqhg_listview;
		this.sourceName = sourceName;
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
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// Every row is inflated anew; convertView is never reused.
		if (true) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.challenge_lm_item,
					null);
			holder.challenge_lm_img = (RelativeLayout) convertView
					.findViewById(R.id.challenge_lm_img);
			holder.challenge_lm_biaoqian = (ImageView) convertView
					.findViewById(R.id.challenge_lm_biaoqian);
			holder.challenge_lm_img_time = (TextView) convertView
					.findViewById(R.id.challenge_lm_img_time);
			holder.challenge_lm_img_isfinish = (TextView) convertView
					.findViewById(R.id.challenge_lm_img_isfinish);
			holder.games_group = (TextView) convertView
					.findViewById(R.id.games_group);
			holder.games_name = (TextView) convertView
					.findViewById(R.id.games_name);
			holder.games_pepole_nums = (TextView) convertView
					.findViewById(R.id.games_pepole_nums);
			holder.games_pepole_type = (TextView) convertView
					.findViewById(R.id.games_pepole_type);
			holder.games_btn = (TextView) convertView
					.findViewById(R.id.games_btn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Log.i("----------", list.get(position).getChallengetypeName());
		// getChallengeImg must be non-null. An empty string falls back to the head_portrait
		// drawable; otherwise the relative path is appended to SConfig.BASE_URL_IMG and handed to
		// FinalBitmap for the row background.
		if (!list.get(position).getChallengeImg().isEmpty()) {
			fbt = FinalBitmap.create(activity);
			fbt.display(holder.challenge_lm_img, SConfig.BASE_URL_IMG
					+ list.get(position).getChallengeImg());
		} else {
			holder.challenge_lm_img
					.setBackgroundResource(R.drawable.head_portrait);
		}

		// Views are only ever switched to VISIBLE here; because each row is inflated anew, no
		// state from an earlier row needs resetting.
		if (list.get(position).getIsOfficial() == 1) {
			holder.challenge_lm_biaoqian.setVisibility(View.VISIBLE);
		}

		// Status "2" marks an ended challenge and shows the ended label; any other status shows
		// the countdown text built from getChallengeTime.
		if (list.get(position).getStatus().equals("2")) {
			holder.challenge_lm_img_isfinish.setVisibility(View.VISIBLE);
			holder.challenge_lm_img_isfinish.setText("已结束");
		} else {
			holder.challenge_lm_img_time.setVisibility(View.VISIBLE);
			holder.challenge_lm_img_time.setText("挑战倒计时"+list.get(position).getChallengeTime());
		}
		
		holder.games_group.setText("【" + list.get(position).getChallengetypeName() + "】");
		holder.games_name.setText(list.get(position).getProjectName());
		holder.games_pepole_nums.setText(list.get(position).getNumber());
		// Age codes "2", "3", "5" and "6" map to the four audience labels, and any other code
		// leaves the text as inflated. getAge must not be null.
		if (list.get(position).getAge().equals("2")) {
			holder.games_pepole_type.setText("挑战对象：3岁以内");
		} else if (list.get(position).getAge().equals("3")) {
			holder.games_pepole_type.setText("挑战对象：3~6岁");
		} else if (list.get(position).getAge().equals("5")) {
			holder.games_pepole_type.setText("挑战对象：6岁以上");
		} else if (list.get(position).getAge().equals("6")) {
			holder.games_pepole_type.setText("挑战对象：不限年龄");
		}
		// An ended challenge (status "2") or one already joined (isJoin 1) gets the red
		// view-challenge button, and isJoin 0 gets the green challenge-now button. Any other
		// isJoin value keeps the inflated look.
		if (list.get(position).getStatus().equals("2")) {
			holder.games_btn.setBackgroundResource(R.color.fuzhuse_red);
			holder.games_btn.setText("查看挑战");
		} else if (list.get(position).getIsJoin() == 1) {
			holder.games_btn.setBackgroundResource(R.color.fuzhuse_red);
			holder.games_btn.setText("查看挑战");
		} else if (list.get(position).getIsJoin() == 0) {
			holder.games_btn.setBackgroundResource(R.color.fuzhuse_green);
			holder.games_btn.setText("立即挑战");
		}
		holder.games_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// From this source, the old details screen and this host are closed before a new
				// details screen opens, so the screens are replaced rather than stacked.
				// ChallengeDetailsActivity.instance must be non-null here.
				if (sourceName.equals("ChallengeBeforeSenceActivity")) {
					ChallengeDetailsActivity.instance.finish();
					activity.finish();
				}
				SharedPreferences preferences = activity.getSharedPreferences(
						"lingdou", Context.MODE_PRIVATE);
				String isLogin = preferences.getString("isLogin", "");
				// Only the exact string "true" counts as logged in. A missing key yields "" and
				// routes to LoginActivity.
				if (isLogin.equals("true")) {
					Intent intent = new Intent(activity,
							ChallengeDetailsActivity.class);
					intent.putExtra("challengeId",
							list.get(position).getChallengeId());
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private RelativeLayout challenge_lm_img;
		private ImageView challenge_lm_biaoqian;
		private TextView challenge_lm_img_time;
		private TextView challenge_lm_img_isfinish;
		private TextView games_group;
		private TextView games_name;
		private TextView games_pepole_nums;
		private TextView games_pepole_type;
		private TextView games_btn;
	}

	/**
	 * 列表项点击事件
	 */
	public static abstract class ChallengeClickListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The clicked view must carry an Integer tag holding its position; a null or
			// non-Integer tag fails at this cast.
			myOnClick((Integer) v.getTag(), v);
		}

		public abstract void myOnClick(int position, View v);
	}
}
