/*
 * Loads a list of past challenges from the server and shows it in a list view, with title-bar
 * buttons for going back and for publishing. onCreate wires the title bar, then initView finds the
 * list view and calls getchallengeInfo, which shows the shared progress dialog, posts a JSON body
 * built from stored login state and the launching intent, and parses the reply. Parsed rows go
 * into the list field, and a message to checkHandler, keyed by the reply code, either installs the
 * adapter or just closes the dialog. The isDestroy flag, set in onDestroy, keeps late callbacks
 * from touching the dialog or views once the screen is gone.
 */
package com.cyvaza.lingdou.challenge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.ChallengeCYInfoBean;
import com.cyvaza.lingdou.login.LoginActivity;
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

/**往期回顾
 * @ClassName: ChallengeBeforeSenceActivity 
 */

public class ChallengeBeforeSenceActivity extends Activity implements View.OnClickListener{

	/**
	 * Settings store named "lingdou", read for the isLogin flag and the userId.
	 */
	private SharedPreferences preferences;
	
	/**
	 * Rows shown by the adapter; the success callback fills it before the 200 message is sent.
	 */
	private List<ChallengeCYInfoBean> list = new ArrayList<ChallengeCYInfoBean>();
	private ChallengeCYInfoBean mChallengeCYInfoBean;
	
	private ChallengeLMAdapter mChallengeLMAdapter;
	private ListView challenge_wqhg_listview;
	/**
	 * Set in onDestroy; the handler branches and the network callbacks check it before touching
	 * the dialog or list view.
	 */
	private boolean isDestroy = false;
	private View title_fb_btn,back_relative;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("lingdou", MODE_PRIVATE);
		setContentView(R.layout.activity_challengebeforesence);
		initViewTitle();
		initView();
	}
	
	/**
	 * 
	 * <p>Title: initView</p>
	 * 
	 */
	private void initView() {
		challenge_wqhg_listview=(ListView) findViewById(R.id.challenge_wqhg_listview);
		getchallengeInfo();
		
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		isDestroy=true;
		// Passing null drops every pending message and callback on this handler, so a reply queued
		// during teardown is not handled afterwards.
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}
	
	/** 网络回调 **/
	private Handler checkHandler =new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// While the screen is alive, any code other than 200 closes the progress dialog first;
			// 200 closes it only after the adapter is set.
			if(!isDestroy&&msg.what!=200&&Tools.progressDialog.isShowing())
				Tools.progressDialog.dismiss();
			switch (msg.what) {
			
			case 200:
				
				if(!isDestroy){
					// A new adapter is built over the whole list field each time a 200 message
					// arrives.
					mChallengeLMAdapter = new ChallengeLMAdapter(ChallengeBeforeSenceActivity.this, list, mListener, challenge_wqhg_listview, "ChallengeBeforeSenceActivity");
					challenge_wqhg_listview.setAdapter(mChallengeLMAdapter);
					if(Tools.progressDialog.isShowing())Tools.progressDialog.dismiss();
				}
				break;
			case -200:
					if(!isDestroy){
						if(Tools.progressDialog.isShowing())Tools.progressDialog.dismiss();
					}
				break;
			case 400:
					if(!isDestroy){
						if(Tools.progressDialog.isShowing())Tools.progressDialog.dismiss();
					}
				break;
			default:
				break;
			}
			
			return true;
		}
	});
	
	private void getchallengeInfo() {
		// The dialog shown here is closed by whichever path ends the request: onFailure, a JSON
		// parse error, or the handler.
		Tools.showProgress(ChallengeBeforeSenceActivity.this, R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		// One retry and a 5000 ms timeout per request.
		fh.configRequestExecutionRetryCount(1);
	    fh.configTimeout(5000);
	    AjaxParams params = new AjaxParams();
		// The whole request body travels as one form field holding the JSON from BaseInfojsonStr,
		// passed through Tools.JsonObjectStr.
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(BaseInfojsonStr()));
		if(!isDestroy){
			fh.post(SConfig.BASE_URL + SConfig.LINDOU_getHistoryChallenge,
					params, new AjaxCallBack<Object>() {
						@Override
						public void onStart() {
							super.onStart();

						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if(!isDestroy)if(Tools.progressDialog.isShowing())Tools.progressDialog.dismiss();
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							JSONObject obj;
							try {
								obj = new JSONObject(t.toString());
								Message msg = new Message();
								// Any code other than "200" or "-200" falls to the 400 branch; a
								// missing code key throws JSONException, and the catch below then
								// only closes the dialog.
								if(obj.getString("code").equals("200")){
									JSONArray array=obj.getJSONArray("data");
									int arraylen=array.length();
									// Each element must carry all twelve keys, with isOfficial and
									// isJoin as ints; a missing key throws, ending the loop with
									// the rows added so far kept in the list and no message sent.
									for(int i=0;i<arraylen;i++){
										mChallengeCYInfoBean=new ChallengeCYInfoBean();
										JSONObject data_obj=array.getJSONObject(i);
										mChallengeCYInfoBean.setChallengeId(data_obj.getString("challengeId"));
										mChallengeCYInfoBean.setProjectName(data_obj.getString("projectName"));
										mChallengeCYInfoBean.setChallengeImg(data_obj.getString("challengeImg"));
										mChallengeCYInfoBean.setChallengetypeName(data_obj.getString("challengetypeName"));
										mChallengeCYInfoBean.setNumber(data_obj.getString("number"));
										mChallengeCYInfoBean.setAge(data_obj.getString("age"));
										mChallengeCYInfoBean.setUserId(data_obj.getString("userId"));
										mChallengeCYInfoBean.setStatus(data_obj.getString("status"));
										mChallengeCYInfoBean.setChallengeTime(data_obj.getString("challengeTime"));
										mChallengeCYInfoBean.setIsOfficial(data_obj.getInt("isOfficial"));
										mChallengeCYInfoBean.setRewardType(data_obj.getString("rewardType"));
										mChallengeCYInfoBean.setIsJoin(data_obj.getInt("isJoin"));
										list.add(mChallengeCYInfoBean);
									}
									msg.what=200;
									msg.obj="往期回顾获取成功";
									checkHandler.sendMessage(msg);
								}else if(obj.getString("code").equals("-200")){
									msg.what=-200;
									msg.obj=obj.getString("message");
									checkHandler.sendMessage(msg);
								}else{
									msg.what=400;
									msg.obj=obj.getString("message");
									checkHandler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if(!isDestroy)
									if(Tools.progressDialog.isShowing())Tools.progressDialog.dismiss();
							}
						}
					});
		}
	}
	
	/** 资料获取 **/
	private String BaseInfojsonStr() {
		// For a logged-in user this builds an object with userId and challengeId; userId is left
		// out when isLogin is not "true", and challengeId comes from the launching intent's extra.
		JSONObject obj = new JSONObject();
		try {
			if (preferences.getString("isLogin", "").equals("true")) {
				obj.put("userId", preferences.getString("userId", ""));
			}
			obj.put("challengeId", getIntent().getStringExtra("challengeId"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	// 初始化顶部状态栏
		private void initViewTitle() {
			back_relative = findViewById(R.id.back_relative);
			back_relative.setOnClickListener(this);
			title_fb_btn = findViewById(R.id.title_fb_btn);
			title_fb_btn.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.back_relative:
				finish();
				break;
			// Publishing needs a login: a logged-in user goes to the publish screen, anyone else
			// to the login screen.
			case R.id.title_fb_btn:
				if (preferences.getString("isLogin", "").equals("true")) {
					Intent intent=new Intent(ChallengeBeforeSenceActivity.this, ChallengeFaBuActivity.class);
					startActivity(intent);
				} else {
					Intent intent=new Intent(ChallengeBeforeSenceActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
		
		/** 列表项点击回调 **/
		private ChallengeLMAdapter.ChallengeClickListener mListener = new ChallengeLMAdapter.ChallengeClickListener() {

			@Override
			public void myOnClick(int position, View v) {
				switch (v.getId()) {
				default:
					break;
				}

			}
		};
}
