package com.cyvaza.lingdou.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.cyvaza.lingdou.MyApplication;
import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.DouDouQuanGridViewAdapter;
import com.cyvaza.lingdou.bean.LunBoPictureInfo;
import com.cyvaza.lingdou.bean.RMDouDouQuanBean;
import com.cyvaza.lingdou.bean.ShouYeChallengeBean;
import com.cyvaza.lingdou.challenge.ChallengeDetailsActivity;
import com.cyvaza.lingdou.challenge.MoreChallengeSearchActivity;
import com.cyvaza.lingdou.doudougroup.AllSearchActivity;
import com.cyvaza.lingdou.doudougroup.DouGroupDetailInfoActivity;
import com.cyvaza.lingdou.doudougroup.MoreDouDouQuanActivity;
import com.cyvaza.lingdou.doudougroup.TieZiDetailInfoActivity;
import com.cyvaza.lingdou.doudougroup.ZuoPinDetailInfoActivity;
import com.cyvaza.lingdou.login.LoginActivity;
import com.cyvaza.lingdou.my.StationInformation;
import com.cyvaza.lingdou.picture.BitmapCacheYfx;
import com.cyvaza.lingdou.shouye.BannerActivity;
import com.cyvaza.lingdou.shouye.BitmapHelp;
import com.cyvaza.lingdou.tools.MyGridView;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;
import com.cyvaza.lingdou.viewpager.CycleViewPager;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "ShowToast" })
public class FragmentShouye extends Fragment implements View.OnClickListener {

	private TextView shouye_lmddq_more, text_title, shouye_lmttxm_more,
			first_game_name, first_game_name_title, first_game_time,
			first_game_time_text, first_game_tz_nums, shouye_game_two_time,
			shouye_game_two_name, shouye_game_two_name_tz_text,
			shouye_game_three_time, shouye_game_three_name,
			shouye_game_three_name_tz_text;
	private RadioGroup shouye_radioGroup;
	private View shouye_game_first_btn, shouye_game_two_btn,
			shouye_game_three_btn, title_message_layout, title_search_layout,
			title_title_layout, shouye_game_view, shouye_view, game_one_time,
			game_two_time;
	private MyGridView gridview;
	private RadioButton[] mRadioButton;// 小圆点
	private ImageView shouye_game_two_img, game_big_play,
			shouye_game_three_img, title_search_img;
	private RelativeLayout game_big_img, shouye_game_two, shouye_game_three;
	private TextView title_message;
	private SharedPreferences preferences;
	private boolean isDestroy = false;
	private boolean isResume=false;
	private RMDouDouQuanBean mRMDouDouQuanBean;
	private ShouYeChallengeBean mShouYeChallengeBeans;
	private LunBoPictureInfo mLunBoPictureInfo;
	private List<LunBoPictureInfo> mLunBoPictureInfo_list = new ArrayList<LunBoPictureInfo>();
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private List<RMDouDouQuanBean> mRMDouDouQuanBean_list = new ArrayList<RMDouDouQuanBean>();
	private List<ShouYeChallengeBean> mShouYeChallengeBeans_List = new ArrayList<ShouYeChallengeBean>();
	private FinalBitmap fbit;
	
	private CycleViewPager cycleViewPager;
	private DouDouQuanGridViewAdapter mDouDouQuanGridViewAdapter;
	private ImageLoader mImageLoader_cs;
	private RequestQueue mQueue;
	private MyApplication mApplication;
	// Counts the successful page loads: banner, hot groups and hot challenges. When it reaches 3
	// the progress dialog is dismissed and the count goes back to 0. The unread-count result does
	// not add to it.
	private int httpnums = 0;
	// Every request result comes through this handler. For what 200, obj is a tag string naming
	// which load finished. For -200 and 400, obj is the server's message. For 10000, obj is the
	// index of the indicator dot to check.
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Any result other than 200 closes the shared progress dialog at once. A 200 closes it
			// only after all three page loads have reported, as counted in httpnums.
			if (!isDestroy && msg.what != 200) {
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
			}
			switch (msg.what) {
			case 200:
				if (!isDestroy) {
					// 未读信息条数
					if (msg.obj.toString().equals("未读信息条数")) {
						if (SConfig.NotReadMessage == 0) {
							title_message.setVisibility(View.GONE);
						} else {
							title_message.setVisibility(View.VISIBLE);
							title_message.setText(String
									.valueOf(SConfig.NotReadMessage));
						}
					}
					// 首页轮播图
					if (msg.obj.toString().equals("首页轮播图")) {
						httpnums++;
						if (!isDestroy) {
							// Old indicator views are cleared before the pager is rebuilt. With an
							// empty banner list the whole banner area is hidden instead.
							shouye_radioGroup.removeAllViews();
							if (mLunBoPictureInfo_list.size() != 0) {
								Log.i("=====", "首页轮播图执行成功");
								viewpager_ddq_lin.setVisibility(View.VISIBLE);
								initialize();
							} else {
								viewpager_ddq_lin.setVisibility(View.GONE);
							}
						}
					}
					// 热门豆豆圈
					if (msg.obj.toString().equals("获取热门豆豆圈数据成功")) {
						httpnums++;
						// A new adapter is built on each success, over the same list that
						// ItemClickListener indexes, so grid positions and list entries stay
						// aligned.
						mDouDouQuanGridViewAdapter = new DouDouQuanGridViewAdapter(
								getActivity(), mRMDouDouQuanBean_list, gridview);
						gridview.setAdapter(mDouDouQuanGridViewAdapter);
					}
					// 热门挑战项目
					if (msg.obj.toString().equals("热门挑战项目")) {
						httpnums++;
						setChallengeView();
					}
					if (httpnums == 3) {
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
						httpnums = 0;
					}
				}
				break;
			case 400:
				if (!isDestroy) {
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;
			case -200:
				if (!isDestroy) {
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;
			case 10000:
				// msg.obj holds the index as a string. Only the dot at that index ends up checked
				// and every other dot is unchecked. An obj that is not a number throws
				// NumberFormatException.
				for (int i = 0; i < mRadioButton.length; i++) {
					if (i == Integer.valueOf(msg.obj.toString())) {
						mRadioButton[i].setChecked(true);
					} else {
						mRadioButton[i].setChecked(false);
					}
				}
				break;
			default:
				break;
			}

			return true;
		}
	});

	// Fills up to three challenge slots from the list. Entry 0 goes to the large card, and entries
	// 1 and 2 go to the two small cards. A slot is only touched when the list has that many
	// entries. The section is made visible in every case, even when the list is empty.
	protected void setChallengeView() {
		if (mShouYeChallengeBeans_List.size() > 0) {
			if (mShouYeChallengeBeans_List.get(0).getImgPath().equals("")
					|| mShouYeChallengeBeans_List.get(0).getImgPath() == null) {
				game_big_img.setBackgroundResource(R.drawable.mr_shouye);
			} else {
				fbit.display(game_big_img, SConfig.BASE_URL_IMG
						+ mShouYeChallengeBeans_List.get(0).getImgPath());
			}
			first_game_name.setText(mShouYeChallengeBeans_List.get(0)
					.getChallengeName());
			// Type 1 shows the official label followed by the type name, and type 2 hides the
			// label. Any other value leaves the label as it was.
			if (mShouYeChallengeBeans_List.get(0).getChallengeType() == 1) {
				first_game_name_title.setVisibility(View.VISIBLE);
				first_game_name_title.setText("官方举办-"
						+ mShouYeChallengeBeans_List.get(0)
								.getChallengetypeName());
			} else if (mShouYeChallengeBeans_List.get(0).getChallengeType() == 2) {
				first_game_name_title.setVisibility(View.GONE);
			}
			first_game_time.setText(mShouYeChallengeBeans_List.get(0).getTime());
			// The time text "已结束" marks a finished challenge, and the extra time caption is hidden
			// for it.
			if (mShouYeChallengeBeans_List.get(0).getTime().equals("已结束")) {
				first_game_time_text.setVisibility(View.GONE);
			} else {
				first_game_time_text.setVisibility(View.VISIBLE);
			}
			first_game_tz_nums.setText(mShouYeChallengeBeans_List.get(0)
					.getChallengeNums()
					+ "个小灵仙已挑战");
			// Media type "1" hides the play icon and removes the click listener, so tapping the
			// card no longer starts video playback. The two small cards below follow the same
			// rule.
			if (mShouYeChallengeBeans_List.get(0).getMediaType().equals("1")) {
				game_big_play.setVisibility(View.GONE);
				game_big_img.setOnClickListener(null);
			}
		}
		if (mShouYeChallengeBeans_List.size() > 1) {
			if (mShouYeChallengeBeans_List.get(1).getImgPath().equals("")
					|| mShouYeChallengeBeans_List.get(1).getImgPath() == null) {
				shouye_game_two.setBackgroundResource(R.drawable.mr_shouye);
			} else {
				fbit.display(shouye_game_two, SConfig.BASE_URL_IMG
						+ mShouYeChallengeBeans_List.get(1).getImgPath());
			}
			shouye_game_two_name.setText(mShouYeChallengeBeans_List.get(1)
					.getChallengeName());
			shouye_game_two_time.setText(mShouYeChallengeBeans_List.get(1)
					.getTime());
			shouye_game_two_name_tz_text.setText(mShouYeChallengeBeans_List
					.get(1).getChallengeNums() + "个小灵仙已挑战");
			if (mShouYeChallengeBeans_List.get(1).getMediaType().equals("1")) {
				shouye_game_two_img.setVisibility(View.GONE);
				shouye_game_two.setOnClickListener(null);
			}
		}
		if (mShouYeChallengeBeans_List.size() > 2) {
			if (mShouYeChallengeBeans_List.get(2).getImgPath().equals("")
					|| mShouYeChallengeBeans_List.get(2).getImgPath() == null) {
				shouye_game_three.setBackgroundResource(R.drawable.mr_shouye);
			} else {
				fbit.display(shouye_game_three, SConfig.BASE_URL_IMG
						+ mShouYeChallengeBeans_List.get(2).getImgPath());
			}
			shouye_game_three_name.setText(mShouYeChallengeBeans_List.get(2)
					.getChallengeName());
			shouye_game_three_time.setText(mShouYeChallengeBeans_List.get(2)
					.getTime());
			shouye_game_three_name_tz_text.setText(mShouYeChallengeBeans_List
					.get(2).getChallengeNums() + "个小灵仙已挑战");
			if (mShouYeChallengeBeans_List.get(2).getMediaType().equals("1")) {
				shouye_game_three_img.setVisibility(View.GONE);
				shouye_game_three.setOnClickListener(null);
			}
		}
		shouye_game_view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(!isResume){
			
			isResume=true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment1, container, false);
		mQueue = Volley.newRequestQueue(getActivity());
		mImageLoader_cs = new ImageLoader(mQueue,
				new BitmapCacheYfx());
		preferences = getActivity().getSharedPreferences(
				"lingdou", Context.MODE_PRIVATE);

		// Both the loading and the failure placeholder of this FinalBitmap are mr_shouye, the same
		// drawable that setChallengeView uses when an image path is empty.
		fbit = BitmapHelp.getFinalBitmap(getActivity());
		fbit.configLoadfailImage(R.drawable.mr_shouye);
		fbit.configLoadingImage(R.drawable.mr_shouye);

		title_message_layout = v.findViewById(R.id.title_message_layout);
		title_message_layout.setVisibility(View.VISIBLE);
		title_message_layout.setOnClickListener(this);

		title_title_layout = v.findViewById(R.id.title_title_layout);
		title_title_layout.setVisibility(View.VISIBLE);
		title_search_layout = v.findViewById(R.id.title_search_layout);
		title_search_layout.setOnClickListener(this);
		title_search_layout.setVisibility(View.VISIBLE);
		text_title = (TextView) v.findViewById(R.id.title_title);
		text_title.setText("首页");
		text_title.setVisibility(View.VISIBLE);
		title_message = (TextView) v.findViewById(R.id.title_message);
		title_message.setVisibility(View.GONE);
		title_search_img = (ImageView) v.findViewById(R.id.title_search_img);
		title_search_img.setVisibility(View.VISIBLE);

		game_one_time = v.findViewById(R.id.game_one_time);
		// Alpha 126 out of 255 makes the time badge backgrounds about half transparent.
		game_one_time.getBackground().setAlpha(126);
		game_two_time = v.findViewById(R.id.game_two_time);
		game_two_time.getBackground().setAlpha(126);
		initView(v);
		mApplication = (MyApplication) getActivity().getApplicationContext();
		// The dialog is shown before any request starts, because the request callbacks and the
		// handler are the only places that dismiss it. The Universal Image Loader singleton is
		// also set up before the banner request is sent.
		Tools.showProgress(getActivity(), R.string.dialog_msg, true);
		// 初始化ImageLoader
		configImageLoader();
		// Three loads start here, and each one reports to checkHandler, which counts it in
		// httpnums. The unread count is fetched here and whenever the fragment is shown again,
		// when the user is logged in.
		getStrInfo();
		setGridViewAdapter();
		getLMChallengeInfo();
		if (preferences.getString("isLogin", "").equals("true")) {
			getNotReadMessageNums();
		}

		return v;

	}

	private void getNotReadMessageNums() {
		FinalHttp fh = new FinalHttp();
		// This request uses one retry and a 5000 ms timeout, while the three page loads use three
		// retries.
		fh.configRequestExecutionRetryCount(1);
		fh.configTimeout(5 * 1000);
		AjaxParams params = new AjaxParams();
		// The JSON body is sent as the single form field HTTP_RAW_POST_DATA. The banner request
		// sends its body the same way.
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(NotReadMessagejsonStr()));
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL+SConfig.LINDOU_getUnreadCount, params,
					new AjaxCallBack<Object>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (!isDestroy) {
								if (Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
							}
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								JSONObject obj = new JSONObject(t.toString());
								Message msg = new Message();
								// Only code "200" updates the shared unread count. For -200 and
								// any other code the server message goes to the handler, which
								// then just closes the dialog.
								if (obj.getString("code").equals("200")) {
									SConfig.NotReadMessage=obj.getInt("count");
									msg.what=200;
									msg.obj="未读信息条数";
									checkHandler.sendMessage(msg);
								} else if (obj.getString("code").equals("-200")) {
									msg.what=-200;
									msg.obj=obj.getString("message");
									checkHandler.sendMessage(msg);
								} else {
									msg.what=400;
									msg.obj=obj.getString("message");
									checkHandler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (!isDestroy) {
									if (Tools.progressDialog.isShowing()) {
										Tools.progressDialog.dismiss();
									}
								}
							}
						}
					});
		}
	}

	private void initView(View parentView) {
		viewpager_ddq_lin = parentView.findViewById(R.id.viewpager_ddq_lin);
		Log.i("-----", SConfig.sdkVersion+"");
		// On API 21 and above the pager is looked up among this fragment's child fragments. Older
		// versions look it up in the activity's fragment manager.
		if (SConfig.sdkVersion > 20) {
			cycleViewPager = (CycleViewPager) getChildFragmentManager()
					.findFragmentById(R.id.fragment_cycle_viewpager_content);
		}else {
			if(SConfig.sdkVersion < 21){
				cycleViewPager = (CycleViewPager) getFragmentManager()
						.findFragmentById(R.id.fragment_cycle_viewpager_content);
			}
		}

		shouye_radioGroup = (RadioGroup) parentView
				.findViewById(R.id.shouye_radioGroup);

		shouye_lmddq_more = (TextView) parentView
				.findViewById(R.id.shouye_lmddq_more);
		shouye_lmddq_more.setOnClickListener(this);

		gridview = (MyGridView) parentView.findViewById(R.id.gridview);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 透明选择器
		gridview.setOverScrollMode(View.OVER_SCROLL_NEVER); // 关闭OverScroll效果
		gridview.setOnItemClickListener(new ItemClickListener());

		shouye_game_view = parentView.findViewById(R.id.shouye_game_view);

		shouye_game_first_btn = parentView
				.findViewById(R.id.shouye_game_first_btn);
		shouye_game_first_btn.setOnClickListener(this);
		shouye_game_two_btn = parentView.findViewById(R.id.shouye_game_two_btn);
		shouye_game_two_btn.setOnClickListener(this);
		shouye_game_three_btn = parentView
				.findViewById(R.id.shouye_game_three_btn);
		shouye_game_three_btn.setOnClickListener(this);
		game_big_img = (RelativeLayout) parentView
				.findViewById(R.id.game_big_img);
		ViewGroup.LayoutParams params_game = game_big_img.getLayoutParams();
		// The large card is a quarter of the screen height, for example 480 px on a 1920 px
		// screen.
		params_game.height = SConfig.screen_height / 4;
		game_big_img.setLayoutParams(params_game);
		game_big_img.setOnClickListener(this);

		first_game_name = (TextView) parentView
				.findViewById(R.id.first_game_name);
		first_game_name_title = (TextView) parentView
				.findViewById(R.id.first_game_name_title);
		first_game_time = (TextView) parentView
				.findViewById(R.id.first_game_time);
		first_game_time_text = (TextView) parentView
				.findViewById(R.id.first_game_time_text);
		first_game_tz_nums = (TextView) parentView
				.findViewById(R.id.first_game_tz_nums);

		shouye_game_two = (RelativeLayout) parentView
				.findViewById(R.id.shouye_game_two);
		ViewGroup.LayoutParams pp = shouye_game_two.getLayoutParams();
		// Each small card is half the screen width less dip2px(30), and an eighth of the screen
		// height. On a 1080×1920 screen where dip2px(30) is 90, that is 540 - 90 = 450 px wide and
		// 240 px high.
		pp.width = (SConfig.screen_width / 2) - Tools.dip2px(getActivity(), 30);
		pp.height = SConfig.screen_height / 8;
		shouye_game_two.setLayoutParams(pp);
		shouye_game_two.setOnClickListener(this);
		shouye_game_two_time = (TextView) parentView
				.findViewById(R.id.shouye_game_two_time);
		shouye_game_two_name = (TextView) parentView
				.findViewById(R.id.shouye_game_two_name);
		shouye_game_two_name_tz_text = (TextView) parentView
				.findViewById(R.id.shouye_game_two_name_tz_text);

		shouye_game_three = (RelativeLayout) parentView
				.findViewById(R.id.shouye_game_three);
		// The third card reuses the same LayoutParams object as the second, so the two always
		// share one size. Changing pp resizes both cards.
		shouye_game_three.setLayoutParams(pp);
		shouye_game_three.setOnClickListener(this);
		shouye_game_three_time = (TextView) parentView
				.findViewById(R.id.shouye_game_three_time);
		shouye_game_three_name = (TextView) parentView
				.findViewById(R.id.shouye_game_three_name);
		shouye_game_three_name_tz_text = (TextView) parentView
				.findViewById(R.id.shouye_game_three_name_tz_text);

		LinearLayout.LayoutParams params_shouye_view = new LinearLayout.LayoutParams(
				SConfig.screen_width, SConfig.screen_height / 20);
		shouye_view = parentView.findViewById(R.id.shouye_view);
		shouye_view.setLayoutParams(params_shouye_view);

		shouye_lmttxm_more = (TextView) parentView
				.findViewById(R.id.shouye_lmttxm_more);
		shouye_lmttxm_more.setOnClickListener(this);

		shouye_game_two_img = (ImageView) parentView
				.findViewById(R.id.shouye_game_two_img);
		game_big_play = (ImageView) parentView.findViewById(R.id.game_big_play);
		shouye_game_three_img = (ImageView) parentView
				.findViewById(R.id.shouye_game_three_img);

	}

	/**
	 * 添加数据源
	 */
	private void setGridViewAdapter() {
		getGridViewList();
	}

	/**
	 * 获取热门豆豆圈
	 */
	private void getGridViewList() {
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5 * 1000);
		if (!isDestroy) {
			fh.get(SConfig.BASE_URL+SConfig.LINDOU_getHotGroup, new AjaxCallBack<Object>() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (!isDestroy) {
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject obj = new JSONObject(t.toString());
						Message msg = new Message();
						if (obj.getString("code").equals("200")) {
							if(mRMDouDouQuanBean_list.size()>0){
								mRMDouDouQuanBean_list.clear();
							}
							JSONArray list_array = obj.getJSONArray("data");
							for (int i = 0; i < list_array	.length(); i++) {
								JSONObject list_obj = list_array.getJSONObject(i);
								mRMDouDouQuanBean=new RMDouDouQuanBean();
								mRMDouDouQuanBean.setTitle(list_obj.getString("title"));
								mRMDouDouQuanBean.setImgPath(list_obj.getString("imgPath"));
								mRMDouDouQuanBean.setGroupId(list_obj.getString("groupId"));
								mRMDouDouQuanBean_list.add(mRMDouDouQuanBean);
							}
							msg.what=200;
							msg.obj="获取热门豆豆圈数据成功";
							checkHandler.sendMessage(msg);
						} else if (obj.getString("code").equals("-200")) {
							msg.what=-200;
							msg.obj=obj.getString("message");
							checkHandler.sendMessage(msg);
						} else {
							msg.what=400;
							msg.obj=obj.getString("message");
							checkHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (!isDestroy) {
							if (Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();
							}
						}
					}
				}
			});
		}
	}

	// 热门挑战项目信息
	protected void getLMChallengeInfo() {
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5 * 1000);
		if (!isDestroy) {
			fh.get(SConfig.BASE_URL+SConfig.LINDOU_getHotChallenge, new AjaxCallBack<Object>() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (!isDestroy) {
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.i("热门挑战", "" + t.toString());
					try {
						JSONObject obj = new JSONObject(t.toString());
						Message msg = new Message();
						if (obj.getString("code").equals("200")) {
							// The list is cleared before refilling, so a repeated success replaces
							// the previous entries instead of appending to them.
							if(mShouYeChallengeBeans_List.size()>0){
								mShouYeChallengeBeans_List.clear();
							}
							JSONArray challenge_array = obj.getJSONArray("data");
							// Every field is read with getString or getInt, which throw when a key
							// is missing. The catch then only closes the dialog: no message
							// reaches the handler, and the list keeps whatever entries were parsed
							// before the failure.
							for (int i1 = 0; i1 < challenge_array.length(); i1++) {
								JSONObject obj_list = challenge_array.getJSONObject(i1);
								mShouYeChallengeBeans=new ShouYeChallengeBean();
								mShouYeChallengeBeans.setChallengeId(obj_list.getString("challengeId"));
								mShouYeChallengeBeans.setChallengeName(obj_list.getString("challengeName"));
								mShouYeChallengeBeans.setImgPath(obj_list.getString("imgPath"));
								mShouYeChallengeBeans.setVideo(obj_list.getString("video"));
								mShouYeChallengeBeans.setChallengeNums(obj_list.getString("challengeNums"));
								mShouYeChallengeBeans.setCheckedate(obj_list.getString("checkedate"));
								mShouYeChallengeBeans.setChallengetypeName(obj_list.getString("challengetypeName"));
								mShouYeChallengeBeans.setChallengeType(obj_list.getInt("challengeType"));
								mShouYeChallengeBeans.setTime(obj_list.getString("time"));
								mShouYeChallengeBeans.setMediaType(obj_list.getString("media_type"));
								mShouYeChallengeBeans_List.add(mShouYeChallengeBeans);
							}
							msg.what=200;
							msg.obj="热门挑战项目";
							checkHandler.sendMessage(msg);
						} else if (obj.getString("code").equals("-200")) {
							msg.what=-200;
							msg.obj=obj.getString("message");
							checkHandler.sendMessage(msg);
						} else {
							msg.what=400;
							msg.obj=obj.getString("message");
							checkHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (!isDestroy) {
							if (Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();
							}
						}
					}
				}
			});
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// ---when hidden==false fragment.show()
		if (!hidden) {
			// When the fragment is shown again, the banner is reloaded only if the earlier load
			// left the list empty. The unread count is requested only when isLogin holds the
			// string "true".
			if (mLunBoPictureInfo_list.size() == 0) {
				getStrInfo();
			}
			if (preferences.getString("isLogin", "").equals("true")) {
				getNotReadMessageNums();
			}
		} else {
			MyApplication.isRun = false;
			checkHandler.removeCallbacks(null);
			isResume=true;
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mQueue != null) {
			mQueue.stop();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// isDestroy stops late network callbacks and handler branches from touching the dialog and
		// the views. Messages already queued on the handler are dropped as well.
		isDestroy = true;
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}

	// 轮播图
	private void getStrInfo() {
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5 * 1000);
		AjaxParams params = new AjaxParams();
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(PageViewjsonStr()));
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL+SConfig.LINDOU_getFocus, params, new AjaxCallBack<Object>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (!isDestroy) {
								if (Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
							}
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							Log.i("=======", "轮播图" + t.toString());
							try {
								JSONObject obj = new JSONObject(t.toString());
								Message msg = new Message();
								if (obj.getString("code").equals("200")) {
									if (mLunBoPictureInfo_list.size() > 0) {
										mLunBoPictureInfo_list.clear();
									}
									// This response lists banners under "list", while the
									// hot-group and hot-challenge responses use "data".
									JSONArray lb_array = obj.getJSONArray("list");
									for (int i1 = 0; i1 < lb_array	.length(); i1++) {
										JSONObject obj_list = lb_array.getJSONObject(i1);
										mLunBoPictureInfo = new LunBoPictureInfo();
										mLunBoPictureInfo.setTitle(obj_list.getString("title"));
										mLunBoPictureInfo.setImgPath(obj_list.getString("imgPath"));
										mLunBoPictureInfo.setThreadId(obj_list.getString("threadId"));
										mLunBoPictureInfo.setImageType(obj_list.getString("imageType"));
										mLunBoPictureInfo_list.add(mLunBoPictureInfo);
									}
									msg.what=200;
									msg.obj="首页轮播图";
									checkHandler.sendMessage(msg);
								} else if (obj.getString("code").equals("-200")) {
									msg.what=-200;
									msg.obj=obj.getString("message");
									checkHandler.sendMessage(msg);
								} else {
									msg.what=400;
									msg.obj=obj.getString("message");
									checkHandler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (!isDestroy) {
									if (Tools.progressDialog.isShowing()) {
										Tools.progressDialog.dismiss();
									}
								}
							}
						}
					});
		}
	}

	private String PageViewjsonStr() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("spaceId", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	private String NotReadMessagejsonStr() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", preferences.getString("userId", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/********** 热门豆豆圈更多 **********/
		case R.id.shouye_lmddq_more:
			Intent intent = new Intent(getActivity(),MoreDouDouQuanActivity.class);
			startActivity(intent);
			break;
		/********** 热门挑战项目更多 **********/
		case R.id.shouye_lmttxm_more:
			Intent intent1 = new Intent(getActivity(),MoreChallengeSearchActivity.class);
			startActivity(intent1);
			break;
		/********** 热门挑战项目跳转 **********/
		case R.id.shouye_game_first_btn:
			if(mShouYeChallengeBeans_List.size()>0){
				Intent challengeDetails = new Intent(getActivity(),ChallengeDetailsActivity.class);
				challengeDetails.putExtra("challengeId", mShouYeChallengeBeans_List.get(0).getChallengeId());
				startActivity(challengeDetails);
			}
			break;
		case R.id.game_big_img:
			if(mShouYeChallengeBeans_List!=null){
				if(mShouYeChallengeBeans_List.size()>0){
					Tools.playVideo(getActivity(),
							SConfig.BASE_URL_IMG+mShouYeChallengeBeans_List.get(0).getVideo());
				}else{
					Toast.makeText(getActivity(), "未找到可播放文件!", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getActivity(), "未找到可播放文件!", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.shouye_game_two:

			if(mShouYeChallengeBeans_List!=null){
				if(mShouYeChallengeBeans_List.size()>1){
					Tools.playVideo(getActivity(),
							SConfig.BASE_URL_IMG+mShouYeChallengeBeans_List.get(1).getVideo());
				}else{
					Toast.makeText(getActivity(), "未找到可播放文件!", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getActivity(), "未找到可播放文件!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.shouye_game_two_btn:
			if(mShouYeChallengeBeans_List.size()>1){
				Intent challengeDetails2 = new Intent(getActivity(),ChallengeDetailsActivity.class);
				challengeDetails2.putExtra("challengeId", mShouYeChallengeBeans_List.get(1).getChallengeId());
				startActivity(challengeDetails2);
			}
			break;
		case R.id.shouye_game_three:

			if(mShouYeChallengeBeans_List!=null){
				if(mShouYeChallengeBeans_List.size()>2){
					Tools.playVideo(getActivity(),
							SConfig.BASE_URL_IMG+mShouYeChallengeBeans_List.get(2).getVideo());
				}else{
					Toast.makeText(getActivity(), "未找到可播放文件!", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getActivity(), "未找到可播放文件!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.shouye_game_three_btn:
			if(mShouYeChallengeBeans_List!=null){
				if(mShouYeChallengeBeans_List.size()>2){
					Intent challengeDetails3 = new Intent(getActivity(),ChallengeDetailsActivity.class);
					challengeDetails3.putExtra("challengeId", mShouYeChallengeBeans_List.get(2).getChallengeId());
					startActivity(challengeDetails3);
				}
			}
			break;
		case R.id.title_search_layout:
			Intent searchIntent = new Intent(getActivity(),AllSearchActivity.class);
			startActivity(searchIntent);
			break;
		case R.id.title_message_layout:

			// The message icon opens StationInformation for a logged-in user and LoginActivity
			// otherwise. The login state is read from the "isLogin" preference as the string
			// "true".
			if (preferences.getString("isLogin", "").equals("true")) {
				Intent messagesIntent = new Intent(getActivity(),StationInformation.class);
				startActivity(messagesIntent);
			} else {
				Intent loginIntent = new Intent(getActivity(),LoginActivity.class);
				startActivity(loginIntent);
			}
			break;
		default:
			break;
		}
	}

	// Grid positions map directly onto mRMDouDouQuanBean_list, the same list the current adapter
	// was built from.
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			Intent intent = new Intent(getActivity(),DouGroupDetailInfoActivity.class);
			intent.putExtra("groupId",
					mRMDouDouQuanBean_list.get(position).getGroupId());
			intent.putExtra("groupName",
					mRMDouDouQuanBean_list.get(position).getTitle());
			startActivity(intent);

		}
	}

	// Initialises the Universal Image Loader singleton with one shared option set. The same
	// placeholder is used while loading, for an empty URI and on failure, and images are cached
	// both in memory and on disk.
	private void configImageLoader() {
		// 初始化图片下载组件
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.mr_shouye) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.mr_shouye) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.mr_shouye) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)
				// 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象

		// Loader threads run at NORM_PRIORITY - 2, that is 5 - 2 = 3. Disk cache files are named
		// by the MD5 of the image URI, and only one decoded size per image is kept in memory. LIFO
		// order loads the most recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity().getApplicationContext())
				.defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)// 线程优先级
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO) // 任务处理类型
				.build();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
	}

	/**
	 * 初始化Views等UI
	 */
	@SuppressLint("NewApi")
	private void initialize() {
		// Builds the banner data and the pager views. The view list is padded at both ends: the
		// last banner goes in front and the first goes at the back, so views holds infos.size() +
		// 2 images. With banners a, b, c the list is c, a, b, c, a, which lets the cycling pager
		// wrap from either end. This needs at least one entry in infos, and the handler only calls
		// this method when the banner list is non-empty.
		ADInfo info;
		infos.clear();
		views.clear();
		// 构建轮播数据
		for (int i = 0; i < mLunBoPictureInfo_list.size(); i++) {
			info = new ADInfo();
			info.setUrl(SConfig.BASE_URL_IMG
					+ mLunBoPictureInfo_list.get(i).getImgPath());
			info.setContent("图片-->" + i);
			infos.add(info);
		}

		// 将最后一个ImageView添加进来
		views.add(ViewFactory.getImageView(getActivity(),
				infos.get(infos.size() - 1).getUrl()));
		for (int i = 0; i < infos.size(); i++) {
			views.add(ViewFactory.getImageView(getActivity(), infos.get(i)
					.getUrl()));
		}
		// 将第一个ImageView添加进来
		views.add(ViewFactory.getImageView(getActivity(), infos.get(0).getUrl()));
		try {
			// 设置循环，在调用setData方法前调用
			if (infos != null) {
				// More than one banner turns on cycling and wheel scrolling. A single banner stays
				// still, and the click listener below then ignores it.
				if (infos.size() > 1) {
					cycleViewPager.setCycle(true);
					cycleViewPager.setWheel(true);
				} else {
					cycleViewPager.setCycle(false);
					cycleViewPager.setWheel(false);
				}
			}
			cycleViewPager.setData(views, infos, mAdCycleViewListener);
			// 设置轮播
			cycleViewPager.setTime(5000);
			// 设置圆点指示图标组居中显示
			cycleViewPager.setIndicatorCenter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View viewpager_ddq_lin;
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			// In cycle mode the padding image in front shifts every pager position by one, so
			// position 1 is the first banner and position - 1 maps back into
			// mLunBoPictureInfo_list. When the pager is not cycling, which is the single-banner
			// case, taps do nothing. The threadId field is sent to each target: image type 1 opens
			// ZuoPinDetailInfoActivity, type 2 opens TieZiDetailInfoActivity, type 3 opens
			// ChallengeDetailsActivity as challengeId, and type 4 opens BannerActivity as url. Any
			// other type is ignored.
			if (cycleViewPager.isCycle()) {
				if (mLunBoPictureInfo_list.get(position - 1).getImageType()
						.equals("1")) {
					Intent intent = new Intent(getActivity(),ZuoPinDetailInfoActivity.class);
					intent.putExtra("threadId",
							mLunBoPictureInfo_list.get(position - 1)
									.getThreadId());
					startActivity(intent);
				} else if (mLunBoPictureInfo_list.get(position - 1)
						.getImageType().equals("2")) {
					Intent intent = new Intent(getActivity(),TieZiDetailInfoActivity.class);
					intent.putExtra("threadId",
							mLunBoPictureInfo_list.get(position - 1)
									.getThreadId());
					startActivity(intent);
				} else if (mLunBoPictureInfo_list.get(position - 1)
						.getImageType().equals("3")) {
					Intent intent = new Intent(getActivity(),ChallengeDetailsActivity.class);
					intent.putExtra("challengeId",
							mLunBoPictureInfo_list.get(position - 1)
									.getThreadId());
					startActivity(intent);
				} else if (mLunBoPictureInfo_list.get(position - 1)
						.getImageType().equals("4")) {
					Intent intent = new Intent(getActivity(),BannerActivity.class);
					intent.putExtra("url",
							mLunBoPictureInfo_list.get(position - 1)
									.getThreadId());
					startActivity(intent);
				}
			}
		}
	};

}
