/*
 * Shows the details of one physical reward the user has not yet claimed. onCreate reads the reward
 * id from the intent and posts it as JSON through FinalHttp. The success callback parses the reply
 * into a MySwRewardDetailInfo, stores it in list_detailInfos and sends a result code to
 * checkHandler. For success the handler fills the text views and, if there is a picture, starts a
 * thread that checks the URL, downloads and caches the image, then posts a message to show it or a
 * default drawable. The isDestroy flag and the shared progress dialog from Tools are used by every
 * stage.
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

public class MyHasNotReceivedAward extends Activity implements View.OnClickListener {

	private ImageView hasnotreceivedAward_img;

	private TextView hasnotreceivedAward_name;

	private TextView hasnotreceived_area;

	private TextView hasnotreceived_address;

	private TextView hasnotreceived_name;

	private TextView hasnotreceived_phone;

	private TextView hasnotreceived_deliveryTime;

	private TextView hasnotreceived_receiveTime;

	private View myback_img;

	private TextView mytitle;

	private SharedPreferences preferences;

	/**
	 * Holds the parsed detail; the handler always reads element 0, so it is cleared in onCreate
	 * and a successful response adds one entry.
	 */
	private List<MySwRewardDetailInfo> list_detailInfos = new ArrayList<MySwRewardDetailInfo>();

	private MySwRewardDetailInfo info;

	/**
	 * Written by the download thread before it posts QUERY_TX_down, and read by the handler when
	 * that message arrives.
	 */
	private Bitmap bitmap;

	/**
	 * Handler codes for the image step, kept apart from the response codes 200, 400 and -200
	 * handled in the same switch.
	 */
	public static final int QUERY_TX_down = 203;
	public static final int QUERY_TX_NONE = 204;
	private static final String CACHE = "/LingDou/LingDouTouSwImg";
	/**
	 * External storage root plus CACHE; getSDPath yields "" without a mounted card, giving
	 * "/LingDou/LingDouTouSwImg".
	 */
	private String filePath = getSDPath() + CACHE;

	/**
	 * Stays empty when no id was passed; jsonHasnotReceivedStr then sends "{}".
	 */
	private String hasnotReceiveduserrewardId = "";

	/**
	 * Set in onDestroy; callbacks and the handler check it so views and the shared dialog are left
	 * alone once the activity is gone.
	 */
	private boolean isDestroy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Supplies the "userId" used in the cached image's file name.
		preferences = getSharedPreferences("lingdou", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_hasnotreceivedaward);
		// Both look up views, so they must run after setContentView.
		intitle();
		init();
		if (list_detailInfos.size() > 0) {
			list_detailInfos.clear();
		}
		// Without this extra no request is made, no dialog is shown and the views keep their
		// layout defaults.
		if (getIntent().hasExtra("hasnotreceived_userrewardId")) {
			hasnotReceiveduserrewardId = getIntent().getStringExtra(
					"hasnotreceived_userrewardId");
			if (!isDestroy) {
				getHasNotUserRewardDetail();
			}
		}

	}

	private void init() {
		hasnotreceivedAward_name = (TextView) findViewById(R.id.hasnotreceivedAward_name);
		// Alpha 127 of 255 makes the name's background about half transparent.
		hasnotreceivedAward_name.getBackground().setAlpha(127);

		hasnotreceivedAward_img = (ImageView) findViewById(R.id.hasnotreceivedAward_img);

		hasnotreceived_area = (TextView) findViewById(R.id.hasnotreceived_area);

		hasnotreceived_address = (TextView) findViewById(R.id.hasnotreceived_address);

		hasnotreceived_name = (TextView) findViewById(R.id.hasnotreceived_name);

		hasnotreceived_phone = (TextView) findViewById(R.id.hasnotreceived_phone);

		hasnotreceived_deliveryTime = (TextView) findViewById(R.id.hasnotreceived_deliveryTime);

		hasnotreceived_receiveTime = (TextView) findViewById(R.id.hasnotreceived_receiveTime);
	}

	private void intitle() {
		myback_img = findViewById(R.id.my_title_back);
		myback_img.setOnClickListener(this);
		mytitle = (TextView) findViewById(R.id.mytitle);
		mytitle.setText("未领奖");
	}

	/**
	 * 获取未领取奖品详情
	 */
	private void getHasNotUserRewardDetail() {
		// On success the dialog stays up until the image step ends; the other outcomes dismiss it
		// earlier.
		Tools.showProgress(MyHasNotReceivedAward.this, R.string.dialog_msg,
				true);
		FinalHttp fh = new FinalHttp();
		// Up to 3 retries, each with a 5000 ms timeout.
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();

		// The JSON body travels as the single form field "HTTP_RAW_POST_DATA".
		params.put("HTTP_RAW_POST_DATA",
				Tools.JsonObjectStr(jsonHasnotReceivedStr()));
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL + SConfig.LINDOU_getUserRewardDetail,
					params, new AjaxCallBack<Object>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// A network failure posts no message, so the dialog must be dismissed
							// here.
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
								Message msg = new Message();
								// Server code "200" maps to what 200, "-200" to -200, and any
								// other code to 400; the last two carry the server's "message" for
								// a toast.
								if (obj.getString("code").equals("200")) {
									JSONObject object = obj
											.getJSONObject("data");
									info = new MySwRewardDetailInfo();
									info.setPicture(object
											.getString("picture"));
									info.setReward_name(object
											.getString("rewardName"));
									// An addressId of "0" means no address, so area, address, name
									// and mobile are not set on the bean.
									if (!object.getString("addressId").equals(
											"0")) {
										info.setArea(object.getString("area"));
										info.setAddress(object
												.getString("address"));
										info.setName(object.getString("name"));
										info.setMobile(object
												.getString("mobile"));
									}
									info.setDeliveryTime(object
											.getString("deliveryTime"));
									info.setReceiveTime(object
											.getString("receiveTime"));
									list_detailInfos.add(info);
									msg.what = 200;
									msg.obj = "获取实物奖励详情成功";
									// No dismissal on this path; the handler dismisses after the
									// image message.
									checkHandler.sendMessage(msg);
								} else if (obj.getString("code").equals("-200")) {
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
								// A reply that is not JSON or lacks a key posts no message, so the
								// dialog is dismissed here.
								if (!isDestroy)
									if (Tools.progressDialog.isShowing()) {
										Tools.progressDialog.dismiss();
									}
							}
						}
					});
		}
	}

	/**
	 * Returns {"userrewardId":"<id>"} when an id is set, otherwise "{}".
	 */
	private String jsonHasnotReceivedStr() {
		JSONObject obj = new JSONObject();
		try {
			if (hasnotReceiveduserrewardId != null
					&& !hasnotReceiveduserrewardId.equals("")) {
				obj.put("userrewardId", hasnotReceiveduserrewardId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	private Handler checkHandler = new Handler(new Handler.Callback() {
		@SuppressLint("NewApi")
		@Override
		public boolean handleMessage(Message msg) {
			// Every outcome except 200 ends the request, so the dialog closes now; 200 keeps it
			// open until QUERY_TX_down or QUERY_TX_NONE.
			if (!isDestroy && msg.what != 200) {
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
			}
			switch (msg.what) {
			case 200:
				if (!isDestroy) {
					if (msg.obj.toString().equals("获取实物奖励详情成功")) {
						hasnotreceived_area.setText(list_detailInfos.get(0)
								.getArea());
						hasnotreceived_address.setText(list_detailInfos.get(0)
								.getAddress());
						hasnotreceived_name.setText(list_detailInfos.get(0)
								.getName());
						hasnotreceived_phone.setText(list_detailInfos.get(0)
								.getMobile());
						// Delivery code "0" means no restriction, "1" weekdays 9:00-18:00 except
						// holidays, "2" weekends 9:00-18:00; any other value leaves the layout's
						// text.
						if (list_detailInfos.get(0).getDeliveryTime()
								.equals("0")) {
							hasnotreceived_deliveryTime.setText("不限");
						} else {
							if (list_detailInfos.get(0).getDeliveryTime()
									.equals("1")) {
								hasnotreceived_deliveryTime
										.setText("周一至周五9:00 - 18:00 (除节假日)");
							} else if (list_detailInfos.get(0).getDeliveryTime()
									.equals("2")) {
								hasnotreceived_deliveryTime
										.setText("双休日9:00 - 18:00");
							}
						}
						hasnotreceived_receiveTime.setText(list_detailInfos
								.get(0).getReceiveTime());
						hasnotreceivedAward_name.setText(list_detailInfos
								.get(0).getReward_name());
						// checkURL and openStream block, so they run on a new thread; an empty
						// picture goes straight to the default image.
						if (!list_detailInfos.get(0).getPicture().isEmpty()) {
							new Thread() {
								@Override
								public void run() {
									try {
										// The server path may contain escaped slashes, so "\/" is
										// replaced by "/" before use, e.g. "img\/a.png" becomes
										// "img/a.png".
										String head_url = SConfig.BASE_URL_IMG
												+ list_detailInfos.get(0)
														.getPicture();
										// A separate request first; any response other than HTTP
										// 200 shows the default image.
										if (checkURL(head_url.replace("\\/",
												"/"))) {
											URL url = new URL(head_url
													.replace("\\/", "/"));
											InputStream is = url.openStream();
											try {
											bitmap = BitmapFactory
													.decodeStream(is);
											// File name is "user_Id=" + stored userId +
											// "lindouhasnotreceived.png", so each user has one
											// file, replaced on every view.
											savePic(
													bitmap,
													"user_Id="
															+ preferences
																	.getString(
																			"userId",
																			"")
															+ "lindouhasnotreceived.png");
											Message msg = new Message();
											msg.what = QUERY_TX_down;
											msg.obj = "更新图片";
											checkHandler.sendMessage(msg);
											} finally {
												is.close();
											}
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
						} else {
							checkHandler.sendEmptyMessage(QUERY_TX_NONE);
						}
					}
				}
				break;
			case 400:
				if (!isDestroy) {
					Toast.makeText(MyHasNotReceivedAward.this,
							msg.obj.toString(), Toast.LENGTH_SHORT).show();
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;
			case QUERY_TX_down:
				if (!isDestroy) {
					hasnotreceivedAward_img.setImageBitmap(bitmap);
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;
			case -200:
				if (!isDestroy) {
					Toast.makeText(MyHasNotReceivedAward.this,
							msg.obj.toString(), Toast.LENGTH_SHORT).show();
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;
			// Used for an empty picture, a non-200 URL or a failed download.
			case QUERY_TX_NONE:
				if (!isDestroy) {
					hasnotreceivedAward_img
							.setImageResource(R.drawable.head_portrait);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_title_back:
			finish();
			break;
		}
	}

	/**
	 * 判断URL是否存在的方法
	 */
	public boolean checkURL(String url) {
		// Stays false when the URL is malformed or the connection throws.
		boolean value = false;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url)
					.openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				value = false;
			} else {
				value = true;
			}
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

	public void savePic(Bitmap b, String strFileName) {
		String filePath = isExistsFilePath();
		String imageName = strFileName;
		File file = new File(filePath, imageName);
		// An existing file is deleted so the new image replaces it.
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
			if (out != null) {
				try {
					// PNG is lossless, so Bitmap.compress ignores the quality value 90.
					b.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.flush();
				} finally {
					out.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String isExistsFilePath() {
		// Recomputed each call and creates missing directories before the file is opened.
		filePath = getSDPath() + CACHE;
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return filePath;
	}

	/**
	 * 取SD卡路径
	 **/
	private String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory(); // 获取根目录
		} else {
			Log.e("ERROR", "没有内存卡");
		}
		// Returns "" when no card is mounted, so paths built from it start at the filesystem root.
		return sdDir == null ? "" : sdDir.toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		// Drops queued messages; a download thread still running can post later, and those handler
		// cases check isDestroy.
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}
}
