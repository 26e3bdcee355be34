/*
 * Runs the search screen: a keyword box, a result-type chooser and filter rows whose taps each
 * restart a paged POST search. Results show in one list that switches between a work/thread
 * adapter and a challenge adapter. Options for the choosers come from a GET request made once in
 * initView. Both request callbacks parse JSON into shared lists and post a Message to
 * checkHandler, which builds or refreshes the adapter on the main thread. Paging state lives in
 * page, pagenums and isRefresh: a tap or search resets it to page 1, each loaded page advances it,
 * and a scroll that reaches the bottom asks for the next page, while isDestroy keeps late
 * callbacks away from the views.
 */
package com.cyvaza.lingdou.doudougroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.DouGroupAllSecondAdapter;
import com.cyvaza.lingdou.bean.ChallengeCYInfoBean;
import com.cyvaza.lingdou.bean.DouGroupListViewInfo;
import com.cyvaza.lingdou.challenge.ChallengeLMAdapter;
import com.cyvaza.lingdou.commondiglog.MyOwnWorksDialog;
import com.cyvaza.lingdou.tools.NoScrollListview;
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

/**
 * Every click listener registered in initView is this activity, so taps on the title bar, the
 * search button and every filter row all end up in onClick.
 */
public class AllSearchActivity extends Activity implements View.OnClickListener{
	private EditText dougrouall_search_edit;
	private View dougrouall_search_img;
	private View search_choose_gjzlx;
	private TextView search_choose_gjzlx_name;
	private TextView search_fblx_zp,search_fblx_tz,search_fblx_tiezi;
	
	private View search_fbfl;
	private TextView search_fbfl_qb;//所有分类
	private TextView search_fbfl_choose;//选择分类
	private ImageView search_fbfl_drop;//下拉箭头
	private View search_ssqz;
	private TextView search_ssqz_qb;//所有圈子
	private TextView search_ssqz_choose;//选择圈子
	private ImageView search_ssqz_drop;//下拉箭头
	private View search_zplx;//作品类型
	private TextView search_zplx_qb;//所有作品
	private TextView search_zplx_pic;//图片
	private TextView search_zplx_muisc;//音乐
	private TextView search_zplx_video;//视频
	
	private View search_age;
	private TextView search_age_qb,search_age_2,search_age_2_3,search_age_4_5,search_age_6;
	
	private NoScrollListview search_listview;
	
	private ScrollView ddqgroupall_scrollview;
	private View ddqgroup_listview_fy;//	分页
	
	private View myback_img,myright_img;
	
	private TextView mytitle;
	/**
	 * Page counter the scroll listener compares with pagenums; after each loaded page checkHandler
	 * sets it equal to the advanced pagenums, and a tap or new search resets it to 1.
	 */
	private int page = 1;// 调用接口的时候传的页数
	/**
	 * Page number sent with the next request. A fresh search sends 1; once that loads,
	 * checkHandler raises it to 2, so the next bottom scroll asks for page 2, and so on. When the
	 * server reports the last page it is raised once more, past page, which blocks further paging.
	 */
	private  int pagenums = 1;//showdialog时候,传参数，代表是第几页模仿list的记录数的加载
	/**
	 * Set once the server answers that the last page was reached; SearchAllInfo clears it again
	 * whenever page 1 is requested.
	 */
	private boolean isRefresh = false ;
	
	private DouGroupAllSecondAdapter zpadapter;
	private ChallengeLMAdapter mChallengeLMAdapter;//累模的adpater
	
	private DouGroupListViewInfo mDouGroupListViewInfo;//listview 单个item数据模型
	private ChallengeCYInfoBean mChallengeCYInfoBean;//挑战模型数据
	
	private MyOwnWorksDialog progressDialog;
	
    /**
     * Option lists handed to MyOwnWorksDialog; every entry holds an id under MyOwnWork_TypeId and
     * a label under MyOwnWork_TypeName. gjz_dialog holds the three result types, and the other
     * three are filled from the filter-options response.
     */
    private List<Map<String, Object>> gjz_dialog = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> zp_dialog = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> challenge_dialog = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> tz_dialog = new ArrayList<Map<String, Object>>();

	/**
	 * Set in onDestroy; network callbacks and checkHandler test it before touching views or the
	 * shared progress dialog.
	 */
	private boolean isDestroy = false;//判断是否finish了

	/**
	 * 参数
	 * */
	private String fblx_type = "";// 发布类型 1作品,2帖子,3挑战
	private String challengeTypeId = "";// 挑战分类
	private String groupId = "";//作品类型id
	private String workType = "";// 挑战图片视频分类 1图片类，2视频类,3音频类
	private String age  = "";//年龄
	private String keyword = "";// 当前搜索的关键字，翻页时沿用
    
    /**
     * Result rows for works/threads and for challenges. Page 1 clears a list before filling it and
     * later pages append, and the adapters are built on these same list objects, so
     * notifyDataSetChanged shows appended rows.
     */
    private List<DouGroupListViewInfo> mdouGroupListViewInfos_list = new ArrayList<DouGroupListViewInfo>();
    private List<ChallengeCYInfoBean> challenge_list = new ArrayList<ChallengeCYInfoBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dougroupall_search);
		initView();
	}
	private void initView() {
		myback_img = findViewById(R.id.my_title_back);
		myback_img.setOnClickListener(this);
		mytitle = (TextView) findViewById(R.id.mytitle);
		mytitle.setText("搜索");
		myright_img = findViewById(R.id.my_title_right);
		myright_img.setVisibility(View.GONE);
		
		dougrouall_search_edit = (EditText) findViewById(R.id.dougrouall_search_edit);
		// A keyword passed by the launching screen prefills the box; it is only sent to the server
		// by the search button or by the challenge start-up search below.
		if (getIntent().hasExtra("search_edt")) {
			dougrouall_search_edit.setText(getIntent().getStringExtra("search_edt"));
		}
		dougrouall_search_img  = findViewById(R.id.dougrouall_search_img);
		dougrouall_search_img.setOnClickListener(this);
		
		search_choose_gjzlx = findViewById(R.id.search_choose_gjzlx);
		search_choose_gjzlx.setOnClickListener(this);
		search_choose_gjzlx_name = (TextView) findViewById(R.id.search_choose_gjzlx_name);
		if (getIntent().hasExtra("type")) {
			// Launching with type 挑战 runs a challenge search right away. fblx_type is set before
			// the call because the response is parsed by fblx_type, not by the searchType
			// argument.
			if (getIntent().getStringExtra("type").equals("挑战")) {
				search_choose_gjzlx_name.setText("挑战");
				//传参,开始就执行了此逻辑
				page = 1;
				pagenums = 1;
				fblx_type = "3";
				SearchAllInfo(
						dougrouall_search_edit.getText().toString().trim(),
						fblx_type, "", "", "", "", pagenums);
			}
		}

		search_fblx_zp = (TextView) findViewById(R.id.search_fblx_zp);//发布类型
		search_fblx_tz = (TextView) findViewById(R.id.search_fblx_tz);
		search_fblx_tiezi = (TextView) findViewById(R.id.search_fblx_tiezi);
		search_fblx_zp.setOnClickListener(this);
		search_fblx_tz.setOnClickListener(this);
		search_fblx_tiezi.setOnClickListener(this);
		
		search_fbfl = findViewById(R.id.search_fbfl);//发布分类
		search_fbfl_qb= (TextView) findViewById(R.id.search_fbfl_qb);
		search_fbfl_choose= (TextView) findViewById(R.id.search_fbfl_choose);
		search_fbfl_drop= (ImageView) findViewById(R.id.search_fbfl_drop);
		search_fbfl_qb.setOnClickListener(this);
		search_fbfl_choose.setOnClickListener(this);
		
		search_ssqz= findViewById(R.id.search_ssqz);//所属圈子
		search_ssqz_qb= (TextView) findViewById(R.id.search_ssqz_qb);
		search_ssqz_choose= (TextView) findViewById(R.id.search_ssqz_choose);
		search_ssqz_drop= (ImageView) findViewById(R.id.search_ssqz_drop);
		search_ssqz_qb.setOnClickListener(this);
		search_ssqz_choose.setOnClickListener(this);
		
		search_zplx= findViewById(R.id.search_zplx);//作品类型
		search_zplx_qb= (TextView) findViewById(R.id.search_zplx_qb);
		search_zplx_pic= (TextView) findViewById(R.id.search_zplx_pic);
		search_zplx_muisc= (TextView) findViewById(R.id.search_zplx_muisc);
		search_zplx_video= (TextView) findViewById(R.id.search_zplx_video);
		search_zplx_qb.setOnClickListener(this);
		search_zplx_pic.setOnClickListener(this);
		search_zplx_muisc.setOnClickListener(this);
		search_zplx_video.setOnClickListener(this);
		
		search_age= findViewById(R.id.search_age);//年龄段
		search_age_qb= (TextView) findViewById(R.id.search_age_qb);
		search_age_2= (TextView) findViewById(R.id.search_age_2);
		search_age_2_3= (TextView) findViewById(R.id.search_age_2_3);
		search_age_4_5= (TextView) findViewById(R.id.search_age_4_5);
		search_age_6= (TextView) findViewById(R.id.search_age_6);
		search_age_qb.setOnClickListener(this);
		search_age_2.setOnClickListener(this);
		search_age_2_3.setOnClickListener(this);
		search_age_4_5.setOnClickListener(this);
		search_age_6.setOnClickListener(this);
		
		search_listview = (NoScrollListview) findViewById(R.id.search_listview);
		search_listview.setFocusable(false);// 设置为没有焦点,这样adapter里的view才会获得焦点
		search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 作品、帖子的行打开详情；挑战的行由行里的按钮打开
				if (parent.getAdapter() != zpadapter) {
					return;
				}
				// position indexes mdouGroupListViewInfos_list directly, which works because
				// zpadapter is built on that list. Thread type 1 opens the work detail with thread
				// and user ids, type 2 opens the thread detail with only the thread id, and other
				// types open nothing.
				if (mdouGroupListViewInfos_list.get(position).getThreadType()
						.equals("1")) {// 作品详情
					Intent intent = new Intent(AllSearchActivity.this,
							ZuoPinDetailInfoActivity.class);
					intent.putExtra("threadId",
							mdouGroupListViewInfos_list.get(position)
									.getThreadId());
					intent.putExtra("userId",
							mdouGroupListViewInfos_list.get(position)
									.getUserId());
					startActivity(intent);
				} else if (mdouGroupListViewInfos_list.get(position)
						.getThreadType().equals("2")) {// 帖子详情
					Intent intent = new Intent(AllSearchActivity.this,
							TieZiDetailInfoActivity.class);
					intent.putExtra("threadId",
							mdouGroupListViewInfos_list.get(position)
									.getThreadId());
					startActivity(intent);
				}
				// Any clip the adapter's player is still playing is stopped when a row is tapped,
				// whether or not a detail screen opened.
				if (zpadapter.player != null
						&& zpadapter.player.mediaPlayer != null
						&& zpadapter.player.mediaPlayer.isPlaying()) {
					zpadapter.player.stop();
				}
			}
		});
		ddqgroupall_scrollview = (ScrollView) findViewById(R.id.ddqgroupall_scrollview);// 最外层的scrollview监听
		// The outer ScrollView, not the list, is watched for reaching the bottom, since the
		// NoScrollListview sits inside it; TouchListenerImpl does the paging.
		ddqgroupall_scrollview.setOnTouchListener(new TouchListenerImpl());

		ddqgroup_listview_fy = findViewById(R.id.ddqgroup_listview_fy);
		// 搜索初始化默认数据
		getGroupAllList();
		//默认值
		getGjDialog();
		
	}
	/**
	 * Appends the three fixed result types with ids 1, 2 and 3, the same codes kept in fblx_type
	 * and sent as searchType. It adds without clearing, so it must run only once per activity.
	 */
	private void getGjDialog() {
		for (int i = 0; i < 3; i++) {
			if (i == 0) {
				HashMap<String, Object> temp = new HashMap<String, Object>();
				temp.put("MyOwnWork_TypeId", "1");
				temp.put("MyOwnWork_TypeName", "作品");
				gjz_dialog.add(temp);
			} else if (i == 1) {
				HashMap<String, Object> temp = new HashMap<String, Object>();
				temp.put("MyOwnWork_TypeId", "2");
				temp.put("MyOwnWork_TypeName", "帖子");
				gjz_dialog.add(temp);
			} else if (i == 2) {
				HashMap<String, Object> temp = new HashMap<String, Object>();
				temp.put("MyOwnWork_TypeId", "3");
				temp.put("MyOwnWork_TypeName", "挑战");
				gjz_dialog.add(temp);
			}
		}
		
	}
	/**
	 * Loads the option lists for the category and group choosers with a GET, retried up to three
	 * times with a 5000 ms timeout. On success the work, challenge and thread arrays become
	 * entries in zp_dialog, challenge_dialog and tz_dialog, and a 200 message tagged 发布类型数据 is
	 * posted; other codes post -200 or 400 with the server message.
	 */
	private void getGroupAllList() {
		FinalHttp fh = new FinalHttp();
        fh.configRequestExecutionRetryCount(3);
        fh.configTimeout(5000);
		
        // No request is sent once the activity is destroyed.
        if(!isDestroy)
        {
        	fh.get( SConfig.BASE_URL + SConfig.LINDOU_getSearchCache,
    				new AjaxCallBack<Object>() {
    					@Override
    					public void onStart() {
    						super.onStart();
    					}

    					@Override
    					public void onFailure(Throwable t, int errorNo,
    							String strMsg) {
    						super.onFailure(t, errorNo, strMsg);
    						// Failure posts no message, so the shared progress dialog is dismissed
    						// here directly.
    						if(!isDestroy)
    						{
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
    							if(zp_dialog.size() > 0){
    								zp_dialog.clear();
    							}else if(challenge_dialog.size() > 0){
    								challenge_dialog.clear();
    							}
    							if(tz_dialog.size() > 0){
    								tz_dialog.clear();
    							}
    							Message msg = new Message();
    							// The code field selects the message: 200 carries parsed data,
    							// while -200 and any other code carry the server's message text to
    							// checkHandler.
    							if (obj.getString("code").equals("200")) {
    								
									JSONObject data = obj.getJSONObject("data");
									JSONArray work  = data.getJSONArray("work");
									//作品类型
									int worklen  = work.length();
							    	for (int i = 0; i < worklen; i++) {
										JSONObject work_list = work.getJSONObject(i);
										HashMap<String, Object> temp = new HashMap<String, Object>(); 
										// Works and threads are keyed by groupId/groupName, and
										// challenges below use challengetypeId/challengetypeName;
										// the chosen id later becomes groupId or challengeTypeId
										// in the search body.
										temp.put("MyOwnWork_TypeId", work_list.getString("groupId"));
										temp.put("MyOwnWork_TypeName", work_list.getString("groupName"));
										zp_dialog.add(temp);
									}
									//挑战
									JSONArray challenge  = data.getJSONArray("challenge");
									int challengelen  = challenge.length();
							    	for (int i = 0; i < challengelen; i++) {
							    		JSONObject challenge_list = challenge.getJSONObject(i);
							    		HashMap<String, Object> temp = new HashMap<String, Object>(); 
							    		temp.put("MyOwnWork_TypeId", challenge_list.getString("challengetypeId"));
							    		temp.put("MyOwnWork_TypeName", challenge_list.getString("challengetypeName"));
							    		challenge_dialog.add(temp);
									}
							    //帖子
									JSONArray thread  = data.getJSONArray("thread");
									int threadlen  = thread.length();
							    	for (int i = 0; i < threadlen; i++) {
							    		JSONObject thread_list = thread.getJSONObject(i);
							    		HashMap<String, Object> temp = new HashMap<String, Object>(); 
							    		temp.put("MyOwnWork_TypeId", thread_list.getString("groupId"));
							    		temp.put("MyOwnWork_TypeName", thread_list.getString("groupName"));
							    		tz_dialog.add(temp);
									}
							    	// checkHandler tells this 200 apart from a search result only
							    	// by the msg.obj text, so the string must match the one it
							    	// compares against.
							    	msg.what = 200;
									msg.obj= "发布类型数据";
									checkHandler.sendMessage(msg);
	    							
								} else if (obj.getString("code").equals("-200")) {
				    				msg.what = -200;
									msg.obj = obj.getString("message");
				    				checkHandler.sendMessage(msg);
	    			            }else {
	    			            	msg.what = 400;
	    							msg.obj = obj.getString("message");
	    			            	checkHandler.sendMessage(msg);
	    						} 
    							
    						} catch (JSONException e) {
    							// A malformed body or a missing key lands here; no message is
    							// posted, so only the dialog is dismissed.
    							e.printStackTrace();
    							if(!isDestroy)
    							{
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
	public void onClick(View v) {
		// Only the back button, the type chooser and the search button are matched by id; filter
		// rows are matched by reference in the if chains below, and a view matches at most one
		// branch.
		switch (v.getId()) {
		case R.id.my_title_back:
			finish();
			break;
		case R.id.search_choose_gjzlx://搜索分类
			// The type chooser only relabels and sets fblx_type through the dialog callback; no
			// search runs until the search button is pressed.
			showProgress(gjz_dialog, true, search_choose_gjzlx_name,"gjz");
			break;
		case R.id.dougrouall_search_img://搜索按钮
			//点击搜索，必须搜索全部的。
			if(!search_choose_gjzlx_name.getText().toString().trim().equals("") &&
					search_choose_gjzlx_name.getText().toString().trim() != null &&
					!search_choose_gjzlx_name.getText().toString().trim().equals("null") &&
					search_choose_gjzlx_name.getText().toString().trim().length() != 0)
			{
				if(dougrouall_search_edit.getText().toString().trim().equals(""))
				{
					Toast.makeText(AllSearchActivity.this, "关键字不能为空", Toast.LENGTH_SHORT).show();
				}else
				{
					// The label text picks the searchType code 1, 2 or 3, and all other filters
					// are sent empty. fblx_type is not set here, so the label and fblx_type must
					// agree for the response to land in the right list; the dialog callback keeps
					// them in step.
					if(search_choose_gjzlx_name.getText().toString().trim().equals("作品"))
					{
						page = 1;
						pagenums = 1;
						SearchAllInfo(
								dougrouall_search_edit.getText().toString().trim(),
								"1", "", "", "", "", pagenums);
					}else if(search_choose_gjzlx_name.getText().toString().trim().equals("帖子"))
					{
						page = 1;
						pagenums = 1;
						SearchAllInfo(
								dougrouall_search_edit.getText().toString().trim(),
								"2", "", "", "", "", pagenums);
					}
					if(search_choose_gjzlx_name.getText().toString().trim().equals("挑战"))
					{
						page = 1;
						pagenums = 1;
						SearchAllInfo(
								dougrouall_search_edit.getText().toString().trim(),
								"3", "", "", "", "", pagenums);
					}
				}
			}else
			{
				Toast.makeText(AllSearchActivity.this, "搜索分类不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		//发布类型刷新
		if(v.equals(search_fblx_zp))
		{
			setItem(search_fblx_zp,search_fblx_tz,search_fblx_tiezi);
			search_fbfl.setVisibility(View.GONE);
			search_ssqz.setVisibility(View.VISIBLE);
			search_zplx.setVisibility(View.VISIBLE);
			search_age.setVisibility(View.VISIBLE);
			fblx_type = "1";
			challengeTypeId = "";
			groupId = "";
			workType = "";
			age = "";
			//重置状态
			getInitViewReset();
			//搜索
			page = 1;
			pagenums = 1;
			// An empty keyword is passed and SearchAllInfo stores it, so scroll paging after a
			// filter tap also pages without the typed keyword.
			SearchAllInfo(
					"",
					fblx_type, challengeTypeId, groupId, workType, age, pagenums);
			
		}else if(v.equals(search_fblx_tz))
		{
			setItem(search_fblx_tz,search_fblx_zp,search_fblx_tiezi);
			search_fbfl.setVisibility(View.VISIBLE);
			search_ssqz.setVisibility(View.GONE);
			search_zplx.setVisibility(View.GONE);
			search_age.setVisibility(View.VISIBLE);
			fblx_type = "3";
			challengeTypeId = "";
			groupId = "";
			workType = "";
			age = "";
			//重置状态
			getInitViewReset();
			//搜索
			page = 1;
			pagenums = 1;
			SearchAllInfo(
					"",
					fblx_type, challengeTypeId, groupId, workType, age, pagenums);
		}else if(v.equals(search_fblx_tiezi))
		{
			setItem(search_fblx_tiezi,search_fblx_zp,search_fblx_tz);
			search_fbfl.setVisibility(View.GONE);
			search_ssqz.setVisibility(View.VISIBLE);
			search_zplx.setVisibility(View.GONE);
			search_age.setVisibility(View.VISIBLE);
			fblx_type = "2";
			challengeTypeId = "";
			groupId = "";
			workType = "";
			age = "";
			//重置状态
			getInitViewReset();
			//搜索
			page = 1;
			pagenums = 1;
			SearchAllInfo(
					"",
					fblx_type, challengeTypeId, groupId, workType, age, pagenums);
			
		}
		
		//分类刷新--挑战
		if(v.equals(search_fbfl_qb))
		{
			search_fbfl_qb.setTextColor(getResources().getColor(R.color.fuzhuse_green));
			search_fbfl_choose.setText("请选择");
			search_fbfl_choose.setTextColor(getResources().getColor(R.color.zhengwen));
			search_fbfl_drop.setVisibility(View.VISIBLE);
			challengeTypeId = "";
			groupId = "";
			workType = "";
			
			//搜索
			page = 1;
			pagenums = 1;
			SearchAllInfo(
					"",
					fblx_type, challengeTypeId, groupId, workType, age, pagenums);
		}else if(v.equals(search_fbfl_choose))
		{
		search_fbfl_qb.setTextColor(getResources().getColor(R.color.zhengwen));
		//弹框，点击后改变下面圈子类型字体颜色
		if (fblx_type.equals("3")) {
			showProgress(challenge_dialog, true, search_fbfl_choose,"fblx");
		}
		}
		// All groups: the work-type row returns only for works, and its labels lose their
		// highlight.
		if(v.equals(search_ssqz_qb))
		{
			search_ssqz_qb.setTextColor(getResources().getColor(R.color.fuzhuse_green));
			search_ssqz_choose.setText("请选择");
			search_ssqz_choose.setTextColor(getResources().getColor(R.color.zhengwen));
			search_ssqz_drop.setVisibility(View.VISIBLE);
			//所有圈子的作品显示，把作品type显示
			search_zplx.setVisibility(fblx_type.equals("1") ? View.VISIBLE : View.GONE);
			search_zplx_qb.setTextColor(getResources().getColor(R.color.zhengwen));
			search_zplx_pic.setTextColor(getResources().getColor(R.color.zhengwen));
			search_zplx_muisc.setTextColor(getResources().getColor(R.color.zhengwen));
			search_zplx_video.setTextColor(getResources().getColor(R.color.zhengwen));
			// For works workType is kept, so an earlier work-type choice still applies to this
			// search; for threads workType is cleared as well.
			if(fblx_type.equals("1"))
			{
				challengeTypeId = "";
				groupId = "";
			}else if(fblx_type.equals("2"))
			{
				challengeTypeId = "";
				groupId = "";
				workType = "";
			}
			
			//搜索
			page = 1;
			pagenums = 1;
			SearchAllInfo(
					"",
					fblx_type, challengeTypeId, groupId, workType, age, pagenums);
		}else if(v.equals(search_ssqz_choose))
		{
			// Picking a specific group hides the work-type row. Choosing "all groups" brings it
			// back for works.
			search_ssqz_qb.setTextColor(getResources().getColor(R.color.zhengwen));
			//弹框，点击后改变下面圈子类型字体颜色
			//把作品类型的项,字体颜色 改变＋消失
			search_zplx_qb.setTextColor(getResources().getColor(R.color.zhengwen));
			search_zplx_pic.setTextColor(getResources().getColor(R.color.zhengwen));
			search_zplx_muisc.setTextColor(getResources().getColor(R.color.zhengwen));
			search_zplx_video.setTextColor(getResources().getColor(R.color.zhengwen));
			search_zplx.setVisibility(View.GONE);
			// The chooser list depends on the type: work groups from zp_dialog, thread groups from
			// tz_dialog. The callback in showProgress reads the id back from the same list by
			// position, so this pairing must stay the same; for challenges no dialog opens.
			if (fblx_type.equals("1")) {
				showProgress(zp_dialog, true, search_ssqz_choose,"ssqz");
			}else if (fblx_type.equals("2")) {
				showProgress(tz_dialog, true, search_ssqz_choose,"ssqz");
			}
		}
		
		//标签类型--所属圈子有图片
		if(v.equals(search_zplx_qb))
		{
			setItem(search_zplx_qb,search_zplx_pic,search_zplx_muisc,search_zplx_video);
			challengeTypeId = "";
			groupId = "";
			workType = "";
			
			//搜索
			page = 1;
			pagenums = 1;
			SearchAllInfo(
					"",
					fblx_type, challengeTypeId, groupId, workType, age, pagenums);
		}else if(v.equals(search_zplx_pic))
		{
			setItem(search_zplx_pic,search_zplx_qb,search_zplx_muisc,search_zplx_video);
			challengeTypeId = "";
			groupId = "";
			// Work type codes sent to the server: picture 1, music 3, video 2, and the all button
			// sends an empty string. Group and category ids are cleared with each choice.
			workType = "1";
			//搜索
			page = 1;
			pagenums = 1;
			SearchAllInfo(
					"",
					fblx_type, challengeTypeId, groupId, workType, age, pagenums);
			
		}else if(v.equals(search_zplx_muisc))
		{
			setItem(search_zplx_muisc,search_zplx_qb,search_zplx_pic,search_zplx_video);
			challengeTypeId = "";
			groupId = "";
			workType = "3";
			//搜索
			page = 1;
			pagenums = 1;
			SearchAllInfo(
					"",
					fblx_type, challengeTypeId, groupId, workType, age, pagenums);
			
		}else if(v.equals(search_zplx_video))
		{
			setItem(search_zplx_video,search_zplx_qb,search_zplx_pic,search_zplx_muisc);
			challengeTypeId = "";
			groupId = "";
			workType = "2";
			//搜索
			page = 1;
			pagenums = 1;
			SearchAllInfo(
					"",
					fblx_type, challengeTypeId, groupId, workType, age, pagenums);
		}
		
		
		//年龄段
		if(v.equals(search_age_qb))
		{
			// Age codes sent: all is empty, and the other buttons send 2, 3, 5 and 6 in the order
			// of the views; the other filters are kept.
			setItemAge(search_age_qb,search_age_2,search_age_2_3,search_age_4_5,search_age_6);
			age  = "";
			//搜索
			page = 1;
			pagenums = 1;
			SearchAllInfo(
					"",
					fblx_type, challengeTypeId, groupId, workType, age, pagenums);
		}else if(v.equals(search_age_2))
		{
			setItemAge(search_age_2,search_age_qb,search_age_2_3,search_age_4_5,search_age_6);
			age = "2";
			//搜索
			page = 1;
			pagenums = 1;
			SearchAllInfo(
					"",
					fblx_type, challengeTypeId, groupId, workType, age, pagenums);
			
		}else if(v.equals(search_age_2_3))
		{
			setItemAge(search_age_2_3,search_age_qb,search_age_2,search_age_4_5,search_age_6);
			age = "3";
			//搜索
			page = 1;
			pagenums = 1;
			SearchAllInfo(
					"",
					fblx_type, challengeTypeId, groupId, workType, age, pagenums);
			
		}else if(v.equals(search_age_4_5))
		{
			setItemAge(search_age_4_5,search_age_qb,search_age_2,search_age_2_3,search_age_6);
			age = "5";
			//搜索
			page = 1;
			pagenums = 1;
			SearchAllInfo(
					"",
					fblx_type, challengeTypeId, groupId, workType, age, pagenums);
			
		}else if(v.equals(search_age_6))
		{
			setItemAge(search_age_6,search_age_qb,search_age_2,search_age_2_3,search_age_4_5);
			age = "6";
			//搜索
			page = 1;
			pagenums = 1;
			SearchAllInfo(
					"",
					fblx_type, challengeTypeId, groupId, workType, age, pagenums);
			
		}
	}
	 /**
     * 搜索接口调用
     * */
    private void SearchAllInfo(final String keyword, final String searchType,final String challengeTypeId,final String groupId,
			final String workType,final String age,final int page) {
    	// Only a first page shows the shared blocking dialog and clears isRefresh, so a new search
    	// after reaching the last page can page again; later pages rely on the footer view
    	// instead.
    	if (page == 1) {
    		Tools.showProgress(AllSearchActivity.this, R.string.dialog_msg, true);
    		isRefresh = false;
		}
    	// 翻页沿用第一页的关键字和筛选条件
    	this.keyword = keyword;
    	this.challengeTypeId = challengeTypeId;
    	this.groupId = groupId;
    	this.workType = workType;
    	this.age = age;
        FinalHttp fh = new FinalHttp();
        fh.configRequestExecutionRetryCount(3);
        fh.configTimeout(5000);
        AjaxParams params = new AjaxParams();
        // The whole query travels as one JSON string in the HTTP_RAW_POST_DATA form field, built
        // by UpdateZuoPingInfojsonStr and passed through Tools.JsonObjectStr.
        params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(UpdateZuoPingInfojsonStr(keyword ,searchType,challengeTypeId,groupId,workType,
    			age ,page)));
        if(!isDestroy)
        {
        	fh.post(SConfig.BASE_URL + SConfig.LINDOU_search, params,
                      new AjaxCallBack<Object>() {
                          @Override
                          public void onStart() {
                              super.onStart();
                          }

                          @Override
                          public void onFailure(Throwable t, int errorNo, String strMsg) {
                              super.onFailure(t, errorNo, strMsg);
                              // Hiding the footer on failure lets the next bottom scroll retry the
                              // same page, because pagenums has not advanced.
                              ddqgroup_listview_fy.setVisibility(View.GONE);
                              if(!isDestroy)
                              {
                            	  if (Tools.progressDialog.isShowing()) {
                            		  Tools.progressDialog.dismiss();
                              }
                              }
                              
                          }

                          @Override
                          public void onSuccess(Object t) {
                              super.onSuccess(t);
                              try {
                            	  Log.i("-0------", t.toString());
                                  JSONObject obj = new JSONObject(t.toString());

      							Message msg = new Message();
      							if (obj.getString("code").equals("200")) {
      								// Rows are parsed by the current fblx_type: types 1 and 2 fill
      								// the work/thread list and 3 fills the challenge list. A
      								// response that arrives after fblx_type changed is read with
      								// the new type.
      								if(fblx_type.equals("1") || fblx_type.equals("2"))
      								{
      									// Page 1 replaces earlier rows; any later page is appended
      									// to what is already shown.
      									if (page == 1 && mdouGroupListViewInfos_list.size() > 0) {
      										mdouGroupListViewInfos_list.clear();
      									}
      									JSONArray data_array = obj.getJSONArray("list");
      							    	int datalen = data_array.length();
      							    	for (int i = 0; i < datalen; i++) {
      							    		mDouGroupListViewInfo = new DouGroupListViewInfo();
          									JSONObject data_obj = data_array.getJSONObject(i);
          									mDouGroupListViewInfo.setThreadName(data_obj.getString("threadName"));
          									mDouGroupListViewInfo.setThreadId(data_obj.getString("threadId"));
          									mDouGroupListViewInfo.setThreadType(data_obj.getString("threadType"));
          									// Media fields are read only for works, so thread rows
          									// do not need videoImage, video or audioPath in the
          									// response.
          									if (fblx_type.equals("1")) {
          										mDouGroupListViewInfo.setVideoImage(data_obj.getString("videoImage"));
          										mDouGroupListViewInfo.setVideoPath(data_obj.getString("video"));
          										mDouGroupListViewInfo.setAudioPath(data_obj.getString("audioPath"));
          									}
          									mDouGroupListViewInfo.setContent(data_obj.getString("content"));
          									mDouGroupListViewInfo.setThreadPraise(data_obj.getString("threadPraise"));
          									mDouGroupListViewInfo.setThreadComment(data_obj.getString("threadComment"));
          									mDouGroupListViewInfo.setThreadTime(data_obj.getString("threadTime"));
          									mDouGroupListViewInfo.setGlory(data_obj.getString("glory"));
          									mDouGroupListViewInfo.setNickname(data_obj.getString("nickname"));
          									mDouGroupListViewInfo.setUserId(data_obj.getString("userId"));
          									mDouGroupListViewInfo.setWorkType(data_obj.getString("workType"));
          									mDouGroupListViewInfo.setThreadTag(data_obj.getString("threadTag"));
          									// The group name is not taken from the response; every
          									// row gets the value of a static field on
          									// DouGroupAllActivity.
          									mDouGroupListViewInfo.setGroupName(DouGroupAllActivity.groupName);
          									mDouGroupListViewInfo.setIsaudio("0");
          									 JSONArray image_array = data_obj.getJSONArray("imageList");
          									 // An empty imageList leaves the row's image list
          									 // unset rather than setting an empty list.
          									 if(image_array.length() > 0) {
          										 List<String> list = new ArrayList<String>();
          										 int imagelen = image_array.length();
          												 for (int j = 0; j < imagelen; j++) {
          													 list.add((String) image_array.get(j));
          												 }
          												 mDouGroupListViewInfo.setImageLists(list);
          									 }
            								 mdouGroupListViewInfos_list.add(mDouGroupListViewInfo);
								    			}
      									
      									
      								}
      								
      								if (fblx_type.equals("3")) {
      									JSONArray challenge_array = obj.getJSONArray("list");
      									if (page == 1 && challenge_list.size() > 0) {
      										challenge_list.clear();
      									}
      									int challengelen = challenge_array.length();
      								    for (int i = 0; i < challengelen; i++) {
      								    	JSONObject hot =  challenge_array.getJSONObject(i);
      								    	mChallengeCYInfoBean = new ChallengeCYInfoBean();
      								    	mChallengeCYInfoBean.setChallengeId(hot.getString("challengeId"));
      								    	mChallengeCYInfoBean.setProjectName(hot.getString("projectName"));
      								    	mChallengeCYInfoBean.setChallengeImg(hot.getString("challengeImg"));
      								    	mChallengeCYInfoBean.setChallengetypeName(hot.getString("challengetypeName"));
      								    	mChallengeCYInfoBean.setNumber(hot.getString("number"));
      								    	mChallengeCYInfoBean.setAge(hot.getString("age"));
      								    	mChallengeCYInfoBean.setUserId(hot.getString("userId"));
      								    	mChallengeCYInfoBean.setStatus(hot.getString("status"));
      								    	mChallengeCYInfoBean.setChallengeTime(hot.getString("challengeTime"));
      								    	mChallengeCYInfoBean.setIsOfficial(hot.getInt("isOfficial"));
      								    	mChallengeCYInfoBean.setRewardType(hot.getString("rewardType"));
      								    	mChallengeCYInfoBean.setIsJoin(hot.getInt("isJoin"));
      								    	challenge_list.add(mChallengeCYInfoBean);
						}
      									
								}
      								// The 200 message carries the tag 搜索成功, which checkHandler
      								// uses to build or refresh the adapter.
      								msg.what = 200;
      								msg.obj = "搜索成功";
      				    			checkHandler.sendMessage(msg);
      							} else if (obj.getString("code").equals("-200")) {
      								msg.what = -200;
									msg.obj = obj.getString("message");
      				    			checkHandler.sendMessage(msg);
      							}else {
      								msg.what = 400;
									msg.obj = obj.getString("message");
      								checkHandler.sendMessage(msg);
      							}  	
                                  
                              } catch (JSONException e) {
                                  // A parse error posts nothing, so pagenums does not advance and
                                  // a footer made visible for this page stays visible, which keeps
                                  // the scroll listener from sending another request.
                                  e.printStackTrace();
                                  if(!isDestroy)
                                  {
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
	protected void onDestroy() {
		super.onDestroy();
		// Pending messages are dropped and isDestroy is set, so callbacks arriving later leave the
		// views alone.
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
		isDestroy = true ;
	}
    /**
     * Runs on the main thread; every network callback reports through it with what set to 200,
     * -200 or 400 and a text in obj.
     */
    private Handler checkHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
				// Any outcome other than 200 hides the paging footer and the blocking dialog
				// before the switch.
				if (!isDestroy && msg.what != 200){
					ddqgroup_listview_fy.setVisibility(View.GONE);
    				if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
    			}
    			switch (msg.what) {
    			case 200:
    				if(!isDestroy)
    				{
    					// Loading the filter options only needs the dialog closed; the choosers
    					// read the lists when they open.
    					if(msg.obj.toString().equals("发布类型数据"))
        				{
        					if (Tools.progressDialog.isShowing()) {
        								Tools.progressDialog.dismiss();
        					}
        				}
    					if(msg.obj.toString().equals("搜索成功"))
        				{
    						if (fblx_type.equals("1") || fblx_type.equals("2")) {
    							// For page 1 a new adapter replaces whatever was set before,
    							// including a challenge adapter; later pages only notify. Example:
    							// a fresh search loads with pagenums 1, the adapter is built, and
    							// pagenums and page become 2; the next loaded page makes them 3.
    							if (pagenums == 1) {
        							zpadapter = new DouGroupAllSecondAdapter(
        									AllSearchActivity.this,
        									mdouGroupListViewInfos_list,
        									mListener,
        									search_listview, "AllSearchActivity");

        							search_listview.setAdapter(zpadapter);
    							}
    							pagenums = pagenums + 1;
     							page = pagenums;
         						// After the increment pagenums is at least 2, so this branch
         						// always runs: the adapter is notified and the footer hidden,
         						// which lets scroll paging ask again.
         						if (pagenums > 1) {
         							zpadapter.notifyDataSetChanged();
        							ddqgroup_listview_fy.setVisibility(View.GONE);
         						}
    						}
    						if (fblx_type.equals("3")) {
    							// The challenge list follows the same steps with
    							// ChallengeLMAdapter, which also replaces a work/thread adapter on
    							// page 1.
    							if (pagenums == 1) {
    								
           						 mChallengeLMAdapter = new ChallengeLMAdapter(AllSearchActivity.this, challenge_list, mListener2,
           								search_listview, "AllSearchActivity");
           						 search_listview.setAdapter(mChallengeLMAdapter);
							}
    							pagenums = pagenums + 1;
     							page = pagenums;
         						if (pagenums > 1) {
         							mChallengeLMAdapter.notifyDataSetChanged();
        							ddqgroup_listview_fy.setVisibility(View.GONE);
         						}
    						}
    						
    						if (Tools.progressDialog.isShowing()) {
    							Tools.progressDialog.dismiss();
    						}
        				}
    				}
    				
    				break;
    			case -200 : 
    				if(!isDestroy)
    				{
    					// Only this exact server message marks the end: isRefresh blocks paging
    					// and pagenums moves one past page, so the scroll listener just hides the
    					// footer. Other -200 messages only get the footer and dialog hiding done
    					// above.
    					if (msg.obj.toString().equals("已经到最后一页了")) {
        						isRefresh = true ;
        						pagenums = pagenums + 1;
        						if (ddqgroup_listview_fy.getVisibility() == View.VISIBLE) {
        							ddqgroup_listview_fy.setVisibility(View.GONE);
        						}
        						Toast.makeText(AllSearchActivity.this, "数据已全部加载",
        								Toast.LENGTH_SHORT).show();
        					}
    				}
    				break;
    			// A 400 needs nothing beyond the footer and dialog hiding at the top.
    			case 400 : 
    				break;
    			
    		}
			return true;
		}
	});
    
    /**
     * Video taps in a work row play the row's video path joined to SConfig.BASE_URL_IMG.
     */
    private DouGroupAllSecondAdapter.MyClickListener mListener = new DouGroupAllSecondAdapter.MyClickListener() {
    	
		@Override
		public void myOnClick(int position, View v) {
			switch (v.getId()) {
			case R.id.ddq_second_video:// 视频
				Tools.playVideo(AllSearchActivity.this, SConfig.BASE_URL_IMG
						+ mdouGroupListViewInfos_list.get(position).getVideoPath());
				break;
			}
		}
	};
	/**
	 * Challenge row button taps are received but do nothing here.
	 */
	private ChallengeLMAdapter.ChallengeClickListener mListener2 = new ChallengeLMAdapter.ChallengeClickListener() {
		
		@Override
		public void myOnClick(int position, View v) {
			
		}
	};
	/**
	 * 滑动到底部时加载下一页
	 * */
	private class TouchListenerImpl implements View.OnTouchListener {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				int scrollY = v.getScrollY();
				int height = v.getHeight();
				int scrollViewMeasuredHeight = ddqgroupall_scrollview
						.getChildAt(0).getMeasuredHeight();

				// The bottom is reached when the scroll offset plus the visible height equals the
				// child's height exactly: with a 2000 px child and an 800 px ScrollView, scrollY
				// must be 1200.
				if (scrollY + height == scrollViewMeasuredHeight) {
					// Paging runs only after a first page has loaded (pagenums above 1), before
					// the last page was reported, and while pagenums is not past page; the request
					// repeats the stored keyword and filters.
					if (!isRefresh && pagenums > 1 && (pagenums < page || pagenums == page)) {
						// The footer doubles as an in-flight flag. It is made visible before the
						// request, and a loaded page or a failed request hides it again, so further
						// move events at the bottom do not send the same page twice.
						if (ddqgroup_listview_fy.getVisibility() == View.GONE) {
							ddqgroup_listview_fy
									.setVisibility(View.VISIBLE);
							SearchAllInfo(
									keyword,
									fblx_type, challengeTypeId, groupId, workType, age, pagenums);
						}
					} else if (pagenums > page) {
						ddqgroup_listview_fy.setVisibility(View.GONE);
					}

				}
				break;
			case MotionEvent.ACTION_UP:
			default:
				break;
			}

			// Returning false leaves the touch to the ScrollView, so it still scrolls.
			return false;
		}

	}
	/**
	 * 初始化view重置
	 * */
	private void getInitViewReset() {
		
		// Returns every filter label to the normal colour, the chooser labels to 请选择 and the
		// arrows to visible; row visibility and the filter fields are left for the caller to set.
		search_fbfl_qb.setTextColor(getResources().getColor(R.color.zhengwen));
		search_fbfl_choose.setText("请选择");
		search_fbfl_choose.setTextColor(getResources().getColor(R.color.zhengwen));
		search_fbfl_drop.setVisibility(View.VISIBLE);
		
		search_ssqz_qb.setTextColor(getResources().getColor(R.color.zhengwen));
		search_ssqz_choose.setText("请选择");
		search_ssqz_choose.setTextColor(getResources().getColor(R.color.zhengwen));
		search_ssqz_drop.setVisibility(View.VISIBLE);
		
		search_zplx_qb.setTextColor(getResources().getColor(R.color.zhengwen));
		search_zplx_pic.setTextColor(getResources().getColor(R.color.zhengwen));
		search_zplx_muisc.setTextColor(getResources().getColor(R.color.zhengwen));
		search_zplx_video.setTextColor(getResources().getColor(R.color.zhengwen));
		
		search_age_qb.setTextColor(getResources().getColor(R.color.zhengwen));
		search_age_2.setTextColor(getResources().getColor(R.color.zhengwen));
		search_age_2_3.setTextColor(getResources().getColor(R.color.zhengwen));
		search_age_4_5.setTextColor(getResources().getColor(R.color.zhengwen));
		search_age_6.setTextColor(getResources().getColor(R.color.zhengwen));
		
	}
	
	/**
	 * 发布类型，作品类型点击重置
	 * */
	private void setItem(TextView cur,TextView nocur1,TextView nocur2)
	{
		// The tapped label turns green and the others in its row go back to the normal colour; the
		// overload below does the same for a four-item row.
		cur.setTextColor(getResources().getColor(R.color.fuzhuse_green));
		nocur1.setTextColor(getResources().getColor(R.color.zhengwen));
		nocur2.setTextColor(getResources().getColor(R.color.zhengwen));
	}
	private void setItem(TextView cur,TextView nocur1,TextView nocur2,TextView nocur3)
	{
		cur.setTextColor(getResources().getColor(R.color.fuzhuse_green));
		nocur1.setTextColor(getResources().getColor(R.color.zhengwen));
		nocur2.setTextColor(getResources().getColor(R.color.zhengwen));
		nocur3.setTextColor(getResources().getColor(R.color.zhengwen));
	}
	/**
	 * 年龄段
	 * */
	private void setItemAge(TextView cur,TextView nocur1,TextView nocur2,TextView nocur3,TextView nocur4)
	{
		// Same highlighting for the row of five age buttons.
		cur.setTextColor(getResources().getColor(R.color.fuzhuse_green));
		nocur1.setTextColor(getResources().getColor(R.color.zhengwen));
		nocur2.setTextColor(getResources().getColor(R.color.zhengwen));
		nocur3.setTextColor(getResources().getColor(R.color.zhengwen));
		nocur4.setTextColor(getResources().getColor(R.color.zhengwen));
	}
	private void showProgress(List<Map<String, Object>> list,
			boolean b,final TextView textview, final String  str) {
		
		// Any dialog still open from an earlier chooser is cancelled, so only one is shown at a
		// time.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		
		MyOwnWorksDialog.OnChooseDouDouQuanClickListener chooseClickListener = new MyOwnWorksDialog.OnChooseDouDouQuanClickListener() {
			
			@Override
			public void getText(String string,String code ,int  position){
				// The picked label is shown on the view that opened the dialog.
				textview.setText(string);
				
				// For group and category choosers, position indexes the list chosen by fblx_type,
				// so the id comes from zp_dialog, tz_dialog or challenge_dialog; a page-1 search
				// follows at once with no keyword, keeping age.
				if (!str.equals("gjz")) {
				if (fblx_type.equals("1")) {
					search_ssqz_drop.setVisibility(View.GONE);
					groupId = (String) zp_dialog.get(position).get("MyOwnWork_TypeId");
					challengeTypeId = "";
    				workType = "";
    				//搜索
    				page = 1;
					pagenums = 1;
    				SearchAllInfo(
    						"",
    						fblx_type, challengeTypeId, groupId, workType, age, pagenums);
				}else if (fblx_type.equals("2")) {
					search_ssqz_drop.setVisibility(View.GONE);
					groupId = (String) tz_dialog.get(position).get("MyOwnWork_TypeId");
					challengeTypeId = "";
    				workType = "";
    				//搜索
    				page = 1;
					pagenums = 1;
    				SearchAllInfo(
    						"",
    						fblx_type, challengeTypeId, groupId, workType, age, pagenums);
				}else if (fblx_type.equals("3")) {
					search_fbfl_drop.setVisibility(View.GONE);
					challengeTypeId = (String) challenge_dialog.get(position).get("MyOwnWork_TypeId");
					groupId = "";
    				workType = "";
    				//搜索
    				page = 1;
					pagenums = 1;
    				SearchAllInfo(
    						"",
    						fblx_type, challengeTypeId, groupId, workType, age, pagenums);
				}
				}
				// The type chooser sets fblx_type from the label and clears filters and paging but
				// sends no request; the search button does that.
				if (str.equals("gjz")) {
					if (string.equals("作品")) {
						fblx_type = "1";
						groupId = "";
						challengeTypeId = "";
	    				workType = "";
	    				page = 1;
						pagenums = 1;
					}else if (string.equals("帖子")) {
						fblx_type = "2";
						groupId = "";
						challengeTypeId = "";
	    				workType = "";
	    				page = 1;
						pagenums = 1;
					}else if (string.equals("挑战")) {
						fblx_type = "3";
						challengeTypeId = "";
						groupId = "";
	    				workType = "";
	    				page = 1;
						pagenums = 1;
					}
	    			
				}else {
					// Only group and category labels turn green; the type label keeps its colour.
					textview.setTextColor(getResources().getColor(R.color.fuzhuse_green));
				}
				
			}

		};
		// The dialog is shown before its window is resized to SConfig.screen_width and half of
		// SConfig.screen_height, with 30 px side padding and 50 px bottom padding.
		progressDialog = new MyOwnWorksDialog(
				AllSearchActivity.this, list,
				chooseClickListener, str);
		progressDialog.show();
		WindowManager.LayoutParams lp ;
		lp = progressDialog.getWindow().getAttributes();
		lp.width = SConfig.screen_width;
		lp.height = SConfig.screen_height / 2;
		progressDialog.getWindow().setAttributes(lp);
		progressDialog.getWindow().getDecorView()
				.setPadding(30, 0, 30, 50);
	}
	private String UpdateZuoPingInfojsonStr(String keyword, String searchType,String challengeTypeId,String groupId,
			String workType,String age,int page) {
		 Log.i("UpdateZuoPingInfojsonStr",
				 "keyword="+keyword+",searchType="+searchType+",challengeTypeId="+challengeTypeId+",groupId" + groupId
				 +",threadType=" + workType+",age="+age+",page="+pagenums);
		// Every key is always written: an empty filter goes out as an empty string and is never
		// left out, so the server sees the same six string keys each time plus a numeric page.
		JSONObject obj = new JSONObject();
		try {
			if (!keyword.equals("")) {
				obj.put("keyword", keyword);
			}else {
				obj.put("keyword", "");
				}
			if (!searchType.equals("")) {
				obj.put("searchType", searchType);
			}else {
				obj.put("searchType", "");
				}
			if (!challengeTypeId.equals("")) {
				obj.put("challengeTypeId", challengeTypeId);
			}else {
				obj.put("challengeTypeId", "");
				}
			if (!groupId.equals("")) {
				obj.put("groupId", groupId);
			}else {
				obj.put("groupId", "");
				}
			if (!workType.equals("")) {
				obj.put("workType", workType);
			}else {
				obj.put("workType", "");
			}
			if (!age.equals("")) {
				obj.put("age", age);
			}else {
				obj.put("age", "");
			}
			// page here is the argument, the same value the caller passed to SearchAllInfo.
			obj.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
    
}
