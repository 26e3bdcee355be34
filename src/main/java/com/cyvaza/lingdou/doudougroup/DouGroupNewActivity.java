/*
 * Shows one group's newest threads as a paged list inside a ScrollView, fetching each page by a
 * JSON POST and appending it to a list that backs a static adapter. initView starts page 1 under a
 * progress dialog. The HTTP callback parses the reply into DouGroupListViewInfo entries and passes
 * a status code to checkHandler, which builds or refreshes the adapter and advances the page
 * counters. Dragging to the bottom of the ScrollView requests the next page, and the footer's
 * visibility keeps requests from overlapping. Tapping an entry opens a detail screen chosen by its
 * thread type, and isDestroy keeps callbacks from touching views after onDestroy.
 */
package com.cyvaza.lingdou.doudougroup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

public class DouGroupNewActivity extends Activity implements View.OnClickListener {
	
private View dougroup_qb_search;
	
	/**
	 * Copied from pagenums after every 200 reply; when a -200 reply advances only pagenums,
	 * pagenums > page means no pages remain.
	 */
	private int page = 1;
	
	/**
	 * Next page to request, starting at 1; while it is 1 the next reply replaces the list instead
	 * of appending.
	 */
	private int pagenums = 1;
	/**
	 * Set in onDestroy; each callback checks it before touching views or the progress dialog.
	 */
	private boolean isDestroy = false;
	
	private ScrollView ddq_new_scrollview;
	
	private NoScrollListview ddq_new_listview;
	
	/**
	 * Footer shown while a later page loads; while it is VISIBLE the scroll listener sends no new
	 * request.
	 */
	private View ddq_new_listview_fy;
	
	/**
	 * Shared with the adapter; the HTTP callback changes it, and checkHandler notifies the adapter
	 * afterwards.
	 */
	private List<DouGroupListViewInfo> mdouGroupListViewInfos_list = new ArrayList<DouGroupListViewInfo>();
	private DouGroupListViewInfo mDouGroupListViewInfo;
	public static DouGroupAllSecondAdapter myadapter;
	
	public static String isAdd;
	
private SharedPreferences preferences;
	
	public static String groupId;
	public static String groupName;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("lingdou", MODE_PRIVATE);
		setContentView(R.layout.activity_dougroup_new);
		// Copies DouGroupDetailInfoActivity's static values; the request body reads
		// DouGroupAllActivity.groupId instead.
		groupId = DouGroupDetailInfoActivity.groupId;
		groupName = DouGroupDetailInfoActivity.groupName;
		initView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Views are found and the first page is requested once, in onCreate.
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		// Drops queued status messages so none is handled after destruction.
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
		// Another instance may have replaced the static adapter, so only the adapter this
		// activity's list still holds is released.
		if (ddq_new_listview != null && ddq_new_listview.getAdapter() == myadapter) {
			myadapter = null;
		}
	}
	
	private void initView() {
		dougroup_qb_search = findViewById(R.id.dougroup_qb_search);
		dougroup_qb_search.setOnClickListener(this);
		ddq_new_scrollview = (ScrollView)findViewById(R.id.ddq_new_scrollview);
		// Paging is driven by touches on the ScrollView, which TouchListenerImpl checks for
		// reaching the bottom.
		ddq_new_scrollview.setOnTouchListener(new TouchListenerImpl());
		ddq_new_listview_fy = findViewById(R.id.ddq_new_listview_fy);
		ddq_new_listview = (NoScrollListview)findViewById(R.id.ddq_new_listview);
		ddq_new_listview.setFocusable(false);
		ddq_new_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Type "1" opens ZuoPinDetailInfoActivity and "2" opens TieZiDetailInfoActivity;
				// other types ignore the tap. Playback in the adapter's player is stopped so it
				// does not keep running behind the detail screen.
				if(mdouGroupListViewInfos_list.get(position).getThreadType().equals("1")){
					Intent intent = new Intent(DouGroupNewActivity.this,ZuoPinDetailInfoActivity.class);
					intent.putExtra("threadId", mdouGroupListViewInfos_list.get(position).getThreadId());
					DouGroupNewActivity.this.startActivity(intent);
					if(myadapter.player!=null&&myadapter.player.mediaPlayer!=null&&myadapter.player.mediaPlayer.isPlaying()){
						myadapter.player.stop();
					}
				}else if(mdouGroupListViewInfos_list.get(position).getThreadType().equals("2")){
					Intent intent = new Intent(DouGroupNewActivity.this,TieZiDetailInfoActivity.class);
					intent.putExtra("threadId", mdouGroupListViewInfos_list.get(position).getThreadId());
					DouGroupNewActivity.this.startActivity(intent);
					if(myadapter.player!=null&&myadapter.player.mediaPlayer!=null&&myadapter.player.mediaPlayer.isPlaying()){
						myadapter.player.stop();
					}
				}
			}
			
		});
		// Stays up until checkHandler or a failure path dismisses it.
		Tools.showProgress(DouGroupNewActivity.this, R.string.dialog_msg, true);
		
		getListInfo(pagenums);
	}
	
	/**
	 * The parameter shadows the page field and only sets the page number in the request body.
	 */
	private void getListInfo(final int page) {
		FinalHttp fh = new FinalHttp();
		// Up to three retries, each with a 5000 ms timeout.
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(BaseInfojsonStr(page)));
		if(!isDestroy){
			fh.post(SConfig.BASE_URL + SConfig.LINDOU_getThread, params, new AjaxCallBack<Object>(){
				@Override
				public void onStart() {
					super.onStart();
				}
	
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if(!isDestroy){
						ddq_new_listview_fy.setVisibility(View.GONE);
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
						// "200" carries data, "-200" means no further data, and any other code is
						// an error; each becomes msg.what for checkHandler.
						if (obj.getString("code").equals("200")) {
							// pagenums is still 1 only before the first successful load, so that
							// load replaces any old entries.
							if (pagenums == 1) {
								if (mdouGroupListViewInfos_list.size() > 0) {
									mdouGroupListViewInfos_list.clear();
								}
							}
							JSONArray data_array = obj.getJSONArray("data");
							for (int i = 0; i < data_array.length(); i++) {
								// getString throws when a key is absent, which sends the whole
								// reply to the JSONException branch.
								mDouGroupListViewInfo = new DouGroupListViewInfo();
								JSONObject data_obj = data_array.getJSONObject(i);
								
								mDouGroupListViewInfo.setThreadName(data_obj.getString("threadName"));
								mDouGroupListViewInfo.setThreadId(data_obj.getString("threadId"));
								mDouGroupListViewInfo.setThreadType(data_obj.getString("threadType"));
								mDouGroupListViewInfo.setVideoImage(data_obj.getString("videoImage"));
								mDouGroupListViewInfo.setVideoPath(data_obj.getString("video"));
								mDouGroupListViewInfo.setAudioPath(data_obj.getString("audioPath"));
								mDouGroupListViewInfo.setContent(data_obj.getString("content"));
								mDouGroupListViewInfo.setThreadPraise(data_obj.getString("threadPraise"));
								mDouGroupListViewInfo.setThreadComment(data_obj.getString("threadComment"));
								mDouGroupListViewInfo.setThreadTime(data_obj.getString("threadTime"));
								mDouGroupListViewInfo.setGlory(data_obj.getString("glory"));
								mDouGroupListViewInfo.setNickname(data_obj.getString("nickname"));
								mDouGroupListViewInfo.setUserId(data_obj.getString("userId"));
								mDouGroupListViewInfo.setWorkType(data_obj.getString("workType"));
								mDouGroupListViewInfo.setThreadTag(data_obj.getString("threadTag"));
								// Group name comes from DouGroupAllActivity rather than from the
								// reply.
								mDouGroupListViewInfo.setGroupName(DouGroupAllActivity.groupName);
								mDouGroupListViewInfo.setIsPraise(data_obj.getString("isPraise"));
								mDouGroupListViewInfo.setIsaudio("0");
								// Image list is set only when non-empty; each element must be a
								// string for the cast.
								JSONArray image_array = data_obj.getJSONArray("imageList");
								if (image_array.length() > 0) {
									List<String> list = new ArrayList<String>();
									for (int j = 0; j < image_array.length(); j++) {
										list.add((String) image_array.get(j));
									}
									mDouGroupListViewInfo.setImageLists(list);
								}
								mdouGroupListViewInfos_list.add(mDouGroupListViewInfo);
							}
							msg.what = 200;
							msg.obj = "圈子详情列表";
							checkHandler.sendMessage(msg);
						}else if(obj.getString("code").equals("-200")){
							msg.what = -200;
							msg.obj = "圈子详情列表";
							checkHandler.sendMessage(msg);
						}else {
							msg.what = 400;
							msg.obj = "圈子详情列表";
							checkHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if(!isDestroy){
							ddq_new_listview_fy.setVisibility(View.GONE);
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
	 * Builds the request JSON: groupId, userId only when the saved isLogin flag is "true" (else an
	 * empty string), fixed type "3", and the page number. On JSONException the partly filled
	 * object is returned.
	 */
	private String BaseInfojsonStr(int page){
		JSONObject obj = new JSONObject();
		try {
			obj.put("groupId", DouGroupAllActivity.groupId);
			if(preferences.getString("isLogin", "").equals("true")){
				obj.put("userId", preferences.getString("userId", ""));
			}else {
				obj.put("userId", "");
			}
			obj.put("type", "3");
			obj.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
		
	}
	
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// For every code except 200 the dialog is dismissed here; the 200 branch dismisses it
			// after updating the adapter.
			if(!isDestroy&&msg.what!=200){
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
			}
			switch (msg.what) {
				case 200:
					if(!isDestroy){
						// Example: the first reply, with pagenums 1, creates the adapter and sets
						// pagenums and page to 2; the reply for page 2 only notifies, sets both to
						// 3 and hides the footer.
						if(pagenums==1){
							myadapter = new DouGroupAllSecondAdapter(DouGroupNewActivity.this, mdouGroupListViewInfos_list, mListener, ddq_new_listview, "DouGroupNewActivity");
							ddq_new_listview.setAdapter(myadapter);
							pagenums++;
							page = pagenums;
						}else {
							myadapter.notifyDataSetChanged();
							pagenums++;
							page = pagenums;
							ddq_new_listview_fy.setVisibility(View.GONE);
						}
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}
					
					break;
				case -200:
					if(!isDestroy){
						// Advances pagenums but not page: with both at 3, pagenums becomes 4, so
						// the next bottom scroll sees 4 > 3, hides the footer and stops
						// requesting.
						pagenums++;
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}
					break;
				case 400:
					if(!isDestroy){
						ddq_new_listview_fy.setVisibility(View.GONE);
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
	 * No-op listener the adapter constructor requires.
	 */
	private DouGroupAllSecondAdapter.MyClickListener mListener = new DouGroupAllSecondAdapter.MyClickListener() {
		@Override
		public void myOnClick(int position, View v) { }
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dougroup_qb_search:
				Intent intent = new Intent(DouGroupNewActivity.this,AllSearchActivity.class);
				startActivity(intent);
				break;
		}
	}
	
	private class TouchListenerImpl implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_MOVE:
					int scrollY = view.getScrollY(); //滚动视图的最顶部与此视图的上边缘的距离
					int height = view.getHeight(); // 获取ScrollView的高(除去标题栏状态栏)
					int scrollViewMeasuredHeight = ddq_new_scrollview
							.getChildAt(0).getMeasuredHeight();// 获取ScrollView的高(包含不可见区域)
					// Example: scrollY 1200 plus height 800 equals a child height of 2000;
					// equality must be exact, so overshooting by one pixel does not count.
					if (scrollY + height == scrollViewMeasuredHeight) { //如果该高度+顶部距离=整体高度，说明滚动到底部了
						Log.i("==========", "执行");
						// Loads only after the first page succeeded (pagenums > 1), while pages
						// may remain (pagenums == page), and with no request in flight (footer
						// GONE).
						if(pagenums>1&&pagenums==page){
							if(ddq_new_listview_fy.getVisibility()==View.GONE){
								ddq_new_listview_fy.setVisibility(View.VISIBLE);
								getListInfo(pagenums);
							}
						}else if(pagenums>page){
							ddq_new_listview_fy.setVisibility(View.GONE);
						}
					}
					break;
			}
			// Returning false lets the ScrollView handle the touch and keep scrolling.
			return false;
		}
	}

}
