/*
 * Loads the name and picture of a given-up reward, identified by the "giveup_userrewardId" extra,
 * and shows them. onCreate starts a POST whose response is turned into a Message for checkHandler.
 * On success, the handler shows the name and starts a worker thread. That thread checks the image
 * URL, decodes the picture, saves it as a PNG on external storage and posts QUERY_TX_down, or
 * posts QUERY_TX_NONE to show a default image. The shared Tools.progressDialog stays up until one
 * of these outcomes dismisses it, and isDestroy keeps late replies from touching views after
 * onDestroy.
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

public class MyHasGiveUpReceivedAward extends Activity implements View.OnClickListener{
	private View myback_img;
	private TextView mytitle,giveupreceivedAward_name;
	private List<MySwRewardDetailInfo> list_detailInfos = new ArrayList<MySwRewardDetailInfo>();
	private MySwRewardDetailInfo info;
	private ImageView giveupreceivedAward_img;
	private SharedPreferences preferences;
	private static final String CACHE = "/LingDou/LingDouTouSwImg";
	private Bitmap bitmap;
	public static final int QUERY_TX_down = 203;
	public static final int QUERY_TX_NONE = 204;
	/**
	 * This runs during construction, before onCreate, and isExistsFilePath computes the path again
	 * before saving. With no card mounted, getSDPath returns "", so the path becomes
	 * "/LingDou/LingDouTouSwImg".
	 */
	private String filePath = getSDPath() + CACHE;
	private String hasgiveupuserrewardId = "";
	/**
	 * Set only in onDestroy. The network callback and the worker thread can finish after the
	 * activity is gone, so every UI update checks this flag first.
	 */
	private boolean isDestroy = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("lingdou", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_hasgiveupreceivedaward);
		intitle();
		
		giveupreceivedAward_name = (TextView) findViewById(R.id.giveupreceivedAward_name);
		// Background alpha runs from 0 to 255, so 127 makes the name's backdrop about half
		// transparent.
		giveupreceivedAward_name.getBackground().setAlpha(127);
		giveupreceivedAward_img = (ImageView) findViewById(R.id.giveupreceivedAward_img);
		if (list_detailInfos.size()>0) {
			list_detailInfos.clear();
		}
		// Without this extra no request is made and no progress dialog appears, so the layout's
		// defaults stay on screen.
		if (getIntent().hasExtra("giveup_userrewardId")) {
			hasgiveupuserrewardId = getIntent().getStringExtra("giveup_userrewardId");
			if (!isDestroy) {
				getGiveUpUserRewardDetail();
			}
		}
	}
	private void intitle(){
		myback_img=findViewById(R.id.my_title_back);
		myback_img.setOnClickListener(this);
		mytitle=(TextView) findViewById(R.id.mytitle);
		mytitle.setText("放弃领奖");
	}
	private void getGiveUpUserRewardDetail(){
		Tools.showProgress(this, R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		// Up to 3 retries, each with a 5000 ms timeout.
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5 * 1000);
		AjaxParams params = new AjaxParams();
		// The JSON from jsonGiveUpStr is passed through Tools.JsonObjectStr and sent as the single
		// form field "HTTP_RAW_POST_DATA".
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(jsonGiveUpStr()));
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL+SConfig.LINDOU_getUserRewardDetail, params, new AjaxCallBack<Object>() {
				// 开始请求
				@Override
				public void onStart() {
					super.onStart();
				}
				// 当请求失败时调用该方法
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// On a network failure only the dialog is dismissed: no toast is shown and the
					// image keeps its layout default.
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
					
				}

				// 请求成功调用此方法
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.i("获取实物奖励详情", t.toString());
					try {
						JSONObject obj = new JSONObject(t.toString());
						Message msg = new Message();
						// "200" needs the keys "picture" and "rewardName" in "data"; if either is
						// missing, a JSONException is thrown and caught below. "-200" and any
						// other code forward the server's "message", which the handler shows as a
						// toast.
						if (obj.getString("code").equals("200")) {
							JSONObject object = obj.getJSONObject("data");
							info = new MySwRewardDetailInfo();
							info.setPicture(object.getString("picture"));
							info.setReward_name(object.getString("rewardName"));
							list_detailInfos.add(info);
							msg.what = 200;
							msg.obj = "获取实物奖励详情成功";
							checkHandler.sendMessage(msg);
						}else if (obj.getString("code").equals("-200")) {
							msg.what = -200;
							msg.obj = obj.getString("message");
							checkHandler.sendMessage(msg);
						} else {
							msg.what = 400;
							msg.obj = obj.getString("message");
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
	// 拼接放弃领奖参数
	private String jsonGiveUpStr() {
		JSONObject obj = new JSONObject();
		try {
			if (hasgiveupuserrewardId!=null&&!hasgiveupuserrewardId.equals("")) {
				obj.put("userrewardId", hasgiveupuserrewardId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_title_back:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * The handler is created during construction on the main thread, so every branch runs there
	 * and may update views.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@SuppressLint("NewApi") @Override
		public boolean handleMessage(Message msg) {
			// For 200 the dialog stays up because the image download still follows; every other
			// message ends the load here.
			if (!isDestroy&&msg.what!=200) {
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
			}
			switch (msg.what) {
			case 200:
				if (!isDestroy) {
					if (msg.obj.toString().equals("获取实物奖励详情成功")) {
						// Index 0 is the only entry, because the list is emptied in onCreate and
						// each success adds one item.
						giveupreceivedAward_name.setText(list_detailInfos.get(0).getReward_name());
						// An empty picture path skips the download and goes straight to the
						// default head_portrait image.
						if (!list_detailInfos.get(0).getPicture().isEmpty()) {
							new Thread(){
								public void run() {
									try {
										// Escaped slashes are undone before use, so "img\/a.png"
										// becomes "img/a.png". checkURL makes a separate request
										// first, and only an HTTP 200 leads to the download.
										String head_url = SConfig.BASE_URL_IMG + list_detailInfos.get(0).getPicture();
										if(checkURL(head_url.replace("\\/", "/"))){
											URL url;
											url = new URL(head_url.replace("\\/", "/"));
											InputStream is = url.openStream();
											try {
											// The bitmap is written here on the worker thread and
											// read by the QUERY_TX_down branch. With userId "42"
											// the file is named
											// "user_Id=42lindougiveupreceived.png", so each user's
											// file is overwritten on every load.
											bitmap = BitmapFactory.decodeStream(is);
											savePic(bitmap,
													"user_Id="
															+ preferences.getString("userId", "")
															+ "lindougiveupreceived" + ".png");
											Message msg=new Message();
											msg.what=QUERY_TX_down;
											msg.obj="更新图片";
											checkHandler.sendMessage(msg);
											} finally {
											is.close();
											}
										}else{
											Message msg=new Message();
											msg.what=QUERY_TX_NONE;
											msg.obj="没有图片";
											checkHandler.sendMessage(msg);
										}
									} catch (Exception e) {
										e.printStackTrace();
										// Any exception that reaches this catch, such as a network
										// error or a bad URL, falls back to the default image.
										checkHandler.sendEmptyMessage(QUERY_TX_NONE);
									}
								};
							}.start();
						} else {
							checkHandler.sendEmptyMessage(QUERY_TX_NONE);
						}
					}
				}
				break;
			case 400:
				if (!isDestroy) {
					Toast.makeText(MyHasGiveUpReceivedAward.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;
			case QUERY_TX_down:
				if (!isDestroy) {
					giveupreceivedAward_img.setImageBitmap(bitmap);
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;
			case QUERY_TX_NONE:
				if (!isDestroy) {
					giveupreceivedAward_img.setImageResource(R.drawable.head_portrait);
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;
			case -200:
				if (!isDestroy) {
					Toast.makeText(MyHasGiveUpReceivedAward.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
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
	 * 判断图片路径是否可访问
	 * 
	 * @param path
	 */
	public boolean checkURL(String path) {
		// True only when the server answers 200. Another code, or a bad URL or I/O error, gives
		// false, and any opened connection is disconnected in finally.
		boolean value = false;

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(path)
					.openConnection();
			if (conn.getResponseCode() == 200)
				value = true;
			else
				value = false;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return value;
	}
	/**
	 * 储存图片
	 */
	public void savePic(Bitmap b, String strFileName) {
		String filePath = isExistsFilePath();
		String imageName = strFileName;
		File file = new File(filePath, imageName);
		// The old file is deleted first so the new image replaces it. For PNG, Bitmap.compress
		// ignores the quality value of 90. Errors are only printed, so the caller gets no sign
		// that saving failed.
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			if (fos != null) {
				b.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();

			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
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
	 * 验证文件路径是否存在，不存在则创建路径
	 */
	private String isExistsFilePath() {
		// Recomputed on every call, so a card mounted after construction is picked up; mkdirs also
		// creates any missing parent folders.
		filePath = getSDPath() + CACHE;
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return filePath;
	}

	/**
	 * 获取SD卡路径
	 */
	private String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory(); // 获取跟目录
		} else {
			Log.e("ERROR", "没有内存卡");
		}
		// Returns "" when external storage is not mounted, so callers end up with a path under the
		// root directory.
		return sdDir == null ? "" : sdDir.toString();

	}
	@Override  
	  protected void onDestroy() {  
	    super.onDestroy();  
	    // The flag is set before queued messages are dropped. A worker thread that is still
	    // running may post afterwards, but its message is then ignored by the isDestroy checks.
	    isDestroy = true;
	    checkHandler.removeCallbacksAndMessages(null);
	    checkHandler.removeCallbacks(null);

	   
	  } 
}
