/*
 * Shows one thread (a work or a post) inside one of two host activities: it loads the thread
 * detail and a paged comment list over HTTP, and lets the user comment, reply to a floor, delete a
 * comment, praise, report, play a video and play audio. Every FinalHttp callback builds a Message
 * and sends it to checkHandler. Its what is 200, -200 or 400, and obj holds a string tag. The
 * handler updates the views on the main thread, and the audio seek bar posts MusicTimeUpdate to
 * the same handler. The thread sits at index 0 of mZpjsBeans_list, and the comments sit in
 * commtent_list, which the adapter shares. Paging uses pagenums, page and isRefresh, and isDestroy
 * guards late callbacks. Much of the behaviour branches on the host activity's simple class name.
 * The order is onCreateView, then initView, then the loading dialog and two parallel requests;
 * numbers counts the two replies before the dialog is dismissed.
 */
package com.cyvaza.lingdou.doudougroup;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.CommentAdapter;
import com.cyvaza.lingdou.adapter.DdqSecondGridViewAdapter;
import com.cyvaza.lingdou.bean.CommentInfo;
import com.cyvaza.lingdou.bean.ZPJSBean;
import com.cyvaza.lingdou.commondiglog.MyChoseDeletDialog;
import com.cyvaza.lingdou.login.LoginActivity;
import com.cyvaza.lingdou.music.Player;
import com.cyvaza.lingdou.shouye.PeoplePariseActivity;
import com.cyvaza.lingdou.tools.CircularImage;
import com.cyvaza.lingdou.tools.DrawableCenterTextViewLeft;
import com.cyvaza.lingdou.tools.MyGridView;
import com.cyvaza.lingdou.tools.NoScrollListview;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, and onClick routes by view id. Row clicks from the
 * comment adapter go through mListener instead.
 */
@SuppressLint("NewApi")
public class ZPJSFragment extends Fragment implements View.OnClickListener {
	/**
	 * Private "lingdou" preferences. "isLogin" must equal the string "true" for login-gated
	 * actions, and "userId" is copied into request bodies.
	 */
	private SharedPreferences preferences;
	/**
	 * True from the moment the music button starts a Player until it is stopped. onPause and the
	 * near-end branch of MusicTimeUpdate clear it.
	 */
	private boolean isPlayer = false;
	/**
	 * Mirrors the thread's isPraise as a boolean. It picks the set or cancel praise URL and the
	 * direction of the count change, so it must stay in step with the bean.
	 */
	private boolean ispraise = false;
	/**
	 * Only index 0 is ever read. The list is empty until the detail request succeeds, so every
	 * get(0) in click handlers and request builders needs the detail to have loaded.
	 */
	private List<ZPJSBean> mZpjsBeans_list = new ArrayList<ZPJSBean>();
	private ZPJSBean mZpjsBean;
	private Player player;
	private FinalBitmap fbt, fbit;
	/**
	 * Report confirmation dialog. This is separate from Tools.progressDialog, the shared loading
	 * spinner that the network callbacks dismiss.
	 */
	private MyChoseDeletDialog progressDialog;
	/**
	 * Loaded once in onCreateView and replayed on add_one after each praise or unpraise succeeds.
	 */
	private Animation animation;
	private DdqSecondGridViewAdapter adapter;
	/**
	 * Holds the title and id of the thread for the report dialog. It is rebuilt on each report
	 * click.
	 */
	private HashMap<String, Object> map;
	// =============================控件======================
	private ScrollView zpjs_scrollview;
	private TextView zpjs_zpname, zpjs_ssqz_text, zpjs_bbname, zpjs_lz_time,
			zpjs_content;
	private DrawableCenterTextViewLeft zpjs_jb;
	private CircularImage zpjs_lz_circularimage;
	private LinearLayout zpjs_gridview_lin;
	private TextView zpjs_lg_lz, zpjs_lg_gf;
	private View zpjs_video, zpjs_music_lin, zpjs_reply, zpjs_send_lin_first,
			zpjs_send_lin_second, zpjs_listview_fy, zpjs_send_linearlayout,
			praise;
	private NoScrollListview zpjs_listview;
	private EditText zpjs_send_edit;
	private TextView zpjs_send_btn, zpjs_send_zphb, zpjs_send_bbrz,
			zpjs_send_hytf, zpjs_send_pl, zpjs_praise_nums, zpjs_pinglun_nums;
	private ImageView zpjs_music_btn, zpjs_praise_img;
	private SeekBar zpjs_music_progress;
	private CommentInfo mCommentInfo;
	private CommentAdapter myadapter;
	private TextView music_start_time, music_time;
	/**
	 * Counts the successful initial loads: the detail tag and the first comment page each add one.
	 * At 2 the loading dialog is dismissed and the counter goes back to 0.
	 */
	private int numbers = 0;
	/**
	 * Backing list handed to CommentAdapter. Adapter positions index straight into it, so deletes
	 * and replies read the comment at that position.
	 */
	private List<CommentInfo> commtent_list = new ArrayList<CommentInfo>();
	/**
	 * Set in onDestroy. Callbacks and handler branches check it before touching views or the
	 * activity.
	 */
	private boolean isDestroy = false;
	/**
	 * Total comment pages, taken from "tPage" of the latest comment response. It stays 0 until a
	 * response with data arrives.
	 */
	private int page;
	/**
	 * "0" sends a comment on the thread itself. A comment's id sends a reply to that floor, until
	 * the comment is sent.
	 */
	private String replyId = "0"; // 回复楼层ID
	/**
	 * The next page to request. It starts at 1 and is raised after each page is handled. pagenums
	 * > page means every page is loaded; for example, with tPage 3, after pages 1, 2 and 3 it is
	 * 4.
	 */
	private int pagenums = 1; // ListView刷新页数
	/**
	 * Becomes true once the last page is in. It stops the bottom-of-scroll listener from asking
	 * for more, and a delete sets it back to false.
	 */
	private boolean isRefresh = false;
	private MyGridView gridview;
	private View tiezi_gone;
	private TextView share_praise;
	private TextView add_one;
	/**
	 * Handler code for audio time updates. It is chosen apart from the 200, 400 and -200 network
	 * codes.
	 */
	private final int MusicTimeUpdate = 2050;
	/**
	 * Set from the thread owner's userId when the detail arrives, but only while hosted by the
	 * work activity. Being static, other classes can read it without a reference to this fragment.
	 */
	public static String userid_zuoping; // 判断作品和所处帖子的用户
	/**
	 * The same, set only while hosted by the post activity.
	 */
	public static String userid_tiezi; // 判断作品和所处帖子的用户

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before initView because initView fires requests whose bodies read these preferences.
		preferences = getActivity().getSharedPreferences("lingdou", Context.MODE_PRIVATE);
		View v = inflater.inflate(R.layout.fragment_zpjs, container, false);
		// 加载动画
		animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.animation_praise);
		// initView also starts both network requests, so the preferences and the animation above
		// must already be in place.
		initView(v);
		return v;
	}

	/**
	 * Stops audio when the fragment pauses so playback does not continue off screen. player is
	 * non-null here because onClick sets it and isPlayer together.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (isPlayer) {
			isPlayer = false;
			player.stop();
		}
	}

	/**
	 * Fills the header from the loaded thread and reveals the scroll view and send bar that
	 * initView hid. It is called only from the detail-tag branch of checkHandler.
	 */
	protected void setInitViewInfo() {
		zpjs_scrollview.setVisibility(View.VISIBLE);
		zpjs_send_linearlayout.setVisibility(View.VISIBLE);
		zpjs_zpname.setText(mZpjsBeans_list.get(0).getThreadName());
		zpjs_ssqz_text.setText(mZpjsBeans_list.get(0).getGroupName());
		// =================举报===================
		Resources res = getResources();

		// isReport 0 shows the normal clickable report icon. 1 shows a grey, disabled one so the
		// thread cannot be reported twice. Any other value leaves the layout defaults.
		if (mZpjsBeans_list.get(0).getIsReport() == 0) {
			Drawable img_zpjs_jb = res.getDrawable(R.drawable.ddq_jb);
			img_zpjs_jb.setBounds(0, 0, img_zpjs_jb.getMinimumWidth(),
					img_zpjs_jb.getMinimumHeight());

			zpjs_jb.setCompoundDrawables(img_zpjs_jb, null, null, null);

		} else if (mZpjsBeans_list.get(0).getIsReport() == 1) {

			Drawable img_zpjs_jb_hui = res
					.getDrawable(R.drawable.ddq_jb_hui);
			img_zpjs_jb_hui.setBounds(0, 0,
					img_zpjs_jb_hui.getMinimumWidth(),
					img_zpjs_jb_hui.getMinimumHeight());

			zpjs_jb.setCompoundDrawables(img_zpjs_jb_hui, null, null, null);
			zpjs_jb.setTextColor(getResources().getColor(
					R.color.fuzhuziti));
			zpjs_jb.setEnabled(false);
		}
		// =======================================
		fbt = FinalBitmap.create(getActivity());
		// An empty face path falls back to the bundled placeholder. Otherwise the image loads from
		// BASE_URL_IMG plus the path.
		if (mZpjsBeans_list.get(0).getUserFace().equals("")) {
			zpjs_lz_circularimage.setImageResource(R.drawable.head_portrait);
		} else {
			fbt.display(
					zpjs_lz_circularimage,
					SConfig.BASE_URL_IMG
							+ mZpjsBeans_list.get(0).getUserFace());
		}

		zpjs_bbname.setText(mZpjsBeans_list.get(0).getNickname());

		// The tag string is tested for "1" and "2" separately, and the four combinations map onto
		// two badges. For example, "1,2" shows both and "" shows neither. contains is a substring
		// test, so "12" also counts as both.
		if (mZpjsBeans_list.get(0).getThreadTag().contains("1")
				&& !mZpjsBeans_list.get(0).getThreadTag().contains("2")) {
			zpjs_lg_lz.setVisibility(View.VISIBLE);
			zpjs_lg_gf.setVisibility(View.GONE);
		} else if (!mZpjsBeans_list.get(0).getThreadTag().contains("1")
				&& mZpjsBeans_list.get(0).getThreadTag().contains("2")) {
			zpjs_lg_lz.setVisibility(View.GONE);
			zpjs_lg_gf.setVisibility(View.VISIBLE);
		} else if (mZpjsBeans_list.get(0).getThreadTag().contains("1")
				&& mZpjsBeans_list.get(0).getThreadTag().contains("2")) {
			zpjs_lg_lz.setVisibility(View.VISIBLE);
			zpjs_lg_gf.setVisibility(View.VISIBLE);
		} else {
			zpjs_lg_lz.setVisibility(View.GONE);
			zpjs_lg_gf.setVisibility(View.GONE);
		}
		// workType picks the media block: "1" stacks images, "2" shows a video thumbnail, and "3"
		// shows the audio row. "4" and "5" add nothing.
		if (mZpjsBeans_list.get(0).getWorkType().equals("1")) {
			zpjs_gridview_lin.setVisibility(View.VISIBLE);
			if (mZpjsBeans_list.get(0).getImageLists() != null
					&& mZpjsBeans_list.get(0).getImageLists().size() > 0) {
				for (int i = 0; i < mZpjsBeans_list.get(0).getImageLists()
						.size(); i++) {
					// Each image gets a full-width ImageView half the screen tall, stretched with
					// FIT_XY. The views are appended one under another, and the 5 px bottom
					// padding leaves a gap between them.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							SConfig.screen_width, SConfig.screen_height / 2);
					ImageView imageView = new ImageView(getActivity());
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setPadding(0, 0, 0, 5);
					imageView.setLayoutParams(layoutParams);
					zpjs_gridview_lin.addView(imageView);
					fbit = FinalBitmap.create(getActivity());
					fbit.display(
							imageView,
							SConfig.BASE_URL_IMG
									+ mZpjsBeans_list.get(0)
											.getImageLists().get(i));

				}
			}
		} else if (mZpjsBeans_list.get(0).getWorkType().equals("2")) {
			zpjs_video.setVisibility(View.VISIBLE);
			if (!mZpjsBeans_list.get(0).getVideoImage().equals("")
					&& mZpjsBeans_list.get(0).getVideoImage() != null) {
				fbt.display(
						zpjs_video,
						SConfig.BASE_URL_IMG
								+ mZpjsBeans_list.get(0).getVideoImage());
			} else {
				zpjs_video.setBackgroundResource(R.drawable.mr_shouye);
			}
			// The thumbnail area is sized to a quarter of the screen height. Tapping it opens the
			// video through onClick.
			ViewGroup.LayoutParams params_game = zpjs_video.getLayoutParams();
			params_game = zpjs_video.getLayoutParams();
			params_game.height = SConfig.screen_height / 4;
			zpjs_video.setLayoutParams(params_game);
			// 播放器
			zpjs_video.setOnClickListener(this);
		} else if (mZpjsBeans_list.get(0).getWorkType().equals("3")) {
			// Only the audio row is shown here. Playback starts from the music button in onClick.
			zpjs_music_lin.setVisibility(View.VISIBLE);
		} else if (mZpjsBeans_list.get(0).getWorkType().equals("4")) {

		} else if (mZpjsBeans_list.get(0).getWorkType().equals("5")) {

		}
		zpjs_lz_time.setText(mZpjsBeans_list.get(0).getThreadTime());
		zpjs_content.setText(mZpjsBeans_list.get(0).getContent());
		zpjs_praise_nums
				.setText(mZpjsBeans_list.get(0).getThredPraise());
		zpjs_pinglun_nums.setText(mZpjsBeans_list.get(0)
				.getThreadComment());

		// isPraise 1 means already praised, so ispraise becomes true and the praised-state image
		// is shown. 0 resets both.
		if (mZpjsBeans_list.get(0).getIsPraise() == 1) {
			ispraise = true;
			zpjs_praise_img
					.setImageResource(R.drawable.zpjs_notpraise_img);
		} else if (mZpjsBeans_list.get(0).getIsPraise() == 0) {
			ispraise = false;
			zpjs_praise_img.setImageResource(R.drawable.zpjs_praise_img);
		}
		zpjs_listview.setVisibility(View.VISIBLE);

	}

	private void setGridViewAdapter(MyGridView gridview) {
		adapter = new DdqSecondGridViewAdapter(getActivity(),
				mZpjsBeans_list.get(0).getImageLists(), gridview);
		gridview.setAdapter(adapter);
	}

	/**
	 * Created when the fragment is constructed, so it runs on the main looper. Each callback
	 * reports here with what 200 for success, 400 or -200 for failure, or MusicTimeUpdate. The
	 * string in obj says which request it came from.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Any message other than 200 dismisses the loading dialog at once, and this includes
			// MusicTimeUpdate. For 200 the dismissal waits for numbers to reach 2 further down.
			if (!isDestroy && msg.what != 200) {
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
			}
			switch (msg.what) {
			case 200:
				if (!isDestroy) {

					// Detail tag: it records the owner id for the current host, counts as one of
					// the two initial loads and fills the header.
					if (msg.obj.toString().equals("圈子详情列表")) {
						// 获取到userId
						if (getActivity().getClass().getSimpleName()
								.equals("ZuoPinDetailInfoActivity")) {
							userid_zuoping = mZpjsBeans_list.get(0).getUserId();
						} else if (getActivity().getClass().getSimpleName()
								.equals("TieZiDetailInfoActivity")) {
							userid_tiezi = mZpjsBeans_list.get(0).getUserId();
						}

						numbers++;
						if (!isDestroy) {
							setInitViewInfo();
						}
					}
					// First-page tag: a fresh adapter is set each time page 1 arrives, both at
					// start and after a delete reloads. pagenums then moves to 2. If there is only
					// one page, for example tPage 1 (2 > 1), paging is marked complete and the
					// footer hidden.
					if (msg.obj.toString().equals("评论列表")) {
						myadapter = new CommentAdapter(getActivity(),
								commtent_list, mListener, zpjs_listview);
						zpjs_listview.setAdapter(myadapter);
						if (commtent_list != null) {
							numbers++;
							pagenums++;
							if (pagenums > page) {
								isRefresh = true;
								if (getActivity().getClass().getSimpleName()
										.equals("ZuoPinDetailInfoActivity")) {
									zpjs_send_lin_second
											.setVisibility(View.VISIBLE);
									zpjs_send_lin_first.setVisibility(View.GONE);
								}
								zpjs_listview_fy.setVisibility(View.GONE);

							}
						}
					} else if (msg.obj.toString().equals("评论分页列表")) {
						myadapter.notifyDataSetChanged();
						pagenums++;

						if (pagenums > page) {
							isRefresh = true;
							if (getActivity().getClass().getSimpleName()
									.equals("ZuoPinDetailInfoActivity")) {
								zpjs_send_lin_second.setVisibility(View.VISIBLE);
								zpjs_send_lin_first.setVisibility(View.GONE);
							} else if (getActivity().getClass().getSimpleName()
									.equals("TieZiDetailInfoActivity")) {
								zpjs_send_lin_first.setVisibility(View.VISIBLE);
							}
							zpjs_listview_fy.setVisibility(View.GONE);
						}
						// The footer was shown by the scroll listener while this page loaded.
						// Hiding it restores the send bar that suits the host.
						if (zpjs_listview_fy.getVisibility() == View.VISIBLE) {
							if (getActivity().getClass().getSimpleName()
									.equals("ZuoPinDetailInfoActivity")) {
								zpjs_send_lin_second.setVisibility(View.VISIBLE);
								zpjs_send_lin_first.setVisibility(View.GONE);
							} else if (getActivity().getClass().getSimpleName()
									.equals("TieZiDetailInfoActivity")) {
								zpjs_send_lin_first.setVisibility(View.VISIBLE);
							}
							zpjs_listview_fy.setVisibility(View.GONE);

						}

					}
					// Report success greys out and disables the report control, matching isReport
					// 1 in setInitViewInfo.
					if (msg.obj.toString().equals("举报成功")) {
						Toast.makeText(getActivity(), "您已举报成功!", Toast.LENGTH_SHORT)
								.show();

						Drawable img_zpjs_jb_hui = getResources().getDrawable(
								R.drawable.ddq_jb_hui);
						img_zpjs_jb_hui.setBounds(0, 0,
								img_zpjs_jb_hui.getMinimumWidth(),
								img_zpjs_jb_hui.getMinimumHeight());

						zpjs_jb.setCompoundDrawables(img_zpjs_jb_hui, null,
								null, null);
						zpjs_jb.setTextColor(getResources().getColor(
								R.color.fuzhuziti));
						zpjs_jb.setEnabled(false);
					}

					// The comment count is kept as a string. It is parsed, raised by one and
					// stored back, so it must be numeric or Integer.valueOf throws.
					if (msg.obj.toString().equals("评论成功")) {
						int nums = Integer.valueOf(mZpjsBeans_list.get(0)
								.getThreadComment());
						mZpjsBeans_list.get(0).setThreadComment(
								String.valueOf(nums + 1));
						zpjs_pinglun_nums.setText(mZpjsBeans_list.get(0)
								.getThreadComment());

						// Size 1 is handled by building a new adapter. Otherwise the adapter is
						// notified only when pagenums > page, the same test under which the send
						// callback appended the new comment.
						if (commtent_list.size() == 1) {
							myadapter = new CommentAdapter(getActivity(),
									commtent_list, mListener, zpjs_listview);
							zpjs_listview.setAdapter(myadapter);
						} else {
							if (pagenums > page) {
								myadapter.notifyDataSetChanged();
							}
						}
						Toast.makeText(getActivity(), "评论成功",
								Toast.LENGTH_SHORT).show();
						zpjs_send_edit.setText("");
						// After a send the reply target goes back to the thread, so a reply
						// applies to one comment only.
						replyId = "0";
						if (getActivity().getClass().getSimpleName()
								.equals("ZuoPinDetailInfoActivity")) {
							zpjs_send_lin_second.setVisibility(View.VISIBLE);
							zpjs_send_lin_first.setVisibility(View.GONE);
						} else if (getActivity().getClass().getSimpleName()
								.equals("TieZiDetailInfoActivity")) {
							zpjs_send_lin_second.setVisibility(View.GONE);
							zpjs_send_lin_first.setVisibility(View.VISIBLE);
						}
					}
					// Delete success lowers the count and removes the row at the position carried
					// in the Bundle. It then clears the list and reloads page 1, so floors and
					// page totals come fresh from the server. The reload arrives as a first-page
					// tag and rebuilds the adapter.
					if (msg.obj.toString().equals("删除成功")) {
						int nums_pl = Integer.valueOf(mZpjsBeans_list.get(0)
								.getThreadComment());
						mZpjsBeans_list.get(0).setThreadComment(
								String.valueOf(nums_pl - 1));
						zpjs_pinglun_nums.setText(mZpjsBeans_list.get(0)
								.getThreadComment() + "");

						Bundle data_delete = msg.getData();
						int position = data_delete.getInt("position");

						commtent_list.remove(position);
						myadapter.notifyDataSetChanged();

						if (commtent_list.size() > 0) {
							commtent_list.clear();
						}
						// 重新获取评论列表刷新页面
						pagenums = 1;
						isRefresh = false;
						getListInfo(pagenums);
					}
					// ispraise decides the direction because upadtePraise chose its URL from the
					// same flag. For example, a count of "5" while not praised becomes "6" with
					// isPraise 1, and the floating +1 or -1 text hides after 1000 ms.
					if (msg.obj.toString().equals("点赞成功")) {
						add_one.setVisibility(View.VISIBLE);
						add_one.startAnimation(animation);
						if (!ispraise) {
							mZpjsBeans_list.get(0).setThredPraise(
									String.valueOf(Integer
											.valueOf(mZpjsBeans_list.get(0)
													.getThredPraise()) + 1));
							mZpjsBeans_list.get(0).setIsPraise(1);
							zpjs_praise_nums.setText(mZpjsBeans_list.get(0)
									.getThredPraise());
							zpjs_praise_img
									.setImageResource(R.drawable.zpjs_notpraise_img);
							ispraise = true;
						} else {
							mZpjsBeans_list.get(0).setThredPraise(
									String.valueOf(Integer
											.valueOf(mZpjsBeans_list.get(0)
													.getThredPraise()) - 1));
							mZpjsBeans_list.get(0).setIsPraise(0);
							zpjs_praise_nums.setText(mZpjsBeans_list.get(0)
									.getThredPraise());
							zpjs_praise_img
									.setImageResource(R.drawable.zpjs_praise_img);
							ispraise = false;
						}
						// The handler built here uses this thread's looper, which is the main one
						// because handleMessage runs on checkHandler's looper. That is why it can
						// hide the view.
						new Handler()
								.postDelayed(
										new Runnable() {
											@Override
											public void run() {
												add_one.setVisibility(View.GONE);
											}
										}, 1000);
					}
					// numbers is 2 only after both the detail and the first comment page succeed.
					// Resetting it lets a later page-1 reload count again from zero.
					if (Tools.progressDialog.isShowing()) {
						if (numbers == 2) {
							Tools.progressDialog.dismiss();
							numbers = 0;
						}
					}
				}
				break;
			// arg1 is the duration in ms and arg2 the current position. With more than 999 ms left
			// both labels update. Otherwise playback counts as finished: for example, 180000 and
			// 179500 leave 500 ms, so the button resets and isPlayer clears.
			case MusicTimeUpdate:
				if ((msg.arg1 - msg.arg2) > 999) {
					music_time.setText(musicTime(msg.arg1));
					music_start_time.setText(musicTime(msg.arg2));
				} else {
					music_start_time.setText(musicTime(msg.arg1));
					zpjs_music_btn.setBackgroundResource(R.drawable.music_stop);
					isPlayer = false;
				}
				break;
			// Generic failure. The footer is hidden, a toast is shown for comment or delete
			// failures, and the dialog is dismissed. Other tags, such as report, only dismiss the
			// dialog.
			case 400:
				if (!isDestroy) {
					if (zpjs_listview_fy.getVisibility() == View.VISIBLE) {
						zpjs_listview_fy.setVisibility(View.GONE);
					}
					// After a failed send the quick-reply row comes back for the work host, and
					// the text input row is hidden.
					if (msg.obj.toString().equals("评论失败")) {
						Toast.makeText(getActivity(), "评论失败", Toast.LENGTH_SHORT)
								.show();
						if (getActivity().getClass().getSimpleName()
								.equals("ZuoPinDetailInfoActivity")) {
							zpjs_send_lin_second.setVisibility(View.VISIBLE);
						}
						zpjs_send_lin_first.setVisibility(View.GONE);
					}
					if (msg.obj.toString().equals("删除失败")) {
						Toast.makeText(getActivity(), "删除评论失败",
								Toast.LENGTH_SHORT).show();
					}
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;
			// The -200 code is handled exactly as 400.
			case -200:
				if (!isDestroy) {
					if (zpjs_listview_fy.getVisibility() == View.VISIBLE) {
						zpjs_listview_fy.setVisibility(View.GONE);
					}
					if (msg.obj.toString().equals("评论失败")) {
						Toast.makeText(getActivity(), "评论失败", Toast.LENGTH_SHORT)
								.show();
						if (getActivity().getClass().getSimpleName()
								.equals("ZuoPinDetailInfoActivity")) {
							zpjs_send_lin_second.setVisibility(View.VISIBLE);
						}
						zpjs_send_lin_first.setVisibility(View.GONE);
					}
					if (msg.obj.toString().equals("删除失败")) {
						Toast.makeText(getActivity(), "删除评论失败",
								Toast.LENGTH_SHORT).show();
					}
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;
			}
			return true;
		}
	});

	/**
	 * The flag is set first, then queued messages are dropped so results already posted are never
	 * applied to the torn-down views.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}

	/**
	 * Binds the views and wires listeners, and sets host-specific visibility. It ends by showing
	 * the loading dialog and firing the detail and page-1 requests in parallel.
	 */
	private void initView(View v) {
		zpjs_scrollview = (ScrollView) v.findViewById(R.id.zpjs_scrollview);
		zpjs_send_linearlayout = v
				.findViewById(R.id.zpjs_send_linearlayout);
		// Hidden until the detail arrives; setInitViewInfo shows it.
		zpjs_send_linearlayout.setVisibility(View.GONE);
		zpjs_scrollview.setOnTouchListener(new TouchListenerImpl());
		zpjs_zpname = (TextView) v.findViewById(R.id.zpjs_zpname);
		zpjs_ssqz_text = (TextView) v.findViewById(R.id.zpjs_ssqz_text);
		zpjs_jb = (DrawableCenterTextViewLeft) v.findViewById(R.id.zpjs_jb);
		zpjs_jb.setOnClickListener(this);

		zpjs_lz_circularimage = (CircularImage) v
				.findViewById(R.id.zpjs_lz_circularimage);
		zpjs_lg_lz = (TextView) v.findViewById(R.id.zpjs_lg_lz);
		zpjs_lg_gf = (TextView) v.findViewById(R.id.zpjs_lg_gf);
		zpjs_bbname = (TextView) v.findViewById(R.id.zpjs_bbname);

		zpjs_gridview_lin = (LinearLayout) v
				.findViewById(R.id.zpjs_gridview_lin);
		zpjs_video = v.findViewById(R.id.zpjs_video);
		zpjs_music_lin = v.findViewById(R.id.zpjs_music_lin);
		zpjs_music_btn = (ImageView) v.findViewById(R.id.zpjs_music_btn);
		zpjs_music_progress = (SeekBar) v
				.findViewById(R.id.zpjs_music_progress);
		zpjs_music_progress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		// Returning true consumes every touch, so the user cannot drag the bar. Its progress
		// changes only when the player moves it.
		zpjs_music_progress.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		zpjs_music_btn.setOnClickListener(this);
		zpjs_lz_time = (TextView) v.findViewById(R.id.zpjs_lz_time);
		zpjs_content = (TextView) v.findViewById(R.id.zpjs_content);
		music_start_time = (TextView) v.findViewById(R.id.music_start_time);
		music_time = (TextView) v.findViewById(R.id.music_time);
		praise = v.findViewById(R.id.praise);
		zpjs_praise_nums = (TextView) v.findViewById(R.id.zpjs_praise_nums);
		// The praise row appears only in the work host.
		if (getActivity().getClass().getSimpleName()
				.equals("ZuoPinDetailInfoActivity")) {
			praise.setVisibility(View.VISIBLE);
		} else if (getActivity().getClass().getSimpleName()
				.equals("TieZiDetailInfoActivity")) {
			praise.setVisibility(View.GONE);
		}

		zpjs_pinglun_nums = (TextView) v.findViewById(R.id.zpjs_pinglun_nums);
		zpjs_reply = v.findViewById(R.id.zpjs_reply);
		zpjs_reply.setOnClickListener(this);
		tiezi_gone = v.findViewById(R.id.tiezi_gone);
		zpjs_praise_img = (ImageView) v.findViewById(R.id.zpjs_praise_img);
		zpjs_praise_img.setOnClickListener(this);
		add_one = (TextView) v.findViewById(R.id.add_one);
		share_praise = (TextView) v.findViewById(R.id.share_praise);
		share_praise.setOnClickListener(this);
		if (getActivity().getClass().getSimpleName()
				.equals("ZuoPinDetailInfoActivity")) {
			tiezi_gone.setVisibility(View.VISIBLE);
		} else if (getActivity().getClass().getSimpleName()
				.equals("TieZiDetailInfoActivity")) {
			tiezi_gone.setVisibility(View.GONE);
		}
		zpjs_send_lin_first = v.findViewById(R.id.zpjs_send_lin_first);
		zpjs_send_edit = (EditText) v.findViewById(R.id.zpjs_send_edit);
		zpjs_send_btn = (TextView) v.findViewById(R.id.zpjs_send_btn);
		zpjs_send_btn.setOnClickListener(this);
		zpjs_send_lin_second = v.findViewById(R.id.zpjs_send_lin_second);
		// The work host starts with the quick-reply row (second), and the post host starts with
		// the text input row (first).
		if (getActivity().getClass().getSimpleName()
				.equals("ZuoPinDetailInfoActivity")) {
			zpjs_send_lin_second.setVisibility(View.VISIBLE);
			zpjs_send_lin_first.setVisibility(View.GONE);
		} else if (getActivity().getClass().getSimpleName()
				.equals("TieZiDetailInfoActivity")) {
			zpjs_send_lin_second.setVisibility(View.GONE);
			zpjs_send_lin_first.setVisibility(View.VISIBLE);
		}

		zpjs_listview_fy = v.findViewById(R.id.zpjs_listview_fy);
		zpjs_send_zphb = (TextView) v.findViewById(R.id.zpjs_send_zphb);
		zpjs_send_zphb.setOnClickListener(this);
		zpjs_send_bbrz = (TextView) v.findViewById(R.id.zpjs_send_bbrz);
		zpjs_send_bbrz.setOnClickListener(this);
		zpjs_send_hytf = (TextView) v.findViewById(R.id.zpjs_send_hytf);
		zpjs_send_hytf.setOnClickListener(this);
		zpjs_send_pl = (TextView) v.findViewById(R.id.zpjs_send_pl);
		zpjs_send_pl.setOnClickListener(this);
		zpjs_listview = (NoScrollListview) v.findViewById(R.id.zpjs_listview);
		// Not focusable, so the list does not take focus from the scroll view and jump the page.
		zpjs_listview.setFocusable(false);
		// 初始化
		Tools.showProgress(getActivity(), R.string.dialog_msg, true);
		getZPBaseInfo();
		getListInfo(pagenums);
	}

	/**
	 * Loads the next comment page on a move gesture once the scroll view is at its bottom, that
	 * is, when scrollY plus the view height equals the child's measured height.
	 */
	private class TouchListenerImpl implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int scrollY = view.getScrollY(); // scrollY是ScrollView滚动时滑过的高度
				int height = view.getHeight(); // height是ScrollView所占view的高度
				int scrollViewMeasuredHeight = zpjs_scrollview.getChildAt(0)
						.getMeasuredHeight();

				if ((scrollY + height) == scrollViewMeasuredHeight) {
					// This needs paging to be incomplete, page 1 to be handled (pagenums > 1) and
					// pagenums <= page. For example, with page 3 and pagenums 2, page 2 is
					// requested; after it, pagenums 3 fetches page 3, and then 4 > 3 hides the
					// footer.
					if (!isRefresh && pagenums > 1
							&& (pagenums < page || pagenums == page)) {
						// The footer works as an in-flight flag. A request starts only while it is
						// GONE and shows it right away, so repeated move events do not send
						// duplicates.
						if (zpjs_listview_fy.getVisibility() == View.GONE) {
							zpjs_send_lin_second.setVisibility(View.GONE);
							zpjs_send_lin_first.setVisibility(View.GONE);
							zpjs_listview_fy.setVisibility(View.VISIBLE);
							getListInfo(pagenums);
						}
					} else if (pagenums > page) {
						zpjs_listview_fy.setVisibility(View.GONE);
					}

				}
				break;
			default:
				break;
			}
			// Returning false leaves the event to the ScrollView so it still scrolls.
			return false;
		}
	}

	/**
	 * Posts the JSON body under HTTP_RAW_POST_DATA with 3 retries and a 5 s timeout. On code 200
	 * it parses the fields into a new bean, appends it and sends the detail tag. A missing field
	 * throws JSONException, which drops the whole result and only dismisses the dialog.
	 */
	private void getZPBaseInfo() {

		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("HTTP_RAW_POST_DATA",
				Tools.JsonObjectStr(BaseInfojsonStr()));
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL + SConfig.LINDOU_getThreadDetail, params,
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
							Log.i("作品介绍详情", "" + t.toString());

							try {
								JSONObject obj = new JSONObject(t.toString());
								Message msg = new Message();
								if (obj.getString("code").equals("200")) {
									JSONObject data_obj = obj
											.getJSONObject("data");
									mZpjsBean = new ZPJSBean();
									mZpjsBean.setThreadId(data_obj
											.getString("threadId"));
									mZpjsBean.setThreadName(data_obj
											.getString("threadName"));
									mZpjsBean.setThreadTime(data_obj
											.getString("threadTime"));
									mZpjsBean.setThreadType(data_obj
											.getString("threadType"));
									mZpjsBean.setContent(data_obj
											.getString("content"));
									mZpjsBean.setVideo(data_obj
											.getString("video"));
									mZpjsBean.setAudioPath(data_obj
											.getString("audioPath"));
									mZpjsBean.setVideoImage(data_obj
											.getString("videoImage"));
									mZpjsBean.setThredPraise(data_obj
											.getString("thredPraise"));
									mZpjsBean.setThreadComment(data_obj
											.getString("threadComment"));// 评论数
									mZpjsBean.setGroupName(data_obj
											.getString("groupName"));
									mZpjsBean.setWorkType(data_obj
											.getString("workType"));
									mZpjsBean.setGroupId(data_obj
											.getString("groupId"));
									mZpjsBean.setNickname(data_obj
											.getString("nickname"));
									mZpjsBean.setUserFace(data_obj
											.getString("userFace"));
									mZpjsBean.setUserId(data_obj
											.getString("userId"));
									mZpjsBean.setIsReport(data_obj
											.getInt("isReport"));
									// The report state is also copied into static SConfig, where
									// other classes can read it.
									SConfig.isIsReport = data_obj
											.getInt("isReport");// 举报isReport 0
																// 1

									mZpjsBean.setThreadTag(data_obj
											.getString("threadTag"));
									mZpjsBean.setIsPraise(data_obj
											.getInt("isPraise"));// isPraise 0
																	// 1
									JSONArray image_array = data_obj
											.getJSONArray("imageList");
									// The image list is set only when non-empty. Otherwise it
									// stays whatever the bean holds, which is why setInitViewInfo
									// checks for null and size.
									if (image_array.length() > 0) {
										List<String> list = new ArrayList<String>();
										for (int j = 0; j < image_array
												.length(); j++) {
											list.add((String) image_array
													.get(j));
										}
										mZpjsBean.setImageLists(list);
									}
									// Appended rather than replaced, so index 0 remains the first
									// thread loaded.
									mZpjsBeans_list.add(mZpjsBean);
									msg.what = 200;
									msg.obj = "圈子详情列表";
									checkHandler.sendMessage(msg);
								} else if (obj.getString("code").equals("-200")) {
									msg.what = -200;
									msg.obj = "圈子详情列表";
									checkHandler.sendMessage(msg);
								} else {
									msg.what = 400;
									msg.obj = "圈子详情列表";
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

	// 评论列表参数
	private String CommentInfojsonStr(int pagenums) {
		// Builds {"threadId", "page"} from the host activity's static threadId. Under any other
		// host the body carries only the page.
		JSONObject obj = new JSONObject();
		try {
			if (getActivity().getClass().getSimpleName()
					.equals("ZuoPinDetailInfoActivity")) {
				obj.put("threadId", ZuoPinDetailInfoActivity.threadId);
			} else if (getActivity().getClass().getSimpleName()
					.equals("TieZiDetailInfoActivity")) {
				obj.put("threadId", TieZiDetailInfoActivity.threadId);
			}
			obj.put("page", pagenums);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	// 作品详情参数
	private String BaseInfojsonStr() {
		// Thread id from the host activity plus the user id. The id is an empty string when not
		// logged in.
		JSONObject obj = new JSONObject();
		try {
			if (getActivity().getClass().getSimpleName()
					.equals("ZuoPinDetailInfoActivity")) {
				obj.put("threadId", ZuoPinDetailInfoActivity.threadId);
				Log.i("作品介绍ThreadId", "" + ZuoPinDetailInfoActivity.threadId);
			} else if (getActivity().getClass().getSimpleName()
					.equals("TieZiDetailInfoActivity")) {
				obj.put("threadId", TieZiDetailInfoActivity.threadId);
				Log.i("帖子介绍ThreadId", "" + ZuoPinDetailInfoActivity.threadId);
			}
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

	/**
	 * The parameter shadows the field, so the callback sees the page that was requested, not the
	 * field's later value. The tag sent to the handler depends on that value being 1.
	 */
	private void getListInfo(int pagenums) {

		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("HTTP_RAW_POST_DATA",
				Tools.JsonObjectStr(CommentInfojsonStr(pagenums)));
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL + SConfig.LINDOU_getComment, params,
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
								// On network failure the footer is hidden and the send bar
								// restored. pagenums is unchanged, so the next bottom scroll asks
								// for the same page again.
								if (zpjs_listview_fy.getVisibility() == View.VISIBLE) {
									zpjs_listview_fy.setVisibility(View.GONE);
									if (getActivity().getClass().getSimpleName()
											.equals("ZuoPinDetailInfoActivity")) {
										zpjs_send_lin_second.setVisibility(View.VISIBLE);
									} else if (getActivity().getClass().getSimpleName()
											.equals("TieZiDetailInfoActivity")) {
										zpjs_send_lin_first.setVisibility(View.VISIBLE);
									}
								}
							}

						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							Log.i("作品介绍详情2评论数据", "" + t.toString());
							try {
								JSONObject obj = new JSONObject(t.toString());
								Message msg = new Message();
								if (obj.getString("code").equals("200")) {
									// A null data still sends the success tag with no rows added,
									// and page keeps its previous value.
									if (!obj.isNull("data")) {
										// 下拉刷新，则清空后在添加
										if ((pagenums == 1)
												&& (commtent_list.size() > 0)) {
											commtent_list.clear();
										}

										JSONObject data_obj = obj
												.getJSONObject("data");

										page = data_obj.getInt("tPage");

										JSONArray list_array = data_obj
												.getJSONArray("list");
										for (int i1 = 0; i1 < list_array
												.length(); i1++) {
											mCommentInfo = new CommentInfo();
											JSONObject list = list_array
													.getJSONObject(i1);
											mCommentInfo.setCommentId(list
													.getString("commentId"));
											mCommentInfo.setUserId(list
													.getString("userId"));
											mCommentInfo.setNickName(list
													.getString("nickName"));
											mCommentInfo.setUserFace(list
													.getString("userFace"));
											mCommentInfo.setContent(list
													.getString("content"));
											mCommentInfo.setReply_id(list
													.getString("reply_id"));
											mCommentInfo.setCreated(list
													.getString("created"));
											mCommentInfo.setFloor(list
													.getString("floor"));
											mCommentInfo.setCommentTime(list
													.getString("commentTime"));
											mCommentInfo.setAnswerName(list
													.getString("answerName"));
											mCommentInfo.setAnswerId(list
													.getInt("answerId"));
											mCommentInfo.setAnswerContent(list
													.getString("answerContent"));
											mCommentInfo.setAnswerUserId(list
													.getInt("answerUserId"));
											mCommentInfo.setAnswerTime(list
													.getString("answerTime"));
											mCommentInfo.setAnswerFloor(list
													.getString("answerFloor"));
											commtent_list.add(mCommentInfo);
										}
									}
									msg.what = 200;
									if (pagenums == 1) {
										msg.obj = "评论列表";
									} else {
										msg.obj = "评论分页列表";
									}
									checkHandler.sendMessage(msg);
								} else if (obj.getString("code").equals("-200")) {
									msg.what = -200;
									msg.obj = "评论列表";
									checkHandler.sendMessage(msg);
								} else {
									msg.what = 400;
									msg.obj = "评论列表";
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

	/**
	 * Routes clicks from the header, send bar and quick-reply buttons by view id.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.zpjs_jb:
			// ===================举报作品
			if (preferences.getString("isLogin", "").equals("true")) {
				if (mZpjsBeans_list != null) {
					map = new HashMap<String, Object>();
					map.put("dialog_title", mZpjsBeans_list.get(0)
							.getThreadName());
					map.put("dialog_id", mZpjsBeans_list.get(0).getThreadId());
					list_dialog.add(map);
					if (list_dialog.size() > 0) {
						showProgress(list_dialog, true, "threadId");
					}
				}
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		// Plays BASE_URL_IMG plus the bean's video path through Tools.playVideo. The toasts cover
		// an empty thread list.
		case R.id.zpjs_video:
			// 展示视频
			if (mZpjsBeans_list != null) {
				if (mZpjsBeans_list.size() > 0) {
					Tools.playVideo(
							getActivity(),
							SConfig.BASE_URL_IMG
									+ mZpjsBeans_list.get(0).getVideo());
				} else {
					Toast.makeText(getActivity(), "未找到可播放文件!",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), "未找到可播放文件!", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		// Toggles audio. Each start builds a new Player bound to the seek bar and runs playUrl on
		// a new thread, so loading the stream stays off the main thread. The second tap stops it.
		case R.id.zpjs_music_btn:
			// 播放音频按钮
			if (!mZpjsBeans_list.get(0).getAudioPath().isEmpty()
					&& !mZpjsBeans_list.get(0).getAudioPath().equals("")) {
				if (!isPlayer) {
					player = new Player(zpjs_music_progress);
					v.setBackgroundResource(R.drawable.music_start);
					isPlayer = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							player.playUrl(SConfig.BASE_URL_IMG
									+ mZpjsBeans_list.get(0).getAudioPath());
						}
					}).start();
				} else if (isPlayer) {
					v.setBackgroundResource(R.drawable.music_stop);
					isPlayer = false;
					player.stop();
				}
			} else {
				Toast.makeText(getActivity(), "暂无音乐", Toast.LENGTH_SHORT).show();
			}
			break;
		// Reply to the thread itself: replyId resets, the text input row shows and the soft
		// keyboard is forced open.
		case R.id.zpjs_reply:// 回复楼层按钮
			replyId = "0";
			zpjs_send_lin_second.setVisibility(View.GONE);
			zpjs_send_lin_first.setVisibility(View.VISIBLE);
			zpjs_send_edit.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) zpjs_send_edit
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
			break;
		// The +1 or -1 text is picked from the bean's isPraise before the request. The request
		// then picks its URL from ispraise, and the handler applies the change only on success.
		case R.id.zpjs_praise_img:
			// 点赞
			Log.i("---点赞后---", "" + mZpjsBeans_list.get(0).getIsPraise());
			if (preferences.getString("isLogin", "").equals("true")) {
				if (mZpjsBeans_list.get(0).getIsPraise() == 0) {
					add_one.setText("+1");
				} else if (mZpjsBeans_list.get(0).getIsPraise() == 1) {
					add_one.setText("-1");
				}
				upadtePraise(ispraise);
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		// Opens the list of praisers for this thread, and requires login.
		case R.id.share_praise:
			// 点赞的人
			if (preferences.getString("isLogin", "").equals("true")) {
				Intent intent = new Intent(getActivity(),
						PeoplePariseActivity.class);
				intent.putExtra("threadId", mZpjsBeans_list.get(0)
						.getThreadId());
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.zpjs_send_btn:
			// The trimmed text must be non-empty. replyId is whatever the last reply click set, so
			// the text goes to that floor or, with "0", to the thread.
			if (zpjs_send_edit.getText().toString().trim() != null
					&& !zpjs_send_edit.getText().toString().trim().equals("")
					&& zpjs_send_edit.getText().toString().trim().length() != 0) {
				saveCommentInfo(replyId, zpjs_send_edit.getText().toString()
						.trim());
			} else {
				Toast.makeText(getActivity(), "评论内容不能为空！", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		// The three quick buttons send fixed texts as top-level comments: replyId is forced to "0"
		// first. They require login.
		case R.id.zpjs_send_zphb:
			if (preferences.getString("isLogin", "").equals("true")) {
				replyId = "0";
				saveCommentInfo(replyId, "作品很棒");
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.zpjs_send_bbrz:
			if (preferences.getString("isLogin", "").equals("true")) {
				replyId = "0";
				saveCommentInfo(replyId, "宝宝认真");
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.zpjs_send_hytf:
			if (preferences.getString("isLogin", "").equals("true")) {
				replyId = "0";
				saveCommentInfo(replyId, "很有天赋");
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		// Only switches to the text input row; sending happens from the send button.
		case R.id.zpjs_send_pl:
			if (preferences.getString("isLogin", "").equals("true")) {
				replyId = "0";
				zpjs_send_lin_second.setVisibility(View.GONE);
				zpjs_send_lin_first.setVisibility(View.VISIBLE);
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}

			break;
		}

	}

	/**
	 * Formats a millisecond count as mm:ss in UTC so the local time zone adds no offset. For
	 * example, 185000 gives "03:05". Hours are dropped, so 3,700,000 gives "01:40".
	 */
	private String musicTime(double d) {
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		String hms = formatter.format(d);
		return hms;
	}

	// ============================评论=========================
	private void saveCommentInfo(String replayid, String mContent) {

		// Sends userId, threadId, replyId and the content. On code 200 the returned comment may be
		// appended, then the success tag goes to checkHandler, which updates the count and resets
		// the input.
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("HTTP_RAW_POST_DATA",
				Tools.JsonObjectStr(CommentjsonStr(replayid, mContent)));
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL + SConfig.LINDOU_saveComment, params,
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
								if (zpjs_listview_fy.getVisibility() == View.VISIBLE) {
									zpjs_listview_fy
											.setVisibility(View.GONE);
								}
								// The network-failure toast is shown here directly, not through
								// checkHandler.
								Toast.makeText(getActivity(), "评论失败，请稍后在试!",
										Toast.LENGTH_SHORT).show();
							}

						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								Log.i("===LINDOU_saveComment", t.toString());
								JSONObject obj = new JSONObject(t.toString());
								Message msg = new Message();
								if (obj.getString("code").equals("200")) {
									JSONObject data = obj.getJSONObject("data");

									// The new comment is added to the local list only when the
									// last page is already loaded (pagenums > page). Before that,
									// the list is not touched.
									if (pagenums > page) {
										mCommentInfo = new CommentInfo();
										mCommentInfo.setCommentId(data
												.getString("commentId"));
										mCommentInfo.setUserId(data
												.getString("userId"));
										mCommentInfo.setNickName(data
												.getString("nickName"));
										mCommentInfo.setUserFace(data
												.getString("userFace"));
										mCommentInfo.setContent(data
												.getString("content"));
										mCommentInfo.setReply_id(data
												.getString("reply_id"));
										mCommentInfo.setCreated(data
												.getString("created"));
										mCommentInfo.setFloor(data
												.getString("floor"));
										mCommentInfo.setCommentTime(data
												.getString("commentTime"));
										mCommentInfo.setAnswerName(data
												.getString("answerName"));
										mCommentInfo.setAnswerId(data
												.getInt("answerId"));
										mCommentInfo.setAnswerContent(data
												.getString("answerContent"));
										mCommentInfo.setAnswerUserId(data
												.getInt("answerUserId"));
										mCommentInfo.setAnswerTime(data
												.getString("answerTime"));
										mCommentInfo.setAnswerFloor(data
												.getString("answerFloor"));
										commtent_list.add(mCommentInfo);
									}
									msg.what = 200;
									msg.obj = "评论成功";
									checkHandler.sendMessage(msg);
								} else if (obj.getString("code").equals("-200")) {
									msg.what = -200;
									msg.obj = "评论失败";
									checkHandler.sendMessage(msg);
								} else {
									msg.what = 400;
									msg.obj = "评论失败";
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

	// 评论作品参数
	private String CommentjsonStr(String replayid, String mContent) {
		// Reads get(0), so the detail must have loaded. The userId falls back to an empty string
		// when none is stored.
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", preferences.getString("userId", ""));
			obj.put("threadId", mZpjsBeans_list.get(0).getThreadId());
			obj.put("replyId", replayid);// replyId 回复楼层的评论ID
			obj.put("commentContent", mContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	// 删除作品评论
	private void removeComment(final int position) {
		// position is final so the callback can return it in a Bundle, and the handler removes
		// that same row. The commentId is read from the list when the body is built.
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("HTTP_RAW_POST_DATA",
				Tools.JsonObjectStr(RemovejsonStr(position)));
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL + SConfig.LINDOU_removeComment, params,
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
								if (zpjs_listview_fy.getVisibility() == View.VISIBLE) {
									zpjs_listview_fy
											.setVisibility(View.GONE);
								}
								Toast.makeText(getActivity(), "删除评论失败，请稍后在试!",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								Log.i("删除评论", t.toString());
								JSONObject obj = new JSONObject(t.toString());
								Message msg = new Message();
								if (obj.getString("code").equals("200")) {
									Bundle data_delete = new Bundle();
									data_delete.putInt("position", position);
									msg.setData(data_delete);
									msg.what = 200;
									msg.obj = "删除成功";
									checkHandler.sendMessage(msg);
								} else if (obj.getString("code").equals("-200")) {
									msg.what = -200;
									msg.obj = "删除失败";
									checkHandler.sendMessage(msg);
								} else {
									msg.what = 400;
									msg.obj = "删除失败";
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

	// 删除作品评论参数
	private String RemovejsonStr(int position2) {
		// Looks up the commentId at the given adapter position, so the position must still be in
		// range when the delete starts.
		JSONObject obj = new JSONObject();
		try {
			obj.put("threadId", mZpjsBeans_list.get(0).getThreadId());
			obj.put("commentId", commtent_list.get(position2).getCommentId());
			Log.i("---删除评论的commentId---",
					commtent_list.get(position2).getCommentId()
							+ "。。"
							+ position2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	// ==================点赞=============

	private void upadtePraise(final boolean ispraise) {
		// The parameter shadows the field. false posts to set-praise and true to cancel-praise,
		// and the body is the same threadId and userId one used for reporting.
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(JBjsonStr()));
		if (!isDestroy) {
			String strUrl;
			if (!ispraise) {
				strUrl = SConfig.BASE_URL + SConfig.LINDOU_setThreadPraise;
			} else {
				strUrl = SConfig.BASE_URL + SConfig.LINDOU_cancelThreadPraise;
			}
			fh.post(strUrl, params, new AjaxCallBack<Object>() {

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

							msg.what = 200;
							msg.obj = "点赞成功";
							checkHandler.sendMessage(msg);
						} else if (obj.getString("code").equals("-200")) {
							msg.what = -200;
							// The failure message carries the server's message text. The handler's
							// failure branches match only fixed tags, so for praise they just hide
							// the footer and dismiss the dialog.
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
							if (Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();
							}
						}

					}
				}
			});
		}
	}

	// =======作品举报=================
	private void UpdateZPJSJb() {
		// Posts the report. On code 200 the handler greys out the report control.
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(JBjsonStr()));
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL + SConfig.LINDOU_setThreadReport, params,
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
								if (obj.getString("code").equals("200")) {
									msg.what = 200;
									msg.obj = "举报成功";
									checkHandler.sendMessage(msg);
								} else if (obj.getString("code").equals("-200")) {
									msg.what = -200;
									msg.obj = "举报失败";
									checkHandler.sendMessage(msg);
								} else {
									msg.what = 400;
									msg.obj = "举报失败";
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

	// 举报作品参数
	private String JBjsonStr() {
		// Shared body for both praise and report: the thread id and the stored user id.
		JSONObject obj = new JSONObject();
		try {
			obj.put("threadId", mZpjsBeans_list.get(0).getThreadId());
			obj.put("userId", preferences.getString("userId", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	// =====================举报的弹窗想关数据=====================
	List<Map<String, Object>> list_dialog = new ArrayList<Map<String, Object>>();

	// 创建举报确认对话框
	public void showProgress(List<Map<String, Object>> list, boolean canBack,
			String threadId) {
		// Any earlier dialog is cancelled first, so at most one is open.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		// Back and cancel only close the dialog. Agree sends the report and then closes it.
		MyChoseDeletDialog.LeaveMyDialogListener mLeaveMyDialogListener = new MyChoseDeletDialog.LeaveMyDialogListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.mychosedelet_dialog_back:
					progressDialog.dismiss();
					break;
				case R.id.choose_agree:
					// 确认举报
					UpdateZPJSJb();
					progressDialog.dismiss();
					break;
				case R.id.choose_notagree:
					// 取消举报
					progressDialog.dismiss();
					break;
				}
			}
		};
		progressDialog = new MyChoseDeletDialog(getActivity(), list,
				mLeaveMyDialogListener, threadId);
		progressDialog.show();
		// The window is sized after show(): full screen width, half the screen height, with
		// padding around the content.
		WindowManager.LayoutParams lp = progressDialog.getWindow()
				.getAttributes();
		lp.width = SConfig.screen_width;
		lp.height = SConfig.screen_height / 2;
		progressDialog.getWindow().setAttributes(lp);
		progressDialog.getWindow().getDecorView().setPadding(30, 80, 30, 0);
	}

	/**
	 * Receives row clicks from CommentAdapter with the adapter position, which indexes
	 * commtent_list.
	 */
	private CommentAdapter.MyClickListener mListener = new CommentAdapter.MyClickListener() {

		@Override
		public void myOnClick(int position, View v) {
			switch (v.getId()) {

			case R.id.zpjs_plr_delete:
				// 点击删除评论
				removeComment(position);
				Log.i("111111111111111111", "" + position);
				break;
			case R.id.zpjs_plr_reply:// 点击回复楼层

				// The comment's id becomes the reply target, and the input row opens with the
				// keyboard. The next typed send then replies to that floor.
				replyId = commtent_list.get(position).getCommentId() + "";
				zpjs_send_lin_second.setVisibility(View.GONE);
				zpjs_send_lin_first.setVisibility(View.VISIBLE);
				zpjs_send_edit.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) zpjs_send_edit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.SHOW_FORCED);
				Log.i("回复评论position", "" + position);
				break;
			}
		}
	};

	/**
	 * Converts seek bar progress to a time. Each change also posts the duration and position for
	 * the time labels.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (player.mediaPlayer != null) {
				// Scales progress to milliseconds: duration 200000 ms at progress 50 of max 100
				// gives 100000.
				this.progress = player.mediaPlayer.getDuration() * progress
						/ seekBar.getMax();
				Message msg = new Message();
				msg.what = MusicTimeUpdate;
				msg.arg1 = player.mediaPlayer.getDuration();
				msg.arg2 = player.mediaPlayer.getCurrentPosition();
				checkHandler.sendMessage(msg);
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks to the last value computed in onProgressChanged.
			player.mediaPlayer.seekTo(progress);
		}
	}
}
