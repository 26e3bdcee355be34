/*
 * Shows the details of one physical reward the user has already claimed. onCreate takes the reward
 * id from the launching Intent and posts it as JSON to the reward-detail endpoint. The success
 * callback parses the reply into a MySwRewardDetailInfo, stores it as the only entry of
 * list_detailInfos, and sends a coded Message to checkHandler. On the main thread the handler
 * fills the text views, then starts a background thread that checks the picture URL, downloads and
 * caches the image, and posts QUERY_TX_down or QUERY_TX_NONE so the image can be set. The shared
 * Tools progress dialog stays up across these steps and is dismissed at each final outcome, while
 * isDestroy stops UI work after onDestroy.
 */
package com.cyvaza.lingdou.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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

/**
 * 我的--已领取奖品
 */
public class MyHasReceivedAward extends Activity implements View.OnClickListener {
	/** 图片缓存目录 **/
	private static final String CACHE = "/LingDou/LingDouTouSwImg";
	/** 标题back、标题 **/
	private View myback_img; private TextView mytitle;
	/** 奖品名称 **/
	private TextView hasreceivedAward_name;
	/** 奖品图片 **/
	private ImageView hasreceivedAward_img;
	/** 地区，详细地址，姓名，联系电话，配送时间，领取奖品时间，快递接收时间 **/
	private TextView hasreceived_area, hasreceived_address, hasreceived_name, hasreceived_phone, 
					 hasreceived_deliveryTime,hasreceived_receiveTime,hasreceived_receiptTime;
	/**
	 * The handler only reads index 0, so onCreate clears this list before a request adds its
	 * single entry.
	 */
	private List<MySwRewardDetailInfo> list_detailInfos = new ArrayList<MySwRewardDetailInfo>();
	private MySwRewardDetailInfo info; 
	private SharedPreferences preferences;
	/** 更新网络图片参数 **/
	public static final int QUERY_TX_down = 203, QUERY_TX_NONE = 204;
	/**
	 * Written by the download thread and read by the handler on QUERY_TX_down; the message is sent
	 * after the assignment, so the handler sees the decoded bitmap.
	 */
	private Bitmap bitmap;
	/**
	 * Set when the instance is constructed, before onCreate. If no card is mounted, getSDPath
	 * returns "", leaving just CACHE. isExistsFilePath recomputes the path before each save.
	 */
	private String filePath = getSDPath() + CACHE;
	/** 是否销毁  **/
	private  boolean isDestroy = false;
	/** 已领取-个人奖品Id **/
	private String hasReceiveduserrewardId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Supplies the userId used in the cached image's file name.
		preferences = getSharedPreferences("lingdou", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_hasreceivedaward);
		// The views must be bound before the request starts, because the handler writes to them.
		intitle(); init(); /** 初始化textview和imageview控件 **/
		if(list_detailInfos.size() > 0)
			list_detailInfos.clear();
		// Without this extra no request is made and the screen keeps its layout defaults.
		if(getIntent().hasExtra("hsareceived_userrewardId")){
			hasReceiveduserrewardId = getIntent().getStringExtra("hsareceived_userrewardId");
			if(!isDestroy)
				getHasReceivedUserRewardDetail();
		}
	}
	
	/**
	 * 初始化textview和imageview控件
	 */
	private void init(){
		hasreceivedAward_name = (TextView)findViewById(R.id.hasreceivedAward_name);/** 奖品名称 **/
		// An alpha of 127 out of 255 makes the name label's background about half transparent.
		hasreceivedAward_name.getBackground().setAlpha(127);
		hasreceivedAward_img = (ImageView)findViewById(R.id.hasreceivedAward_img);/** 奖品图片 **/
		
		hasreceived_area = (TextView)findViewById(R.id.hasreceived_area);/** 地区 **/
		hasreceived_address = (TextView)findViewById(R.id.hasreceived_address);/** 详细信息 **/
		hasreceived_name = (TextView)findViewById(R.id.hasreceived_name);/** 姓名 **/
		hasreceived_phone = (TextView)findViewById(R.id.hasreceived_phone);/** 联系电话 **/
		hasreceived_deliveryTime = (TextView)findViewById(R.id.hasreceived_deliveryTime); /** 配送时间 **/
		hasreceived_receiveTime = (TextView)findViewById(R.id.hasreceived_receiveTime); /** 领取奖品时间 **/
		hasreceived_receiptTime = (TextView)findViewById(R.id.hasreceived_receiptTime); /** 快递接收时间 **/
	}
	
	/**
	 * 标题
	 */
	private void intitle(){
		myback_img = findViewById(R.id.my_title_back);/**返回**/
		myback_img.setOnClickListener(this);
		mytitle = (TextView)findViewById(R.id.mytitle); mytitle.setText("已领奖");/**标题**/
	}

	/**
	 *  获取我的--实物奖品--已领取--奖品详情
	 */
	private void getHasReceivedUserRewardDetail(){
		// This dialog stays up until the handler, onFailure or the JSON error path dismisses it.
		Tools.showProgress(MyHasReceivedAward.this, R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		// Allows up to 3 retries, each with a 5000 ms timeout.
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		// The body is the JSON from jsonHasReceivedStr, passed through Tools.JsonObjectStr and
		// sent under the key HTTP_RAW_POST_DATA.
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(jsonHasReceivedStr()));
		if(!isDestroy)
		fh.post(SConfig.BASE_URL + SConfig.LINDOU_getUserRewardDetail, params, new AjaxCallBack<Object>() {			
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On a network failure only the dialog is dismissed; no toast or message is
				// produced.
				if(Tools.progressDialog.isShowing())
					Tools.progressDialog.dismiss();
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i("获取实物奖励详情", t.toString());
				try {
					// A code of "200" means the data is parsed. "-200" and any other code send the
					// server's message to be shown as a toast. A missing key makes getString throw
					// JSONException, which is caught below.
					JSONObject obj = new JSONObject(t.toString());
					Message msg = new Message();
					if(obj.getString("code").equals("200")){
						JSONObject object = obj.getJSONObject("data");
						info = new MySwRewardDetailInfo();/** 奖品图片**/
						info.setPicture(object.getString("picture")); /** 奖品名称**/
						info.setReward_name(object.getString("rewardName"));
						/* 0:不显示 不为0:显示地址信息 */
						if(!object.getString("addressId").equals("0")){
							info.setArea(object.getString("area")); /** 地区 **/
							info.setAddress(object.getString("address")); /** 具体地址 **/
							info.setName(object.getString("name")); /** 姓名 **/
							info.setMobile(object.getString("mobile")); /** 联系电话 **/
						}
						// Stored as the raw code; the handler's 200 case turns it into a label.
						info.setDeliveryTime(object.getString("deliveryTime")); /** 配送时间:0不限,1周一至周五，2双休日 **/
						info.setReceiveTime(object.getString("receiveTime")); /** 领取奖品时间 **/
						info.setReceiptTime(object.getString("receiptTime")); /** 快递接收时间 **/
						list_detailInfos.add(info);
						msg.what = 200;
						msg.obj = "获取实物奖励详情成功";
						// The handler's 200 case checks for this exact obj text, so changing one
						// side means changing the other.
						checkHandler.sendMessage(msg);
					}else if(obj.getString("code").equals("-200")){
						msg.what = -200;
						msg.obj = obj.getString("message");
						checkHandler.sendMessage(msg);
					}else{
						msg.what = 400;
						msg.obj = obj.getString("message");
						checkHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The dialog is dismissed only while the activity is not destroyed.
					if(!isDestroy)
					if(Tools.progressDialog.isShowing())
						Tools.progressDialog.dismiss();
				}
			}			
		});
	}
	
	/**
	 * 获取我的--实物奖品--已领取--奖品详情JSON
	 * @return  
	 */
	private String jsonHasReceivedStr(){
		JSONObject obj = new JSONObject();
		try {
			// If the id is null or empty, the body is "{}" with no userrewardId.
			if(hasReceiveduserrewardId != null && !hasReceiveduserrewardId.equals("")){
				obj.put("userrewardId", hasReceiveduserrewardId);/**个人奖品Id **/
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_title_back://返回
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 判断URL地址是否正确
	 * 
	 * @param url
	 * @return
	 */
	public boolean checkURL(String url) {
		// Opens a blocking connection, so it is called only from the background thread. It returns
		// true only for HTTP 200; any other code, such as 404, or any exception gives false.
		boolean value = false;
		try {
			URL Url = new URL(url);
			HttpURLConnection con = (HttpURLConnection) Url.openConnection();
			if (con.getResponseCode() != 200) {
				value = false;
			} else {
				value = true;
			}
			con.disconnect();
			Url = null;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return value;
	}
	
	/**
	 * 保存图片到sd卡
	 *
	 * @param b
	 */
	public void savePic(Bitmap b, String strFileName) {
		// Creates the cache directory first if it is missing.
		String filePath = isExistsFilePath();
		File file = new File(filePath,strFileName);
		// Any existing file with the same name is deleted so the new image replaces it.
		if (file.exists()) {
			 file.delete();
	    }
		FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				if (null != fos) {
					// PNG is lossless, so Android ignores the quality argument of 90.
					b.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		}
	 }
	 
   /**
    * 判断文件路径是否存在
    */
	private String isExistsFilePath() {
		// Reassigns the field, so the path follows the current storage state.
		filePath = getSDPath()+ CACHE;
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return filePath;
	}

  /**
   * 获取内存卡路径
   */
	private String getSDPath() {
		File sdDir = null;
		// Returns "" when no card is mounted, so CACHE is then used as a path from the root.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
		android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		} else {
			Log.e("ERROR", "没有内存卡");
		}
		return sdDir == null ? "" : sdDir.toString();
	}

	/**
	 * 异步更新
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@SuppressLint("NewApi")
		public boolean handleMessage(Message msg) {
			// Dismisses the dialog for every outcome except 200, where the image step still
			// follows. This if has no braces, so the switch below runs whatever its condition.
			if(!isDestroy && msg.what != 200)
				if(Tools.progressDialog.isShowing())
					Tools.progressDialog.dismiss();
				switch (msg.what) {
				case -200:
					if(!isDestroy){
						Toast.makeText(MyHasReceivedAward.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						if(Tools.progressDialog.isShowing())
							Tools.progressDialog.dismiss();
					}
					break;
				case 200:
					if(!isDestroy)
					if(msg.obj.toString().equals("获取实物奖励详情成功")){
						// Every read uses index 0, the single entry added by the success callback.
						hasreceived_area.setText(list_detailInfos.get(0).getArea()); /** 地区 **/
						hasreceived_address.setText(list_detailInfos.get(0).getAddress()); /** 具体地址 **/
						hasreceived_name.setText(list_detailInfos.get(0).getName()); /** 姓名 **/
						hasreceived_phone.setText(list_detailInfos.get(0).getMobile()); /** 联系电话 **/
						// Codes "0", "1" and "2" map to labels; any other value leaves the view's
						// text unchanged.
						if(list_detailInfos.get(0).getDeliveryTime().equals("0"))
							hasreceived_deliveryTime.setText("不限"); /** 配送时间:0不限,1周一至周五，2双休日 **/
						else if(list_detailInfos.get(0).getDeliveryTime().equals("1"))
							hasreceived_deliveryTime.setText("周一至周五9:00 - 18:00 (除节假日)"); /** 配送时间:0不限,1周一至周五，2双休日 **/
						else if(list_detailInfos.get(0).getDeliveryTime().equals("2"))
							hasreceived_deliveryTime.setText("双休日9:00 - 18:00"); /** 配送时间:0不限,1周一至周五，2双休日 **/
						hasreceived_receiveTime.setText(list_detailInfos.get(0).getReceiveTime()); /** 领取奖品时间**/
						hasreceived_receiptTime.setText(list_detailInfos.get(0).getReceiptTime()); /** 快递接收时间 **/
						
						hasreceivedAward_name.setText(list_detailInfos.get(0).getReward_name()); /** 奖品名称 **/
						// An empty picture path skips the download and shows the default image
						// through QUERY_TX_NONE.
						if(!list_detailInfos .get(0).getPicture().isEmpty()){
							new Thread() {
							public void run() {
								try {
									// The server's path may contain escaped slashes. The replace
									// below turns "a\/b.png" into "a/b.png" for both the check and
									// the download.
									String head_url = SConfig.BASE_URL_IMG + list_detailInfos .get(0).getPicture();
									// checkURL makes its own request before the download; a
									// non-200 result shows the default image.
									if (checkURL(head_url.replace("\\/", "/"))) {// 判断图片url是否正确
										URL url = new URL(head_url.replace("\\/","/"));
										InputStream is = url.openStream();
										try {
											bitmap = BitmapFactory.decodeStream(is);
											// The file name contains the stored userId, so userId
											// "42" gives "user_Id=42lindouhasreceived.png". With
											// no stored id it becomes
											// "user_Id=lindouhasreceived.png".
											savePic(bitmap,"user_Id=" + preferences.getString("userId", "") + "lindouhasreceived.png");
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
									// Any exception, including one from the file save, falls back
									// to the default image so the dialog is still dismissed.
									checkHandler.sendEmptyMessage(QUERY_TX_NONE);
								}
							}
						}.start();} else {
							checkHandler.sendEmptyMessage(QUERY_TX_NONE);
						}
					}
					break;
				case 400:
					if(!isDestroy){
						Toast.makeText(MyHasReceivedAward.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						if(Tools.progressDialog.isShowing())
							Tools.progressDialog.dismiss();
					}
					break;
				case QUERY_TX_down:
					if(!isDestroy){
						hasreceivedAward_img.setImageBitmap(bitmap); /** 更新图片 **/
						if(Tools.progressDialog.isShowing())
							Tools.progressDialog.dismiss();
					}
					break;
				case QUERY_TX_NONE:
					if(!isDestroy){
						hasreceivedAward_img.setImageResource(R.drawable.head_portrait); /** 没有图片 **/
						if(Tools.progressDialog.isShowing())
							Tools.progressDialog.dismiss();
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
		// Once this flag is set, any callback still pending skips its UI work.
		isDestroy = true;
		// Drops all queued messages. A download thread that is still running can post later, but
		// the isDestroy checks then ignore its message.
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}
}
