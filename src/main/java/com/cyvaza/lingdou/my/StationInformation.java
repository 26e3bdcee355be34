/*
 * Shows the signed-in user's inbox messages in a list and lets the user mark one as read, open it
 * in a detail dialog, or batch-delete the selected ones. Three server calls (fetch, mark read,
 * remove) post a JSON body and report back through the single checkHandler. The handler tells the
 * three successes apart by the text of the server's message and then rebuilds the adapter, updates
 * one row, or clears and refetches. All of them share the list field, which the fetch fills, the
 * adapter displays, and the read and delete paths index or scan. The isDestroy flag stops requests
 * and UI updates once the activity is gone.
 */
package com.cyvaza.lingdou.my;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.StationAdapter;
import com.cyvaza.lingdou.bean.StationInfo;
import com.cyvaza.lingdou.commondiglog.CommonDialog;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*****
 * 站内信
 */
public class StationInformation extends Activity implements View.OnClickListener{

	private ListView list_station;
	/**
	 * Scratch holder reused by the fetch loop; a new instance is made for each parsed message
	 * before it is appended to list.
	 */
	private StationInfo stationInfo;
	private StationAdapter stationAdapter;
	
	private View title_back_relative,title_title_layout,title_search_layout;
	private TextView text_title,title_search;
	
	/**
	 * Static handle to the live instance; onDestroy clears it only if it still points at this
	 * activity.
	 */
	public static Activity activity;
	public CommonDialog progressDialog;
	/**
	 * Set in onDestroy; each request method and handler branch checks it so nothing is sent or
	 * drawn after teardown.
	 */
	private boolean isDestroy = false;	
	private SharedPreferences preferences;
	
	/**
	 * Detail fields of the tapped message, rebuilt on each tap and wrapped as the single entry of
	 * list_dialog.
	 */
	private HashMap<String, Object> map;
	/**
	 * Messages parsed from the server, in server order; the adapter shows this same list and row
	 * positions index into it.
	 */
	private List<StationInfo> list = new ArrayList<StationInfo>();
	private List<Map<String,Object>> list_dialog = new ArrayList<Map<String,Object>>();
	private StationAdapter.onCheckListener checkListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Private preferences under "lingdou"; every request body reads userId from here.
		preferences = this.getSharedPreferences("lingdou", MODE_PRIVATE);
		setContentView(R.layout.activity_stationinformation);
		activity = this;
		
		init();

		// Emptied before the first fetch because the fetch only appends.
		if(list != null){
			list.clear();
		}
		getQueryStationInfo();	
		
		list_station.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Starts the mark-read request for this row; its success later sets isRead on the
				// same position.
				setQueryReadMessage(position);
				
				// list_dialog keeps at most one entry, the tapped message, so it is cleared first.
				if(list_dialog.size() > 0){
					list_dialog.clear();
				}
				map = new HashMap<String, Object>();
				if(list.size() > 0){
					map.put("station_dialog_title",list.get(position).getTitle());
					map.put("station_dialog_time",list.get(position).getTime());	
					map.put("station_dialog_systemNotification", list.get(position).getSystemNotification());
					map.put("station_dialog_msgType", list.get(position).getMessageType());
					// Reward fields exist only for messageType "2", matching what the fetch parsed
					// for that type.
					if(list.get(position).getMessageType().equals("2")){
						map.put("station_dialog_rewardStatus", list.get(position).getRewardStatus());
						map.put("station_dialog_rewardType", list.get(position).getRewardType());
						map.put("station_dialog_picture", list.get(position).getPicture());
						map.put("station_dialog_userrewardId", list.get(position).getUserrewardId());
						map.put("station_dialog_rewardName", list.get(position).getRewardName());
						map.put("station_dialog_getRewardTime",list.get(position).getRewardTime());
						map.put("station_dialog_addressId",list.get(position).getAddressId());
					}					
					list_dialog.add(map);					
				}
				
				// Opens the detail dialog only when an entry was built, which needs a non-empty
				// list.
				if(list_dialog.size() > 0){
					showProgress(list_dialog,true);
				}
			}
		});
	}
	
	/******
	 * 	站内信显示
	 */
	private void getQueryStationInfo(){		
		// Request settings shared by all three calls: up to 3 retries and a 5000 ms timeout.
		Tools.showProgress(StationInformation.this, R.string.dialog_msg, true);
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configRequestExecutionRetryCount(3);
		finalHttp.configTimeout(5000);
		
		AjaxParams params = new AjaxParams();
		// The JSON body is passed through Tools.JsonObjectStr and sent as the single form field
		// HTTP_RAW_POST_DATA.
		params.put("HTTP_RAW_POST_DATA",Tools.JsonObjectStr(jsonStr()));			
		// Once destroyed, no request is sent.
		if (isDestroy) {
		} else {
			finalHttp.post(SConfig.BASE_URL+SConfig.LINDOU_getMessage, params, new AjaxCallBack<Object>() {
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Network failure is routed as code -200 so the handler shows this text as a
					// toast.
					Message.obtain(checkHandler, -200, "网络连接失败").sendToTarget();
				}
				@Override  
		        public void onSuccess(Object t) {  
			        super.onSuccess(t);
			        Log.i("消息列表", t.toString());
			        try {
						JSONObject jb = new JSONObject(t.toString());
						
						Message msg = new Message();
						// Only code "200" parses the data array; its messages are appended to
						// list, so the caller must clear list first to avoid duplicates.
						if(jb.getString("code").equals("200")){
							JSONArray messages = jb.getJSONArray("data");
							for (int i = 0; i < messages.length(); i++) {
								JSONObject message = messages.getJSONObject(i); 
								
								stationInfo = new StationInfo();
								stationInfo.setMsg_id(message.getString("messageId"));
								stationInfo.setMessageType(message.getString("messageType"));
								stationInfo.setTitle(message.getString("title"));
								stationInfo.setSystemNotification(message.getString("content"));
								stationInfo.setIsRead(message.getString("isRead"));
								stationInfo.setTime(message.getString("time"));	
								// Type "0" marks a row as unselected; the batch delete collects
								// rows whose type is "1".
								stationInfo.setType("0");
								// Reward fields are read only for messageType "2". Any absent
								// reward field is read as an empty string.
								if(message.getString("messageType").equals("2")){
									stationInfo.setPicture(message.optString("picture"));
									stationInfo.setRewardStatus(message.optString("rewardStatus"));
									stationInfo.setRewardType(message.optString("rewardType"));
									stationInfo.setUserrewardId(message.optString("userrewardId"));
									stationInfo.setRewardName(message.optString("rewardName"));
									stationInfo.setRewardTime(message.optString("getRewardTime"));
									stationInfo.setAddressId(message.optString("addressId"));
								}
								list.add(stationInfo);
							}

							// The server's message text travels as obj; the handler's 200 branch
							// picks its action by comparing that text.
							msg.what = 200;
							msg.obj = jb.getString("message");
							checkHandler.sendMessage(msg);
							
						}else if(jb.getString("code").equals("-200")){
							// A -200 code shows the server's message as a toast; any other code
							// only dismisses the progress dialog.
							msg.what = -200;
							msg.obj = jb.getString("message");
							checkHandler.sendMessage(msg);
							
						}else{
							msg.what = 400;
							msg.obj = jb.getString("message");
							checkHandler.sendMessage(msg);					
						}						
					} catch (JSONException e1) {
						e1.printStackTrace();
						// A parse failure sends an empty 400 message with no obj; the 400 branch
						// never reads obj.
						checkHandler.sendEmptyMessage(400);
					}
		        }
			});
		}
	}

	/******
	 * 	设置请求参数
	 * @return
	 */
	private String jsonStr() {
		JSONObject jb = new JSONObject();
		try {
			// The body holds only the userId, read from preferences.
			jb.put("userId", preferences.getString("userId", ""));		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}	

	
	/*****
	 * 更改阅读状态
	 */
	private void setQueryReadMessage(final int position) {
		Tools.showProgress(StationInformation.this, R.string.dialog_msg, true);
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configRequestExecutionRetryCount(3);
		finalHttp.configTimeout(5000);
		
		AjaxParams params = new AjaxParams();
		params.put("HTTP_RAW_POST_DATA",Tools.JsonObjectStr(jsonStrReadMessage(position)));			
		if (isDestroy) {
		} else {
			finalHttp.post(SConfig.BASE_URL+SConfig.LINDOU_setReadMessage, params, new AjaxCallBack<Object>() {
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Message.obtain(checkHandler, -200, "网络连接失败").sendToTarget();
				}
				@Override  
		        public void onSuccess(Object t) {  
			        super.onSuccess(t);
			        Log.i("更新阅读状态", t.toString());
			        try {
						JSONObject jb = new JSONObject(t.toString());
						
						Message msg = new Message();
						if(jb.getString("code").equals("200")){					
							msg.what = 200;
							msg.obj = jb.getString("message");
							// Carries the row index to the handler, which marks list.get(position)
							// as read.
							Bundle data = new Bundle(); 
							data.putInt("position", position); 
							msg.setData(data); 
							checkHandler.sendMessage(msg);							

						}else if(jb.getString("code").equals("-200")){
							msg.what = -200;
							msg.obj = jb.getString("message");
							checkHandler.sendMessage(msg);
							
						}else{
							msg.what = 400;
							msg.obj = jb.getString("message");
							checkHandler.sendMessage(msg);					
						}						
					} catch (JSONException e1) {
						e1.printStackTrace();
						checkHandler.sendEmptyMessage(400);
					}
		        }
			});
		}
	}	

	/******
	 * 	设置请求参数
	 * @return
	 */
	private String jsonStrReadMessage(int position) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("userId", preferences.getString("userId", ""));	
			// position must be a valid index into list, so list must still hold the rows shown
			// when the user tapped.
			jb.put("messageId", list.get(position).getMsg_id());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}	
	
	/*****
	 * 删除站内信
	 */
	private void getQueryRemoveMessage(final String msg_ID) {
		Tools.showProgress(StationInformation.this, R.string.dialog_msg, true);
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configRequestExecutionRetryCount(3);
		finalHttp.configTimeout(5000);
		
		AjaxParams params = new AjaxParams();
		params.put("HTTP_RAW_POST_DATA",Tools.JsonObjectStr(jsonStrRemoveMessage(msg_ID)));			
		if (isDestroy) {
		} else {
			finalHttp.post(SConfig.BASE_URL+SConfig.LINDOU_removeMessage, params, new AjaxCallBack<Object>() {
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Message.obtain(checkHandler, -200, "网络连接失败").sendToTarget();
				}
				@Override  
		        public void onSuccess(Object t) {  
			        super.onSuccess(t);
			        Log.i("删除消息", t.toString());
			        try {
						JSONObject jb = new JSONObject(t.toString());
						
						Message msg = new Message();
						if(jb.getString("code").equals("200")){	
							msg.what = 200;
							msg.obj = jb.getString("message");
							checkHandler.sendMessage(msg);							

						}else if(jb.getString("code").equals("-200")){
							msg.what = -200;
							msg.obj = jb.getString("message");
							checkHandler.sendMessage(msg);
							
						}else{
							msg.what = 400;
							msg.obj = jb.getString("message");
							checkHandler.sendMessage(msg);					
						}						
					} catch (JSONException e1) {
						e1.printStackTrace();
						checkHandler.sendEmptyMessage(400);
					}
		        }
			});
		}
	}
	
	/******
	 * 	设置请求参数
	 * @return
	 */
	private String jsonStrRemoveMessage(String id) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("userId", preferences.getString("userId", ""));
			// The id string is sent as one messageId value.
			jb.put("messageId", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}	
	
	/******
	 * 	初始化数据
	 */
	private void init(){
		// Reuses a shared title bar, showing its back button and a right-hand action labelled for
		// batch delete.
		title_title_layout = findViewById(R.id.title_title_layout);
		title_title_layout.setVisibility(View.VISIBLE);
		
		title_back_relative = findViewById(R.id.title_back_relative);
		title_back_relative.setVisibility(View.VISIBLE);
		title_back_relative.setOnClickListener(this);
		
		text_title = (TextView) findViewById(R.id.title_title);
		text_title.setText("站内消息");
		text_title.setVisibility(View.VISIBLE);
		
		title_search = (TextView) findViewById(R.id.title_search);
		title_search.setText("批量删除");
		title_search.setVisibility(View.VISIBLE);
		
		title_search_layout = findViewById(R.id.title_search_layout);
		title_search_layout.setVisibility(View.VISIBLE);
		title_search_layout.setOnClickListener(this);
		
		list_station = (ListView) findViewById(R.id.station_listview);  
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back button closes the screen.
		case R.id.title_back_relative:
			finish();
			break;
			
		case R.id.title_search_layout:
			// 拼接所有选中消息的id，以逗号分隔
			String message_id = "";
			// Joins the ids of selected rows, each with a leading comma; ids "7" and "9" give
			// ",7,9".
			for(int i=0; i<list.size(); i++){
				if(list.get(i).getType().equals("1")){		
					message_id += "," + list.get(i).getMsg_id();
				}				
			}
						
			// An empty string means no row was selected, so a toast asks the user to pick one.
			if(!message_id.equals("") && message_id != null){
				// Drops the first comma: ",7,9" becomes "7,9".
				String ids = message_id.substring(1);
				Log.i("cartid", ""+message_id);
				Log.i("cartidssss", ""+ids);
				
				getQueryRemoveMessage(ids);
			}else{
				Toast.makeText(this, "请选择要删除的信息", Toast.LENGTH_SHORT).show();
			}
			break;
		}		
	}
	
	/******
	 * 数据处理、界面更新
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Every non-200 result dismisses the shared progress dialog here; the 200 branch
			// dismisses it within its own cases.
			if (!isDestroy && msg.what != 200) {
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
			}
			switch (msg.what) {
			case 200:
				if (!isDestroy) {
					// Text of the fetch success: builds a new adapter over list and attaches it.
					if(msg.obj.toString().equals("数据获取成功")){
						stationAdapter = new StationAdapter(StationInformation.this,list);
						list_station.setAdapter(stationAdapter);
						
						stationAdapter.notifyDataSetChanged();
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}						
					}
					// Text of the mark-read success: sets the tapped row to read ("1") and
					// rebuilds the adapter so the row redraws.
					if(msg.obj.toString().equals("数据更新成功")){
						// Bundle data is present only on mark-read messages; other messages have
						// none.
						int position = msg.getData().getInt("position"); 
						list.get(position).setIsRead("1");
						
						stationAdapter = new StationAdapter(StationInformation.this,list);
						list_station.setAdapter(stationAdapter);
						
						dataChanged();
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}					
					}
					// Text of the delete success: the list is cleared and fetched again, since the
					// fetch appends to list.
					if(msg.obj.toString().equals("数据删除成功")){
						if(list != null){
							list.clear();
						}
						getQueryStationInfo();
						
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}					
					}
					
					// Dismisses the progress dialog even when the text matches none of the cases
					// above.
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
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
					// Shows either the server's -200 message or the network failure text.
					Toast.makeText(StationInformation.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();		
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;
			}
			return true;
		}
	});
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		if (activity == this) {
			activity = null;
		}
		// Drops pending handler messages so responses queued before teardown are not handled.
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}
	
	/***********
	 * 提示框
	 * @param list_data
	 * @param cancelable
	 */	
	public void showProgress(List<Map<String,Object>> list_data, boolean cancelable) {
		// Cancels any earlier detail dialog so only one is shown at a time.
		if (progressDialog != null) {
			progressDialog.cancel();
		}

		progressDialog = new CommonDialog(StationInformation.this, list_data);
		progressDialog.show();

		// Sizes the dialog to the full stored screen width and half its height, e.g. 1080 by 1920
		// gives 1080 by 960, with 30 pixels of side and 50 of bottom padding.
		android.view.WindowManager.LayoutParams p = progressDialog.getWindow().getAttributes();
		p.width = SConfig.screen_width;
		p.height = SConfig.screen_height / 2;
		progressDialog.getWindow().setAttributes(p);
		progressDialog.getWindow().getDecorView().setPadding(30, 0, 30, 50);
	}  	
	
	/**
	 * Refreshes the list view; stationAdapter must already be set, as it is just before the
	 * handler calls this.
	 */
	private void dataChanged(){
		//通知listView刷新
		stationAdapter.notifyDataSetChanged();
	}
}
