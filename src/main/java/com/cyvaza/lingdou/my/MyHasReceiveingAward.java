/*
 * Shows the details of a physical reward that is being claimed and lets the user accept or decline
 * it. onCreate takes the reward id from the intent and posts a detail request. A successful reply
 * is parsed into a MySwRewardDetailInfo, stored in list_detailInfos, and announced to
 * checkHandler, which fills the views and starts a background thread that downloads, caches and
 * posts back the reward picture. The accept and decline buttons post a status update built from
 * that same stored detail; on success the screen returns result 1004 and finishes. The shared
 * Tools.progressDialog is shown before each request and dismissed on every outcome, and isDestroy
 * keeps late replies away from the views.
 */
package com.cyvaza.lingdou.my;

import android.annotation.SuppressLint;
import android.app.Activity;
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

/**个人中心  领奖中
 */
public class MyHasReceiveingAward extends Activity implements View.OnClickListener {
	private SharedPreferences preferences;
	/**
	 * Set only in onDestroy; requests, clicks and handler branches check it so that replies
	 * arriving after destruction do not touch views.
	 */
	private boolean isDestroy=false;
	private View myback_img;
	private TextView mytitle;
	private TextView hasreceiving_area,hasreceiving_address,hasreceiving_name,hasreceiving_phone,hasreceiving_deliveryTime,hasreceiving_receiveTime;
	private View hasreward_submit;
	private View hasnotreward_submit;
	private ImageView receivingAward_img;
	private TextView receivingAward_name;
	private Bitmap bitmap;
	private MySwRewardDetailInfo info;
	/**
	 * Stays empty when the intent carries no id, and then jsonStr and jsonReward both leave out
	 * the userrewardId key.
	 */
	private String receiving_userrewardId="";
	/**
	 * Filled by the detail reply; every reader uses only index 0.
	 */
	private List<MySwRewardDetailInfo> list_detailInfos=new ArrayList<MySwRewardDetailInfo>();
	//图片缓存
	private static final String CACHE="/LingDou/LingDouTouSwImg";
	/**
	 * Computed during field initialisation, before onCreate runs; isExistsFilePath recomputes and
	 * overwrites it before each save.
	 */
	private String filePath = getSDPath()+CACHE;
	/**
	 * These two codes cannot clash with 200, -200 and 400, which checkHandler uses for server
	 * replies.
	 */
	public static final int QUERY_TX_down = 203;//图片下载完成
	public static final int QUERY_TX_NONE = 204;//没有图片
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences=getSharedPreferences("lingdou", MODE_PRIVATE);
		setContentView(R.layout.activity_hasreceivedingaward);
		intitle();
		init();
		
		if(getIntent().hasExtra("rewarding_userrewardId")){
			receiving_userrewardId=getIntent().getStringExtra("rewarding_userrewardId");
		}
		if(list_detailInfos.size()>0){
			list_detailInfos.clear();
		}
		if(!isDestroy){
			getUserRewardDetail();
		}
	}
	private void init() {
		hasreceiving_area=(TextView) findViewById(R.id.hasreceiving_area);
		hasreceiving_address=(TextView) findViewById(R.id.hasreceiving_address);
		hasreceiving_name=(TextView) findViewById(R.id.hasreceiving_name);
		hasreceiving_phone=(TextView) findViewById(R.id.hasreceiving_phone);
		hasreceiving_deliveryTime=(TextView) findViewById(R.id.hasreceiving_deliveryTime);
		hasreceiving_receiveTime=(TextView) findViewById(R.id.hasreceiving_receiveTime);
		
		hasreward_submit=findViewById(R.id.hasreward_submit);
		hasreward_submit.setOnClickListener(this);
		hasnotreward_submit=findViewById(R.id.hasnotreward_submit);
		hasnotreward_submit.setOnClickListener(this);
		
		receivingAward_img=(ImageView) findViewById(R.id.receivingAward_img);
		receivingAward_name=(TextView) findViewById(R.id.receivingAward_name);
		// An alpha of 127 out of 255 makes the name label's background roughly half transparent
		// over the picture.
		receivingAward_name.getBackground().setAlpha(127);
	}
	private void intitle() {
		myback_img=findViewById(R.id.my_title_back);
		myback_img.setOnClickListener(this);
		mytitle=(TextView) findViewById(R.id.mytitle);
		mytitle.setText("领奖中");
	}
	//获取实物领奖详情
	private void getUserRewardDetail(){
		Tools.showProgress(this, R.string.dialog_msg, true);
		FinalHttp fh=new FinalHttp();//创建对象
		// Up to 3 retries, each with a 5000 ms timeout.
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params=new AjaxParams();
		// The JSON body travels as one form field; for a missing id, jsonStr yields "{}".
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(jsonStr()));//封装数据
		if(!isDestroy){
			fh.post(SConfig.BASE_URL+SConfig.LINDOU_getUserRewardDetail, params, new AjaxCallBack<Object>() {
				 @Override
				 public void onStart() {
					 super.onStart();
				 }
				 
				 public void onFailure(Throwable t, int errorNo, String strMsg) {
					 super.onFailure(t, errorNo, strMsg);
					 if(Tools.progressDialog.isShowing()){
						 Tools.progressDialog.dismiss();
					 }
				 }
				 @Override
				 public void onSuccess(Object t) {
				   super.onSuccess(t);
				   Log.i("获取实物奖励详情", t.toString());
				   try {
						JSONObject obj=new JSONObject(t.toString());
						Message msg=new Message();
						// The server code is compared as text: "200" fills the detail, "-200" ends
						// as a toast of the server message, and any other code becomes 400, which
						// only dismisses the dialog.
						if(obj.getString("code").equals("200")){//获取成功
							JSONObject object=obj.getJSONObject("data");
							info=new MySwRewardDetailInfo();
							info.setPicture(object.getString("picture"));
							info.setReward_name(object.getString("rewardName"));
							// When addressId is "0", area, address, name and mobile are neither
							// read nor set on the detail object.
							if(!object.getString("addressId").equals("0")){
								info.setArea(object.getString("area"));
								info.setAddress(object.getString("address"));
								info.setName(object.getString("name"));
								info.setMobile(object.getString("mobile"));
							}
							info.setDeliveryTime(object.getString("deliveryTime"));
							info.setReceiveTime(object.getString("receiveTime"));
							info.setAddressId(object.getString("addressId"));
							list_detailInfos.add(info);
							msg.what=200;
							msg.obj="获取实物奖励详情成功";
							// checkHandler tells the two 200 replies apart by this exact text, so
							// it must match the string tested in handleMessage.
							checkHandler.sendMessage(msg);
						}else if(obj.getString("code").equals("-200")){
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
						if(isDestroy){
								
						}else{
							if(Tools.progressDialog.isShowing()){
								Tools.progressDialog.dismiss();
							}
						}
					}
			 }
		});
		}
	}
	//封装参数 获取实物奖励详情
	private String jsonStr(){
		JSONObject obj=new JSONObject();
		try {
			if(receiving_userrewardId!=null&&!receiving_userrewardId.equals("")){
				obj.put("userrewardId", receiving_userrewardId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hasreward_submit://领奖
			if(!isDestroy){
				// "0" becomes status 2 and "1" becomes status -2 in jsonReward.
				setReceivingUserReward("0");
			}
			break;
		case R.id.hasnotreward_submit://不领奖
			if(!isDestroy){
				setReceivingUserReward("1");
			}
			break;
		case R.id.my_title_back://返回
			MyHasReceiveingAward.this.finish();
			break;
		default:
			break;
		}
	}
	//更新领奖状态
	private void setReceivingUserReward(final String isReward){
		// Clicks before the detail has loaded do nothing, which is what lets jsonReward read index
		// 0.
		if(list_detailInfos.isEmpty()){
			return;
		}
		Tools.showProgress(this, R.string.dialog_msg, true);
		FinalHttp fh=new FinalHttp();//创建对象
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params=new AjaxParams();
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(jsonReward(isReward)));//封装数据
		if(!isDestroy){
			fh.post(SConfig.BASE_URL+SConfig.LINDOU_setUserReward, params, new AjaxCallBack<Object>() {
				 @Override
				 public void onStart() {
					 super.onStart();
				 }
				 
				 public void onFailure(Throwable t, int errorNo, String strMsg) {
					 super.onFailure(t, errorNo, strMsg);
					 if(Tools.progressDialog.isShowing()){
						 Tools.progressDialog.dismiss();
					 }
				 }
				 @Override
				 public void onSuccess(Object t) {
				   super.onSuccess(t);
				   Log.i("领奖中", t.toString());
				   try {
						JSONObject obj=new JSONObject(t.toString());
						Message msg=new Message();
						if(obj.getString("code").equals("200")){//更新成功
							msg.what=200;
							// Matched by text in checkHandler, where it triggers setResult and
							// finish.
							msg.obj="更新领奖状态成功";
							checkHandler.sendMessage(msg);
						}else if(obj.getString("code").equals("-200")){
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
						if(Tools.progressDialog.isShowing()){
							Tools.progressDialog.dismiss();
						}
					}
			 }
		});
		}
	}
	//拼装数据	更新领奖状态
	private String jsonReward(String reward){
		JSONObject obj=new JSONObject();
		try {
			if(receiving_userrewardId!=null&&!receiving_userrewardId.equals("")){
				obj.put("userrewardId", receiving_userrewardId);
			}
			// setReceivingUserReward sends nothing while the detail list is empty, so get(0) reads
			// the loaded detail.
			obj.put("addressId", list_detailInfos.get(0).getAddressId());
			// The delivery-time code from the detail is sent back under the key "time".
			obj.put("time", list_detailInfos.get(0).getDeliveryTime());
			// Example: accepting with id "7", addressId "3" and delivery time "1" sends
			// {"userrewardId":"7","addressId":"3","time":"1","status":2}.
			if(reward.equals("0")){
				obj.put("status", 2);
			}
			if(reward.equals("1")){
				obj.put("status", -2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	private Handler checkHandler=new Handler(new Handler.Callback() {
		
		@SuppressLint("NewApi")
		@Override
		public boolean handleMessage(Message msg) {
			// For every code except 200, the dialog is closed up front; the 200 branches close it
			// themselves.
			if(!isDestroy&&msg.what!=200){
				if(Tools.progressDialog.isShowing()){
					Tools.progressDialog.dismiss();
				}
			}
			switch (msg.what) {
			case QUERY_TX_down://图片下载完成
				if(isDestroy){
					
				}else{
				receivingAward_img.setImageBitmap(bitmap);
				if(Tools.progressDialog.isShowing()){
					Tools.progressDialog.dismiss();
				}
				}
				break;
			case QUERY_TX_NONE:
				if(isDestroy){
					
				}else{
				receivingAward_img.setImageResource(R.drawable.head_portrait);
				if(Tools.progressDialog.isShowing()){
					Tools.progressDialog.dismiss();
				}
				}
				break;
			// Unlike the other branches, this one closes the dialog even after destruction,
			// because the dismissal sits outside the isDestroy check.
			case -200:
				if(isDestroy){
					
				}else{
				Toast.makeText(MyHasReceiveingAward.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				if(Tools.progressDialog.isShowing()){
					Tools.progressDialog.dismiss();
				}
				break;
			case 200://获取实物奖励详情 / 更新领奖状态
				// The detail branch and the status branch below are chosen by the msg.obj text set
				// in the two onSuccess callbacks.
				if(msg.obj.toString().equals("获取实物奖励详情成功")){
					if(isDestroy){
						
					}else{
					hasreceiving_area.setText(list_detailInfos.get(0).getArea());
					hasreceiving_address.setText(list_detailInfos.get(0).getAddress());
					hasreceiving_name.setText(list_detailInfos.get(0).getName());
					hasreceiving_phone.setText(list_detailInfos.get(0).getMobile());
					// Codes "0", "1" and "2" map to fixed labels; any other value leaves the text
					// view as the layout set it.
					if(list_detailInfos.get(0).getDeliveryTime().equals("0")){
						hasreceiving_deliveryTime.setText("不限");
					}else if(list_detailInfos.get(0).getDeliveryTime().equals("1")){
						hasreceiving_deliveryTime.setText("周一至周五9:00 - 18:00 (除节假日)");
					}else if(list_detailInfos.get(0).getDeliveryTime().equals("2")){
						hasreceiving_deliveryTime.setText("双休日9:00 - 18:00");
					}
					
					hasreceiving_receiveTime.setText(list_detailInfos.get(0).getReceiveTime());
					receivingAward_name.setText(list_detailInfos.get(0).getReward_name());
					//调用下载图片
					if(!list_detailInfos.get(0).getPicture().isEmpty()){
						new Thread(){
							public void run(){
								try {
									// Escaped slashes are unescaped, so a path such as
									// "img\/a.png" becomes "img/a.png" before the request.
									String head_url=SConfig.BASE_URL_IMG+list_detailInfos.get(0).getPicture();
									// The picture is requested twice: once by checkURL to test the
									// response code, then again by openStream to read it.
									if(checkURL(head_url.replace("\\/", "/"))){
										URL url=new URL(head_url.replace("\\/", "/"));
										InputStream is=url.openStream();
										try {
											// This field is written on the background thread and
											// read by the QUERY_TX_down branch on the handler's
											// thread.
											bitmap=BitmapFactory.decodeStream(is);
										} finally {
											is.close();
										}
										if(bitmap!=null){
											// The file name embeds the stored userId, for example
											// "user_Id=42" followed by a fixed suffix, so each
											// download replaces that user's previous file.
											savePic(bitmap, "user_Id="+preferences.getString("userId", "")+"lindoureceiving.png");//保存图片
											Message msg=new Message();
											msg.what=QUERY_TX_down;
											msg.obj="更新图片";
											checkHandler.sendMessage(msg);
										}else{
											Message msg=new Message();
											msg.what=QUERY_TX_NONE;
											msg.obj="没有图片";
											checkHandler.sendMessage(msg);
										}
									}else{
										Message msg=new Message();
										msg.what=QUERY_TX_NONE;
										msg.obj="没有图片";
										checkHandler.sendMessage(msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
					// The dialog closes once the views are filled, without waiting for the picture
					// thread.
					if(Tools.progressDialog.isShowing()){
						Tools.progressDialog.dismiss();
					}
					}
				}
				if(msg.obj.toString().equals("更新领奖状态成功")){
					if(Tools.progressDialog.isShowing()){
						Tools.progressDialog.dismiss();
					}
					Intent intent=new Intent();
					// The caller receives result code 1004 with an empty intent.
					MyHasReceiveingAward.this.setResult(1004, intent);
					MyHasReceiveingAward.this.finish();
				}
				break;
			case 400: 
				if(isDestroy){
					
				}else{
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
	/**
	 * 验证图片是否存在
	 * @param url
	 * @return
	 */
	public boolean checkURL(String url) {
		// Returns true only when the response code is exactly 200; redirects, other codes and any
		// exception all give false.
		boolean value=false;
		HttpURLConnection conn=null;
		try {
			conn=(HttpURLConnection) new URL(url).openConnection();
			if(conn.getResponseCode()!=HttpURLConnection.HTTP_OK){
				value=false;
			}else {
				value=true;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(conn!=null){
				conn.disconnect();
			}
		}
	return value;
	}
	
	
	/**
	 * 保存图片
	 * @param b
	 * @param strFileName
	 */
	public void savePic(Bitmap b, String strFileName) {
		String filePath = isExistsFilePath();
		String imageName = strFileName;//存储名称中带有用户id
		File file = new File(filePath, imageName);
		// Any old file is deleted first, so the new bitmap fully replaces it.
		if (file.exists()) {
			file.delete();
		} 
		try {
			FileOutputStream fos = new FileOutputStream(file);
			if (null != fos) {
				try {
					// PNG is lossless, so the quality value 90 is ignored by the compressor.
					b.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
				} finally {
					fos.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 确保图片缓存目录存在
	 * @return
	 */
	private String isExistsFilePath() {
		// This also updates the filePath field, and mkdirs creates any missing parent directories.
		filePath=getSDPath() + CACHE;
		File file=new File(filePath);
		if(!file.exists()){
		file.mkdirs();
		}
		return filePath;
	}

	/**
	 * 得到内存卡的根目录
	 * @return
	 */
	private String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory(); // 获取内存卡根目录
		} else {
			Log.e("ERROR", "没有内存卡");
		}
		// With no mounted external storage this returns "", so the cache path starts at the
		// filesystem root.
		return sdDir == null ? "" : sdDir.toString();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is set before pending messages are removed; removeCallbacksAndMessages(null)
		// drops every queued message, so none reaches the handler afterwards.
		isDestroy=true;
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}
}
