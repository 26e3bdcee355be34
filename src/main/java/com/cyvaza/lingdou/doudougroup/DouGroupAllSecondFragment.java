/*
 * Shows a group's threads as a paged list inside the parent activity's scroll view, loading each
 * page with a POST and appending the parsed items to one list that backs the adapter. onStart
 * requests the first page, and a touch listener on the activity's scroll view requests the next
 * page when the user drags to the bottom. getListInfo sends the body built by BaseInfojsonStr and
 * parses the reply into the shared list. It then posts the outcome to checkHandler, which creates
 * or refreshes the adapter and advances the paging counters. Async callbacks check isDestroy
 * before touching views or the dialog.
 */
package com.cyvaza.lingdou.doudougroup;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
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

public class DouGroupAllSecondFragment extends Fragment {
	/**
	 * Shared with the PauseOnScrollListener, which is given false for its scroll flag and true for
	 * its fling flag.
	 */
	private BitmapUtils mBitmapUtils;

	private NoScrollListview ddq_all_second;
	private View ddqall_listview_fy;

	private SharedPreferences preferences;
	private DouGroupListViewInfo mDouGroupListViewInfo;
	/**
	 * The adapter receives this same list, so items appended here show after notifyDataSetChanged.
	 */
	private List<DouGroupListViewInfo> mdouGroupListViewInfos_list = new ArrayList<DouGroupListViewInfo>();

	/**
	 * page mirrors pagenums after each successful load; more pages load only while the two are
	 * equal and above 1.
	 */
	private int page = 1;
	/**
	 * Next page to request. Both counters start at 1; the first success makes both 2. A -200 reply
	 * raises only pagenums, for example to 3 while page stays 2, which stops further loading.
	 */
	private int pagenums = 1;
	/**
	 * Set in onDestroy; request callbacks and the handler skip view and dialog work once it is
	 * true.
	 */
	private boolean isDestroy = false;
	/**
	 * Static, so it outlives this instance; onDestroy clears it only while it is still attached to
	 * this fragment's list.
	 */
	public static DouGroupAllSecondAdapter myadapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_ddq_all_second, container,
				false);

		mBitmapUtils = new BitmapUtils(getActivity());
		// Read by BaseInfojsonStr for the login flag and user id.
		preferences = getActivity().getSharedPreferences("lingdou",
				Context.MODE_PRIVATE);

		initView(v);
		// Paging is detected from the activity's static scroll view rather than the list, so that
		// view must exist before this fragment's view is created.
		DouGroupAllActivity.dougroup_all_scroll
				.setOnTouchListener(new TouchListenerImpl());
		return v;

	}

	@Override
	public void onStart() {
		super.onStart();
		// Loads only while pagenums is still 1, that is before the first successful load.
		if (pagenums == 1) {
			// Dismissed later by the handler, or by the failure or parse-error paths.
			Tools.showProgress(getActivity(), R.string.dialog_msg, true);
			getListInfo(pagenums);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView(View v) {
		ddq_all_second = (NoScrollListview) v.findViewById(R.id.ddq_all_second);
		ddq_all_second.setFocusable(false);
		ddq_all_second.setOnScrollListener(new PauseOnScrollListener(
				mBitmapUtils, false, true));
		ddqall_listview_fy = v.findViewById(R.id.ddqall_listview_fy);
		ddq_all_second.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows index the shared list directly because the adapter renders that list. Type
				// "1" opens the work detail with thread and user ids, type "2" opens the post
				// detail with the thread id only, and any other type does nothing.
				if (mdouGroupListViewInfos_list.get(position).getThreadType()
						.equals("1")) {// 作品详情
					Intent intent = new Intent(getActivity(),
							ZuoPinDetailInfoActivity.class);
					intent.putExtra("threadId",
							mdouGroupListViewInfos_list.get(position)
									.getThreadId());
					intent.putExtra("userId",
							mdouGroupListViewInfos_list.get(position)
									.getUserId());
					Log.i("列表单条数据ThreadId",
							""
									+ mdouGroupListViewInfos_list.get(position)
											.getThreadId());
					Log.i("列表单条数据userId", ""
							+ mdouGroupListViewInfos_list.get(position)
									.getUserId());
					startActivity(intent);
					// After the detail screen is started, any sound the adapter's player is still
					// playing is stopped; each link in the chain is null-checked first.
					if (myadapter.player != null
							&& myadapter.player.mediaPlayer != null
							&& myadapter.player.mediaPlayer.isPlaying()) {
						myadapter.player.stop();
					}
				} else if (mdouGroupListViewInfos_list.get(position)
						.getThreadType().equals("2")) {// 帖子详情
					Intent intent = new Intent(getActivity(),
							TieZiDetailInfoActivity.class);
					intent.putExtra("threadId",
							mdouGroupListViewInfos_list.get(position)
									.getThreadId());
					startActivity(intent);
					if (myadapter.player != null
							&& myadapter.player.mediaPlayer != null
							&& myadapter.player.mediaPlayer.isPlaying()) {
						myadapter.player.stop();
					}
				}
			}
		});
	}

	private class TouchListenerImpl implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Bottom test: the child is 2400 tall, the view is 800 tall and scrollY is 1600,
				// so 1600 + 800 = 2400 and a load may start. Exact equality means only the very
				// end counts.
				int scrollY = view.getScrollY();
				int height = view.getHeight();
				int scrollViewMeasuredHeight = ((DouGroupAllActivity.dougroup_all_scroll)
						.getChildAt(0)).getMeasuredHeight();
				// 滑到底部
				if (scrollY + height == scrollViewMeasuredHeight) {
					// pagenums > 1 rules out the time before the first load; equality means the
					// last request succeeded.
					if (pagenums > 1 && pagenums == page) {
						// The visible footer acts as an in-flight flag. It stays shown until the
						// request ends, so repeated move events do not send the same request
						// twice.
						if (ddqall_listview_fy.getVisibility() == View.GONE) {
							ddqall_listview_fy.setVisibility(View.VISIBLE);
							Log.i("-----pagenums----", pagenums + "");
							getListInfo(pagenums);

						}
					} else if (pagenums > page) {
						ddqall_listview_fy.setVisibility(View.GONE);
					}
				}
				break;
			}
			return false;
		}

	}

	/**
	 * The parameter shadows the page field; only the request uses it, and the field is left
	 * unchanged.
	 */
	private void getListInfo(final int page) {
		FinalHttp fh = new FinalHttp();
		// Three retries with a 5000 ms timeout.
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		// The JSON body is sent as one form field after passing through Tools.JsonObjectStr.
		params.put("HTTP_RAW_POST_DATA",
				Tools.JsonObjectStr(BaseInfojsonStr(page)));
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
							// Failure leaves both counters unchanged, so the next drag to the
							// bottom asks for the same page again.
							if (!isDestroy) {
								ddqall_listview_fy.setVisibility(View.GONE);
							}
							if (!isDestroy
									&& Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();
							}
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							Log.i("全部", "" + t.toString());
							try {
								JSONObject obj = new JSONObject(t.toString());
								Message msg = new Message();
								// Reply codes map to handler messages: "200" parses the data and
								// sends 200, "-200" sends -200 with the server message, and any
								// other code sends 400.
								if (obj.getString("code").equals("200")) {
									// 请求成功
									if (pagenums == 1
											&& mdouGroupListViewInfos_list
													.size() > 0) {
										mdouGroupListViewInfos_list.clear();
									}
									JSONArray data_array = obj
											.getJSONArray("data");
									int datalen = data_array.length();
									for (int i = 0; i < datalen; i++) {
										mDouGroupListViewInfo = new DouGroupListViewInfo();
										JSONObject data_obj = data_array
												.getJSONObject(i);
										// Every field is read with getString, so a missing key
										// throws and ends parsing. Items added so far stay in the
										// list; the catch below refreshes the adapter, hides the
										// footer and dismisses the dialog.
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
										mDouGroupListViewInfo.setGlory(data_obj
												.getString("glory"));
										mDouGroupListViewInfo
												.setNickname(data_obj
														.getString("nickname"));
										mDouGroupListViewInfo.setUserId(data_obj
												.getString("userId"));
										mDouGroupListViewInfo
												.setWorkType(data_obj
														.getString("workType"));

										mDouGroupListViewInfo
												.setIsPraise(data_obj
														.getString("isPraise"));
										mDouGroupListViewInfo
												.setThreadTag(data_obj
														.getString("threadTag"));
										// The group name comes from the activity, not from the
										// reply.
										mDouGroupListViewInfo
												.setGroupName(DouGroupAllActivity.groupName);
										mDouGroupListViewInfo.setIsaudio("0");
										JSONArray image_array = data_obj
												.getJSONArray("imageList");
										// An empty imageList leaves the item's image list unset.
										if (image_array.length() > 0) {
											List<String> list = new ArrayList<String>();
											int imagelen = image_array.length();
											for (int j = 0; j < imagelen; j++) {
												list.add((String) image_array
														.get(j));
											}
											mDouGroupListViewInfo
													.setImageLists(list);
										}
										mdouGroupListViewInfos_list
												.add(mDouGroupListViewInfo);
									}
									// checkHandler acts only on msg.what; msg.obj is never read.
									msg.what = 200;
									msg.obj = "圈子详情列表";
									checkHandler.sendMessage(msg);
								} else if (obj.getString("code").equals("-200")) {
									msg.what = -200;
									msg.obj = obj.getString("message");
									checkHandler.sendMessage(msg);
								} else {
									msg.what = 400;
									msg.obj = "圈子详情列表";
									checkHandler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A parse error does not advance pagenums, so the same page is
								// requested again later.
								if (!isDestroy && myadapter != null) {
									myadapter.notifyDataSetChanged();
									ddqall_listview_fy.setVisibility(View.GONE);
								}
								if (!isDestroy
										&& Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}

							}
						}
					});
		}
	}

	/**
	 * Builds the request JSON with the activity's groupId, the stored userId when isLogin is
	 * "true" (otherwise an empty string), type "1" and the page number. For page 3 it carries page
	 * 3 with type "1".
	 */
	private String BaseInfojsonStr(int page) {
		// 转成json数据
		JSONObject obj = new JSONObject();
		try {
			obj.put("groupId", DouGroupAllActivity.groupId);
			if (preferences.getString("isLogin", "").equals("true")) {
				obj.put("userId", preferences.getString("userId", ""));
			} else {
				obj.put("userId", "");
			}
			obj.put("type", "1");// 类型默认传1
			obj.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Created with the fragment, so it runs on that thread's looper. Non-200 outcomes dismiss the
	 * dialog at once; for 200 the dismissal waits until the list is updated.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (!isDestroy && msg.what != 200) {
				// 关闭progressDialog
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
			}
			switch (msg.what) {
			case 200:
				if (!isDestroy) {
					// 加载数据
					if (pagenums == 1) {// 等于1是第一次进来或者点击的刷新
						// 数据适配器
						myadapter = new DouGroupAllSecondAdapter(
								getActivity(), mdouGroupListViewInfos_list,
								mListener, ddq_all_second,
								"DouGroupAllSecondFragment");
						ddq_all_second.setAdapter(myadapter);
						pagenums++;// 请求页数累加
						page = pagenums;
					} else {// 加载更多时 不是第一次进来 类似上拉加载那种 追加数据即可
						// On later pages the items are already appended, so a refresh is enough;
						// for example pagenums goes from 2 to 3 and page becomes 3.
						myadapter.notifyDataSetChanged();
						pagenums++;
						page = pagenums;
						ddqall_listview_fy.setVisibility(View.GONE);
					}
					// 关闭progressDialog
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;
			case 400:
				if (!isDestroy) {
					ddqall_listview_fy.setVisibility(View.GONE);
				}
				break;
			case -200:
				// Raising only pagenums makes it exceed page, which stops further loading.
				pagenums++;
				break;

			}
			return true;
		}

	});

	/**
	 * Given to the adapter; it handles the video button by playing BASE_URL_IMG followed by the
	 * row's video path, and shows a toast when the list is empty.
	 */
	private DouGroupAllSecondAdapter.MyClickListener mListener = new DouGroupAllSecondAdapter.MyClickListener() {

		@Override
		public void myOnClick(int position, View v) {
			switch (v.getId()) {
			case R.id.ddq_second_video:// 视频
				if (mdouGroupListViewInfos_list != null) {
					if (mdouGroupListViewInfos_list.size() > 0) {
						Tools.playVideo(getActivity(), SConfig.BASE_URL_IMG
								+ mdouGroupListViewInfos_list.get(position)
										.getVideoPath());
					} else {
						Toast.makeText(getActivity(), "未找到可播放文件!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "未找到可播放文件!",
							Toast.LENGTH_SHORT).show();
				}
				break;

			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		Log.i("----", "执行");
		// Pending results are dropped so the handler does not run after the fragment is gone.
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
		// The static adapter is cleared only when it belongs to this list, so an adapter set by
		// another instance is kept.
		if (ddq_all_second != null && ddq_all_second.getAdapter() == myadapter) {
			myadapter = null;
		}
	}

}
