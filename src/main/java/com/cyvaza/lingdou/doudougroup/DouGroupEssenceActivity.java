/*
 * Shows a group's featured ("type" 2) thread list one page at a time and opens a thread's detail
 * screen on tap. onCreate copies the group id and name, then initView wires the views, shows a
 * progress dialog and requests page 1. The HTTP callback parses each JSON thread into the shared
 * list and posts a result code to checkHandler, which builds or refreshes the adapter and advances
 * the page counters. TouchListenerImpl requests the next page when the scroll view is dragged to
 * its exact bottom and the counters allow it. The isDestroy flag stops callbacks from touching
 * views after the activity is gone.
 */
package com.cyvaza.lingdou.doudougroup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.DouGroupAllSecondAdapter;
import com.cyvaza.lingdou.bean.DouGroupListViewInfo;
import com.cyvaza.lingdou.tools.NoScrollListview;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DouGroupEssenceActivity extends FragmentActivity implements
		View.OnClickListener {

	private View dougroup_qb_search;
	private ScrollView ddq_essence_scrollview;
	private View ddq_essence_listview_fy;
	private NoScrollListview ddq_essence_listview;
	private int page = 1;// 列表滑动的页数
	/**
	 * Next page number to request. It starts at 1 and rises by one after each reply with code 200
	 * or -200, so it equals page only while further loading is allowed.
	 */
	private int pagenums = 1;
	private DouGroupListViewInfo mDouGroupListViewInfo;
	/**
	 * Backing list shared with the adapter. The adapter is built on the first page and only
	 * notified afterwards, so rows must be added to this same instance.
	 */
	private List<DouGroupListViewInfo> mdouGroupListViewInfos_list = new ArrayList<DouGroupListViewInfo>();
	/**
	 * Static so other classes can reach the adapter; onDestroy clears it only when this list view
	 * still owns it.
	 */
	public static DouGroupAllSecondAdapter myadapter;
	/**
	 * Set in onDestroy and checked before posting requests and in every callback, so late network
	 * replies do not touch views or the dialog.
	 */
	private boolean isDestroy = false;
	private SharedPreferences preferences;// 存取登陆信息

	public static String isAdd;
	public static String groupId;
	public static String groupName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same preferences file that holds the isLogin and userId values read by BaseInfojsonStr.
		preferences = getSharedPreferences("lingdou", Activity.MODE_PRIVATE);
		setContentView(R.layout.activity_ddq_essence);

		// Copied from the static fields of the detail screen, so that screen must have set them
		// before this one starts.
		groupId = DouGroupDetailInfoActivity.groupId;
		groupName = DouGroupDetailInfoActivity.groupName;
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// initView runs once from onCreate, so returning to this screen does not fetch again.
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		// Drops any result message still queued, so handleMessage does not run after teardown.
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
		if (ddq_essence_listview != null && ddq_essence_listview.getAdapter() == myadapter) {
			myadapter = null;
		}
	}

	private void initView() {
		dougroup_qb_search = findViewById(R.id.dougroup_qb_search);
		dougroup_qb_search.setOnClickListener(this);
		ddq_essence_scrollview = (ScrollView) findViewById(R.id.ddq_essence_scrollview);
		ddq_essence_scrollview.setOnTouchListener(new TouchListenerImpl());
		ddq_essence_listview_fy = findViewById(R.id.ddq_essence_listview_fy);
		ddq_essence_listview = (NoScrollListview) findViewById(R.id.ddq_essence_listview);
		ddq_essence_listview.setFocusable(false);
		ddq_essence_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 设置列表ITEM点击事件监听
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// threadType "1" opens the work detail screen and "2" opens the post
						// detail screen; any other value does nothing. Both branches pass the
						// thread id.
						if (mdouGroupListViewInfos_list.get(position)
								.getThreadType().equals("1")) {// 主题类型，1、作品，2、帖子
							Intent intent = new Intent(
									DouGroupEssenceActivity.this,
									ZuoPinDetailInfoActivity.class);
							intent.putExtra("threadId",
									mdouGroupListViewInfos_list.get(position)
											.getThreadId());
							startActivity(intent);

							// Stops the adapter's player only if it exists and is playing, so
							// audio does not keep running after leaving the list.
							if (myadapter.player != null
									&& myadapter.player.mediaPlayer != null
									&& myadapter.player.mediaPlayer
											.isPlaying()) {
								myadapter.player.stop();
							}

						} else if (mdouGroupListViewInfos_list.get(position)
								.getThreadType().equals("2")) {
							Intent intent = new Intent(
									DouGroupEssenceActivity.this,
									TieZiDetailInfoActivity.class);
							intent.putExtra("threadId",
									mdouGroupListViewInfos_list.get(position)
											.getThreadId());
							startActivity(intent);

							if (myadapter.player != null
									&& myadapter.player.mediaPlayer != null
									&& myadapter.player.mediaPlayer
											.isPlaying()) {
								myadapter.player.stop();
							}
						}
					}
				});
		// The dialog opened here is dismissed by whichever outcome arrives: network failure, JSON
		// error or any handler result.
		Tools.showProgress(DouGroupEssenceActivity.this, R.string.dialog_msg,
				true);
		getListInfo(pagenums);
	}

	/**
	 * Posts the body from BaseInfojsonStr for the given page; parsing runs in the callback, and
	 * list and adapter updates go through checkHandler.
	 */
	private void getListInfo(int pagenum) {
		FinalHttp fh = new FinalHttp();
		// Up to three retries, with a 5000 ms timeout per request.
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("HTTP_RAW_POST_DATA",
				Tools.JsonObjectStr(BaseInfojsonStr(pagenum)));
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL + SConfig.LINDOU_getThread, params,
					new AjaxCallBack<Object>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// On failure the footer is hidden and pagenums is left as is, so the
							// next drag to the bottom asks for the same page again.
							if (!isDestroy) {
								ddq_essence_listview_fy.setVisibility(View.GONE);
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

									// Only a first-page reply clears old rows; replies for later
									// pages are appended.
									if (pagenums == 1) {
										if (mdouGroupListViewInfos_list.size() > 0) {
											mdouGroupListViewInfos_list.clear();
										}
									}
									JSONArray data_array = obj
											.getJSONArray("data");
									for (int i = 0; i < data_array.length(); i++) {
										mDouGroupListViewInfo = new DouGroupListViewInfo();
										JSONObject data_obj = (JSONObject) data_array
												.getJSONObject(i);
										mDouGroupListViewInfo
												.setThreadName(data_obj
														.getString("threadName"));
										mDouGroupListViewInfo
												.setThreadId(data_obj
														.getString("threadId"));
										mDouGroupListViewInfo
												.setThreadType(data_obj
														.getString("threadType"));
										mDouGroupListViewInfo
												.setVideoImage(data_obj
														.getString("videoImage"));
										mDouGroupListViewInfo
												.setVideoPath(data_obj
														.getString("video"));
										mDouGroupListViewInfo
												.setAudioPath(data_obj
														.getString("audioPath"));
										mDouGroupListViewInfo
												.setContent(data_obj
														.getString("content"));
										mDouGroupListViewInfo
												.setThreadPraise(data_obj
														.getString("threadPraise"));
										mDouGroupListViewInfo
												.setThreadComment(data_obj
														.getString("threadComment"));
										mDouGroupListViewInfo
												.setThreadTime(data_obj
														.getString("threadTime"));
										mDouGroupListViewInfo
												.setGlory(data_obj
														.getString("glory"));
										mDouGroupListViewInfo
												.setNickname(data_obj
														.getString("nickname"));
										mDouGroupListViewInfo
												.setUserId(data_obj
														.getString("userId"));
										mDouGroupListViewInfo
												.setWorkType(data_obj
														.getString("workType"));
										mDouGroupListViewInfo
												.setThreadTag(data_obj
														.getString("threadTag"));
										// The group name comes from DouGroupAllActivity's static
										// field, not from the JSON item.
										mDouGroupListViewInfo
												.setGroupName(DouGroupAllActivity.groupName);
										mDouGroupListViewInfo
												.setIsPraise(data_obj
														.getString("isPraise"));

										mDouGroupListViewInfo.setIsaudio("0");
										JSONArray image_array = data_obj
												.getJSONArray("imageList");
										// An empty imageList leaves the item's image list unset
										// rather than set to an empty list.
										if (image_array.length() > 0) {
											List<String> list = new ArrayList<String>();
											for (int j = 0; j < image_array
													.length(); j++) {
												list.add((String) image_array
														.get(j));
											}
											mDouGroupListViewInfo
													.setImageLists(list);
										}
										mdouGroupListViewInfos_list
												.add(mDouGroupListViewInfo);
									}
									// The message carries only a code and a label; the rows are
									// already in the shared list when the handler reads it.
									msg.what = 200;
									msg.obj = "圈子详情列表";
									checkHandler.sendMessage(msg);

								} else if (obj.getString("code").equals("-200")) {

									// -200 gets its own handler case; every other code maps to
									// 400.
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
									ddq_essence_listview_fy.setVisibility(View.GONE);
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
	 * Built without an explicit looper, so it uses the looper of the thread that constructs the
	 * activity; adapter and counter changes are made here.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Every code except 200 dismisses the dialog up front; 200 dismisses it after the
			// adapter work.
			if (!isDestroy && msg.what != 200) {
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
			}
			switch (msg.what) {
			case 200:
				if (!isDestroy) {

					// First page builds the adapter over the shared list. Example: from pagenums 1
					// and page 1, success makes both 2, which arms the scroll listener.
					if (pagenums == 1) {
						myadapter = new DouGroupAllSecondAdapter(
								DouGroupEssenceActivity.this,
								mdouGroupListViewInfos_list, mListener,
								ddq_essence_listview,
								"DouGroupEssenceActivity");
						ddq_essence_listview.setAdapter(myadapter);
						pagenums++;
						page = pagenums;
					} else {
						// On a later page the rows are already appended, so a notify is enough.
						// Both counters then step forward, for example from 2 to 3, and hiding the
						// footer re-arms the scroll guard.
						myadapter.notifyDataSetChanged();
						pagenums++;
						page = pagenums;
						ddq_essence_listview_fy.setVisibility(View.GONE);
					}

					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;
			case -200:

				if (!isDestroy) {
					// Raises pagenums but not page, so pagenums is greater than page from now on
					// and the scroll listener only hides the footer. Example: after page 3 returns
					// -200, pagenums is 4 and page stays 3, so no further requests are sent.
					pagenums++;
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;
			// Any other code hides the footer and keeps the counters, so the same page can be
			// requested again.
			case 400:
				if (!isDestroy) {
					ddq_essence_listview_fy.setVisibility(View.GONE);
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
	 * Builds the JSON body from four values: groupId from DouGroupAllActivity, the stored userId
	 * only when isLogin is "true" (otherwise an empty string), type "2" and the page number. A
	 * JSONException is printed, and whatever was put so far is returned.
	 */
	private String BaseInfojsonStr(int pagenum) {
		JSONObject obj = new JSONObject();
		try {

			obj.put("groupId", DouGroupAllActivity.groupId);
			if (preferences.getString("isLogin", "").equals("true")) {
				obj.put("userId", preferences.getString("userId", ""));
			} else {
				obj.put("userId", "");
			}
			obj.put("type", "2");// 2：精华
			obj.put("page", pagenum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dougroup_qb_search:
			Intent intent = new Intent(DouGroupEssenceActivity.this,
					AllSearchActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Passed to the adapter as its click callback; its body is empty.
	 */
	private DouGroupAllSecondAdapter.MyClickListener mListener = new DouGroupAllSecondAdapter.MyClickListener() {
		@Override
		public void myOnClick(int position, View v) {

		}
	};

	// 滑动到底部
	private class TouchListenerImpl implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Bottom test: the scroll offset plus the viewport height must equal the measured
				// height of the scroll view's first child. Example: child 2000, viewport 800 and
				// scrollY 1200 give 2000, which triggers a load.
				int scrollY = v.getScrollY();
				int height = v.getHeight();
				int scrollViewMeasuredHeight = ddq_essence_scrollview
						.getChildAt(0).getMeasuredHeight();
				if ((scrollY + height) == scrollViewMeasuredHeight) {

					// pagenums stays 1 until the first page succeeds, so no paging starts before
					// the adapter exists.
					if (pagenums > 1) {
						if (pagenums == page) {// 可以加载下一页

							// Footer visibility doubles as the in-flight guard: it is set VISIBLE
							// before the request and reset to GONE when the request for a later
							// page finishes.
							if (ddq_essence_listview_fy.getVisibility() == View.GONE) {
								ddq_essence_listview_fy
										.setVisibility(View.VISIBLE);
								getListInfo(pagenums);
							}
						} else if (pagenums > page) {
							ddq_essence_listview_fy.setVisibility(View.GONE);
						}
					}
				}
				break;
			default:
				break;
			}
			// Returns false so the ScrollView still handles the touch and scrolls normally.
			return false;
		}
	}
}
