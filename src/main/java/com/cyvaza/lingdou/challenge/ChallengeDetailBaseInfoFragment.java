/*
 * Loads and shows the base information of one challenge. Each time the fragment starts,
 * getBaseInfo posts the challengeId and the logged-in userId with FinalHttp and parses the JSON
 * "data" object into a ChallengeDetailBaseInfoBean, which is stored as the only item of a list. It
 * then passes the outcome to checkHandler. On success the handler gives key fields to the host
 * activity through ChallengePublicInterFace, rebuilds the reward-picture entry for the dialog, and
 * runs setinitView, which fills the views and records the action button's mode in btn_type.
 * onClick later reads btn_type and the bean at index 0 to open other screens, while isDestroy
 * stops queued work from touching views after onDestroy.
 */
package com.cyvaza.lingdou.challenge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.ChallengeDetailBaseInfoBean;
import com.cyvaza.lingdou.bean.ChallengeRate;
import com.cyvaza.lingdou.commondiglog.LookPictureDialog;
import com.cyvaza.lingdou.doudougroup.TieZiDetailInfoActivity;
import com.cyvaza.lingdou.shouye.PeoplePariseActivity;
import com.cyvaza.lingdou.tools.CircularImage;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeDetailBaseInfoFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Set only in onAttach and only when the host activity implements the interface; otherwise it
	 * stays null.
	 */
	public ChallengePublicInterFace mChallengePublicInterFace;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			if (activity instanceof ChallengePublicInterFace) {
				mChallengePublicInterFace = (ChallengePublicInterFace) activity;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Results of the background avatar-URL check in setinitView: NONE makes the handler show the
	 * default head portrait, and YES makes it load the remote image.
	 */
	public static final int QUERY_TX_NONE = 204;
	public static final int QUERY_TX_YES = 205;
	private TextView challenge_wqhg, challenge_nickname_text,
			challenge_challengeAge_text, challenge_numbers_text,
			challenge_project_text, challenge_time_text,
			challenge_content_text, challenge_reward_text, challenge_yqhy_btn,
			challenge_ckgl_btn, challenge_challengeTime1,
			challenge_challengeTime2, challenge_isfinish, challenge_reward_btn,
			challenge_sense_text;
	private CircularImage challengedetail_base_img;
	private RelativeLayout challenge_videoImage;
	private View challengedetail_layout,tzqb_success_rate_btn,challenge_tz_btn_lin;
	private SharedPreferences preferences;
	private TextView challenge_tz_btn;
	/**
	 * Static, so the value is shared by every instance of this fragment and outlives it; it starts
	 * as "1" and setinitView sets it to "2" once data has been shown.
	 */
	public static String isBaseInfo = "1";
	private LinearLayout area_success_rate_lin_first,
			area_success_rate_lin_second,lv_reward;
	private ImageView tzqb_success_rate_img, img_play;
	public TextView tzzk_cjnums, tzzk_success, tzzk_success_rate;
	/**
	 * Holds at most one bean. onSuccess clears it before adding, and every reader uses get(0), so
	 * readers must run after a successful load or check the size first, as onClick does.
	 */
	private List<ChallengeDetailBaseInfoBean> list_mChallengeDetailBaseInfoBeans = new ArrayList<ChallengeDetailBaseInfoBean>();
	private ChallengeDetailBaseInfoBean mChallengeDetailBaseInfoBean;
	private FinalBitmap fbit;
	private boolean isJoin = false;
	/**
	 * Whether the second row of area success rates is expanded; onClick flips it and swaps the
	 * arrow icon at the same time.
	 */
	private boolean istzqb = false;
	/**
	 * Button mode chosen in setinitView: "0" ended with a winners list, "01" may join, "02"
	 * disabled (own challenge or already joined), "1" ended with no list; onClick acts only on "0"
	 * and "01".
	 */
	private String btn_type = "0";
	/**
	 * Single-entry list with the keys "picture" and "challenge_id" that is handed to
	 * LookPictureDialog; it is rebuilt on each successful load.
	 */
	private List<Map<String, String>> map_dialog = new ArrayList<Map<String, String>>();
	private HashMap<String, String> map;
	private LookPictureDialog mLookPictureDialog;
	/**
	 * Set in onDestroy. The handler cases and the HTTP callbacks check it because the request and
	 * the URL-check thread are not cancelled and may finish after the fragment is gone.
	 */
	private boolean isDestroy = false;
	/**
	 * Created without an explicit Looper, so it runs messages on the thread that constructs the
	 * fragment; network callbacks and the URL-check thread post here so that view updates happen
	 * on that thread. Returning true marks each message as handled.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case QUERY_TX_NONE:
				if (!isDestroy) {
					challengedetail_base_img
							.setImageResource(R.drawable.head_portrait);
				}
				break;
			case QUERY_TX_YES:
				if (!isDestroy) {
					// FinalBitmap loads the image asynchronously into the circular view; the URL
					// uses the raw userFace value, not the slash-unescaped form that was checked.
					fbit = FinalBitmap.create(getActivity());// 初始化FinalBitmap
					fbit.display(
							challengedetail_base_img,
							SConfig.BASE_URL_IMG
									+ list_mChallengeDetailBaseInfoBeans.get(0)
											.getUserFace());
				}
				break;
			case 200:
				if (!isDestroy) {
					// Runs only when msg.obj is the exact success text set in onSuccess just
					// before it sends code 200. The order matters: the activity is told first,
					// then the dialog map is rebuilt, then the views are filled.
					if (msg.obj
							.toString()
							.equals("挑战基本信息获取成功")
							) {
						mChallengePublicInterFace.transfermsg(
								list_mChallengeDetailBaseInfoBeans.get(0)
										.getAttentionId(),
								list_mChallengeDetailBaseInfoBeans.get(0)
										.getNumbers(),
								list_mChallengeDetailBaseInfoBeans.get(0)
										.getRewardType(),
								list_mChallengeDetailBaseInfoBeans.get(0)
										.getStatus(),
								list_mChallengeDetailBaseInfoBeans.get(0)
										.getIsJoin(),
								list_mChallengeDetailBaseInfoBeans.get(0)
										.getUserId()
								);
						// Clearing before the add keeps the dialog list at exactly one entry even
						// when onStart reloads the data several times.
						map_dialog.clear();
						map = new HashMap<String, String>();
						map.put("picture",
								list_mChallengeDetailBaseInfoBeans.get(0)
										.getRewardImage());
						map.put("challenge_id",
								list_mChallengeDetailBaseInfoBeans.get(0)
								.getChallengeId());
						map_dialog.add(map);
						setinitView();
					}
				}
				break;
			// A server code of -200 and any other non-200 code only send 2003 to the activity; the
			// server message put in msg.obj is not shown here.
			case -200:
				if (!isDestroy) {
					ChallengeDetailsActivity.mHandler.sendEmptyMessage(2003);
				}
				break;
			case 400:
				if (!isDestroy) {
					ChallengeDetailsActivity.mHandler.sendEmptyMessage(2003);
				}
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * 用获取到的基本信息填充界面
	 */
	private void setinitView() {
		// Requires a bean at index 0 whose string fields are non-null, because every branch calls
		// equals or isEmpty on them. challengedetial_game_linear is looked up in the activity's
		// layout, not in this fragment's view.
		isBaseInfo = "2";
		getActivity().findViewById(R.id.challengedetial_game_linear)
				.setVisibility(View.VISIBLE);
		challengedetail_layout.setVisibility(View.VISIBLE);
		// 加载头像
		if (!list_mChallengeDetailBaseInfoBeans.get(0).getUserFace().isEmpty()) {
			// Tools.checkURL runs on a separate thread and reports back through checkHandler. The
			// replace turns each backslash-slash pair, as found in JSON-escaped paths, into a
			// plain slash before the check.
			new Thread() {
				public void run() {
					if (Tools.checkURL(SConfig.BASE_URL_IMG
							+ list_mChallengeDetailBaseInfoBeans.get(0)
									.getUserFace().replace("\\/", "/"))) {
						checkHandler.sendEmptyMessage(QUERY_TX_YES);
					} else
						checkHandler.sendEmptyMessage(QUERY_TX_NONE);
				}
			}.start();
		} else {
			challengedetail_base_img.setImageResource(R.drawable.head_portrait);
		}
		// 加载视频缩略图
		if (!list_mChallengeDetailBaseInfoBeans.get(0).getVideoImage()
				.isEmpty()) {
			fbit = FinalBitmap.create(getActivity());// 初始化FinalBitmap
			fbit.display(challenge_videoImage, SConfig.BASE_URL_IMG
					+ list_mChallengeDetailBaseInfoBeans.get(0).getVideoImage());
			// For media type "1" the thumbnail is only a picture: the play icon is hidden and the
			// click listener removed, so tapping does not try to play a video.
			if (list_mChallengeDetailBaseInfoBeans.get(0).getMediaType()
					.equals("1")) {
				img_play.setVisibility(View.GONE);
				challenge_videoImage.setOnClickListener(null);
			}
		} else {
			challengedetail_base_img.setImageResource(R.drawable.head_portrait);
		}
		// 项目名称
		challenge_project_text.setText(list_mChallengeDetailBaseInfoBeans.get(0)
				.getChallengeName());
		// 判断是否是官方属性
		if (list_mChallengeDetailBaseInfoBeans.get(0).getIsOfficial()
				.equals("1")) {
			// Only official challenges with more than one session show the past-sessions link. For
			// example, sessions "3" shows it, while "1" leaves the layout default. The value must
			// be a plain integer string for Integer.valueOf.
			if (Integer.valueOf(list_mChallengeDetailBaseInfoBeans.get(0)
					.getSessions()) > 1) {
				challenge_wqhg.setVisibility(View.VISIBLE);
			}
		} else {
			challenge_wqhg.setVisibility(View.GONE);
		}
		// 昵称
		challenge_nickname_text.setText(list_mChallengeDetailBaseInfoBeans
				.get(0).getNickname());
		// 挑战年龄
		if (list_mChallengeDetailBaseInfoBeans.get(0).getChallengeAge()
				.equals("2")) {
			challenge_challengeAge_text.setText("3岁以内");
		} else if (list_mChallengeDetailBaseInfoBeans.get(0).getChallengeAge()
				.equals("3")) {
			challenge_challengeAge_text.setText("3~6岁");
		} else if (list_mChallengeDetailBaseInfoBeans.get(0).getChallengeAge()
				.equals("5")) {
			challenge_challengeAge_text.setText("6岁以上");
		} else if (list_mChallengeDetailBaseInfoBeans.get(0).getChallengeAge()
				.equals("6")) {
			challenge_challengeAge_text.setText("不限年龄");
		}
		// 挑战人数
		challenge_numbers_text.setText(list_mChallengeDetailBaseInfoBeans
				.get(0).getNumbers());
		// 判断挑战类型
		if (list_mChallengeDetailBaseInfoBeans.get(0).getRewardType()
				.equals("2")) {
			// Reward type "2" and the other types differ only once the challenge has ended (status
			// "2"). Here it shows a red button that opens the winners list (btn_type "0",
			// enabled), while the other branch shows a grey, disabled button (btn_type "1").
			if (list_mChallengeDetailBaseInfoBeans.get(0).getStatus()
					.equals("2")) {
				challenge_tz_btn_lin.setBackgroundResource(R.color.fuzhuse_red);
				challenge_tz_btn.setText("挑战已结束，查看获奖名单");
				challenge_challengeTime1.setVisibility(View.GONE);
				challenge_challengeTime2.setVisibility(View.GONE);
				challenge_isfinish.setVisibility(View.VISIBLE);
				btn_type = "0";
				challenge_tz_btn_lin.setEnabled(true);
			} else {
				// The creator of the challenge cannot join it: a matching stored userId gives a
				// grey, disabled button. When no user is stored the default "" is compared, so an
				// empty userId in the data also counts as a match.
				if (preferences.getString("userId", "").equals(
						list_mChallengeDetailBaseInfoBeans.get(0).getUserId())) {
					//判断是否是自己
					challenge_tz_btn_lin.setBackgroundResource(R.color.fenge);
					challenge_tz_btn.setText("我要挑战");
					challenge_challengeTime1.setVisibility(View.VISIBLE);
					challenge_challengeTime2.setVisibility(View.VISIBLE);
					challenge_challengeTime2
							.setText(list_mChallengeDetailBaseInfoBeans
									.get(0).getChallengeTime());
					btn_type = "02";
					challenge_tz_btn_lin.setEnabled(false);
				}else if (list_mChallengeDetailBaseInfoBeans.get(0).getIsJoin()
						.equals("0")) {
					challenge_tz_btn_lin.setBackgroundResource(R.drawable.btn_background);
					challenge_tz_btn.setText("我要挑战");
					challenge_challengeTime1.setVisibility(View.VISIBLE);
					challenge_challengeTime2.setVisibility(View.VISIBLE);
					challenge_challengeTime2
							.setText(list_mChallengeDetailBaseInfoBeans
									.get(0).getChallengeTime());
					btn_type = "01";
					challenge_tz_btn_lin.setEnabled(true);
				} else if (list_mChallengeDetailBaseInfoBeans.get(0).getIsJoin()
						.equals("1")) {
					challenge_tz_btn_lin.setBackgroundResource(R.color.fenge);
					challenge_tz_btn.setText("已参加");
					challenge_challengeTime1.setVisibility(View.VISIBLE);
					challenge_challengeTime2.setVisibility(View.VISIBLE);
					challenge_challengeTime2
							.setText(list_mChallengeDetailBaseInfoBeans
									.get(0).getChallengeTime());
					btn_type = "02";
					challenge_tz_btn_lin.setEnabled(false);
				} else if (list_mChallengeDetailBaseInfoBeans.get(0).getIsJoin()
						.equals("2")) {
					challenge_tz_btn_lin.setBackgroundResource(R.color.fenge);
					challenge_tz_btn.setText("已参加");
					challenge_challengeTime1.setVisibility(View.VISIBLE);
					challenge_challengeTime2.setVisibility(View.VISIBLE);
					challenge_challengeTime2
							.setText(list_mChallengeDetailBaseInfoBeans
									.get(0).getChallengeTime());
					btn_type = "01";
					challenge_tz_btn_lin.setEnabled(true);
				}
			}
		} else {
			if (list_mChallengeDetailBaseInfoBeans.get(0).getStatus()
					.equals("2")) {
				challenge_tz_btn_lin.setBackgroundResource(R.color.fenge);
				challenge_tz_btn.setText("挑战已结束");
				challenge_challengeTime1.setVisibility(View.GONE);
				challenge_challengeTime2.setVisibility(View.GONE);
				challenge_isfinish.setVisibility(View.VISIBLE);
				btn_type = "1";
				challenge_tz_btn_lin.setEnabled(false);
			} else {
				// Same owner and isJoin rules as in the reward-type-"2" branch above; only the
				// ended case differs.
				if (preferences.getString("userId", "").equals(
						list_mChallengeDetailBaseInfoBeans.get(0).getUserId())) {
					challenge_tz_btn_lin.setBackgroundResource(R.color.fenge);
					challenge_tz_btn.setText("我要挑战");
					challenge_challengeTime1.setVisibility(View.VISIBLE);
					challenge_challengeTime2.setVisibility(View.VISIBLE);
					challenge_challengeTime2
							.setText(list_mChallengeDetailBaseInfoBeans
									.get(0).getChallengeTime());
					btn_type = "02";
					challenge_tz_btn_lin.setEnabled(false);
				} else if (list_mChallengeDetailBaseInfoBeans.get(0).getIsJoin()
						.equals("0")) {
					challenge_tz_btn_lin.setBackgroundResource(R.drawable.btn_background);
					challenge_tz_btn.setText("我要挑战");
					challenge_challengeTime1.setVisibility(View.VISIBLE);
					challenge_challengeTime2.setVisibility(View.VISIBLE);
					challenge_challengeTime2
							.setText(list_mChallengeDetailBaseInfoBeans
									.get(0).getChallengeTime());
					btn_type = "01";
					challenge_tz_btn_lin.setEnabled(true);
				} else if (list_mChallengeDetailBaseInfoBeans.get(0).getIsJoin()
						.equals("1")) {
					challenge_tz_btn_lin.setBackgroundResource(R.color.fenge);
					challenge_tz_btn.setText("已参加");
					challenge_challengeTime1.setVisibility(View.VISIBLE);
					challenge_challengeTime2.setVisibility(View.VISIBLE);
					challenge_challengeTime2
							.setText(list_mChallengeDetailBaseInfoBeans
									.get(0).getChallengeTime());
					btn_type = "02";
					challenge_tz_btn_lin.setEnabled(false);
				} else if (list_mChallengeDetailBaseInfoBeans.get(0).getIsJoin()
						.equals("2")) {
					challenge_tz_btn_lin.setBackgroundResource(R.color.fenge);
					challenge_tz_btn.setText("已参加");
					challenge_challengeTime1.setVisibility(View.VISIBLE);
					challenge_challengeTime2.setVisibility(View.VISIBLE);
					challenge_challengeTime2
							.setText(list_mChallengeDetailBaseInfoBeans
									.get(0).getChallengeTime());
					btn_type = "01";
					challenge_tz_btn_lin.setEnabled(true);
				}
			}
		}
		// 挑战时间
		challenge_time_text.setText(list_mChallengeDetailBaseInfoBeans.get(0)
				.getTime());
		// 活动内容
		challenge_content_text.setText(list_mChallengeDetailBaseInfoBeans
				.get(0).getContent());
		// 奖励
		challenge_reward_text.setText(list_mChallengeDetailBaseInfoBeans.get(0)
				.getReward());
		// 挑战感言
		challenge_sense_text.setText(list_mChallengeDetailBaseInfoBeans.get(0)
				.getChallengeSense());
		// 判断是否是图片链接
		if (list_mChallengeDetailBaseInfoBeans.get(0).getRewardType()
				.equals("1")) {
			challenge_reward_btn.setVisibility(View.VISIBLE);
			challenge_reward_btn.setOnClickListener(this);
		}
		if(list_mChallengeDetailBaseInfoBeans.get(0).getRewardType().equals("0")){
			lv_reward.setVisibility(View.GONE);
		}
		// Summary counts are shown as the server sends them, so numbers and successRate are plain
		// strings, for example "40", "12" and "30".
		tzzk_cjnums.setText(list_mChallengeDetailBaseInfoBeans.get(0)
				.getNumbers() + "人参加挑战");
		tzzk_success.setText(list_mChallengeDetailBaseInfoBeans.get(0)
				.getSuccessNums() + "人成功");
		tzzk_success_rate.setText("成功率"
				+ list_mChallengeDetailBaseInfoBeans.get(0).getSuccessRate()
				+ "%");
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// A null rates list means the server returned an empty "list" array, because onSuccess
		// creates the list only inside its loop; in that case the expand button is hidden.
		if (list_mChallengeDetailBaseInfoBeans
				.get(0).getmChallengeRates()!=null) {
			if (list_mChallengeDetailBaseInfoBeans.get(0).getmChallengeRates()
					.size() > 0) {
				int rates_size = list_mChallengeDetailBaseInfoBeans.get(0)
						.getmChallengeRates().size();

				// Both rows are emptied first so that a reload in onStart does not add a second
				// copy of every area.
				area_success_rate_lin_first.removeAllViews();
				area_success_rate_lin_second.removeAllViews();
				for (int i = 0; i < rates_size; i++) {
					// The first three areas go into the always-visible first row and the rest into
					// the collapsible second row. For example, with 5 areas indices 0, 1 and 2 go
					// to the first row, 3 and 4 to the second, and the expand button is shown.
					if (i < 3) {
						LinearLayout layout_rata_item = (LinearLayout) inflater
								.inflate(R.layout.challenge_rata_area, null)
								.findViewById(R.id.challenge_rata_item_id);
						TextView challenge_rata__text = (TextView) layout_rata_item
								.findViewById(R.id.challenge_rata__text);
						ProgressBar layout_rata_progress = (ProgressBar) layout_rata_item
								.findViewById(R.id.challenge_rata_progressBar);

						challenge_rata__text
								.setText(list_mChallengeDetailBaseInfoBeans
										.get(0).getmChallengeRates().get(i)
										.getArea()
										+ "成功小朋友"
										+ list_mChallengeDetailBaseInfoBeans
												.get(0).getmChallengeRates()
												.get(i).getRate() + "%");
						// The progress value is the rate parsed as an integer, so a rate such as
						// "85" fills 85 of the bar's range; a decimal rate string cannot be parsed
						// by Integer.valueOf.
						layout_rata_progress
								.setProgress(Integer
										.valueOf(list_mChallengeDetailBaseInfoBeans
												.get(0).getmChallengeRates()
												.get(i).getRate()));
						area_success_rate_lin_first.addView(layout_rata_item);
					} else {
						LinearLayout layout_rata_item_second = (LinearLayout) inflater
								.inflate(R.layout.challenge_rata_area, null)
								.findViewById(R.id.challenge_rata_item_id);
						TextView challenge_rata__text = (TextView) layout_rata_item_second
								.findViewById(R.id.challenge_rata__text);
						ProgressBar layout_rata_progress = (ProgressBar) layout_rata_item_second
								.findViewById(R.id.challenge_rata_progressBar);
						challenge_rata__text
								.setText(list_mChallengeDetailBaseInfoBeans
										.get(0).getmChallengeRates().get(i)
										.getArea()
										+ "成功小朋友"
										+ list_mChallengeDetailBaseInfoBeans
												.get(0).getmChallengeRates()
												.get(i).getRate() + "%");
						layout_rata_progress
								.setProgress(Integer
										.valueOf(list_mChallengeDetailBaseInfoBeans
												.get(0).getmChallengeRates()
												.get(i).getRate()));
						area_success_rate_lin_second
								.addView(layout_rata_item_second);
					}
				}
				// The expand button is shown only when there are more than three areas.
				if (list_mChallengeDetailBaseInfoBeans.get(0)
						.getmChallengeRates().size() <= 3) {
					tzqb_success_rate_btn.setVisibility(View.GONE);
				} else {
					tzqb_success_rate_btn.setVisibility(View.VISIBLE);
				}
			}
		}else {
			tzqb_success_rate_btn.setVisibility(View.GONE);
		}
		// Sends the same 2003 code to the activity that the failure paths send, so the activity
		// gets one signal for every finished load.
		ChallengeDetailsActivity.mHandler.sendEmptyMessage(2003);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without attaching it to the container, as onCreateView requires.
		// The preferences are loaded before initView because setinitView and BaseInfojsonStr read
		// userId and isLogin from them.
		View v = inflater.inflate(
				R.layout.fragment_challengedetail_base, container, false);
		preferences = getActivity().getSharedPreferences("lingdou",
				Context.MODE_PRIVATE);
		initView(v);
		return v;
	}

	@Override
	public void onStart() {
		// The request is repeated on every start, not only on creation, so coming back from the
		// join or winners screens refreshes the join state and counts.
		super.onStart();
		Tools.showProgress(getActivity(), R.string.dialog_msg, true);
		getBaseInfo();
	}

	private void initView(View v) {
		/****************对应xml布局******************/
		// 最外层布局
		challengedetail_layout = v
				.findViewById(R.id.challengedetail_layout);
		// Hidden until setinitView has data to show, so empty fields are never visible.
		challengedetail_layout.setVisibility(View.GONE);
		// 头像
		challengedetail_base_img = (CircularImage) v.findViewById(R.id.challengedetail_base_img);
		// 项目名称
		challenge_project_text = (TextView) v
				.findViewById(R.id.challenge_project_text);
		// 往期场次入口
		challenge_wqhg = (TextView) v.findViewById(R.id.challenge_wqhg);
		challenge_wqhg.setOnClickListener(ChallengeDetailBaseInfoFragment.this);
		// 昵称
		challenge_nickname_text = (TextView) v
				.findViewById(R.id.challenge_nickname_text);
		// 挑战年龄
		challenge_challengeAge_text = (TextView) v
				.findViewById(R.id.challenge_challengeAge_text);
		// 挑战人数
		challenge_numbers_text = (TextView) v
				.findViewById(R.id.challenge_numbers_text);
		// 视频缩略图
		challenge_videoImage = (RelativeLayout) v
				.findViewById(R.id.challenge_videoImage);
		ViewGroup.LayoutParams params_game = challenge_videoImage.getLayoutParams();
		params_game = challenge_videoImage.getLayoutParams();
		// The video area is sized to a quarter of the stored screen height; for example, a
		// screen_height of 1920 gives 480 pixels.
		params_game.height = SConfig.screen_height / 4;
		challenge_videoImage.setLayoutParams(params_game);
		challenge_videoImage
				.setOnClickListener(ChallengeDetailBaseInfoFragment.this);
		// 我要挑战
		//我要挑战布局
		challenge_tz_btn_lin = v.findViewById(R.id.challenge_tz_btn_lin);
		// The click listener is on the button's container, which is also the view setinitView
		// enables or disables, so the label text itself does not need a listener.
		challenge_tz_btn_lin.setOnClickListener(ChallengeDetailBaseInfoFragment.this);
		//我要挑战
		challenge_tz_btn = (TextView) v
				.findViewById(R.id.challenge_tz_btn);
		challenge_challengeTime1 = (TextView) v
				.findViewById(R.id.challenge_challengeTime1);
		challenge_challengeTime2 = (TextView) v
				.findViewById(R.id.challenge_challengeTime2);
		// 挑战是否结束
		challenge_isfinish = (TextView) v.findViewById(R.id.challenge_isfinish);
		// 挑战时间
		challenge_time_text = (TextView) v
				.findViewById(R.id.challenge_time_text);
		// 活动内容
		challenge_content_text = (TextView) v
				.findViewById(R.id.challenge_content_text);
		// 挑战奖励
		challenge_reward_text = (TextView) v
				.findViewById(R.id.challenge_reward_text);
		// 查看奖励（图片）
		challenge_reward_btn = (TextView) v
				.findViewById(R.id.challenge_reward_btn);
		// 参加人数、成功人数、成功率
		tzzk_cjnums = (TextView) v.findViewById(R.id.tzzk_cjnums);
		tzzk_success = (TextView) v.findViewById(R.id.tzzk_success);
		tzzk_success_rate = (TextView) v.findViewById(R.id.tzzk_success_rate);
		// 展开/收起地区成功率
		tzqb_success_rate_btn = v.findViewById(R.id.tzqb_success_rate_btn);
		tzqb_success_rate_btn
				.setOnClickListener(ChallengeDetailBaseInfoFragment.this);
		tzqb_success_rate_img = (ImageView) v
				.findViewById(R.id.tzqb_success_rate_img);
		// 邀请好友
		challenge_yqhy_btn = (TextView) v.findViewById(R.id.challenge_yqhy_btn);
		// setFlags replaces all paint flags with the underline flag, which removes anti-aliasing;
		// the next line turns it back on.
		challenge_yqhy_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		challenge_yqhy_btn.getPaint().setAntiAlias(true);
		challenge_yqhy_btn
				.setOnClickListener(ChallengeDetailBaseInfoFragment.this);
		// 查看攻略
		challenge_ckgl_btn = (TextView) v.findViewById(R.id.challenge_ckgl_btn);
		challenge_ckgl_btn
				.setOnClickListener(ChallengeDetailBaseInfoFragment.this);
		// 成功率
		area_success_rate_lin_first = (LinearLayout) v
				.findViewById(R.id.area_success_rate_lin_first);
		area_success_rate_lin_second = (LinearLayout) v
				.findViewById(R.id.area_success_rate_lin_second);
		img_play = (ImageView) v.findViewById(R.id.img_play);
		challenge_sense_text = (TextView) v.findViewById(R.id.challenge_sense_text);
		lv_reward = (LinearLayout) v.findViewById(R.id.lv_reward);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The flag is set and pending handler messages are dropped, but the HTTP request and the
		// URL-check thread keep running, which is why they check isDestroy before posting.
		isDestroy = true;
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}

	private void getBaseInfo() {
		// One retry and a 5000 ms timeout. The whole JSON body from BaseInfojsonStr is sent as the
		// single form parameter HTTP_RAW_POST_DATA after Tools.JsonObjectStr processes it.
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(1);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		// 把challengeId和userId放到请求数据中
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(BaseInfojsonStr()));
		// 以post方式请求服务器
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL + SConfig.LINDOU_getChallengeDetail,
					params, new AjaxCallBack<Object>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// On a network failure only 2003 is sent; the list keeps whatever an
							// earlier load stored, so a reload that fails leaves the old data on
							// screen.
							if (!isDestroy) {
								ChallengeDetailsActivity.mHandler
										.sendEmptyMessage(2003);
							}
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								JSONObject obj = new JSONObject(t.toString());
								Message msg = new Message();
								// Every key read below, including "media_type" and the "list"
								// array, must be present; a missing key throws JSONException,
								// which the catch turns into the same 2003 signal as a failure.
								if (obj.getString("code").equals("200")) {
									JSONObject data_obj = obj
											.getJSONObject("data");
									// 防止 list集合重复
									if (list_mChallengeDetailBaseInfoBeans
											.size() > 0) {
										list_mChallengeDetailBaseInfoBeans
												.clear();
									}
									mChallengeDetailBaseInfoBean = new ChallengeDetailBaseInfoBean();
									mChallengeDetailBaseInfoBean
											.setChallengeId(data_obj
													.getString("challengeId"));
									mChallengeDetailBaseInfoBean
											.setChallengeName(data_obj
													.getString("challengeName"));
									mChallengeDetailBaseInfoBean
											.setSessions(data_obj
													.getString("sessions"));
									mChallengeDetailBaseInfoBean
											.setUserId(data_obj
													.getString("userId"));
									mChallengeDetailBaseInfoBean
											.setChallengeAge(data_obj
													.getString("challengeAge"));
									mChallengeDetailBaseInfoBean
											.setNumbers(data_obj
													.getString("numbers"));
									mChallengeDetailBaseInfoBean
											.setVideoImage(data_obj
													.getString("videoImage"));
									mChallengeDetailBaseInfoBean
											.setVideo(data_obj
													.getString("video"));
									mChallengeDetailBaseInfoBean
											.setChallengeTime(data_obj
													.getString("challengeTime"));
									mChallengeDetailBaseInfoBean.setContent(data_obj
											.getString("content"));
									mChallengeDetailBaseInfoBean.setStatus(data_obj
											.getString("status"));
									mChallengeDetailBaseInfoBean
											.setNickname(data_obj
													.getString("nickname"));
									mChallengeDetailBaseInfoBean
											.setUserFace(data_obj
													.getString("userFace"));
									mChallengeDetailBaseInfoBean.setTime(data_obj
											.getString("time"));
									mChallengeDetailBaseInfoBean
											.setIsOfficial(data_obj
													.getString("isOfficial"));
									mChallengeDetailBaseInfoBean
											.setAttentionId(data_obj
													.getString("attentionId"));
									mChallengeDetailBaseInfoBean
											.setIsJoin(data_obj
													.getString("isJoin"));
									mChallengeDetailBaseInfoBean
											.setRewardType(data_obj
													.getString("rewardType"));
									mChallengeDetailBaseInfoBean
											.setReward(data_obj
													.getString("reward"));
									mChallengeDetailBaseInfoBean
											.setRewardImage(data_obj
													.getString("rewardImage"));
									mChallengeDetailBaseInfoBean
											.setSuccessNums(data_obj
													.getString("successNums"));
									mChallengeDetailBaseInfoBean
											.setSuccessRate(data_obj
													.getString("successRate"));
									mChallengeDetailBaseInfoBean
											.setThreadId(data_obj
													.getString("threadId"));
									mChallengeDetailBaseInfoBean
									.setChallengeSense(data_obj
											.getString("challengeSense"));
									mChallengeDetailBaseInfoBean
											.setMediaType(data_obj
													.getString("media_type"));
									// 各地区成功率
									JSONArray list_array = data_obj
											.getJSONArray("list");
									int list_array_len = list_array.length();
									// Stays null when the "list" array is empty; setinitView
									// treats null as having no area rates.
									List<ChallengeRate> list_mChallengeRates = null;
									for (int i = 0; i < list_array_len; i++) {
										if (list_mChallengeRates == null) {
											list_mChallengeRates = new ArrayList<ChallengeRate>();
										}
										ChallengeRate mChallengeRate = new ChallengeRate();
										JSONObject list_obj = list_array
												.getJSONObject(i);
										mChallengeRate.setCount(list_obj
												.getString("count"));
										mChallengeRate.setArea(list_obj
												.getString("area"));
										mChallengeRate.setRate(list_obj
												.getString("rate"));
										list_mChallengeRates
												.add(mChallengeRate);
									}
									mChallengeDetailBaseInfoBean
											.setmChallengeRates(list_mChallengeRates);
									list_mChallengeDetailBaseInfoBeans
											.add(mChallengeDetailBaseInfoBean);

									// This text is what case 200 of checkHandler compares against;
									// changing one without the other stops the views from being
									// filled.
									msg.what = 200;
									msg.obj = "挑战基本信息获取成功";
									checkHandler.sendMessage(msg);
								} else if (obj.getString("code").equals(
										"-200")) {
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
								if (!isDestroy) {
									ChallengeDetailsActivity.mHandler
											.sendEmptyMessage(2003);
								}
							}
						}
					});
		}

	}

	/**
	 * Builds the request body with the challengeId taken from the static field of
	 * ChallengeDetailsActivity and a userId that is filled in only when isLogin is "true";
	 * otherwise userId is sent as an empty string. If a put fails, the fields added so far are
	 * still returned.
	 */
	private String BaseInfojsonStr() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("challengeId", ChallengeDetailsActivity.challengeId);
			if (preferences.getString("isLogin", "").equals("true")) {
				obj.put("userId", preferences.getString("userId", ""));
			} else {
				obj.put("userId", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Dispatches on view id; every branch except the past-sessions and expand ones depends on
		// data from a successful load, either through btn_type or through the bean at index 0.
		switch (v.getId()) {
		// 往期场次
		case R.id.challenge_wqhg:
			Intent intent4 = new Intent(getActivity(),
					ChallengeBeforeSenceActivity.class);
			intent4.putExtra("challengeId", ChallengeDetailsActivity.challengeId);
			startActivity(intent4);
			break;
		// 视频
		case R.id.challenge_videoImage:
			if (list_mChallengeDetailBaseInfoBeans != null) {
				// Before the first successful load the list is empty, so a tap shows a toast
				// instead of calling Tools.playVideo.
				if (list_mChallengeDetailBaseInfoBeans.size() > 0) {
					Tools.playVideo(
							getActivity(),
							SConfig.BASE_URL_IMG
									+ list_mChallengeDetailBaseInfoBeans.get(0)
											.getVideo());
				} else {
					Toast.makeText(getActivity(), "未找到可播放文件!",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), "未找到可播放文件!", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		// 我要挑战
		case R.id.challenge_tz_btn_lin:
			// Only "0" (open the winners list) and "01" (open the join screen) do anything; "02"
			// and "1" are ignored, matching the disabled state setinitView gives them.
			if (btn_type.equals("0")) {
				Intent intent0 = new Intent(getActivity(),
						WinningListActivity.class);
				intent0.putExtra("challengeId",
						ChallengeDetailsActivity.challengeId);
				startActivity(intent0);
			} else if (btn_type.equals("01")) {
				Intent intent = new Intent(getActivity(),
						MeWantChallengeActivity.class);
				intent.putExtra("challengeId",
						ChallengeDetailsActivity.challengeId);
				startActivity(intent);
			}
			break;
		// 查看更多 奖励
		case R.id.challenge_reward_btn:
			showImgProgress(map_dialog, true);
			break;
		// 展开/收起地区成功率
		case R.id.tzqb_success_rate_btn:
			// Toggles the second row of area rates and swaps the arrow icon so it matches the new
			// state.
			if (!istzqb) {
				area_success_rate_lin_second.setVisibility(View.VISIBLE);
				tzqb_success_rate_img
						.setImageResource(R.drawable.challenge_sq);
				istzqb = true;
			} else if (istzqb) {
				area_success_rate_lin_second.setVisibility(View.GONE);
				tzqb_success_rate_img
						.setImageResource(R.drawable.challenge_zk);
				istzqb = false;
			}
			break;
		// 邀请好友
		case R.id.challenge_yqhy_btn:
			if(list_mChallengeDetailBaseInfoBeans!=null){
				// Without loaded data the invite tap does nothing and shows no message, unlike the
				// video and guide taps.
				if(list_mChallengeDetailBaseInfoBeans.size()>0){
					Intent intent2=new Intent(getActivity(),PeoplePariseActivity.class);
					intent2.putExtra("ChallengeId", list_mChallengeDetailBaseInfoBeans.get(0).getChallengeId());
					startActivity(intent2);
				}
			}
			break;
		// 查看攻略
		case R.id.challenge_ckgl_btn:
			if (list_mChallengeDetailBaseInfoBeans != null) {
				if (list_mChallengeDetailBaseInfoBeans.size() > 0) {
					Intent intent1 = new Intent(getActivity(),
							TieZiDetailInfoActivity.class);
					intent1.putExtra("threadId", list_mChallengeDetailBaseInfoBeans
							.get(0).getThreadId());
					startActivity(intent1);
				} else {
					Toast.makeText(getActivity(), "暂无攻略!", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(getActivity(), "暂无攻略!", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 显示奖励图片
	 */
	private void showImgProgress(List<Map<String, String>> list, boolean b) {
		// Any open dialog is cancelled before a new one is created, so repeated taps do not stack
		// dialogs.
		if (mLookPictureDialog != null) {
			mLookPictureDialog.cancel();
		}
		mLookPictureDialog = new LookPictureDialog(getActivity(), list);
		mLookPictureDialog.show();
		// The window attributes are changed after show so the size applies to the created window:
		// full screen width and half the screen height, for example 1080 by 960 on a 1080 by 1920
		// screen, with 30 pixels of padding on the left and right and 50 at the bottom.
		WindowManager.LayoutParams lp = mLookPictureDialog.getWindow()
				.getAttributes();
		lp.width = SConfig.screen_width;// 设置宽度
		lp.height = SConfig.screen_height / 2;// 设置高度
		mLookPictureDialog.getWindow().setAttributes(lp);
		mLookPictureDialog.getWindow().getDecorView()
				.setPadding(30, 0, 30, 50); // 设置间距
	}
}
