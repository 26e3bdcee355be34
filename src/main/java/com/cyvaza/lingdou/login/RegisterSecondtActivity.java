/*
 * Collects a child profile after sign-up: nickname, sex, the user's relation to the child, a
 * birthday or due date, a city and then an area, and an optional avatar from the camera or album.
 * onCreate reads launch extras, clears the shared SConfig region fields and fetches the province
 * and city list over HTTP. Results from both network requests reach checkHandler as messages,
 * keyed by what code and obj text. Submitting validates the form, builds the JSON body, posts it,
 * and on success stores login flags in preferences. It then opens a work or challenge detail
 * screen chosen by jumpType, or IndexFragment.
 */
package com.cyvaza.lingdou.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.CityInfo;
import com.cyvaza.lingdou.bean.Path;
import com.cyvaza.lingdou.bean.ProvinceInfoBean;
import com.cyvaza.lingdou.challenge.ChallengeDetailsActivity;
import com.cyvaza.lingdou.doudougroup.ZuoPinDetailInfoActivity;
import com.cyvaza.lingdou.fragment.IndexFragment;
import com.cyvaza.lingdou.my.MyChooseAreaActivity;
import com.cyvaza.lingdou.my.MyChooseCityActivity;
import com.cyvaza.lingdou.tools.DatePickDialogUtil;
import com.cyvaza.lingdou.tools.FeedbackActionSheet;
import com.cyvaza.lingdou.tools.FileUtil;
import com.cyvaza.lingdou.tools.ImageUtil;
import com.cyvaza.lingdou.tools.IntentCenter;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善用户资料二
 * 
 */
public class RegisterSecondtActivity extends Activity implements
		FeedbackActionSheet.OnActionSheetSelected, View.OnClickListener,
		DialogInterface.OnCancelListener {

	/**
	 * Static views shared across instances; onDestroy clears them only when they still belong to
	 * the instance being destroyed, so a newer instance keeps its own references.
	 */
	public static RelativeLayout sex_group;
	public static RelativeLayout relation_group;

	/**
	 * Holds the source and destination image paths; the camera case stores its target in dst
	 * before launching so onActivityResult can read the same file back.
	 */
	private Path mPath = new Path();
	private ImageView img;
	/**
	 * "1", "2" and "3" correspond to radio_gz, radio_wz and radio_hyz; the default "1" matches
	 * radio_gz being preselected in initView.
	 */
	private String sex = "1";
	/**
	 * The default 2 matches radio_mother being preselected in initView.
	 */
	private int relation_id = 2;// 1父2母3其他

	// 注册完善资料控件
	private View register_back;// 返回
	private EditText register_nickname;// 昵称
	private TextView birthday_first;
	private TextView register_birthday;// 生日
	private View register_city;// 城市
	private View register_area;// 地区
	private View registersecond_submit;// 提交信息
	private TextView register_city_text;
	private TextView register_area_text;

	// 性别
	private TextView radio_gz;
	private TextView radio_wz;
	private TextView radio_hyz;
	// 关系
	private TextView radio_mother;
	private TextView radio_father;
	private TextView radio_other;

	// 网络获取城市列表
	private ProvinceInfoBean mProviderInfo;
	private CityInfo mCityInfo;
	/**
	 * Filled by getlistInfo; every province gets the same list_city instance, which holds the
	 * cities of all provinces in response order.
	 */
	private List<ProvinceInfoBean> list_province = new ArrayList<ProvinceInfoBean>();// 省市地市
	private List<CityInfo> list_city = new ArrayList<CityInfo>();

	/**
	 * Today's date in the form 年月日, handed to the date dialog when it opens.
	 */
	private String current_time;

	/**
	 * These five stay empty unless the activity was started with all five extras present.
	 */
	private String userId = "";
	private String jumpType = "";
	private String jumpId = "";
	private String phone = "";
	private String token = "";

	/**
	 * Album and camera request codes; the region pickers use 1002 and 1000 instead, so the codes
	 * never collide.
	 */
	public static final int REQ_CODE_ALBUM = 1;
	public static final int REQ_CODE_CAMERA = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before any click can happen, because the back button and the JSON builder both
		// read it.
		preferences = getSharedPreferences("lingdou", MODE_PRIVATE);

		setContentView(R.layout.activity_registersecond);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		current_time = formatter.format(curDate);

		// All five extras must exist; if any is missing none are read, and the JSON builder falls
		// back to the stored userId.
		if (getIntent().hasExtra("userId")
				&& getIntent().hasExtra("jumpType")
				&& getIntent().hasExtra("jumpId")
				&& getIntent().hasExtra("access_token")
				&& getIntent().hasExtra("phonenum")) {
			userId = getIntent().getStringExtra("userId");
			jumpType = getIntent().getStringExtra("jumpType");
			jumpId = getIntent().getStringExtra("jumpId");
			phone = getIntent().getStringExtra("phonenum");
			token = getIntent().getStringExtra("access_token");
		}

		// 每次进入都从未选地区开始
		SConfig.register_city = SConfig.register_city_id = SConfig.register_area = SConfig.register_area_id = "";
		initView();
		// Starts the region download and shows the shared progress dialog until checkHandler or
		// onFailure dismisses it.
		initAddress();

		// 初始化目录
		FileUtil.initDir();

		// 初始化图片缓存
		ImageUtil.initImageLoader(this);

		// 显示图像
		img = (ImageView) findViewById(R.id.head_img);
		// Taps on the avatar reach onClick, which opens the camera/album action sheet.
		img.setOnClickListener(this);
	}

	private void initAddress() {
		getlistInfo();
	}

	/**
	 * GETs the region list with three retries and a 5000 ms timeout, parses it in onSuccess, and
	 * reports the outcome to checkHandler.
	 */
	private void getlistInfo() {
		Tools.showProgress(RegisterSecondtActivity.this, R.string.dialog_msg,
				true);
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		if (!isDestroy) {
			fh.get(SConfig.BASE_URL + SConfig.LINDOU_getArea,
					new AjaxCallBack<Object>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (!isDestroy) {
								// The dialog is only touched while the activity is alive.
								if (Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
							}
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								// Expects {code, message, data:[{provinceId, provinceName,
								// sublevel:[{cityId, cityName, provinceId}]}]}; codes arrive as
								// strings.
								JSONObject obj = new JSONObject(t.toString());
								Message msg = new Message();
								// "200" fills the lists, "-200" passes the server message to be
								// toasted, and any other code becomes 400, which only closes the
								// dialog.
								if (obj.getString("code").equals("200")) {
									// Both lists are cleared first so a repeated download does not
									// append duplicates.
									if (list_province != null) {
										list_province.clear();
									}
									if (list_city != null) {
										list_city.clear();
									}
									// 获取城市列表data数组
									JSONArray data_array = obj
											.getJSONArray("data");
									for (int i = 0; i < data_array.length(); i++) {
										JSONObject provider_obj = data_array
												.getJSONObject(i);
										mProviderInfo = new ProvinceInfoBean();
										mProviderInfo
												.setProvinceId(provider_obj
														.getString("provinceId"));
										mProviderInfo
												.setProvinceName(provider_obj
														.getString("provinceName"));
										// 获取省里面的市级别
										JSONArray city_array = provider_obj
												.getJSONArray("sublevel");
										for (int j = 0; j < city_array.length(); j++) {
											JSONObject city_obj = city_array
													.getJSONObject(j);
											mCityInfo = new CityInfo();
											mCityInfo.setCityId(city_obj
													.getString("cityId"));
											mCityInfo.setCityName(city_obj
													.getString("cityName"));

											mCityInfo.setProvinceId(city_obj
													.getString("provinceId"));
											list_city.add(mCityInfo);
										}
										// Passes the shared list_city, so each province's city
										// list is the same object as every other's.
										mProviderInfo.setCityInfos(list_city);
										list_province.add(mProviderInfo);
									}
									msg.what = 200;
									// The handler tells this success apart from the submit success
									// by comparing this exact text.
									msg.obj = "获取城市数据成功";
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
							}
						}

					});
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		// 注册完善信息
		register_back = findViewById(R.id.register_back);// 返回
		register_back.setOnClickListener(this);

		register_nickname = (EditText) findViewById(R.id.register_nickname);// 昵称

		register_city = findViewById(R.id.register_city);// 城市
		register_city.setOnClickListener(this);

		register_city_text = (TextView) findViewById(R.id.register_city_text);// 选择城市

		register_area = findViewById(R.id.register_area);// 地区
		register_area.setOnClickListener(this);

		register_area_text = (TextView) findViewById(R.id.register_area_text);

		sex_group = (RelativeLayout) findViewById(R.id.register_radiogroup);// 性别选择
		
		radio_gz = (TextView) findViewById(R.id.radio_gz);
		radio_wz = (TextView) findViewById(R.id.radio_wz);
		radio_hyz = (TextView) findViewById(R.id.radio_hyz);
		
		radio_gz.setSelected(true);// 默认选中
		radio_gz.setOnClickListener(this);
		radio_wz.setOnClickListener(this);
		radio_hyz.setOnClickListener(this);
		
		relation_group = (RelativeLayout) findViewById(R.id.register_radiogroup_relation);// 关系选择

		radio_mother = (TextView) findViewById(R.id.radio_mother);
		radio_father = (TextView) findViewById(R.id.radio_father);
		radio_other = (TextView) findViewById(R.id.radio_other);
		
		radio_mother.setSelected(true);// 默认选中
		radio_mother.setOnClickListener(this);
		radio_father.setOnClickListener(this);
		radio_other.setOnClickListener(this);

		birthday_first = (TextView) findViewById(R.id.birthday_first);
		register_birthday = (TextView) findViewById(R.id.birthday);// 生日
		register_birthday.setOnClickListener(this);
		registersecond_submit = findViewById(R.id.registersecond_submit);
		registersecond_submit.setOnClickListener(this);
	}

	/**
	 * Set in onDestroy; callbacks check it before touching the dialog or showing toasts.
	 */
	private boolean isDestroy = false;

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		// Comparing the view's context with this activity prevents clearing views that a newer
		// instance has already stored.
		if (sex_group != null && sex_group.getContext() == this) {
			sex_group = null;
		}
		if (relation_group != null && relation_group.getContext() == this) {
			relation_group = null;
		}
	}

	/**
	 * 异步线程标识
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (!isDestroy && Tools.progressDialog.isShowing()) {
				Tools.progressDialog.dismiss();
			}
			switch (msg.what) {
			case 200:// 成功

				// Code 200 comes from both requests; the obj text decides whether it was the
				// region list or the child submission.
				if (msg.obj.toString().equals("获取城市数据成功")) {
					if (!isDestroy) {
						Toast.makeText(RegisterSecondtActivity.this,
								msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
				} else if (msg.obj.toString().equals("提交宝宝信息")) {
					if (!isDestroy) {
						// relationStatus "1" marks a linked child; commit writes synchronously, so
						// the flags are saved before the next screen starts.
						SharedPreferences preferences = getSharedPreferences(
								"lingdou", MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("relationStatus", "1");// 关联了宝宝
						editor.putString("isLogin", "true");
						if (!TextUtils.isEmpty(phone)) editor.putString("my_phone", phone);
						editor.putString("MyMessageRemind", "true");// 默认推送信息点开
						editor.commit();

						// 如果有带参数的情况就是直接跳转到参数界面
						if (getIntent().hasExtra("userId")
								&& getIntent().hasExtra("jumpType")
								&& getIntent().hasExtra("jumpId")
								&& getIntent().hasExtra("access_token")
								&& getIntent().hasExtra("phonenum")) {
							// 1:跳到作品详情 2:跳到挑战详情
							if (jumpType.equals("1")) {
								// jumpId is passed as threadId here and as challengeId for type 2,
								// each with a "RegisterSecondtActivity" extra set to "1"; any
								// other jumpType goes to IndexFragment.
								Intent intent_zpxq = new Intent(
										RegisterSecondtActivity.this,
										ZuoPinDetailInfoActivity.class);
								intent_zpxq.putExtra("threadId", jumpId);
								Log.i("---填写邀请码到作品详情界面---", "" + jumpId);
								intent_zpxq.putExtra("RegisterSecondtActivity",
										"1");
								startActivity(intent_zpxq);
								finish();
							} else if (jumpType.equals("2")) {
								Intent intent_tzxq = new Intent(
										RegisterSecondtActivity.this,
										ChallengeDetailsActivity.class);
								intent_tzxq.putExtra("challengeId", jumpId);
								Log.i("---填写邀请码到挑战详情界面---", "" + jumpId);
								intent_tzxq.putExtra("RegisterSecondtActivity",
										"1");
								startActivity(intent_tzxq);
								finish();
							} else {
								Intent intent = new Intent(
										RegisterSecondtActivity.this,
										IndexFragment.class);
								startActivity(intent);
								finish();
							}

						} else {
							Intent intent = new Intent(
									RegisterSecondtActivity.this,
									IndexFragment.class);
							startActivity(intent);
							finish();
						}
					}
				}
				break;
			case -200:// 失败
				if (!isDestroy) {
					Toast.makeText(RegisterSecondtActivity.this,
							msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			// Error responses show no toast; the dialog was already closed at the top of
			// handleMessage.
			case 400:// 错误
				if (!isDestroy && Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
				break;
			}
			return true;
		}
	});

	/**
	 * Path of the resized avatar copy under SDPATH; null means no picture was chosen, and the JSON
	 * then sends an empty picture.
	 */
	public String img_url;

	private SharedPreferences preferences;

	@Override
	public void OnClick(int whichBtton) {
		switch (whichBtton) {
		case 0:
			// 拍照
			String imagePath = FileUtil.dir_image + "/imgs_"
					+ System.currentTimeMillis() + ".png";
			// The camera writes to this timestamped file, and the camera result handling reads
			// mPath.dst, so it must be set before launching.
			mPath.dst = imagePath;
			Uri dstUri = Uri.fromFile(new File(imagePath));
			Intent intent2 = IntentCenter.getCameraIntent(dstUri);
			startActivityForResult(intent2, REQ_CODE_CAMERA);
			break;
		case 1:
			// 从相册获取
			Intent intent = IntentCenter.getAlbumIntent();
			startActivityForResult(intent, REQ_CODE_ALBUM);
			break;
		case 2:
			Toast.makeText(this, "您点击了取消", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		/**
		 * 性别
		 */
		if (v.equals(radio_gz)) {
			sex = "1";
			setItem(radio_gz, radio_wz, radio_hyz);
			birthday_first.setText("生日：");
			register_birthday.setHint("请输入生日");
		} else if (v.equals(radio_wz)) {
			sex = "2";
			setItem(radio_wz, radio_gz, radio_hyz);
			birthday_first.setText("生日：");
			register_birthday.setHint("请输入生日");
		} else if (v.equals(radio_hyz)) {
			// The third sex option relabels the date field as a due date; picking either other
			// option restores the birthday label.
			sex = "3";
			setItem(radio_hyz, radio_wz, radio_gz);
			birthday_first.setText("预产期：");
			register_birthday.setHint("请输入预产期");
		}

		/**
		 * 关系
		 */

		if (v.equals(radio_mother)) {
			relation_id = 2;

			setItem(radio_mother, radio_father, radio_other);
		} else if (v.equals(radio_father)) {
			relation_id = 1;

			setItem(radio_father, radio_mother, radio_other);
		} else if (v.equals(radio_other)) {
			relation_id = 3;

			setItem(radio_other, radio_mother, radio_father);
		}

		switch (v.getId()) {

		case R.id.birthday: // 生日
			showDate(register_birthday);
			break;
		case R.id.register_back:// 返回
			// "0" means no child is linked yet, so back returns to the login screen; any other
			// value, including a missing key, just closes this screen.
			if (preferences.getString("relationStatus", "").equals("0")) {// 如果是还没有关联宝宝进入这里
				Intent intent = new Intent(this, LoginMainActivity.class);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
			break;
		case R.id.registersecond_submit:// 提交
			getRegisterSecondSubmit();
			break;
		case R.id.register_city: // 城市
			Intent intent = new Intent(this, MyChooseCityActivity.class);
			// Until the region list has loaded, tapping the city row does nothing.
			if (list_province.size() > 0) {
				intent.putExtra("list_province",
						(Serializable) list_province);
				startActivityForResult(intent, 1002);
			}

			break;
		case R.id.register_area: // 地区(依赖于城市)
			// An area needs a chosen city first.
			if (SConfig.register_city.equals("")) {
				Toast.makeText(RegisterSecondtActivity.this, "请先选择上级地区!",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent_area = new Intent(this, MyChooseAreaActivity.class);
				// 把城市列表放到第二个界面去
				if (list_city.size() > 0) {
					intent_area.putExtra("list", (Serializable) list_city);
					intent_area.putExtra("provinceId",
							SConfig.register_city_id);
					startActivityForResult(intent_area, 1000);
				}
			}
			break;
		case R.id.head_img:// 显示动作菜单
			 FeedbackActionSheet.showSheet(this, this, this);
			break;
		}
	}

	/**
	 * 出生日期对话框
	 */
	private void showDate(TextView register_birthday) {
		// The dialog gets today's date text, the field and its current text.
		DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(
				RegisterSecondtActivity.this, "" + current_time);
		dateTimePicKDialog.dateTimePicKDialog(register_birthday,
				register_birthday.getText().toString());
	}

	/**
	 * 完善信息提交
	 */
	private void getRegisterSecondSubmit() {
		// Checks run in order nickname, birthday, area id; the first that fails shows a toast and
		// stops the submission.
		if (register_nickname.getText().toString().trim() != null
				&& register_nickname.getText().toString().trim().length() != 0
				&& !"".equals(register_nickname.getText().toString().trim())) {
			if (register_birthday.getText().toString().trim() != null
					&& register_birthday.getText().toString().trim()
							.length() != 0
					&& !"".equals(register_birthday.getText().toString().trim())) {
				// The area id is empty at start and again whenever a new city is picked, so an
				// area has to be chosen after the latest city.
				if (SConfig.register_area_id == "") {
					Toast.makeText(this, "地区不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// 提交宝宝信息
					SubmitBadyInfo();
				}
			} else {
				Toast.makeText(this, "生日不能为空!", Toast.LENGTH_SHORT).show();
				register_nickname.setFocusable(true);
				register_nickname.setFocusableInTouchMode(true);
				register_nickname.requestFocus();
				register_nickname.requestFocusFromTouch();
			}
		} else {
			Toast.makeText(this, "昵称不能为空!", Toast.LENGTH_SHORT).show();
			register_nickname.setFocusable(true);
			register_nickname.setFocusableInTouchMode(true);
			register_nickname.requestFocus();
			register_nickname.requestFocusFromTouch();
		}

	}

	/**
	 * 提交宝宝信息
	 */
	private void SubmitBadyInfo() {
		// Builds the JSON body first, wraps it with Tools.JsonObjectStr, and posts it as the
		// HTTP_RAW_POST_DATA parameter with the same retry and timeout settings as the region
		// request.
		Tools.showProgress(RegisterSecondtActivity.this, R.string.dialog_msg,
				true);
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(jsonStr_RegisterSecond()));
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL + SConfig.LINDOU_create_child, params,
					new AjaxCallBack<Object>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (!isDestroy) {
								if (Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
							}
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							Log.i("---32---", t.toString());
							try {
								JSONObject obj = new JSONObject(t.toString());
								Message msg = new Message();
								if (obj.getString("code").equals("200")) {
									msg.what = 200;
									// The handler matches this exact text to run the login and
									// navigation branch.
									msg.obj = "提交宝宝信息";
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
								// A response that is not valid JSON still sends 400, so the
								// progress dialog is closed.
								checkHandler.sendEmptyMessage(400);
							}
						}
					});
		}
	}

	/**
	 * 完善信息结构拼接
	 * 
	 * @return
	 */
	private String jsonStr_RegisterSecond() {
		// Builds the child payload: userId, nickname, sex, birthday, city_id, relation_id and
		// picture.
		JSONObject obj = new JSONObject();
		try {
			// With no userId extra, the id saved in preferences is used, or "" if none is stored.
			if (userId.equals("") || userId == null) {
				obj.put("userId", preferences.getString("userId", ""));
			} else {
				obj.put("userId", userId);
			}

			obj.put("nickname", register_nickname.getText().toString().trim());
			obj.put("sex", sex);
			obj.put("birthday", register_birthday.getText().toString().trim());

			// city_id carries the area id, not the city id; an empty area gives an empty string.
			if (SConfig.register_area_id == "") {
				obj.put("city_id", "");
			} else {
				obj.put("city_id", SConfig.register_area_id);
			}
			obj.put("relation_id", relation_id);
			// 没有图片上传就直接提交空
			if (img_url == null) {
				obj.put("picture", "");
			} else {

				// Reads back the saved avatar file, decodes it, and closes the stream in finally
				// even if decoding throws.
				FileInputStream pStream = new FileInputStream(img_url);
				Bitmap pBitmap;
				try {
					pBitmap = BitmapFactory.decodeStream(pStream);
				} finally {
					try {
						pStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Tools.readBitmap turns the bitmap into bytes, encoded with Base64.DEFAULT, which
				// inserts line breaks into long output.
				obj.put("picture",
						Base64.encodeToString(Tools.readBitmap(pBitmap), Base64.DEFAULT));
				Log.i("注册拍照路径", "" + Base64.encodeToString(Tools.readBitmap(pBitmap), Base64.DEFAULT));
				Log.i("拍照imgurl", "-----------" + img_url);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return obj.toString();

	}

	/**
	 * Selects one button of a three-option group and clears the other two.
	 */
	public void setItem(View cur, View nocur1, View nocur2) {
		cur.setSelected(true);
		nocur1.setSelected(false);
		nocur2.setSelected(false);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Toast.makeText(RegisterSecondtActivity.this, "--取消--", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * 查询城市
		 */
		if (requestCode == 1002 && resultCode == 1003) {
			String result_province = data.getStringExtra("result_city");
			String result_province_id = data.getStringExtra("result_id");
			register_city_text.setText(result_province);
			SConfig.register_city = result_province;
			SConfig.register_city_id = result_province_id;
			// A new city empties the area id and resets the area label, so an area from another
			// city cannot be submitted.
			SConfig.register_area_id = "";
			register_area_text.setText("请选择");
		}
		/**
		 * 查询地区
		 */
		if (requestCode == 1000 && resultCode == 1001) {
			String result_city = data.getStringExtra("result");
			String result_city_id = data.getStringExtra("result_id");
			register_area_text.setText(result_city);
			SConfig.register_area = result_city;
			SConfig.register_area_id = result_city_id;
		}
		
		if (resultCode != Activity.RESULT_OK)
			return;

		switch (requestCode) {
		// The album image is shrunk with getSmallBitmap and saved under a millisecond timestamp
		// name; img_url is built as SDPATH plus that name plus ".png".
		case REQ_CODE_ALBUM:
			Uri uri = data.getData();
			String srcPath = ImageUtil.getAlbumImagePath(this, uri);
			mPath.src = srcPath;
			mPath.dst = FileUtil.dir_image + "/imgs_"
					+ System.currentTimeMillis() + ".png";
			Bitmap bm = FileUtil.getSmallBitmap(mPath.src);
			String fileName = String.valueOf(System.currentTimeMillis());
			FileUtil.save(bm, fileName);
			img_url = SDPATH + fileName + ".png";
			// The preview is loaded from the original album path, not from the saved copy.
			showImage(mPath.src);
			break;
		case REQ_CODE_CAMERA:
			// Reads the photo from the mPath.dst set when the camera was launched, then saves and
			// records it the same way as an album image.
			Bitmap bm_camera = FileUtil.getSmallBitmap(mPath.dst);
			String fileName_camera = String.valueOf(System.currentTimeMillis());
			FileUtil.save(bm_camera, fileName_camera);
			img_url = SDPATH + fileName_camera + ".png";
			showImage(mPath.dst);
			break;
		}
	}

	/**
	 * 显示图像
	 */
	public void showImage(String path) {
		// An empty path is ignored; the image is resized with 160 as the size argument, and a null
		// result keeps the current picture.
		if (!TextUtils.isEmpty(path)) {

			Bitmap bitmap = ImageUtil.getResizedBitmap(path, 160);
			if (bitmap != null) {
				img.setImageBitmap(bitmap);
			}

		}
	}

	/**
	 * The external storage root plus /LingDou/head_img/, computed once when the class loads.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory()
			+ "/LingDou/head_img/";

}
