/*
 * Shows a challenge screen with a banner carousel, four tabs of challenge lists and search and
 * launch buttons. onCreateView wires the views, requests the banners and builds a four-page pager
 * whose pages are activity windows hosted by a LocalActivityManager. Both network replies are
 * turned into Messages on checkHandler, which updates views on the handler's thread. mHandler
 * advances the carousel every sleepTime ms while MyApplication.isRun is true and isDown is false.
 * SConfig.challenge_zy_fb acts as a shared flag: onPause and hiding set it to "1", and the next
 * onStart or reveal refetches the lists and jumps back to tab 0.
 */
package com.cyvaza.lingdou.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyvaza.lingdou.MyApplication;
import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.ChallengeCYInfoBean;
import com.cyvaza.lingdou.bean.LunBoPictureInfo;
import com.cyvaza.lingdou.challenge.ChallengeDetailsActivity;
import com.cyvaza.lingdou.challenge.ChallengeFaBuActivity;
import com.cyvaza.lingdou.challenge.ChallengeLMAdapter;
import com.cyvaza.lingdou.challenge.ChallengeViewPager;
import com.cyvaza.lingdou.challenge.MoreChallengeSearchActivity;
import com.cyvaza.lingdou.challenge.ViewpageChallengeNotView;
import com.cyvaza.lingdou.doudougroup.AllSearchActivity;
import com.cyvaza.lingdou.doudougroup.TieZiDetailInfoActivity;
import com.cyvaza.lingdou.doudougroup.ZuoPinDetailInfoActivity;
import com.cyvaza.lingdou.login.LoginActivity;
import com.cyvaza.lingdou.tools.NoScrollListview;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;
import com.cyvaza.lingdou.xunhunview.InfiniteLoopViewPager;
import com.cyvaza.lingdou.xunhunview.InfiniteLoopViewPagerAdapter;
import com.cyvaza.lingdou.xunhunview.MyPagerAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener; onClick tells the header, search, launch and single-banner views
 * apart by their id.
 */
@SuppressLint("NewApi")
public class FragmentGames extends Fragment implements View.OnClickListener {
	private View title_back_layoutRight;

	private MyApplication mApplication;

	private ImageView title_tiaozhan_bj;

	/**
	 * Set in onDestroy; every network callback and handler branch checks it so that late replies
	 * do not touch views that are gone.
	 */
	private boolean isDestroy = false;
	private EditText ddq_search_edit;
	private View ddq_search_img;

	/** 轮播 开始 **/
	private InfiniteLoopViewPager viewPager;
	/**
	 * Wraps a MyLoopViewPagerAdatper and is built only when there is more than one banner.
	 */
	private InfiniteLoopViewPagerAdapter pagerAdapter;
	/**
	 * Holds one view per banner, indexed the same way as mLunBoPictureInfo_list; its length is the
	 * page count used by every modulo below.
	 */
	private ImageView[] imageViews;// 原图片
	/**
	 * The indicator dots, rebuilt from scratch each time a banner reply arrives.
	 */
	private RadioButton[] mRadioButton;
	private FinalBitmap fbit;
	private LunBoPictureInfo mLunBoPictureInfo;
	/**
	 * getStrInfo appends to this list on each successful reply; nothing in this class clears it.
	 */
	private List<LunBoPictureInfo> mLunBoPictureInfo_list = new ArrayList<LunBoPictureInfo>();
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Moving one page past the current item works for any index, because the looping
			// adapter maps every page to a banner by modulo.
			case 0:
				// set current item
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
				// 用于防止在不显示activity1的时候执行自动换行
				if (MyApplication.isRun && !MyApplication.isDown) {
					// send msg
					sendEmptyMessageDelayed(0, sleepTime);
				}
				break;
			// Message 1 is not sent from this class; mHandler is handed to the pager in
			// setInfinateAdapter.
			case 1:
				if (MyApplication.isRun && !MyApplication.isDown) {
					// send msg
					sendEmptyMessageDelayed(0, sleepTime);
				}
				break;
			}
		}
	};
	/**
	 * Reads the "lingdou" preferences file for the isLogin and userId keys.
	 */
	private SharedPreferences preferences;
	private RadioGroup game_radioGroup;
	/**
	 * The delay in milliseconds between automatic page changes.
	 */
	private int sleepTime = 5000; // 轮播最短时间间隔
	/** 轮播 结束 **/

	private TextView games_lm_text;
	private TextView games_cy_text;
	private TextView games_fq_text;
	private TextView games_gz_text; // 关注

	private View viewpager_game_lin;
	private ImageView whatsnew_viewpager_games_img;

	/**
	 * Holds the four tab pages; selecting a page swaps the list shown in challenge_zy_listview.
	 */
	private ChallengeViewPager games_viewpage;

	/**
	 * One list view serves all four tabs, and setListViewInfo gives it a new adapter on each
	 * switch.
	 */
	private NoScrollListview challenge_zy_listview; // 擂主列表
	/**
	 * Shown in place of the list only when the "pub" list is empty.
	 */
	private View challenge_fq_lin;
	private TextView challenge_fq_lin_btn;
	private ChallengeLMAdapter myAdapter;
	private ChallengeCYInfoBean mChallengeCYInfoBean;
	/**
	 * The underline under the tab titles, moved by TranslateAnimation when a tab is selected.
	 */
	private ImageView cursor;
	/**
	 * The left margin that centres the cursor inside its quarter of the screen, computed in
	 * InitImageView.
	 */
	private int offset = 0;
	/**
	 * The tab selected last, used as the start point of the next cursor animation.
	 */
	private int currIndex = 0;
	private int bmpW;

	// 标题滑动开始
	private Context context = null;
	/**
	 * Hosts the activities whose decor views become pager pages; it is created in onCreateView and
	 * destroyed in onDestroyView.
	 */
	private LocalActivityManager manager = null;
	private TabHost tabHost = null;
	/**
	 * The page views given to ActivityPagerAdapter, which keeps this same list object.
	 */
	final ArrayList<View> list = new ArrayList<View>(); // list集合装载着最基本的Actvitiy.

	/**
	 * Set on the first onResume so that the carousel timer is started only once from there; hiding
	 * the fragment also sets it.
	 */
	private boolean isResume = false;

	/**
	 * These four lists are filled from the "hot", "join", "pub" and "atten" arrays of one reply
	 * and back tabs 0 to 3.
	 */
	private List<ChallengeCYInfoBean> lm_list = new ArrayList<ChallengeCYInfoBean>();
	private List<ChallengeCYInfoBean> cy_list = new ArrayList<ChallengeCYInfoBean>();
	private List<ChallengeCYInfoBean> fq_list = new ArrayList<ChallengeCYInfoBean>();
	private List<ChallengeCYInfoBean> gz_list = new ArrayList<ChallengeCYInfoBean>();

	/**
	 * The flag is set before the queues are cleared so that any callback that arrives afterwards
	 * returns at once.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		mHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}

	// 响应网络请求 200代表成功
	private Handler checkHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// Every message other than 200 dismisses the shared progress dialog first, including
			// the 10000 dot updates.
			if (!isDestroy && msg.what != 200
					&& Tools.progressDialog.isShowing()) {
				Tools.progressDialog.dismiss();
			}

			switch (msg.what) {
			case 200:

				if (isDestroy) {
					return true;
				}

				// Both requests reply with what 200, and obj tells them apart: the banner tag
				// string from getStrInfo, or the success string from getChallengeListViewInfo.
				if (msg.obj.toString().equals("游戏轮播图")) {

					if (isDestroy) {
						return true;
					}

					// The dot buttons must exist before initViewPage runs, because selecting a page
					// posts message 10000, which indexes mRadioButton. There is one dot per
					// carousel item, and the group is emptied first so a repeated result does not
					// double them.
					game_radioGroup.removeAllViews();
					if (mLunBoPictureInfo_list.size() != 0) {
						mRadioButton = new RadioButton[mLunBoPictureInfo_list
								.size()];
						for (int i = 0; i < mLunBoPictureInfo_list.size(); i++) {
							mRadioButton[i] = new RadioButton(getActivity());
							mRadioButton[i]
									.setButtonDrawable(R.drawable.btn_radio_holo_light1);
							game_radioGroup.addView(mRadioButton[i]);
						}

						// 初始化viewPage
						initViewPage();
					} else {
						// With no banners only the pager is hidden here; the -200 branch hides the
						// whole banner block instead.
						viewPager.setVisibility(View.GONE);
					}
				} else if (msg.obj.toString().equals("数据获取成功")) {

					if (isDestroy) {
						return true;
					}

					// After a list reply the tab 0 list is shown under the name "first", whatever
					// tab is current.
					setListViewInfo(lm_list, "first");
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;
			// For a list request obj holds the server message, so only a banner reply with no
			// banners loaded hides viewpager_game_lin.
			case -200:

				if (isDestroy) {
					return true;
				}

				if (msg.obj.toString().equals("游戏轮播图")) {
					if (mLunBoPictureInfo_list.size() == 0) {
						viewpager_game_lin.setVisibility(View.GONE);
					}
				}
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
				break;
			// Covers any other server code; it only ends the progress dialog.
			case 400:

				if (isDestroy) {
					return true;
				}

				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
				break;
			// Sent when the banner pager selects a page, with obj holding the banner's position as
			// an Integer. Exactly that dot is checked and all others are cleared.
			case 10000:
				for (int i = 0; i < mRadioButton.length; i++) {
					// obj is an Integer already reduced modulo the banner count, so a value of 1
					// checks the second dot.
					if (i == Integer.valueOf(msg.obj.toString())) {
						mRadioButton[i].setChecked(true);
					} else {
						mRadioButton[i].setChecked(false);
					}
				}
				break;
			}
			return true;
		}
	});

	// 适配器的监听
	private ChallengeLMAdapter.ChallengeClickListener mListener = new ChallengeLMAdapter.ChallengeClickListener() {

		@Override
		public void myOnClick(int position, View v) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("NewApi")
	private void initViewPage() {
		if (mLunBoPictureInfo_list.size() > 1) {
			viewPager.setVisibility(View.VISIBLE);
			whatsnew_viewpager_games_img.setVisibility(View.GONE);
			fbit = FinalBitmap.create(getActivity());
			imageViews = new ImageView[mLunBoPictureInfo_list.size()];
			for (int i = 0; i < mLunBoPictureInfo_list.size(); i++) {
				imageViews[i] = new ImageView(getActivity());
				imageViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
				// Each image URL is SConfig.BASE_URL_IMG followed by the banner's imgPath, loaded
				// through FinalBitmap.
				fbit.display(imageViews[i], SConfig.BASE_URL_IMG
						+ mLunBoPictureInfo_list.get(i).getImgPath());
			}
			pagerAdapter = new InfiniteLoopViewPagerAdapter(
					new MyLoopViewPagerAdatper());
			// The listener is set before the adapter is attached, so the first page selection
			// already reaches the dots.
			viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Maps the pager index to a banner: with 3 banners page 7 gives 7 % 3 = 1, so
					// dot 1 is checked.
					checkHandler.obtainMessage(10000, position % imageViews.length).sendToTarget();
				}
			});
			// The pager also receives mHandler, the same handler that runs the auto-advance.
			viewPager.setInfinateAdapter(mHandler, pagerAdapter);
		} else if (mLunBoPictureInfo_list.size() == 0) {
			viewPager.setVisibility(View.GONE);
			whatsnew_viewpager_games_img.setVisibility(View.GONE);
		} else if (mLunBoPictureInfo_list.size() == 1) {
			viewPager.setVisibility(View.GONE);
			whatsnew_viewpager_games_img.setVisibility(View.VISIBLE);
			fbit = FinalBitmap.create(getActivity());
			fbit.display(whatsnew_viewpager_games_img, SConfig.BASE_URL_IMG
					+ mLunBoPictureInfo_list.get(0).getImgPath());
		}
	}

	/**
	 * Supplies one page per banner image; InfiniteLoopViewPagerAdapter wraps it to make the
	 * sequence loop.
	 */
	private class MyLoopViewPagerAdatper extends MyPagerAdapter {

		@Override
		public int getCount() {
			return imageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page matches its key only when they are the same view object, because
			// instantiateItem returns the view itself.
			return view == (View) object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the view so the same ImageView can be attached again when its index is
			// built later.
			container.removeView((View) object);

		}

		/**
		 * Called by the pager for each page it builds, the page on display and its neighbours. The
		 * pager-wide single-touch listener opens the banner on display when tapped.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			// The listener is replaced on each page build, and every copy behaves the same way.
			viewPager.setOnSingleTouchListener(new InfiniteLoopViewPager.OnSingleTouchListener() {

				@Override
				public void onSingleTouch() {
					// Works out the banner on display from the pager index: item 10 with 4 banners
					// gives 2. Type "1" and type "2" each open a detail screen with the threadId.
					// Type "3" passes the threadId as challengeId, and type "4" does nothing.
					int position = viewPager.getCurrentItem() % getCount();

					if (mLunBoPictureInfo_list.get(position).getImageType()
							.equals("1")) {
						Intent intent_ZuoPin = new Intent(getActivity(),
								ZuoPinDetailInfoActivity.class);
						intent_ZuoPin.putExtra("threadId",
								mLunBoPictureInfo_list.get(position)
										.getThreadId());
						startActivity(intent_ZuoPin);
					} else if (mLunBoPictureInfo_list.get(position)
							.getImageType().equals("2")) {
						Intent intent_TieZi = new Intent(getActivity(),
								TieZiDetailInfoActivity.class);
						intent_TieZi.putExtra("threadId",
								mLunBoPictureInfo_list.get(position)
										.getThreadId());
						startActivity(intent_TieZi);
					} else if (mLunBoPictureInfo_list.get(position)
							.getImageType().equals("3")) {
						Intent intent_challengeDetails = new Intent(
								getActivity(), ChallengeDetailsActivity.class);
						intent_challengeDetails.putExtra("challengeId",
								mLunBoPictureInfo_list.get(position)
										.getThreadId());
						startActivity(intent_challengeDetails);
					} else if (mLunBoPictureInfo_list.get(position)
							.getImageType().equals("4")) {

					}

				}
			});

			// A view still attached from an earlier build is removed and added again, so one
			// ImageView is never added twice.
			if (imageViews[position].getParent() != null) {
				container.removeView(imageViews[position]);
				container.addView(imageViews[position]);
			} else
				container.addView(imageViews[position]);
			return imageViews[position];

		}

	}

	@Override
	@SuppressLint("NewApi")
	public void onResume() {
		super.onResume();
		if (!isResume) {
			MyApplication.isRun = true;
			mHandler.sendEmptyMessageDelayed(0, sleepTime);
			isResume = true;
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (SConfig.challenge_zy_fb.equals("1")) {
				setTextColorView(games_lm_text, games_cy_text, games_fq_text,
						games_gz_text);
				games_viewpage.setCurrentItem(0);
				SConfig.challenge_zy_fb = "0";
			}

			// The dialog is dismissed later by checkHandler or by the request's failure or parse
			// handlers.
			Tools.showProgress(getActivity(),R.string.dialog_msg, true);
				// 轮播
			if(isResume){
					MyApplication.isRun = true;
					mHandler.sendEmptyMessageDelayed(0, sleepTime);
				}
				getChallengeListViewInfo();
		
		} else {
			MyApplication.isRun = false;
			mHandler.removeCallbacksAndMessages(null);
			
			 checkHandler.removeCallbacks(null);
			isResume = true;
			SConfig.challenge_zy_fb = "1";
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		if (SConfig.challenge_zy_fb.equals("1")) {
		
			Tools.showProgress(getActivity(),R.string.dialog_msg, true);
			
				getChallengeListViewInfo(); // 刷新擂主列表
			
			setTextColorView(games_lm_text, games_cy_text, games_fq_text,
					games_gz_text);
			games_viewpage.setCurrentItem(0);
			SConfig.challenge_zy_fb = "0";

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The order matters. The manager must exist before initPagerViewer calls getView, and
		// initView must find viewPager before a banner reply can reach checkHandler. InitImageView
		// must set offset before initPagerViewer builds MyOnPageChangeListener, whose fields read
		// offset when it is created.
		View v = inflater.inflate(R.layout.fragment3, container, false);
		context = getActivity();
		preferences = getActivity().getSharedPreferences("lingdou",
				Context.MODE_PRIVATE);

		// 滑动部分
		manager = new LocalActivityManager(getActivity(), true);
		// Passes the saved state on to the hosted activities.
		manager.dispatchCreate(savedInstanceState);

		initView(v);
		getStrInfo();
		InitImageView(v);

		initPagerViewer();
		return v;
	}

	private void getChallengeListViewInfo() {
		// Retries the POST up to 3 times with a 5000 ms timeout; the body is the userId JSON from
		// BaseInfojsonStr, sent under HTTP_RAW_POST_DATA.
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("HTTP_RAW_POST_DATA",
				Tools.JsonObjectStr(BaseInfojsonStr()));
		
			
			// Skips sending the request when the fragment is already destroyed.
			if(isDestroy){
				return;
			}
		fh.post(SConfig.BASE_URL + SConfig.LINDOU_getChallengeIndex, params,
				new AjaxCallBack<Object>() {

					public void onStart() {
						super.onStart();

					}

					// A failure only dismisses the dialog and sends no message, so the lists keep
					// their old contents.
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						
						
							if (isDestroy) {
								return;
							} else {
								if (Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
							}
						
					}

					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							JSONObject obj = new JSONObject(t.toString());
							Message msg = new Message();
							// code "200" fills all four lists; "-200" or any other code forwards
							// the server's message with what -200 or 400.
							if (obj.getString("code").equals("200")) {

								JSONObject data_obj = obj
										.getJSONObject("data");
								JSONArray hot_array = data_obj
										.getJSONArray("hot"); // 热门
								JSONObject hot = null;

								// Each list is cleared before it is filled, so a new reply
								// replaces the old entries.
								if (lm_list.size() > 0) {
									lm_list.clear();
								}
								for (int i = 0; i < hot_array.length(); i++) {
									hot = hot_array.getJSONObject(i);
									mChallengeCYInfoBean = new ChallengeCYInfoBean();
									mChallengeCYInfoBean.setChallengeId(hot
											.getString("challengeId"));
									mChallengeCYInfoBean.setProjectName(hot
											.getString("projectName"));
									mChallengeCYInfoBean.setChallengeImg(hot
											.getString("challengeImg"));
									mChallengeCYInfoBean.setChallengetypeName(hot
											.getString("challengetypeName"));
									mChallengeCYInfoBean.setNumber(hot
											.getString("number"));
									mChallengeCYInfoBean.setAge(hot
											.getString("age"));
									mChallengeCYInfoBean.setUserId(hot
											.getString("userId"));

									mChallengeCYInfoBean.setStatus(hot
											.getString("status"));
									mChallengeCYInfoBean.setChallengeTime(hot
											.getString("challengeTime"));

									// getInt and getString throw on a missing key; the catch below
									// then dismisses the dialog and sends no message, leaving the
									// lists filled only up to that point.
									mChallengeCYInfoBean.setIsOfficial(hot
											.getInt("isOfficial"));
									mChallengeCYInfoBean.setRewardType(hot
											.getString("rewardType"));
									mChallengeCYInfoBean.setIsJoin(hot
											.getInt("isJoin"));

									lm_list.add(mChallengeCYInfoBean);

								}

								JSONArray join_array = data_obj
										.getJSONArray("join"); // 参与
								JSONObject join = null;

								if (cy_list.size() > 0) {
									cy_list.clear();
								}
								for (int i = 0; i < join_array.length(); i++) {
									join = join_array.getJSONObject(i);
									mChallengeCYInfoBean = new ChallengeCYInfoBean();
									mChallengeCYInfoBean.setChallengeId(join
											.getString("challengeId"));
									mChallengeCYInfoBean.setProjectName(join
											.getString("projectName"));
									mChallengeCYInfoBean.setChallengeImg(join
											.getString("challengeImg"));
									mChallengeCYInfoBean
											.setChallengetypeName(join
													.getString("challengetypeName"));
									mChallengeCYInfoBean.setNumber(join
											.getString("number"));
									mChallengeCYInfoBean.setAge(join
											.getString("age"));
									mChallengeCYInfoBean.setUserId(join
											.getString("userId"));

									mChallengeCYInfoBean.setStatus(join
											.getString("status"));
									mChallengeCYInfoBean.setChallengeTime(join
											.getString("challengeTime"));

									mChallengeCYInfoBean.setIsOfficial(join
											.getInt("isOfficial"));
									mChallengeCYInfoBean.setRewardType(join
											.getString("rewardType"));
									// Entries from "join" and "pub" get isJoin 1, while "hot" and
									// "atten" take isJoin from the JSON.
									mChallengeCYInfoBean.setIsJoin(1);
									cy_list.add(mChallengeCYInfoBean);

								}

								JSONArray pub_array = data_obj
										.getJSONArray("pub"); // 发起
								JSONObject pub = null;

								if (fq_list.size() > 0) {
									fq_list.clear();
								}
								for (int i = 0; i < pub_array.length(); i++) {
									pub = pub_array.getJSONObject(i);
									mChallengeCYInfoBean = new ChallengeCYInfoBean();
									mChallengeCYInfoBean.setChallengeId(pub
											.getString("challengeId"));
									mChallengeCYInfoBean.setProjectName(pub
											.getString("projectName"));
									mChallengeCYInfoBean.setChallengeImg(pub
											.getString("challengeImg"));
									mChallengeCYInfoBean
											.setChallengetypeName(pub
													.getString("challengetypeName"));
									mChallengeCYInfoBean.setNumber(pub
											.getString("number"));
									mChallengeCYInfoBean.setAge(pub
											.getString("age"));
									mChallengeCYInfoBean.setUserId(pub
											.getString("userId"));

									mChallengeCYInfoBean.setStatus(pub
											.getString("status"));
									mChallengeCYInfoBean.setChallengeTime(pub
											.getString("challengeTime"));

									mChallengeCYInfoBean.setIsOfficial(pub
											.getInt("isOfficial"));
									mChallengeCYInfoBean.setRewardType(pub
											.getString("rewardType"));
									mChallengeCYInfoBean.setIsJoin(1);
									fq_list.add(mChallengeCYInfoBean);

								}

								JSONArray atten_array = data_obj
										.getJSONArray("atten"); // 我的关注
								JSONObject atten = null;

								if (gz_list.size() > 0) {
									gz_list.clear();
								}
								for (int i = 0; i < atten_array.length(); i++) {
									atten = atten_array.getJSONObject(i);
									mChallengeCYInfoBean = new ChallengeCYInfoBean();
									mChallengeCYInfoBean.setChallengeId(atten
											.getString("challengeId"));
									mChallengeCYInfoBean.setProjectName(atten
											.getString("projectName"));
									mChallengeCYInfoBean.setChallengeImg(atten
											.getString("challengeImg"));
									mChallengeCYInfoBean
											.setChallengetypeName(atten
													.getString("challengetypeName"));
									mChallengeCYInfoBean.setNumber(atten
											.getString("number"));
									mChallengeCYInfoBean.setAge(atten
											.getString("age"));
									mChallengeCYInfoBean.setUserId(atten
											.getString("userId"));

									mChallengeCYInfoBean.setStatus(atten
											.getString("status"));
									mChallengeCYInfoBean.setChallengeTime(atten
											.getString("challengeTime"));

									mChallengeCYInfoBean.setIsOfficial(atten
											.getInt("isOfficial"));
									mChallengeCYInfoBean.setRewardType(atten
											.getString("rewardType"));
									mChallengeCYInfoBean.setIsJoin(atten
											.getInt("isJoin"));
									gz_list.add(mChallengeCYInfoBean);

								}

								msg.what = 200;
								msg.obj = "数据获取成功";

								// The handler shows tab 0 from lm_list once this message arrives.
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
							
								if (isDestroy) {
									return;
								} else {
									if (Tools.progressDialog.isShowing()) {
										Tools.progressDialog.dismiss();
									}
								}
							
						}
					}
				});
	}

	/**
	 * Builds the request body; when isLogin is not "true" the result is {"userId":""}.
	 */
	private String BaseInfojsonStr() {
		JSONObject obj = new JSONObject();
		try {
			if (preferences.getString("isLogin", "").equals("true")) {

				obj.put("userId", preferences.getString("userId", ""));
			} else {
				obj.put("userId", "");
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Finds the header, search, banner and launch views and registers this fragment as click
	 * listener for the clickable ones.
	 */
	private void initView(View v) {
		title_back_layoutRight = v.findViewById(R.id.title_back_layoutRight);
		title_back_layoutRight.setOnClickListener(this);
		title_tiaozhan_bj = (ImageView) v.findViewById(R.id.title_search_img);
		title_tiaozhan_bj.setOnClickListener(this);
		title_tiaozhan_bj.setVisibility(View.VISIBLE);
		// 头部搜索
		ddq_search_edit = (EditText) v.findViewById(R.id.ddq_search_edit);
		ddq_search_edit.setHint("搜索挑战关键字或邀请ID");
		ddq_search_img = v.findViewById(R.id.ddq_search_img);
		ddq_search_img.setOnClickListener(this);

		// Casting requires the application object to be a MyApplication.
		mApplication = (MyApplication) getActivity()
				.getApplicationContext();


		viewpager_game_lin = v.findViewById(R.id.viewpager_game_lin);
		viewPager = (InfiniteLoopViewPager) v
				.findViewById(R.id.whatsnew_viewpager_games);
		games_viewpage = (ChallengeViewPager) v
				.findViewById(R.id.games_viewpage);

		game_radioGroup = (RadioGroup) v.findViewById(R.id.game_radioGroup);

		challenge_fq_lin = v.findViewById(R.id.challenge_fq_lin);
		challenge_fq_lin_btn = (TextView) v
				.findViewById(R.id.challenge_fq_lin_btn);
		challenge_fq_lin_btn.setOnClickListener(this);

	}

	/**
	 * The cursor's width is a quarter of SConfig.screen_width, and offset centres it in a quarter
	 * of the real screen width. For example, screenW 1080 and SConfig.screen_width 1000 give (270
	 * - 250) / 2 = 10.
	 */
	private void InitImageView(View v) {
		cursor = (ImageView) v.findViewById(R.id.cursor);

		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
				SConfig.screen_width / 4,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		cursor.setLayoutParams(para);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		offset = (screenW / 4 - SConfig.screen_width / 4) / 2;

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置

		games_lm_text = (TextView) v.findViewById(R.id.games_lm_text);
		// Tab 0 starts highlighted, matching the pager's first page.
		games_lm_text.setTextColor(getActivity().getResources().getColor(
				R.color.fuzhuse_green));
		games_cy_text = (TextView) v.findViewById(R.id.games_cy_text);
		games_fq_text = (TextView) v.findViewById(R.id.games_fq_text);
		games_gz_text = (TextView) v.findViewById(R.id.games_gz_text);

		// Each title jumps the tab pager to its index; MyOnPageChangeListener then does the
		// highlight, animation and list swap.
		games_lm_text.setOnClickListener(new MyOnClickListener(0));
		games_cy_text.setOnClickListener(new MyOnClickListener(1));
		games_fq_text.setOnClickListener(new MyOnClickListener(2));
		games_gz_text.setOnClickListener(new MyOnClickListener(3));

		challenge_zy_listview = (NoScrollListview) v
				.findViewById(R.id.challenge_zy_listview);
		// Keeps the list from taking focus.
		challenge_zy_listview.setFocusable(false);
		whatsnew_viewpager_games_img = (ImageView) v
				.findViewById(R.id.whatsnew_viewpager_games_img);
		// This single banner image is handled in onClick, which reads the first banner.
		whatsnew_viewpager_games_img.setOnClickListener(this);
	}

	/**
	 * Uses the same retry and timeout settings as the list request and posts {"spaceId":"3"}. Each
	 * banner is appended, then what 200 or -200 is sent with the banner tag so checkHandler builds
	 * or hides the carousel.
	 */
	private void getStrInfo() {
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("HTTP_RAW_POST_DATA",
				Tools.JsonObjectStr(PageViewjsonStr()));

			if (isDestroy) {
				return;
			}
		fh.post(SConfig.BASE_URL + SConfig.LINDOU_getFocus, params,
				new AjaxCallBack<Object>() {

					public void onStart() {
						super.onStart();

					}

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (isDestroy) {
							return;
						} else {
							if (Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();
							}
						}
					}

					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							JSONObject obj = new JSONObject(t.toString());
							Message msg = new Message();
							if (obj.getString("code").equals("200")) {

								JSONArray lb_array = obj.getJSONArray("list");
								for (int i = 0; i < lb_array.length(); i++) {
									JSONObject obj_list = lb_array
											.getJSONObject(i);

									mLunBoPictureInfo = new LunBoPictureInfo();
									mLunBoPictureInfo.setTitle(obj_list
											.getString("title"));
									mLunBoPictureInfo.setImgPath(obj_list
											.getString("imgPath"));
									mLunBoPictureInfo.setThreadId(obj_list
											.getString("threadId"));
									mLunBoPictureInfo.setImageType(obj_list
											.getString("imageType"));
									mLunBoPictureInfo_list
											.add(mLunBoPictureInfo);

								}

								msg.what = 200;
								msg.obj = "游戏轮播图";
								checkHandler.sendMessage(msg);

							} else if (obj.getString("code").equals("-200")) {
								msg.what = -200;
								msg.obj = "游戏轮播图";
								checkHandler.sendMessage(msg);
							} else {
								msg.what = 400;
								msg.obj = obj.getString("message");
								checkHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (isDestroy) {
								return;
							} else {
								if (Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
							}
						}
					}
				});
	}

	/**
	 * The request body for the banner call.
	 */
	private String PageViewjsonStr() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("spaceId", "3");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Clears the page list so a rebuild does not add a second set. Each of the four pages is a
	 * ViewpageChallengeNotView window started under ids "1" to "4". getView attaches no list extra
	 * for these ids.
	 */
	private void initPagerViewer() {
		if (list.size() > 0) {
			list.clear();
		}
		Intent intent_1 = new Intent(getActivity(),
				ViewpageChallengeNotView.class);
		list.add(getView("1", intent_1));
		Intent intent_2 = new Intent(getActivity(),
				ViewpageChallengeNotView.class);
		list.add(getView("2", intent_2));
		Intent intent_3 = new Intent(getActivity(),
				ViewpageChallengeNotView.class);
		list.add(getView("3", intent_3));
		Intent intent_4 = new Intent(getActivity(),
				ViewpageChallengeNotView.class);
		list.add(getView("4", intent_4));

		games_viewpage.setAdapter(new ActivityPagerAdapter(list));
		// 默认初始第一个
		games_viewpage.setCurrentItem(0);
		// 滑动监听
		games_viewpage.setOnPageChangeListener(new MyOnPageChangeListener());
		// Dismisses a dialog that may still be open from an earlier request.
		if (Tools.progressDialog.isShowing()) {
			Tools.progressDialog.dismiss();
		}
	}

	/**
	 * Distances are measured from the left edge. one = 2 * offset + SConfig.screen_width / 4, so
	 * with offset 10 and a width of 1000 one is 270, two is 540 and three is 810, a quarter of a
	 * 1080-pixel screen per tab.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		int one = offset * 2 + SConfig.screen_width / 4;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
		int three = one * 3;// 页卡1 -> 页卡4 偏移量

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
			case 0:
				setTextColorView(games_lm_text, games_cy_text, games_fq_text,
						games_gz_text);

				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, 0, 0, 0);
				}
				setListViewInfo(lm_list, "ChallengeLMActivity");
				break;
			case 1:
				setTextColorView(games_cy_text, games_lm_text, games_fq_text,
						games_gz_text);

				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, one, 0, 0);
				}
				setListViewInfo(cy_list, "ChallengeCYActivity");

				break;
			case 2:
				// fq界面
				setTextColorView(games_fq_text, games_cy_text, games_lm_text,
						games_gz_text);

				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, two, 0, 0);
				}
				setListViewInfo(fq_list, "ChallengeFQActivity");
				break;
			case 3:
				// gz界面

				setTextColorView(games_gz_text, games_cy_text, games_lm_text,
						games_fq_text);

				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, three, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, three, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, three, 0, 0);
				}
				setListViewInfo(gz_list, "ChallengeGZActivity");
				break;
			}
			// Stored before the animation runs so the next selection starts from this tab.
			currIndex = position;
			// Keeps the cursor at the end position once the 300 ms animation finishes.
			animation.setFillAfter(true);// true;设置动画在动画结束后保持其结束状态
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (manager != null) {
			manager.dispatchDestroy(true);
		}
	}

	/**
	 * Remembers a tab index and selects that page on click.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			games_viewpage.setCurrentItem(index);
		}
	}

	/**
	 * Adds the matching list as a Serializable "list" extra only when id is "lm", "cy", "fq" or
	 * "gz". It then starts the activity under id in the manager and returns its window's decor
	 * view as the page.
	 */
	private View getView(String id, Intent intent) {

		if (id.equals("lm")) {
			intent.putExtra("list", (Serializable) lm_list);
		} else if (id.equals("cy")) {
			intent.putExtra("list", (Serializable) cy_list);
		} else if (id.equals("fq")) {
			intent.putExtra("list", (Serializable) fq_list);
		} else if (id.equals("gz")) {
			intent.putExtra("list", (Serializable) gz_list);
		}
		return manager.startActivity(id, intent).getDecorView();
	}

	/**
	 * Serves fixed page views from the given list. saveState returns null and restoreState does
	 * nothing, so no pager state is saved.
	 */
	public class ActivityPagerAdapter extends PagerAdapter {
		List<View> list = new ArrayList<View>();

		public ActivityPagerAdapter(ArrayList<View> list) {
			this.list = list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager pViewPager = ((ViewPager) container);
			// Removes the stored page view for this position, not the object argument; both are
			// the same view.
			pViewPager.removeView(list.get(position));
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.addView(list.get(position));
			// The view itself is the key, which isViewFromObject compares by identity.
			return list.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ddq_search_img:
		{
			Intent intent = new Intent(getActivity(), AllSearchActivity.class);
			// Sends the trimmed search text along with a type tag to the search screen.
			intent.putExtra("search_edt", ddq_search_edit.getText().toString()
					.trim());
			intent.putExtra("type", "挑战");
			startActivity(intent);
		}
			break;
		case R.id.title_search_img:// 高级搜索
		{
			Intent intent = new Intent(getActivity(),
					MoreChallengeSearchActivity.class);
			startActivity(intent);
		}
			break;

		case R.id.challenge_fq_lin_btn:// 立即发起
		{
			// Launching a challenge needs isLogin to be "true"; otherwise the login screen opens.
			if (preferences.getString("isLogin", "").equals("true")) {
				Intent intent = new Intent(getActivity(),
						ChallengeFaBuActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		}
			break;

		case R.id.whatsnew_viewpager_games_img: // 图片
		{
			// This image is shown only when there is exactly one banner, so index 0 is that
			// banner. It uses the same type mapping as the carousel tap.
			if (mLunBoPictureInfo_list.get(0).getImageType().equals("1")) {
				Intent intent_ZuoPin = new Intent(getActivity(),
						ZuoPinDetailInfoActivity.class);
				intent_ZuoPin.putExtra("threadId", mLunBoPictureInfo_list.get(0)
						.getThreadId());
				startActivity(intent_ZuoPin);
			} else if (mLunBoPictureInfo_list.get(0).getImageType().equals("2")) {
				Intent intent_TieZi = new Intent(getActivity(),
						TieZiDetailInfoActivity.class);
				intent_TieZi.putExtra("threadId", mLunBoPictureInfo_list.get(0)
						.getThreadId());
				startActivity(intent_TieZi);
			} else if (mLunBoPictureInfo_list.get(0).getImageType().equals("3")) {
				Intent intent_challengeDetails = new Intent(getActivity(),
						ChallengeDetailsActivity.class);
				intent_challengeDetails.putExtra("challengeId",
						mLunBoPictureInfo_list.get(0).getThreadId());
				startActivity(intent_challengeDetails);
			}else if(mLunBoPictureInfo_list.get(0).getImageType().equals("4")){
				
			}
		}
			break;

		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Makes the next onStart refetch the lists and return to tab 0.
		SConfig.challenge_zy_fb = "1";
	}

	/****************************** 刷新ListView数据开始 ********************************************/

	private void setListViewInfo(List<ChallengeCYInfoBean> list,
			String activityName) {
		// Each call builds a new adapter with activityName. An empty "pub" list shows the launch
		// placeholder instead of the list, and any other empty tab gets an empty adapter.
		if (list.size() > 0) {
			challenge_fq_lin.setVisibility(View.GONE);
			myAdapter = new ChallengeLMAdapter(getActivity(), list, mListener,
					challenge_zy_listview, activityName);
			challenge_zy_listview.setAdapter(myAdapter);
			challenge_zy_listview.setVisibility(View.VISIBLE);
		} else {
			if (activityName.equals("ChallengeFQActivity")) {
				challenge_fq_lin.setVisibility(View.VISIBLE);
				challenge_zy_listview.setVisibility(View.GONE);
			} else {
				challenge_fq_lin.setVisibility(View.GONE);
				myAdapter = new ChallengeLMAdapter(getActivity(), list,
						mListener, challenge_zy_listview, activityName);
				challenge_zy_listview.setAdapter(myAdapter);
				challenge_zy_listview.setVisibility(View.VISIBLE);
			}
		}
	}

	/****************************** 刷新ListView数据结束 ********************************************/
	public void setTextColorView(TextView selected, TextView other1, TextView other2,
			TextView other3) {
		// The first view gets the green highlight and the other three get the body text colour, so
		// their order does not matter.
		selected.setTextColor(getActivity().getResources().getColor(
				R.color.fuzhuse_green));
		other1.setTextColor(getActivity().getResources().getColor(R.color.zhengwen));
		other2.setTextColor(getActivity().getResources().getColor(R.color.zhengwen));
		other3.setTextColor(getActivity().getResources().getColor(R.color.zhengwen));
	}

}
