/*
 * Shows one challenge's user entries, loaded page by page from the server into a NoScrollListview
 * inside the host activity's scroll view. onCreateView hooks a touch listener onto
 * ChallengeDetailsActivity's static scroll view and starts the first request. getListInfo posts
 * the challenge id and page, fills m_list and passes the outcome to checkHandler, which builds or
 * refreshes the adapter and advances the page counters. Row clicks from the adapter open a
 * profile, play a video, or send a report through UpdateZPJSJb, whose result also goes through
 * checkHandler. isDestroy keeps late network callbacks away from views after onDestroy.
 */
package com.cyvaza.lingdou.challenge;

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
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.ChallengeDetailListViewAdapter;
import com.cyvaza.lingdou.bean.ChallengeDetailListViewBean;
import com.cyvaza.lingdou.login.LoginActivity;
import com.cyvaza.lingdou.shouye.PeopleInfoActivity;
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

/**
 * 挑战 所有的view
 */
public class ChallengeDetailListViewFragment extends Fragment {


	// 自定义list类
	private NoScrollListview challengeDetailListView;
	private ChallengeDetailListViewAdapter myadapter;
	/**
	 * A single reference that is reassigned: a new bean is created for every parsed item, so beans
	 * already in m_list are never shared.
	 */
	private ChallengeDetailListViewBean mChallengeDetailListViewBean;
	// 分页
	private int page = 1;
	/**
	 * pagenums is the next page to request and page trails it. After a successful load both become
	 * equal (first load: 1 becomes 2, page 2), which lets the touch listener ask for page 2. A
	 * -200 reply bumps only pagenums (3 against 2), and from then on a bottom drag just hides the
	 * footer and requests nothing.
	 */
	private int pagenums = 1;
	// 分页加载提示
	private View ddqall_listview_fy;
	/**
	 * Set in onDestroy and checked before each post and inside the callbacks, so responses
	 * arriving later leave the views alone.
	 */
	private boolean isDestroy = false;
	private SharedPreferences preferences;
	// 存储list集合
	private List<ChallengeDetailListViewBean> m_list = new ArrayList<ChallengeDetailListViewBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_ddq_all_second, container,
				false);
		// The "lingdou" preferences hold isLogin and userId, read when a report is sent.
		preferences=getActivity().getSharedPreferences("lingdou", Context.MODE_PRIVATE);
		
		// Reads the activity's static scroll view, so that view must already be assigned when this
		// fragment creates its view.
		ChallengeDetailsActivity.challengedetail_scroll.setOnTouchListener(new TouchListenerImpl());

		initView(v);

		
		return v;
	}

	private void initView(View v) {

		challengeDetailListView = (NoScrollListview) v.findViewById(R.id.ddq_all_second);
		challengeDetailListView.setFocusable(false);
		// 分页加载提示
		ddqall_listview_fy = v.findViewById(R.id.ddqall_listview_fy);
		// 显示进度条
		Tools.showProgress(getActivity(), R.string.dialog_msg, true);
		
		// pagenums is still 1 here, so the success path clears m_list before filling it.
		getListInfo(pagenums);

	}
	private void getListInfo(int page){
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(1);
		// Each request waits 5000 ms and is retried once.
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		// The JSON body from BaseInfojsonStr goes through Tools.JsonObjectStr and is sent as one
		// form field.
		params.put("HTTP_RAW_POST_DATA",
				Tools.JsonObjectStr(BaseInfojsonStr(page)));
		if (!isDestroy)
		fh.post(SConfig.BASE_URL + SConfig.LINDOU_getChallengeByUser, params,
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
							ddqall_listview_fy.setVisibility(View.GONE);
							// Every outcome of a list request ends by sending what 2003 to the
							// activity's handler.
							ChallengeDetailsActivity.mHandler
							.sendEmptyMessage(2003);
						}
						
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						Log.i("上传视频用户列表", "" + t.toString());
						try {
							JSONObject obj = new JSONObject(t.toString());
							Message msg = new Message();
							
							if (obj.getString("code").equals("200")) {
								JSONArray data_array = obj.getJSONArray("data");

								// Clearing depends on the pagenums field, not on the page
								// argument, so only a first-page load replaces the list.
								if (pagenums == 1) { // 重新加载的时候清掉m_list集合
									if (m_list.size() > 0) {
										m_list.clear();
									}
								}
								for (int index = 0, length = data_array.length(); index < length; index++) {

									mChallengeDetailListViewBean = new ChallengeDetailListViewBean();
									JSONObject array_obj = data_array
											.getJSONObject(index);

									mChallengeDetailListViewBean.setUserchallengeId(array_obj.getString("userchallengeId"));
									mChallengeDetailListViewBean.setVideo(array_obj.getString("video"));
									mChallengeDetailListViewBean.setVideoImage(array_obj.getString("videoImage"));
									mChallengeDetailListViewBean.setUserId(array_obj.getString("userId"));
									mChallengeDetailListViewBean.setNickname(array_obj.getString("nickname"));
									mChallengeDetailListViewBean.setUserFace(array_obj.getString("userFace"));
									mChallengeDetailListViewBean.setBirthday(array_obj.getString("birthday"));
									mChallengeDetailListViewBean.setSex(array_obj.getString("sex"));
									mChallengeDetailListViewBean.setArea(array_obj.getString("area"));
									mChallengeDetailListViewBean.setTime(array_obj.getString("time"));
									mChallengeDetailListViewBean.setStatus(array_obj.getString("status"));
									// getInt and getString throw JSONException when a key is
									// missing or has the wrong type, which abandons the rest of
									// the page and takes the catch path below.
									mChallengeDetailListViewBean.setAge(array_obj.getInt("age"));
									mChallengeDetailListViewBean.setIsSuccess(array_obj.getInt("isSuccess"));
									mChallengeDetailListViewBean.setOrder(array_obj.getString("order"));
									mChallengeDetailListViewBean.setIsReport(array_obj.getInt("isReport"));
									
									m_list.add(mChallengeDetailListViewBean);
								}
								msg.what = 200;
								msg.obj = "挑战详情列表";
								// The list is already filled, so the handler only has to attach or
								// refresh the adapter and update the counters.
								checkHandler.sendMessage(msg);

							} else if(obj.getString("code").equals("-200")){
								msg.what = -200;
								msg.obj = "挑战详情列表";
								checkHandler.sendMessage(msg);
							}else {
								msg.what = 400;
								msg.obj = "挑战详情列表";
								checkHandler.sendMessage(msg);
							}
							
						} catch (JSONException e) {

							e.printStackTrace();
							if (!isDestroy) {
								ddqall_listview_fy.setVisibility(View.GONE);
								ChallengeDetailsActivity.mHandler
								.sendEmptyMessage(2003);
							}
							
						}

					}
				});
	}
	private Handler checkHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				if (!isDestroy) {
					// The obj string tells list loads apart from report results, since both use
					// the same what codes.
					if (msg.obj.toString().equals("挑战详情列表")) {
						if (!isDestroy) {
							if (pagenums == 1) {
								// The adapter keeps m_list itself, so later pages only need
								// notifyDataSetChanged.
								myadapter = new ChallengeDetailListViewAdapter(
										getActivity(), m_list,mListener,challengeDetailListView);
								challengeDetailListView.setAdapter(myadapter);
								pagenums++;
								page = pagenums;
							} else {
								myadapter.notifyDataSetChanged();
								pagenums++;
								page = pagenums;
								ddqall_listview_fy.setVisibility(View.GONE);
							}

						}
					}

					// 上报成功
					if (msg.obj.toString().equals("举报成功")) {
						myadapter.notifyDataSetChanged();
						Toast.makeText(getActivity(), "举报成功", Toast.LENGTH_SHORT).show();
					}
					
					ChallengeDetailsActivity.mHandler
					.sendEmptyMessage(2003);
				}
				break;
			// For a list load this advances pagenums without page, which stops further paging as
			// the touch listener checks it.
			case -200:
				if (!isDestroy) {
					if (msg.obj.toString().equals("挑战详情列表")) {
						pagenums++;
					}
					ChallengeDetailsActivity.mHandler
					.sendEmptyMessage(2003);
				}
				break;
			case 400:
				if (!isDestroy) {
					// pagenums is left alone, so the same page is asked for again on the next drag
					// to the bottom.
					if (msg.obj.toString().equals("挑战详情列表")) {
						ddqall_listview_fy.setVisibility(View.GONE);
					}
					ChallengeDetailsActivity.mHandler
					.sendEmptyMessage(2003);
				}
				break;
			default:
				
				break;
			}
			return true;
		}
	});

	// 滚动条下滑的触摸事件
	private class TouchListenerImpl implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int scrollY = view.getScrollY();

				int height = view.getHeight();

				int scrollViewMeasuredHeight = ChallengeDetailsActivity.challengedetail_scroll
						.getChildAt(0).getMeasuredHeight();

				// Exact equality: the request fires only when the visible bottom lines up with the
				// content height.
				if ((scrollY + height) == scrollViewMeasuredHeight) {

					if (pagenums > 1 && pagenums == page) {
						
						// The footer's visibility works as an in-flight guard, because it is shown
						// while a request runs and hidden when the reply is handled, so repeated
						// ACTION_MOVE events start just one request.
						if (ddqall_listview_fy.getVisibility() == View.GONE) {
							ddqall_listview_fy.setVisibility(View.VISIBLE);
							getListInfo(pagenums);
						}
					} else if (pagenums > page) {
						ddqall_listview_fy.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
			}
			// Returning false lets the scroll view go on handling the touch and scrolling.
			return false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		// Drops queued result messages so none is handled after the fragment is gone.
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);

	}
	
	/**
	 * Builds {"challengeId": ..., "page": n}; if put fails, the object built so far is still
	 * returned.
	 */
	private String BaseInfojsonStr(int page) {

		JSONObject obj = new JSONObject();
		try {
			obj.put("challengeId", ChallengeDetailsActivity.challengeId);
			obj.put("page", page);
		
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return obj.toString();
	}
	
private ChallengeDetailListViewAdapter.MyClickListener mListener = new ChallengeDetailListViewAdapter.MyClickListener() {
		
		@Override
		public void myOnClick(int position, View v) {
			switch (v.getId()) {
			
			
			// 查看详情
			case R.id.challenge_item_img:
				Intent intent = new Intent(getActivity(),
						PeopleInfoActivity.class);
				// position indexes m_list, the same list the adapter was given.
				intent.putExtra("userId",m_list.get(position).getUserId());
				
				startActivity(intent);
				break;
			// 播放
			case R.id.challenge_item_video:
		
				// The video path is relative and is appended to BASE_URL_IMG; nothing plays while
				// the list is empty.
				if (null != m_list) {
					if (m_list.size() > 0) {
						
						Tools.playVideo(getActivity(), (SConfig.BASE_URL_IMG + m_list.get(position).getVideo()));
					}
				}else {
					Toast.makeText(getActivity(), "未找到可播放文件!",
							Toast.LENGTH_SHORT).show();
				}
				
				break;
			// 举报
			case R.id.challenge_item_jb:
	               
					
				// Login is judged by the stored string "true"; any other value, including none,
				// opens LoginActivity instead.
				if (preferences.getString("isLogin", "").equals("true")) {
					
					//上报
					UpdateZPJSJb(position);
				}
				else {
					Intent intent2 = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent2);
				}
			
				break;
			default:
				break;
			}
			
		}
	};
	
	/**
	 * Shows the shared progress dialog, which the failure and parse-error paths dismiss while the
	 * fragment is alive.
	 */
	private void UpdateZPJSJb(final int position) {
		Tools.showProgress(getActivity(), R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(1);
		fh.configTimeout(5000);

		AjaxParams params = new AjaxParams();
		params.put("HTTP_RAW_POST_DATA",
				Tools.JsonObjectStr(JBjsonStr(position)));

		if (!isDestroy)
		fh.post(SConfig.BASE_URL + SConfig.LINDOU_setChallengeReport, params,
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
								// The row is marked reported before the handler refreshes the
								// adapter, so the redrawn row sees the new value.
								m_list.get(position).setIsReport(1);
								msg.what = 200;
								msg.obj = "举报成功";
								checkHandler.sendMessage(msg);

							} else if(obj.getString("code").equals("-200")){
								msg.what = -200;
								msg.obj = "举报失败";
								checkHandler.sendMessage(msg);

							}
							else {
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
	/**
	 * The body names the challenge, the reported entry's userchallengeId and the logged-in userId,
	 * which falls back to "" when none is stored.
	 */
	private String JBjsonStr(int position) {

		JSONObject obj = new JSONObject();
		try {
			obj.put("challengeId", ChallengeDetailsActivity.challengeId);
			obj.put("userChallengeId", m_list.get(position).getUserchallengeId());
			obj.put("userId", preferences.getString("userId", ""));
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return obj.toString();
	}
}
