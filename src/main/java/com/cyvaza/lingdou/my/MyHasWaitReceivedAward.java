/*
 * Shows one pending physical prize, lets the user pick a delivery address and time slot, and
 * submits the claim. onCreate reads the reward id from the Intent and posts a detail request.
 * Every network reply is turned into a Message for checkHandler, which updates the views on the
 * main thread. After a detail reply, a worker thread fetches the prize picture, saves it to
 * external storage and posts QUERY_TX_down or QUERY_TX_NONE. The address comes from static fields,
 * preferences or the picker result; submitting needs a non-empty addressId. On success the screen
 * returns result 1003 and finishes.
 */
package com.cyvaza.lingdou.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.MySwRewardDetailInfo;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHasWaitReceivedAward extends Activity implements View.OnClickListener {
	private View myback_img;
	private TextView mytitle;
	private ImageView waitreceivedAward_img;													//奖品图片
	private TextView waitreceivedAward_name;													//奖品名称
	private TextView myHasWaitReward_address;													//地址
	private TextView myHasWaitReward_people;													//收货人
	private TextView myHasWaitReward_phone;														//手机
	private TextView myHasWaitReward_area;														//收货区域
	private View haswaitReceived_submit;														//提交
	private View haswaitreward_choosetime;														//选收货地址
	private TextView radio_workday;																//不限,工作日,休息日
	private TextView radio_relaxday;
	private TextView radio_bx;
	
	/**
	 * Static, so the id survives into later instances of this screen in the same process; jsonStr
	 * and jsonWaitStr both read it.
	 */
	private static String haswaituserrewardId;
	
	private Bitmap bitmap; 																		//实物图片
	/**
	 * These address fields are static, so the SConfig flag branch in onCreate can show values left
	 * by an earlier instance without reading preferences.
	 */
	private static String address;
	private static String people;
	private static String phone;
	private static String area;
	
	private static String addressId;															//地址id
	private SharedPreferences preferences;
	
	private MySwRewardDetailInfo info;
	/**
	 * Filled by the detail request; checkHandler only ever reads element 0.
	 */
	private List<MySwRewardDetailInfo> list_detailInfos=new ArrayList<MySwRewardDetailInfo>();	//我的实物奖励获奖记录信息
	
	/**
	 * Set by onClick from the three option views and sent as "time" in jsonStr; starts at "0" to
	 * match radio_bx being preselected.
	 */
	private String time_id="0";  																//收货时间(0:不限;1:工作日;2:休息日)
	
	private static final String CACHE = "/LingDou/LingDouTouSwImg";
	/**
	 * Computed when the object is built and recomputed by isExistsFilePath before each save.
	 */
	private String filePath = getSDPath() + CACHE;
	
	/**
	 * These message codes are distinct from the server-derived codes 200, -200 and 400 that
	 * checkHandler also handles.
	 */
	public static final int QUERY_TX_down=203;
	public static final int QUERY_TX_NONE=204;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences=getSharedPreferences("lingdou", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_haswaitreceivedaward);
		intitle();
		
		
		waitreceivedAward_img=(ImageView) findViewById(R.id.waitreceivedAward_img);
		waitreceivedAward_name=(TextView) findViewById(R.id.waitreceivedAward_name);
		// 127 of 255 makes the name's background about half transparent.
		waitreceivedAward_name.getBackground().setAlpha(127);
		
		myHasWaitReward_address=(TextView) findViewById(R.id.myHasWaitReward_address);
		myHasWaitReward_people=(TextView) findViewById(R.id.myHasWaitReward_people);
		myHasWaitReward_phone=(TextView) findViewById(R.id.myHasWaitReward_phone);
		myHasWaitReward_area=(TextView) findViewById(R.id.myHasWaitReward_area);
		
		haswaitReceived_submit=findViewById(R.id.haswaitReceived_submit);
		haswaitReceived_submit.setOnClickListener(this);
		
		haswaitreward_choosetime=findViewById(R.id.haswaitreward_chooseaddress);
		haswaitreward_choosetime.setOnClickListener(this);
		
		radio_bx=(TextView) findViewById(R.id.radio_bx);
		// Preselecting this view must match time_id's initial "0"; otherwise the screen would show
		// one slot while sending another.
		radio_bx.setSelected(true);
		radio_workday=(TextView) findViewById(R.id.radio_workday);
		radio_relaxday=(TextView) findViewById(R.id.radio_relaxday);
		
		radio_bx.setOnClickListener(this);
		radio_workday.setOnClickListener(this);
		radio_relaxday.setOnClickListener(this);
		
		if (list_detailInfos.size()>0) {
			list_detailInfos.clear();
		}
		
		/*
		 * 获取奖励id
		 * */
		if (getIntent().hasExtra("waitreceived_userrewardId")) {
			// The id must be set here, before getWaitUserRewardDetail, because jsonWaitStr builds
			// the request body from it.
			haswaituserrewardId=getIntent().getStringExtra("waitreceived_userrewardId");
			Log.i("@@@@@@222", ""+haswaituserrewardId);
			if (!isDestroy) {
				getWaitUserRewardDetail();
			}
		}
		// The flag is cleared at once, so it takes effect for one launch only; addressId keeps
		// whatever static value it already holds in this branch.
		if (SConfig.waitReceivedAward_address.equals("1")) {
			SConfig.waitReceivedAward_address="";
			myHasWaitReward_address.setText(address);
			myHasWaitReward_people.setText(people);
			myHasWaitReward_phone.setText(phone);
			myHasWaitReward_area.setText(area);
		}else {
			SharedPreferences preferences=getSharedPreferences("lingdou", Context.MODE_PRIVATE);
			// Each key defaults to "", so on a first run the views are blank and submit is refused
			// until an address is picked.
			address=preferences.getString("haswaitReward_address", "");
			people=preferences.getString("haswaitReward_people", "");
			phone=preferences.getString("haswaitReward_phone", "");
			area=preferences.getString("haswaitReward_area", "");
			addressId=preferences.getString("haswaitReward_addressId", "");
			
			myHasWaitReward_address.setText(address);
			myHasWaitReward_people.setText(people);
			myHasWaitReward_phone.setText(phone);
			myHasWaitReward_area.setText(area);
		}
		
	}
	
	/*
	 * 初始化标题
	 * */
	private void intitle() {
		myback_img=findViewById(R.id.my_title_back);
		myback_img.setOnClickListener(this);
		mytitle=(TextView) findViewById(R.id.mytitle);
		mytitle.setText("待领奖");
	}

	@Override
	public void onClick(View v) {
		// The option views are matched by reference here; their ids fall to the default branch of
		// the switch below.
		if (v.equals(radio_bx)) {
			setItem(radio_bx, radio_workday, radio_relaxday);
			time_id="0";
		}else if (v.equals(radio_workday)) {
			setItem(radio_workday, radio_bx, radio_relaxday);
			time_id="1";
		}else if (v.equals(radio_relaxday)) {
			setItem(radio_relaxday, radio_workday, radio_bx);
			time_id="2";
		}
		switch (v.getId()) {
		case R.id.haswaitreward_chooseaddress:
			/*
			 * 选择地址
			 * */
			Intent intent=new Intent(MyHasWaitReceivedAward.this, AddressAdministrationActivity.class);
			intent.putExtra("myHasWaitReward", "1");
			// The reply comes back through onActivityResult, which acts only on request 1002 with
			// result 1003.
			startActivityForResult(intent, 1002);
			break;
		case R.id.haswaitReceived_submit:
			/*
			 * 提交领奖信息
			 * */
			if (!isDestroy) {
				if (addressId.equals("")) {
					Toast.makeText(MyHasWaitReceivedAward.this,"请先选择收货地址", Toast.LENGTH_SHORT).show();
				}else {
					getHasWaitReceivedInfo();
				}
			}
			
			break;
			
		case R.id.my_title_back:
			finish();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Exactly one of the three views ends up selected: cur is set, and the other two are cleared
	 * whatever their prior state.
	 */
	public void setItem(View cur,View nocur1,View nocur2){
		cur.setSelected(true);
		nocur1.setSelected(false);
		nocur2.setSelected(false);
	}
	
	/*
	 * 提交领奖信息
	 * */
	private void getHasWaitReceivedInfo() {
		// The dialog is dismissed by checkHandler, by onFailure, or in the JSON catch block; each
		// of these exits must close it.
		Tools.showProgress(this, R.string.dialog_msg, true);
		FinalHttp fh=new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		// The timeout is in milliseconds, so 5 * 1000 is five seconds; the request is retried up
		// to 3 times.
		fh.configTimeout(5 * 1000);
		AjaxParams params=new AjaxParams();
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(jsonStr()));
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL+SConfig.LINDOU_setUserReward, params, new AjaxCallBack<Object>() {
				@Override
				public void onStart() {
					super.onStart();
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.i("提交领奖", t.toString());
					JSONObject obj;
					try {
						obj = new JSONObject(t.toString());
						Message msg=new Message();
						// Code "200" maps to a fixed text that checkHandler matches exactly,
						// "-200" shows the server message as a toast, and any other code only
						// closes the dialog.
						if (obj.getString("code").equals("200")) {
							msg.what=200;
							msg.obj="提交领奖信息成功";
							checkHandler.sendMessage(msg);
						}else if (obj.getString("code").equals("-200")) {
							msg.what=-200;
							msg.obj=obj.getString("message");
							checkHandler.sendMessage(msg);
						}else {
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
	
	/*
	 * 提交领奖信息传参
	 * */
	private String jsonStr() {
		JSONObject obj=new JSONObject();
		try {
			if (haswaituserrewardId!=null) {
				if (!haswaituserrewardId.equals("")) {
					obj.put("userrewardId", haswaituserrewardId);
				}
			}
			obj.put("addressId", addressId);
			obj.put("time", time_id);
			obj.put("status", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	/*
	 * 获取实物奖励详情
	 * */
	private void getWaitUserRewardDetail() {
		Tools.showProgress(this, R.string.dialog_msg, true);
		FinalHttp fh=new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5 * 1000);
		AjaxParams params=new AjaxParams();
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(jsonWaitStr()));
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL+SConfig.LINDOU_getUserRewardDetail, params, new AjaxCallBack<Object>() {
				@Override
				public void onStart() {
					super.onStart();
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.i("获取实物奖励详情", t.toString());
					JSONObject obj;
					try {
						obj = new JSONObject(t.toString());
						Message msg=new Message();
						if (obj.getString("code").equals("200")) {
							// Only the picture path and the reward name are taken from "data"; a
							// missing key throws JSONException and lands in the catch.
							JSONObject object=obj.getJSONObject("data");
							info=new MySwRewardDetailInfo();
							info.setPicture(object.getString("picture"));
							info.setReward_name(object.getString("rewardName"));
							list_detailInfos.add(info);
							msg.what=200;
							// This text must equal the one compared in checkHandler; that string
							// is the only thing telling this reply apart from the claim reply,
							// which shares code 200.
							msg.obj="获取实物奖励详情成功";
							checkHandler.sendMessage(msg);
						}else if (obj.getString("code").equals("-200")) {
							msg.what=-200;
							msg.obj=obj.getString("message");
							checkHandler.sendMessage(msg);
						}else {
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
	
	/*
	 * 获取实物奖励详情传参
	 * */
	private String jsonWaitStr() {
		JSONObject obj=new JSONObject();
		try {
			if (!haswaituserrewardId.equals("")) {
				if (haswaituserrewardId!=null) {
					obj.put("userrewardId", haswaituserrewardId);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	/*
	 * 验证url是否存在
	 * */
	public boolean checkURL(String url) {

		boolean value = false;
		HttpURLConnection conn = null;

		try {

			conn = (HttpURLConnection) new URL(url)

			.openConnection();

			if (conn.getResponseCode() != 200)
				value = false;

			else

				value = true;

		} catch (MalformedURLException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		}

		if (conn != null) {
			conn.disconnect();
		}
		return value;

	}
	/*
	 * 保存图片到本地
	 * */
	public void savePic(Bitmap b,String strFileName) { 
		String filePath=isExistsFilePath();
		String imageName=strFileName;
		File file=new File(filePath,imageName);
		if(file.exists()){
			file.delete();
		}
		try { 
			FileOutputStream fos=new FileOutputStream(file);
			if(fos!=null){
				try {
					b.compress(Bitmap.CompressFormat.PNG,90,fos);
					fos.flush(); 
				} finally {
					fos.close(); 
				}
			}   
		} catch(FileNotFoundException e){ 
			e.printStackTrace();
		} catch(IOException e){ 
			e.printStackTrace();
		} 
	} 
	/*
	 * 验证缓存目录是否存在
	 * */
	private String isExistsFilePath() {
		// Creates the whole directory chain under the storage root when it is missing.
		filePath = getSDPath() + CACHE; 
		File file=new File(filePath); 
		if (!file.exists()) file.mkdirs(); 
		return filePath;
	}
	/*
	 * 验证SD卡是否存在
	 * */
	private String getSDPath() { 
		File sdDir = null; 
		boolean sdCardExist = Environment.getExternalStorageState() 
		.equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在 
		if (sdCardExist) { 
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录 
		}else{
			Log.e("ERROR", "没有内存卡");
		}
		
		if (sdDir == null) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir.toString(); 
		
	} 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1002 answered with result 1003 updates the address. The views are refreshed
		// in onResume when this screen comes back to the front, and nothing is written to
		// preferences here.
		if (requestCode==1002) {
			if (resultCode==1003) {
				// These extra keys must match the ones the picker sets; nothing here updates the
				// views.
				addressId=data.getStringExtra("waitReward_addressId");
				address=data.getStringExtra("waitReward_address");
				people=data.getStringExtra("waitReward_name");
				phone=data.getStringExtra("waitReward_phone");
				area=data.getStringExtra("waitReward_area");
				
				
			}
		}
	}
	/**
	 * Runs on the main thread. Both network callbacks and the image thread post to it, so views
	 * are only touched here.
	 */
	private Handler checkHandler=new Handler(new Handler.Callback() {
		
		@SuppressLint("NewApi")
		@Override
		public boolean handleMessage(Message msg) {
			// For code 200 the dialog stays open, because a detail reply with a picture still has
			// the image download to wait for.
			if (!isDestroy&&msg.what!=200) {
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
			}
			switch (msg.what) {
			case 200:
				/*
				 * 提交领奖成功或获得实物奖励详情
				 * */
				if (!isDestroy) {
					// A claim success returns result 1003 with "hasWaitRewardCode" = "1" to the
					// caller and closes the screen.
					if (msg.obj.toString().equals("提交领奖信息成功")) {
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
						Intent intent=new Intent();
						intent.putExtra("hasWaitRewardCode", "1");
						setResult(1003, intent);
						finish();
					}
					if (msg.obj.toString().equals("获取实物奖励详情成功")) {
						/*
						 * 奖品名称
						 * */
						waitreceivedAward_name.setText(list_detailInfos.get(0).getReward_name());
						/*
						 * 奖品图片
						 * */
						if (!list_detailInfos.get(0).getPicture().isEmpty()) {
							new Thread()
							{
								@Override
								public void run() {
									try {
										// The "\\/" to "/" replace turns backslash-escaped slashes
										// in the returned path into plain ones before the URL is
										// checked and opened.
										String head_url = SConfig.BASE_URL_IMG+list_detailInfos.get(0).getPicture();
										if (checkURL(head_url.replace("\\/", "/"))) {
											URL url = new URL(head_url.replace("\\/", "/"));
											InputStream is = url.openStream();
											try {
											// The bitmap field is written on this worker thread
											// and read on the main thread in the QUERY_TX_down
											// case. Any exception while decoding or saving reaches
											// the outer catch, which shows the default image.
											bitmap = BitmapFactory.decodeStream(is);
											// For a stored userId "42" the file is named
											// "user_Id=42lindouwaitreceived.png", so each user
											// keeps one cached picture that is overwritten each
											// time.
											savePic(bitmap,
													"user_Id="
															+ preferences.getString("userId", "")
															+ "lindouwaitreceived.png");
											} finally {
												is.close();
											}
											Message msg = new Message();
											msg.what = QUERY_TX_down;
											msg.obj = "更新图片";
											checkHandler.sendMessage(msg);
										} else {
											Message msg = new Message();
											msg.what = QUERY_TX_NONE;
											msg.obj = "没有图片";
											checkHandler.sendMessage(msg);
										}
									} catch (Exception e) {
										e.printStackTrace();
										Message msg = new Message();
										msg.what = QUERY_TX_NONE;
										msg.obj = "没有图片";
										checkHandler.sendMessage(msg);
									}
								}
								
							}.start();
						}else {
							if (Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();
							}
						}
						
					}
				}
				
				
				
				break;
			case -200:
				if (!isDestroy) {
					Toast.makeText(MyHasWaitReceivedAward.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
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
			case QUERY_TX_down:
				if (!isDestroy) {
					waitreceivedAward_img.setImageBitmap(bitmap);
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				
				break;
			case QUERY_TX_NONE:
				if (!isDestroy) {
					// The default drawable is shown when the URL check fails or the download
					// throws.
					waitreceivedAward_img.setImageResource(R.drawable.head_portrait);
					if (Tools.progressDialog.isShowing()) {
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
	/**
	 * Set in onDestroy; every callback checks it before touching views or the shared progress
	 * dialog.
	 */
	private boolean isDestroy=false;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy=true;
		// A null token removes every pending message, so replies that were already queued are not
		// handled after destroy.
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// This shows the address that onActivityResult stored while the address picker was in
		// front (the result arrives after onRestart, before onResume).
		myHasWaitReward_address.setText(address);
		myHasWaitReward_people.setText(people);
		myHasWaitReward_phone.setText(phone);
		myHasWaitReward_area.setText(area);
	}
}
