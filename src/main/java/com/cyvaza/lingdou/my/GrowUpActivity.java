/*
 * Shows the user's rewards in two switchable panes, certificates and physical prizes, loaded from
 * a server and filtered by category, keyword or date range. onCreate binds the views and requests
 * the category list, and that request's success path then starts the reward search, whose JSON is
 * parsed into list_group and list_sw. Parsed responses report to checkHandler with a what code
 * (200, -200 or 400); for 200, a text tag in msg.obj says which request finished. SearchType is
 * set before each search and decides which lists the parser refills and which adapters the handler
 * rebinds. isDestroy stops late callbacks from acting after onDestroy.
 */
package com.cyvaza.lingdou.my;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.MyGroupAdapter;
import com.cyvaza.lingdou.adapter.MySwAdapter;
import com.cyvaza.lingdou.bean.MyGroupBean;
import com.cyvaza.lingdou.bean.MyPhysicalRewardsBean;
import com.cyvaza.lingdou.commondiglog.MyGroupUpItemDialog;
import com.cyvaza.lingdou.commondiglog.MyGrowUpDialog;
import com.cyvaza.lingdou.commondiglog.MyPrintcertificateDialog;
import com.cyvaza.lingdou.tools.DatePickDialogUtil;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so onClick dispatches on view id for every clickable
 * view wired in onCreate and intitle.
 */
public class GrowUpActivity extends Activity implements View.OnClickListener {
	
	private View myback_img;     //返回
	private TextView mytitle;    //标题
	private View myright_img;    //打印证书
	private View zhengshu;       //获得证书
	private View shiwu;          //获得实务
	/**
	 * The _two views behave exactly like their counterparts in onClick; both pairs toggle the same
	 * two panes and lists.
	 */
	private View shiwu_two;      //获得实务--2
	private View zhengshu_two;   //获得证书--2
	
	private View layout_zhengshu_xml;  //获得证书的包裹布局
	private View layout_shiwu_xml;     //获得实务的包裹布局
	
	private LinearLayout list_reward_zhengshu; //获得证书对应的布局
	private LinearLayout list_reward_shiwu;    //获得实务对应的布局
	
	private View allclassification;         //证书折叠框
	private TextView textclassification;    //证书折叠框文字
	
	private View allclassification_shiwu;         //实务折叠框
	private TextView textclassification_shiwu;    //实务折叠框文字
	
	private View view_time_beign;  //开始时间选择
	private TextView time_begin;   //开始时间
	
	private View view_time_end;     //结束时间选择
	private TextView time_end;      //结束时间
	
	private View grow_time_search;   //开始查找
	
	private View my_group_search;    //证书查找
	private EditText growup_keyword_search;  //证书搜索关键字
	
	private View shiwu_group_search;       //实务查找
	private EditText shiwu_keyword_search;   //实务搜索关键字
	
	/**
	 * Category chooser dialog; showProgress cancels any previous one before building a new one.
	 */
	private MyGrowUpDialog progressDialog;  
	
	public MyPrintcertificateDialog myPrintcertificateDialog;
	
	private ListView listView;     //证书的ListView
	private MyGroupAdapter groupAdapter;
	/**
	 * Backs the certificate ListView adapter; the parser clears it and then refills it whenever a
	 * search of type "0" or "1" succeeds.
	 */
	private List<MyGroupBean> list_group=new ArrayList<MyGroupBean>();
	/**
	 * Scratch reference reused while parsing; each parsed certificate gets a new bean that is
	 * stored here and then added to list_group.
	 */
	private MyGroupBean info;
	
	private ListView list_myPhysicalRewards; //实务的ListView
	private MySwAdapter sw_adapter;
	/**
	 * Prize entries carry a status string, and the item click handler uses it to choose the detail
	 * screen.
	 */
	private List<MyPhysicalRewardsBean> list_sw=new ArrayList<MyPhysicalRewardsBean>();
	private MyPhysicalRewardsBean sw_info;
	
	
	private MyGroupUpItemDialog groupUpItemDialog;
	
	/**
	 * Today's date as text such as 2024年05月01日; showDate uses it as the picker's starting value.
	 */
	private String current_time;  //获取日期
	
	/**
	 * Each map holds Group_challengeTypeId and Group_challengeTypeName from one category in the
	 * server response; both category choosers show this same list.
	 */
	private List<Map<String,Object>> list_Groupclassification=new ArrayList<Map<String,Object>>();  //项目分类
	private List<Map<String,Object>> list_print=new ArrayList<Map<String,Object>>();  //打印证书
	
	
	private SharedPreferences preferences;
	
	/**
	 * Set only in onDestroy; callbacks and handler branches check it so they do not touch views or
	 * start requests after the screen is gone.
	 */
	private boolean isDestroy=false;
	
	/**
	 * Id of the last chosen category, sent as projectTypeId in the search body.
	 */
	private String classficy_code="";
	
	/**
	 * "1" when the certificate pane opened the chooser and "2" when the prize pane did; the
	 * chooser callback reads it and then clears it to "".
	 */
	private String isGroupType="";
	
	/**
	 * After the handler binds results it resets this to "", so each caller must set it again
	 * before the next search.
	 */
	private String SearchType="0";    //搜索类型/0默认界面显示/1证书搜索/2实务搜索

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The userId stored in this file is read for every request body.
		preferences=getSharedPreferences("lingdou", MODE_PRIVATE);
		
		setContentView(R.layout.activity_growup);
		
		// Binds the title bar and pane views; onClick reads these fields, so they must be set
		// before any click can arrive.
		intitle();
		
		    //获取当前时间
		    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日"); 
            // Read once at creation, so the picker's starting date stays the same while the screen
            // is open.
            Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间       
            current_time = formatter.format(curDate);
		
		    //项目分类
		    allclassification=findViewById(R.id.layout_Groupclassification);
		    allclassification.setOnClickListener(this);
		    textclassification=(TextView)findViewById(R.id.GroupAllclassification);
		    
		    //项目分类
		    allclassification_shiwu=findViewById(R.id.layout_Groupclassification_two);
		    allclassification_shiwu.setOnClickListener(this);
		    textclassification_shiwu=(TextView)findViewById(R.id.GroupAllclassification_two);
		    
		    view_time_beign=findViewById(R.id.layout_time_begin);
		    view_time_beign.setOnClickListener(this);
		    time_begin=(TextView)findViewById(R.id.text_time_begin);
		    
		    view_time_end=findViewById(R.id.layout_time_end);
		    view_time_end.setOnClickListener(this);
		    time_end=(TextView)findViewById(R.id.text_time_end);
		    
		    grow_time_search=findViewById(R.id.grow_time_search);
		    grow_time_search.setOnClickListener(this);
		    
		    my_group_search=findViewById(R.id.my_group_search);
		    my_group_search.setOnClickListener(this);
		    growup_keyword_search=(EditText) findViewById(R.id.growup_keyword_search);
		    
		    shiwu_group_search=findViewById(R.id.shiwu_group_search);
		    shiwu_group_search.setOnClickListener(this);
		    shiwu_keyword_search=(EditText) findViewById(R.id.shiwu_keyword_search);
		    
		    listView=(ListView)findViewById(R.id.list_myGroup);
		    list_myPhysicalRewards=(ListView)findViewById(R.id.list_myPhysicalRewards);
		    
		    if(list_Groupclassification.size()>0){
			   list_Groupclassification.clear();
		    }
		    
		    //获取分类列表
		    getDialogInfo();
		    
		    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// subList gives a one-item view of the tapped certificate, so the detail
					// dialog receives a list that holds only that entry.
					showImgProgress(list_group.subList(position, position+1),true);
				}
			});
		    
		    list_myPhysicalRewards.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The status picks the screen. Statuses "0" and "1" are opened for a result
					// with request 1002, so onActivityResult can reload the prizes; "2", "-1" and
					// "-2" are opened plainly. For example, status "1" opens MyHasReceiveingAward
					// with rewarding_userrewardId set to the item's id. Any other status opens
					// nothing.
					if(list_sw.get(position).getStatus().equals("0")){
						Intent intent=new Intent(GrowUpActivity.this,MyHasWaitReceivedAward.class);
						intent.putExtra("waitreceived_userrewardId", list_sw.get(position).getUserrewardId());
				    	startActivityForResult(intent, 1002);
					}
					if(list_sw.get(position).getStatus().equals("1")){
						Intent intent=new Intent(GrowUpActivity.this,MyHasReceiveingAward.class);
						intent.putExtra("rewarding_userrewardId", list_sw.get(position).getUserrewardId());
						startActivityForResult(intent, 1002);
					}
					if(list_sw.get(position).getStatus().equals("2")){
						Intent intent=new Intent(GrowUpActivity.this,MyHasReceivedAward.class);
						intent.putExtra("hsareceived_userrewardId", list_sw.get(position).getUserrewardId());
						startActivity(intent);
					}
					if(list_sw.get(position).getStatus().equals("-1")){
						Intent intent=new Intent(GrowUpActivity.this,MyHasGiveUpReceivedAward.class);
						intent.putExtra("giveup_userrewardId", list_sw.get(position).getUserrewardId());
						startActivity(intent);
					}
					if(list_sw.get(position).getStatus().equals("-2")){
						Intent intent=new Intent(GrowUpActivity.this,MyHasNotReceivedAward.class);
						intent.putExtra("hasnotreceived_userrewardId", list_sw.get(position).getUserrewardId());
						startActivity(intent);
					}
				}
			});
	
		  
	}
	
	//获取分类设置
	private void getDialogInfo(){
		// This progress dialog stays up through both chained requests; the handler dismisses it
		// after the rewards are bound or when an error code arrives.
		Tools.showProgress(this, R.string.dialog_msg, true);
		FinalHttp fh=new FinalHttp();
		// Up to three retries with a 5000 ms timeout; the same settings are used for every request
		// in this class.
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		if(!isDestroy){
		// On code 200 the category list is refilled, and the handler then starts the unfiltered
		// reward load with SearchType still "0", which fills both tabs. On failure the reward load
		// starts all the same.
		fh.get(SConfig.BASE_URL+SConfig.LINDOU_getChallengeType,
				new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(!isDestroy){
					getMyGroupInfo("", "", "","");
				}
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i("证书分类",""+t.toString());
				// Clearing first keeps a repeated load from duplicating categories.
				if(list_Groupclassification.size()>0){
					list_Groupclassification.clear();
				}
				try {
					JSONObject obj=new JSONObject(t.toString());
					Message msg=new Message();
			    	// The code is compared as a string. "-200" and any other code both take the
			    	// server's message text, but they reach different handler branches.
			    	if(obj.getString("code").equals("200")){
		    			JSONArray data_array = obj.getJSONArray("data");
				    	for(int i=0;i<data_array.length();i++){
				    		JSONObject jsonObject=data_array.getJSONObject(i);
			         		HashMap<String, Object> map=new HashMap<String, Object>();
			         		// Server keys are stored under the Group_ names that MyGrowUpDialog
			         		// receives in its list.
			         		map.put("Group_challengeTypeId", jsonObject.getString("challengeTypeId"));
			         		map.put("Group_challengeTypeName", jsonObject.getString("challengeTypeName"));
			         		list_Groupclassification.add(map);
				    	}
			         	msg.what=200;
				        msg.obj="项目挑战证书类型获取成功";
				        checkHandler.sendMessage(msg);
	    		   }
			    	else if(obj.getString("code").equals("-200")){
		     			msg.what=-200;
				        msg.obj=obj.getString("message");
				        checkHandler.sendMessage(msg);
				    }
		    		else{
		    			msg.what=400;
						msg.obj=obj.getString("message");
						checkHandler.sendMessage(msg);
					}
				}catch (JSONException e) {
					e.printStackTrace();
					if(!isDestroy){
						// A malformed category response only dismisses the shared progress dialog,
						// and no reward load is started on this path.
						if(Tools.progressDialog.isShowing()){
				        	Tools.progressDialog.dismiss();
						}
				    }
		    	}
			  }
		  });
		}
	}
	
	//获取我的挑战证书列表/实物奖励
	private void getMyGroupInfo(String groupId,String keyCode,String startT,String endT){
		Log.i("参数证书","GroupId:"+groupId+"/"+" 关键字搜索:"+keyCode+"/开始时间:"+startT+"/结束时间:"+endT);
		FinalHttp fh=new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params=new AjaxParams();
		// The JSON body goes into a single form field named HTTP_RAW_POST_DATA after passing
		// through Tools.JsonObjectStr.
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(jsonStr(groupId,keyCode,startT,endT)));
		if(!isDestroy){
			fh.post(SConfig.BASE_URL+SConfig.LINDOU_searchUserReward, params, new AjaxCallBack<Object>() {
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// On network failure the lists and adapters keep their earlier contents; only
					// the progress dialog is closed.
					if(Tools.progressDialog.isShowing()){
						Tools.progressDialog.dismiss();
					}
				}
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.i("我的挑战证书:", t.toString());
					try {
						JSONObject obj=new JSONObject(t.toString());
				    	Message msg=new Message();
				    	if(obj.getString("code").equals("200")){
				    		JSONObject jsonObject=obj.getJSONObject("data");
				    		// Type "0" is the unfiltered load, so both lists are cleared and
				    		// refilled from zs_list and sw_list.
				    		if(SearchType.equals("0")){
						    	if(list_group.size()>0){
						    		list_group.clear();
						    	}
						    	if(list_sw.size()>0){
						    		list_sw.clear();
						    	}
						    	//证书数据
						       JSONArray array=jsonObject.getJSONArray("zs_list");
						       //实物奖品数据
						       JSONArray array_sw=jsonObject.getJSONArray("sw_list");
					    	
						       //证书数据赋值
					    	   for(int i=0;i<array.length();i++){
					    		// getString throws when a key is missing. The catch below then
					    		// runs after the list has been cleared and partly refilled, and no
					    		// message is sent, so the adapter is not rebound.
					    		JSONObject jsonObject2=array.getJSONObject(i);
					    		info=new MyGroupBean();
					    		info.setChallenge_id(jsonObject2.getString("challenge_id"));
					    		info.setRewardName(jsonObject2.getString("reward_name"));
					    		info.setRewardImage(jsonObject2.getString("imgPath"));
					    		info.setTime(jsonObject2.getString("reward_time"));
					    		info.setChallengeTypeName(jsonObject2.getString("challengetype_name"));
					    		info.setProjectTypeName(jsonObject2.getString("challenge_name"));
					    		list_group.add(info);
					    	  }
					    	
					    	   //实物奖品数据赋值
					    	   for(int j=0;j<array_sw.length();j++){
					    		JSONObject jsonObject_sw=array_sw.getJSONObject(j); 
					    		sw_info=new MyPhysicalRewardsBean();
					    		sw_info.setChallenge_id(jsonObject_sw.getString("challenge_id"));
					    		sw_info.setReward_name(jsonObject_sw.getString("reward_name"));
					    		sw_info.setImgPath(jsonObject_sw.getString("imgPath"));
					    		sw_info.setReward_time(jsonObject_sw.getString("reward_time"));;
					    		sw_info.setChallengetype_name(jsonObject_sw.getString("challengetype_name"));
					    		sw_info.setChallenge_name(jsonObject_sw.getString("challenge_name"));
					    		sw_info.setStatus(jsonObject_sw.getString("status"));
					    		sw_info.setUserrewardId(jsonObject_sw.getString("userreward_id"));
					    		list_sw.add(sw_info);
					    	  }
				    		}
				    		// A certificate search (keyword, date range or category) replaces only
				    		// list_group; list_sw is left as it was.
				    		if(SearchType.equals("1")){
				    			Log.i("证书搜索","执行");
				    			if(list_group.size()>0){
						    		list_group.clear();
						    	}
				    			 //证书数据
							       JSONArray array=jsonObject.getJSONArray("zs_list");
							       
							       //证书数据赋值
						    	   for(int i=0;i<array.length();i++){
						    		JSONObject jsonObject2=array.getJSONObject(i);
						    		info=new MyGroupBean();
						    		info.setChallenge_id(jsonObject2.getString("challenge_id"));
						    		info.setRewardName(jsonObject2.getString("reward_name"));
						    		info.setRewardImage(jsonObject2.getString("imgPath"));
						    		info.setTime(jsonObject2.getString("reward_time"));
						    		info.setChallengeTypeName(jsonObject2.getString("challengetype_name"));
						    		info.setProjectTypeName(jsonObject2.getString("challenge_name"));
						    		list_group.add(info);
						    	  }
				    		}
				    		 // A prize search replaces only list_sw. If SearchType is "" or any
				    		 // other value, neither list changes, but the 200 message below is
				    		 // still sent.
				    		 if(SearchType.equals("2")){
				    			 Log.i("实物搜索","执行");
				    			 if(list_sw.size()>0){
							    		list_sw.clear();
							  }
				    			  //实物奖品数据
							       JSONArray array_sw=jsonObject.getJSONArray("sw_list");
							       
							       //实物奖品数据赋值
						    	   for(int j=0;j<array_sw.length();j++){
						    		JSONObject jsonObject_sw=array_sw.getJSONObject(j); 
						    		sw_info=new MyPhysicalRewardsBean();
						    		sw_info.setChallenge_id(jsonObject_sw.getString("challenge_id"));
						    		sw_info.setReward_name(jsonObject_sw.getString("reward_name"));
						    		sw_info.setImgPath(jsonObject_sw.getString("imgPath"));
						    		sw_info.setReward_time(jsonObject_sw.getString("reward_time"));;
						    		sw_info.setChallengetype_name(jsonObject_sw.getString("challengetype_name"));
						    		sw_info.setChallenge_name(jsonObject_sw.getString("challenge_name"));
						    		sw_info.setStatus(jsonObject_sw.getString("status"));
						    		sw_info.setUserrewardId(jsonObject_sw.getString("userreward_id"));
						    		list_sw.add(sw_info);
						    	  }
				    		 }
				    		// The handler recognises this exact text as "rewards parsed" and
				    		// rebinds the adapters according to SearchType.
				    		msg.what=200;
							msg.obj="所有获取成功";
							checkHandler.sendMessage(msg);
				    	  }
					    	else if(obj.getString("code").equals("-200")){
				     			msg.what=-200;
						        msg.obj=obj.getString("message");
						        checkHandler.sendMessage(msg);
						    }
			    		    else{
			    			    msg.what=400;
							    msg.obj=obj.getString("message");
							    checkHandler.sendMessage(msg);
						    }
						 } catch (JSONException e) {
							    e.printStackTrace();
							    if(!isDestroy){
							    	if(Tools.progressDialog.isShowing()){
							    		Tools.progressDialog.dismiss();
							    	}
							    }
						  }
				}
			});
		}
	}

	//证书搜索的参数
	private String jsonStr(String groupid,String keycode,String stime,String etime){
		// Every search sends all five keys, and callers pass "" for unused filters; for example, a
		// keyword search sends projectTypeId, startTime and endTime as empty strings.
		JSONObject obj=new JSONObject();
		try {
			obj.put("userId", preferences.getString("userId", ""));
			obj.put("projectTypeId", groupid);
			obj.put("keyword", keycode);
			obj.put("startTime", stime);
			obj.put("endTime", etime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	//标题栏
	private void intitle() {
		// Binds the title bar (back button, title and printer icon) and the pane switch views. The
		// printer icon is set as a background, and it opens the print dialog in onClick.
		myback_img=findViewById(R.id.my_title_back);	
		myback_img.setOnClickListener(this);
		mytitle=(TextView)findViewById(R.id.mytitle);
		mytitle.setText("我的奖励");
		myright_img=findViewById(R.id.my_title_right);
		myright_img.setBackgroundResource(R.drawable.printer);
		myright_img.setOnClickListener(this);
		
		zhengshu=findViewById(R.id.layout_zhengshu);
		zhengshu.setOnClickListener(this);
		shiwu=findViewById(R.id.layout_shiwu);
		shiwu.setOnClickListener(this);
		zhengshu_two=findViewById(R.id.layout_zhengshu_two);
		zhengshu_two.setOnClickListener(this);	
		shiwu_two=findViewById(R.id.layout_shiwu_two);
		shiwu_two.setOnClickListener(this);
		
		layout_zhengshu_xml=findViewById(R.id.layout_zhengshu_xml);
		layout_shiwu_xml=findViewById(R.id.layout_shiwu_xml);
		
		list_reward_zhengshu=(LinearLayout)findViewById(R.id.list_reward_zhengshu);
		list_reward_shiwu=(LinearLayout)findViewById(R.id.list_reward_shiwu);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The certificate tab shows its wrapper and list and hides both prize views; layout_shiwu
		// below does the reverse.
		case R.id.layout_zhengshu:
             layout_zhengshu_xml.setVisibility(View.VISIBLE);
             layout_shiwu_xml.setVisibility(View.GONE);
             list_reward_zhengshu.setVisibility(View.VISIBLE);
             list_reward_shiwu.setVisibility(View.GONE);
			 break;
		case R.id.layout_shiwu:
		     layout_zhengshu_xml.setVisibility(View.GONE);
             layout_shiwu_xml.setVisibility(View.VISIBLE);
             list_reward_zhengshu.setVisibility(View.GONE);
             list_reward_shiwu.setVisibility(View.VISIBLE);
			 break;
		case R.id.layout_Groupclassification:
			// Set before the chooser opens, so its callback knows which pane's label and list to
			// update.
			isGroupType="1";
			showProgress(list_Groupclassification,true);
			 break;
		case R.id.my_group_search:
			// The trimmed text must not be empty, but the untrimmed text is what gets sent as the
			// keyword.
			if(growup_keyword_search.getText().toString().trim()==null||(growup_keyword_search.getText().toString().trim().length()==0)||"".equals(growup_keyword_search.getText().toString().trim())){
				Toast.makeText(getApplicationContext(), "请输入查找关键字", Toast.LENGTH_SHORT).show();
			}
			else{
				// No progress dialog is shown for this search; the handler's dismiss calls first
				// check isShowing.
				SearchType="1";
				getMyGroupInfo("",growup_keyword_search.getText().toString(),"","");
			}
			break;
		case R.id.layout_time_begin:
			showDate(time_begin);
			break;
		case R.id.layout_time_end:
			showDate(time_end);
			break;
		case R.id.grow_time_search:
			// Both dates must already be chosen; the text shown in the two TextViews is sent as
			// startTime and endTime without conversion.
			if("".equals(time_begin.getText().toString().trim())||"".equals(time_end.getText().toString().trim())){
				Toast.makeText(getApplicationContext(), "请选择时间段", Toast.LENGTH_SHORT).show();
			}
			else{
				SearchType="1";
				getMyGroupInfo("","",time_begin.getText().toString(),time_end.getText().toString());
			}
			break;
        case R.id.layout_zhengshu_two:
        	 layout_zhengshu_xml.setVisibility(View.VISIBLE);
             layout_shiwu_xml.setVisibility(View.GONE);
             list_reward_zhengshu.setVisibility(View.VISIBLE);
             list_reward_shiwu.setVisibility(View.GONE);
		     break;
        case R.id.layout_shiwu_two:
        	 layout_zhengshu_xml.setVisibility(View.GONE);
             layout_shiwu_xml.setVisibility(View.VISIBLE);
             list_reward_zhengshu.setVisibility(View.GONE);
             list_reward_shiwu.setVisibility(View.VISIBLE);
		     break;
        case R.id.layout_Groupclassification_two:
        	isGroupType="2";
            showProgress(list_Groupclassification,true);
             break;
        case R.id.shiwu_group_search:
        	if(shiwu_keyword_search.getText().toString().trim()==null||(shiwu_keyword_search.getText().toString().trim().length()==0)||"".equals(shiwu_keyword_search.getText().toString().trim())){
				Toast.makeText(getApplicationContext(), "请输入实物奖励查找关键字", Toast.LENGTH_SHORT).show();
			}
			else{
				SearchType="2";
				getMyGroupInfo("",shiwu_keyword_search.getText().toString(),"","");
			}
             break;
        case R.id.my_title_back:
	       finish();
	       break;
        // Opens the print dialog with list_print and, at the same time, posts the print statistic
        // for the user.
        case R.id.my_title_right:
	      showZsProgress(list_print,true);
	      if(!isDestroy){
	    	setPrintReward();
	      }
	      break;
		default:
			break;
		}
	}
	
	//提交打印证书统计
	private void setPrintReward(){
		// Sends only the userId. A success reaches the handler tagged "统计数据", which only shows a
		// toast; the lists are not touched.
		FinalHttp fh=new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params=new AjaxParams();
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(PrintStr()));
		if(!isDestroy){
		fh.post(SConfig.BASE_URL+SConfig.LINDOU_setPrintReward, params, new AjaxCallBack<Object>() {
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if(Tools.progressDialog.isShowing()){
						Tools.progressDialog.dismiss();
					}
				}
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.i("打印信息", t.toString());
					try {
						JSONObject obj=new JSONObject(t.toString());
				    	Message msg=new Message();
				    	if(obj.getString("code").equals("200")){
					    	msg.what=200;
					    	msg.obj="统计数据";
							checkHandler.sendMessage(msg);
				    		}
					    	else if(obj.getString("code").equals("-200")){
				     			msg.what=-200;
						        msg.obj=obj.getString("message");
						        checkHandler.sendMessage(msg);
						    }
			    		    else{
			    			    msg.what=400;
							    msg.obj=obj.getString("message");
							    checkHandler.sendMessage(msg);
						    }
						 } catch (JSONException e) {
							    e.printStackTrace();
						  }
				}
		  });
		}
	 }

	//参数
	private String PrintStr(){
		// Builds a body that holds only userId, read from the same preferences as the search body.
		JSONObject obj=new JSONObject();
			try {
				obj.put("userId", preferences.getString("userId", ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		return obj.toString();
	}
	
	//分类选择对话框
	private void showProgress(List<Map<String,Object>> list_growup,boolean canBack) {  
		// Only one chooser exists at a time, because the old one is cancelled before the new one
		// is made.
		if(progressDialog != null)
		    progressDialog.cancel();
		  MyGrowUpDialog.OnChooseGroupRewardClickListener chooseClickListener = new MyGrowUpDialog.OnChooseGroupRewardClickListener() {
            //选中分类后按分类重新搜索
            @Override  
            public void getText(String string,String result_code){ 
          	  // For the certificate pane this shows the chosen name, clears list_group, shows
          	  // progress and runs a type "1" search with the category id. The prize branch below
          	  // does the same with list_sw and type "2".
          	  if(isGroupType.equals("1")){
        		  textclassification.setText(string);
        		  classficy_code=result_code;
        		  if(!isDestroy){
        			  if(list_group.size()>0){
   					     list_group.clear();
   				      }
					  Tools.showProgress(GrowUpActivity.this, R.string.dialog_msg, true);
				      SearchType="1";
				      getMyGroupInfo(classficy_code,"","","");
        			  }
        		  }
          	  if(isGroupType.equals("2")){
        		  textclassification_shiwu.setText(string);
        		  classficy_code=result_code;
        		  if(!isDestroy){
        			  if(list_sw.size()>0){
   					    list_sw.clear();
   				      }
					  Tools.showProgress(GrowUpActivity.this, R.string.dialog_msg, true);
				      SearchType="2";
				      getMyGroupInfo(classficy_code,"","","");
        			  }
        		  }
        	  	    // Cleared after each choice, so a later callback matches neither branch until
        	  	    // a pane button sets this again.
        	  	    isGroupType="";    
              }

			@Override
			public void getClassifyId(String code) {
			}  
		};  
	    progressDialog = new MyGrowUpDialog(this, list_growup, chooseClickListener);  
	    progressDialog.show();  
        android.view.WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();  
        // All three dialogs are sized to the full screen width and half the screen height, with
        // the same 30/0/30/50 padding.
        lp.width = SConfig.screen_width; 
        lp.height = SConfig.screen_height/2;
        progressDialog.getWindow().setAttributes(lp);  
        progressDialog.getWindow().getDecorView().setPadding(30,0,30,50);
	}
	
	//证书图片和说明
	private void showImgProgress(List<MyGroupBean> list,boolean canBack) {  
		// Cancels the previous detail dialog so taps do not stack dialogs.
		if(groupUpItemDialog != null)
		    groupUpItemDialog.cancel();
	    groupUpItemDialog = new MyGroupUpItemDialog(this,list);  
	    groupUpItemDialog.show();  
        android.view.WindowManager.LayoutParams lp = groupUpItemDialog.getWindow().getAttributes();  
        lp.width = SConfig.screen_width; 
        lp.height = SConfig.screen_height/2;
        groupUpItemDialog.getWindow().setAttributes(lp);  
        groupUpItemDialog.getWindow().getDecorView().setPadding(30, 0, 30, 50);
	}
	
	
	/**
	 * Built on the main thread when the activity is created, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	private Handler checkHandler=new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Every non-200 code closes the shared progress dialog at once. For 200, the dialog is
			// closed only in the reward-binding branch, so it stays up between the category load
			// and the reward load.
			if(!isDestroy&&msg.what!=200){
			  if(Tools.progressDialog.isShowing()){
				Tools.progressDialog.dismiss();
			  }
			}
			switch (msg.what) {
			case 200:
				if(msg.obj.toString().equals("项目挑战证书类型获取成功")){
					if(!isDestroy){
					   // The category step has finished, so the unfiltered reward load starts
					   // here. On the first load SearchType is still "0", and both lists are
					   // filled.
					   getMyGroupInfo("", "", "","");
					}
				}
				if(msg.obj.toString().equals("所有获取成功")){
					if(!isDestroy){
						if(SearchType.equals("0")){
							// A new adapter is built on each bind instead of changing the old one.
							groupAdapter=new MyGroupAdapter(GrowUpActivity.this, list_group);
							listView.setAdapter(groupAdapter);
							groupAdapter.notifyDataSetChanged();
							
							sw_adapter=new MySwAdapter(GrowUpActivity.this,list_sw,list_myPhysicalRewards);
                            list_myPhysicalRewards.setAdapter(sw_adapter);
                            sw_adapter.notifyDataSetChanged();
						}
						if(SearchType.equals("1")){
							groupAdapter=new MyGroupAdapter(GrowUpActivity.this, list_group);
							listView.setAdapter(groupAdapter);
							groupAdapter.notifyDataSetChanged();
						}
					    if(SearchType.equals("2")){
							sw_adapter=new MySwAdapter(GrowUpActivity.this,list_sw,list_myPhysicalRewards);
                            list_myPhysicalRewards.setAdapter(sw_adapter);
                            sw_adapter.notifyDataSetChanged();
						}
						// Reset so the next search must state its type; see the SearchType field.
						SearchType="";
						  if(Tools.progressDialog.isShowing()){
							 Tools.progressDialog.dismiss();
						  }
					 }
				}
				// The tag from setPrintReward. It runs even after onDestroy, because this branch
				// does not check isDestroy.
				if(msg.obj.toString().equals("统计数据")){
					Toast.makeText(GrowUpActivity.this, "统计成功", Toast.LENGTH_SHORT).show();
				}
				break;
			case -200:
				if(!isDestroy){
					if(Tools.progressDialog.isShowing()){
						Tools.progressDialog.dismiss();
					}
					// On -200 both adapters are rebound with whatever the lists hold now, which
					// may have been cleared just before the request.
					groupAdapter=new MyGroupAdapter(GrowUpActivity.this, list_group);
					listView.setAdapter(groupAdapter);
					groupAdapter.notifyDataSetChanged();
					
					sw_adapter=new MySwAdapter(GrowUpActivity.this,list_sw,list_myPhysicalRewards);
                    list_myPhysicalRewards.setAdapter(sw_adapter);
                    sw_adapter.notifyDataSetChanged();
				}
				break;
			case 400:
				if(!isDestroy){
					if(Tools.progressDialog.isShowing()){
						Tools.progressDialog.dismiss();
					}
				}
				break;
			default:
				break;
			}
			return true;
		}
	});
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Marks the screen as gone before pending work is dropped; callbacks still in flight check
		// this flag.
		isDestroy=true;		
		// A null token removes every queued callback and message, so no category or reward message
		// is handled after destruction.
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}
	
	//打印条件
	   public void showZsProgress(List<Map<String,Object>> list,boolean canBack) {  
	    	if(myPrintcertificateDialog != null)  
	    		myPrintcertificateDialog.cancel();
	    	myPrintcertificateDialog = new MyPrintcertificateDialog(this,list);  
	    	myPrintcertificateDialog.show();  
	        android.view.WindowManager.LayoutParams lp = myPrintcertificateDialog.getWindow().getAttributes();  
	               lp.width = SConfig.screen_width; 
	               lp.height = SConfig.screen_height/2;
	               myPrintcertificateDialog.getWindow().setAttributes(lp);  
	               myPrintcertificateDialog.getWindow().getDecorView().setPadding(30, 0, 30, 50);
	    }
	   
	    private void showDate(TextView register_birthday) {             //日期选择
		   // The picker starts from today's date; the grow_time_search button later reads the text
		   // of the same TextView passed in here.
		   DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(this,""+current_time);
		   dateTimePicKDialog.dateTimePicKDialog(register_birthday,register_birthday.getText().toString());
	}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			  if(requestCode==1002&&resultCode==1003){
				 if(data.getStringExtra("hasWaitRewardCode").equals("1")){
					 if(!isDestroy){
						 getMyGroupInfo("", "", "","");
				         SearchType="2";
					 }
				 }
			  }
			  if(requestCode==1002&&resultCode==1004){
				 if(!isDestroy){
					 getMyGroupInfo("", "", "","");
			         SearchType="2";
				  }
			  }
		}
	
}
