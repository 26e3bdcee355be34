/*
 * Shows a child profile form that loads a province and city list from the server, prefills its
 * fields from the launching Intent's extras, lets the user pick sex, relation, birthday, area and
 * a head image, and posts the edits back as JSON. getlistInfo and getModifyPersonInformation
 * report their results to checkHandler with what codes 200, -200 and 400. The handler dismisses
 * the shared Tools.progressDialog and closes the screen after a matching success message. The
 * chosen area lives in the static SConfig fields my_city, my_city_id and my_area_id: onCreate
 * seeds them, onActivityResult overwrites them from the pickers, onClick validates them, jsonStr
 * sends my_area_id, and onDestroy resets the two ids. The isDestroy flag keeps late callbacks from
 * touching the dialog or showing toasts after the activity is gone.
 */
package com.cyvaza.lingdou.my;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.CityInfo;
import com.cyvaza.lingdou.bean.Path;
import com.cyvaza.lingdou.bean.ProvinceInfoBean;
import com.cyvaza.lingdou.tools.DatePickDialogUtil;
import com.cyvaza.lingdou.tools.FeedbackActionSheet;
import com.cyvaza.lingdou.tools.FileUtil;
import com.cyvaza.lingdou.tools.ImageUtil;
import com.cyvaza.lingdou.tools.IntentCenter;
import com.cyvaza.lingdou.tools.RoundImageView;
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
 * Acts as the click listener for its own views, as the action-sheet callback that chooses camera,
 * album or cancel, and as a dialog cancel listener whose method is empty.
 */
public class PersonalInformation extends Activity implements
		View.OnClickListener, FeedbackActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener {

	/**
	 * radio_gz, radio_wz and radio_hyz stand for sex codes "1", "2" and "3" in onClick; setItem
	 * marks one selected and clears the other two.
	 */
	private TextView radio_gz;
	private TextView radio_wz;
	private TextView radio_hyz;
	/**
	 * radio_father, radio_mother and radio_other stand for relation_id codes "1", "2" and "3".
	 */
	private TextView radio_mother;
	private TextView radio_father;
	private TextView radio_other;
	private TextView text_birthday;
	private TextView birthday_first;
	/**
	 * Birthday field, filled by the date dialog from showDate and sent as birthday; its label and
	 * hint switch when sex is "3".
	 */
	private TextView modify_birthday;
	/**
	 * These read-only labels replace the editors when the "modify" extra is "1".
	 */
	private TextView text_sex,text_relationship,text_modify_nickName;

	private EditText modify_nickName;
	private View title_back_relative;
	private View person_updateInformation;
	/**
	 * text_city shows the province-level choice and text_area the city-level one; both are filled
	 * from the "area" extra and from the picker results.
	 */
	public TextView text_city;
	public TextView text_area;
	/**
	 * Path of the compressed copy of the picked or photographed head image; it stays null until
	 * onActivityResult sets it, and jsonStr sends a picture only once it is set.
	 */
	public String img_url;
	/**
	 * 保存省份信息
	 */
	private List<ProvinceInfoBean> list_province = new ArrayList<ProvinceInfoBean>();
	/**
	 * 保存市信息
	 */
	private List<CityInfo> list_city = new ArrayList<CityInfo>();
	private View laout_area, layout_city;
	/**
	 * Scratch beans reused while parsing the area response; each loop iteration replaces them with
	 * a new instance.
	 */
	private ProvinceInfoBean mProviderInfo;
	private CityInfo mCityInfo;
	/**
	 * Opened on the "lingdou" file in onCreate; jsonStr reads userId from it, with an empty
	 * default.
	 */
	private SharedPreferences preferences;
	private RoundImageView personinfo_headImg;
    private View title_title_layout,layout_address,layout_address_two,modify_personInformation,layout_nickname,layout_birthday;
	private TextView text_title,text_modify_chooseArea,text_modify_chooseCity;
	/**
	 * Set in onDestroy so that network callbacks arriving later skip toasts and dialog handling.
	 */
	private boolean isDestroy = false;
	/**
	 * Today's date, formatted once in onCreate and given to the date dialog as its starting date.
	 */
	private String current_time;
	private Bundle bundle;
	/**
	 * Static references to the two selector groups, assigned in init and cleared in onDestroy only
	 * while they still belong to this instance.
	 */
	public  static RelativeLayout sex_group,relation_group;
	
	/**
	 * sex and relation_id start from the extras, change on selector taps, and are sent as sex and
	 * face.
	 */
	private String sex="";
	private String relation_id="";
	/**
	 * src holds the album source path and dst the target path of a new image; jsonStr checks both
	 * to decide whether to send a picture.
	 */
	private Path mPath = new Path();
	/**
	 * Handler bound to the thread that constructs the activity; it turns the codes sent by both
	 * network callbacks into dialog, toast and finish actions.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Every code except 200 dismisses the progress dialog up front. A 200 dismisses it
			// only in a branch below whose message matches, so a 200 with any other message leaves
			// the dialog showing.
			if (!isDestroy && 200 != msg.what) {
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
			}

			switch (msg.what) {
			// 请求接口失败
				case -200:
					// Server or transport failure: the message carried in obj is shown as a toast.
					if (!isDestroy) {
						Toast.makeText(PersonalInformation.this,
								msg.obj.toString(), Toast.LENGTH_SHORT).show();

						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}
					break;

				case 200:
					if (!isDestroy) {
						// Success from the modify request: the screen closes only when the
						// server's message text equals one of these two strings.
						if (msg.obj.toString().equals("宝宝信息修改成功")) {
							if (Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();
							}

							finish();
						}
						if (msg.obj.toString().equals("宝宝头像修改成功")) {

							if (Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();
							}

							finish();
						}
						// getlistInfo sends this text itself after it has parsed the area list.
						if (msg.obj.toString().equals("获取城市数据成功")) {
							if (!isDestroy) {
								Toast.makeText(PersonalInformation.this,
										msg.obj.toString(), Toast.LENGTH_SHORT)
										.show();
							}
							if (Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();
							}
						}
					}
					break;
				// Other server codes only close the dialog; their message is not shown.
				case 400:
					if (!isDestroy) {
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}
					break;
			}
			return true;
		}
	});
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The area request starts before setContentView, and its progress dialog uses this
		// activity as its context.
		getlistInfo();
		preferences = getSharedPreferences("lingdou",
				MODE_PRIVATE);
		setContentView(R.layout.activity_personalinformation);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		current_time = formatter.format(curDate);

		// init has to run after setContentView and before any view field is used below.
		init();
		/**
		 * 初始化图片加载
		 */
		FileUtil.initDir();
		ImageUtil.initImageLoader(this);
		// The modify, area, sex, relationId and img_url extras must be present, because equals or
		// split is called on them directly.
		bundle = this.getIntent().getExtras();
		Log.i("-----",""+bundle.getString("modify"));
		// Read-only mode hides the editors for nickname, area, sex, relation and birthday and
		// shows text labels instead.
		if (bundle.getString("modify").equals("1")) {
			modify_nickName.setVisibility(View.GONE);
			layout_nickname.setBackground(null);
			text_modify_nickName.setVisibility(View.VISIBLE);
			text_modify_nickName.setText(bundle.getString("childname"));
			layout_address.setVisibility(View.GONE);
			layout_address_two.setVisibility(View.VISIBLE);
			// area is expected as "first-second". For "X-Y", X goes to the city label and Y to the
			// area label; a value without a dash throws when index 1 is read.
			String[] Area_strs = bundle.getString("area")
					.split("-");
			text_modify_chooseCity.setText(Area_strs[0]);
			text_modify_chooseArea.setText(Area_strs[1]);
			radio_gz.setVisibility(View.GONE);
			radio_wz.setVisibility(View.GONE);
			radio_hyz.setVisibility(View.GONE);
			text_sex.setVisibility(View.VISIBLE);
			if (bundle.getString("sex").equals("1")) {
				birthday_first.setText("生日：");
				text_sex.setText("小公主");
			} else if (bundle.getString("sex").equals("2")) {
				birthday_first.setText("生日：");
				text_sex.setText("小王子");
			} else if (bundle.getString("sex").equals("3")) {
				birthday_first.setText("预产期：");
				text_sex.setText("怀孕中");
			}
			radio_mother.setVisibility(View.GONE);
			radio_father.setVisibility(View.GONE);
			radio_other.setVisibility(View.GONE);
			text_relationship.setVisibility(View.VISIBLE);
			if (bundle.getString("relationId").equals("1")) {
				text_relationship.setText("爸爸");
			}else if(bundle.getString("relationId").equals("2")){
				text_relationship.setText("妈妈");
			}else if(bundle.getString("relationId").equals("3")){
				text_relationship.setText("其他");
			}
		    layout_birthday.setBackground(null);
		    text_birthday.setText(bundle.getString("birthday"));
		    text_birthday.setVisibility(View.VISIBLE);
		    modify_birthday.setVisibility(View.GONE);
			
		}
		
		// The editable fields are filled in both modes, so jsonStr always reads values taken from
		// the extras unless the user changes them.
		modify_nickName.setText(bundle.getString("childname"));
		// 让光标停留在文本框末尾
		modify_nickName.setSelection(modify_nickName.getText().length());
		// sex takes the extra as-is, and the branches below only sync the selector, label and hint
		// with it.
		sex = bundle.getString("sex");
		// 性别初始化
		if (bundle.getString("sex").equals("1")) {
			setItem(radio_gz, radio_wz, radio_hyz);
			birthday_first.setText("生日：");
			modify_birthday.setHint("请输入生日");
		} else if (bundle.getString("sex").equals("2")) {
			sex = "2";
			setItem(radio_wz, radio_gz, radio_hyz);
			birthday_first.setText("生日：");
			modify_birthday.setHint("请输入生日");
		} else if (bundle.getString("sex").equals("3")) {
			sex = "3";
			setItem(radio_hyz, radio_wz, radio_gz);
			birthday_first.setText("预产期：");
			modify_birthday.setHint("请输入预产期");
		}
		// 关系初始化
		relation_id = bundle.getString("relationId");
		// The relation selector is synced with the relationId extra in the same way.
		if (relation_id.equals("2")) {
			setItem(radio_mother, radio_father, radio_other);
		}else if(relation_id.equals("1")){
			setItem(radio_father, radio_mother, radio_other);
		}else if(relation_id.equals("3")){
			setItem(radio_other, radio_mother, radio_father);
		}
		// 生日
		modify_birthday.setText(bundle.getString("birthday"));
		// 所在地
		SConfig.my_area_id = bundle.getString("cityId");
		String[] Area_strs = bundle.getString("area").split("-");
		text_city.setText(Area_strs[0]);
		text_area.setText(Area_strs[1]);
		// provinceId is stored in SConfig.my_city_id and cityId in SConfig.my_area_id, the same
		// slots that the two pickers fill in onActivityResult.
		SConfig.my_city = Area_strs[0];
		SConfig.my_city_id = bundle.getString("provinceId");
		// 头像
		if (bundle.getString("img_url").equals("")) {
			// An empty img_url extra shows the default drawable; otherwise the file at that path
			// is decoded directly.
			personinfo_headImg.setImageResource(R.drawable.head_portrait);
		} else {
			try {
				// A missing or unreadable file ends in the IOException catch and leaves the
				// default image untouched.
				FileInputStream fileInputStream = new FileInputStream(
						bundle.getString("img_url"));
				Bitmap bmp = BitmapFactory.decodeStream(fileInputStream);
				fileInputStream.close();
				personinfo_headImg.setImageBitmap(bmp);
				if (bmp == null || bmp.isRecycled()) {
					return;
				}
				bmp.isRecycled();
				System.gc();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}
	/**
	 * Fetches the province and city tree with three retries and a 5000 ms timeout, fills
	 * list_province and list_city, and reports through checkHandler. A transport failure only
	 * closes the dialog and shows no message.
	 */
	private void getlistInfo() {

		Tools.showProgress(this, R.string.dialog_msg, true);
		FinalHttp http = new FinalHttp();
		http.configRequestExecutionRetryCount(3);// 请求超时重试次数
		http.configTimeout(5000);

		if (!isDestroy) {
			http.get(SConfig.BASE_URL + SConfig.LINDOU_getArea,
					new AjaxCallBack<Object>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();
							}
						}

						@Override
						public void onSuccess(Object resultMsg) {
							super.onSuccess(resultMsg);

							try {

								Log.i("---城市数据---", resultMsg.toString());

								JSONObject obj = new JSONObject(resultMsg
										.toString());

								Message msg = new Message();

								// Both lists are cleared first, so a repeated response replaces
								// the data instead of appending to it.
								if (obj.getString("code").equals("200")) {
									if (list_province != null) {
										list_province.clear();
									}
									if (list_city != null) {
										list_city.clear();
									}
									JSONArray data_array = obj
											.getJSONArray("data");
									// Cities of every province go into the single list_city, and
									// that same list object is attached to each province. With two
									// provinces of 3 and 2 cities, list_city ends with 5 entries
									// and both provinces point to it. The area picker receives
									// this list together with the chosen province id.
									for (int i = 0; i < data_array.length(); i++) {
										JSONObject provider_obj = data_array
												.getJSONObject(i);
										mProviderInfo = new ProvinceInfoBean();
										mProviderInfo.setProvinceId(provider_obj
												.getString("provinceId"));
										mProviderInfo.setProvinceName(provider_obj
												.getString("provinceName"));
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
										mProviderInfo.setCityInfos(list_city);

										list_province.add(mProviderInfo);
									}

									msg.what = 200;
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

	/**
	 * Looks up each view and routes its clicks to this activity's onClick.
	 */
	private void init() {
		title_title_layout = findViewById(R.id.title_title_layout);
		title_title_layout.setVisibility(View.VISIBLE);

		title_back_relative = findViewById(R.id.title_back_relative);
		title_back_relative.setVisibility(View.VISIBLE);
		title_back_relative.setOnClickListener(this);

		text_title = (TextView) findViewById(R.id.title_title);
		text_title.setText("个人信息");
		text_title.setVisibility(View.VISIBLE);

		person_updateInformation = findViewById(R.id.person_updateInformation);
		person_updateInformation.setOnClickListener(this);
		
		modify_personInformation = findViewById(R.id.modify_personInformation_submit);
		modify_personInformation.setOnClickListener(this);
		
		modify_nickName = (EditText) findViewById(R.id.modify_nickName);
		text_modify_nickName = (TextView) findViewById(R.id.text_modify_nickName);
		layout_nickname = findViewById(R.id.layout_nickname);
		birthday_first = (TextView) findViewById(R.id.birthday_first);
		modify_birthday = (TextView) findViewById(R.id.birthday);
		modify_birthday.setOnClickListener(this);
		text_birthday = (TextView) findViewById(R.id.text_birthday);
		
		layout_city = findViewById(R.id.layout_chooseCity);
		laout_area = findViewById(R.id.layout_chooseArea);
		text_city = (TextView) findViewById(R.id.modify_chooseCity);
		text_area = (TextView) findViewById(R.id.modify_chooseArea);
		layout_city.setOnClickListener(this);
		laout_area.setOnClickListener(this);
		
		layout_address = findViewById(R.id.layout_address);
		layout_address_two = findViewById(R.id.layout_address_two);
		
		text_modify_chooseCity = (TextView) findViewById(R.id.text_modify_chooseCity);
		text_modify_chooseArea = (TextView) findViewById(R.id.text_modify_chooseArea);
		
		sex_group = (RelativeLayout) findViewById(R.id.register_radiogroup);
		radio_gz = (TextView) findViewById(R.id.radio_gz);
		radio_wz = (TextView) findViewById(R.id.radio_wz);
		radio_hyz = (TextView) findViewById(R.id.radio_hyz);
		text_sex = (TextView) findViewById(R.id.text_sex);
		radio_gz.setOnClickListener(this);
		radio_wz.setOnClickListener(this);
		radio_hyz.setOnClickListener(this);
		
		relation_group = (RelativeLayout) findViewById(R.id.register_radiogroup_relation);
		radio_mother = (TextView) findViewById(R.id.radio_mother);
		radio_father = (TextView) findViewById(R.id.radio_father);
		radio_other = (TextView) findViewById(R.id.radio_other);
		text_relationship = (TextView) findViewById(R.id.text_relationship);
		radio_mother.setOnClickListener(this);
		radio_father.setOnClickListener(this);
		radio_other.setOnClickListener(this);
		
		layout_birthday = findViewById(R.id.layout_birthday);
		

		// 宝宝头像处理
		personinfo_headImg = (RoundImageView) findViewById(R.id.personinfo_headImg);

	}

	/**
	 * Selector taps are matched by identity first; the switch below then handles the remaining
	 * views by id, and selector ids fall through it without a match.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		if (v.equals(radio_gz)) {
			sex = "1";
			setItem(radio_gz, radio_wz, radio_hyz);
			birthday_first.setText("生日：");
			modify_birthday.setHint("请输入生日");
		}else if(v.equals(radio_wz)){
			sex = "2";
			setItem(radio_wz, radio_gz, radio_hyz);
			birthday_first.setText("生日：");
			modify_birthday.setHint("请输入生日");
		}else if(v.equals(radio_hyz)){
			sex = "3";
			setItem(radio_hyz, radio_wz, radio_gz);
			birthday_first.setText("预产期：");
			modify_birthday.setHint("请输入预产期");
		}
		
		if (v.equals(radio_mother)) {
			relation_id = "2";
			setItem(radio_mother, radio_father, radio_other);
		}else if(v.equals(radio_father)){
			relation_id = "1";
			setItem(radio_father, radio_mother, radio_other);
		}else if(v.equals(radio_other)){
			relation_id = "3";
			setItem(radio_other, radio_mother, radio_father);
		}
		switch (v.getId()) {
		// Opens the action sheet, whose choice comes back through OnClick(int).
		case R.id.person_updateInformation:
			FeedbackActionSheet.showSheet(PersonalInformation.this,
					PersonalInformation.this, PersonalInformation.this);
			break;
		case R.id.layout_chooseCity:

			// The province picker is started with request code 1002, and onActivityResult expects
			// result code 1003 from it.
			Intent intent_chooseCity = new Intent(this,
					MyChooseCityActivity.class);
			intent_chooseCity.putExtra("list_province",
					(Serializable) list_province);
			startActivityForResult(intent_chooseCity, 1002);

			break;
		case R.id.layout_chooseArea:

			// An area can only be picked once a province-level choice exists. If list_city is
			// empty, the tap does nothing and shows no message.
			if (SConfig.my_city.equals("")) {
				Toast.makeText(this, "请先选择上级地区!", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, MyChooseAreaActivity.class);
			if (list_city.size() > 0) {
				intent.putExtra("list", (Serializable) list_city);
				intent.putExtra("provinceId", SConfig.my_city_id);
				startActivityForResult(intent, 1000);
			}
			break;
		case R.id.birthday:
			showDate(modify_birthday);
			break;

		case R.id.modify_personInformation_submit:
			
			// Checks run in order: area, then nickname, then birthday. The first failure shows a
			// toast, focuses the field where it has one, and returns without sending.
			if (SConfig.my_area_id == null || SConfig.my_area_id.equals("")) {
				Toast.makeText(this, "请选择地区", Toast.LENGTH_SHORT).show();
				return;
			}

			if (modify_nickName.getText().toString().trim() == null
					|| modify_nickName.getText().toString().trim().length() == 0
					|| "".equals(modify_nickName.getText().toString().trim())) {
				Toast.makeText(PersonalInformation.this, "昵称不能为空!",
						Toast.LENGTH_SHORT).show();
				modify_nickName.setFocusable(true);
				modify_nickName.setFocusableInTouchMode(true);
				modify_nickName.requestFocus();
				modify_nickName.requestFocusFromTouch();
				return;
			}
			if (modify_birthday.getText().toString().trim() == null
					|| modify_birthday.getText().toString().trim().length() == 0
					|| "".equals(modify_birthday.getText().toString().trim())) {
				Toast.makeText(PersonalInformation.this, "生日不能为空!",
						Toast.LENGTH_SHORT).show();
				modify_birthday.setFocusable(true);
				modify_birthday.setFocusableInTouchMode(true);
				modify_birthday.requestFocus();
				modify_birthday.requestFocusFromTouch();
				return;
			}
        getModifyPersonInformation();
		break;
		case R.id.title_back_relative:
			 finish();
			 break;
		}

	}

	/**
	 * Posts the JSON from jsonStr, passed through Tools.JsonObjectStr, as the single parameter
	 * HTTP_RAW_POST_DATA. Every outcome except a parse error reaches checkHandler as a message.
	 */
	private void getModifyPersonInformation() {

		Tools.showProgress(PersonalInformation.this, R.string.dialog_msg, true);

		FinalHttp http = new FinalHttp();
		http.configRequestExecutionRetryCount(3);// 请求超时重试次数
		http.configTimeout(5000);
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(jsonStr()));
		if (!isDestroy) {
			http.post(SConfig.BASE_URL + SConfig.LINDOU_modifyUserInfo,
					ajaxParams, new AjaxCallBack<Object>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Message msg = new Message();
							msg.what = -200;
							// An empty transport error text is replaced with a fixed message, so
							// the toast is never blank.
							msg.obj = TextUtils.isEmpty(strMsg) ? "网络连接失败，请稍后重试" : strMsg;
							checkHandler.sendMessage(msg);
						}

						@Override
						public void onSuccess(Object resultMsg) {
							super.onSuccess(resultMsg);

							Log.i("修改个人信息", resultMsg.toString());
							try {

								JSONObject obj = new JSONObject(resultMsg
										.toString());
								Message msg = new Message();
								// The server's own message becomes obj, which checkHandler
								// compares against the two success strings before closing the
								// screen.
								if (obj.getString("code").equals("200")) {

									msg.what = 200;
									msg.obj = obj.getString("message");
									checkHandler.sendMessage(msg);

								} else if (obj.getString("code").equals("-200")) {
									msg.what = -200;
									msg.obj = obj.getString("message");
									checkHandler.sendMessage(msg);
								}

								else {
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

	/**
	 * Builds the request body field by field. Because both catches swallow errors, a failure while
	 * reading the image stops the filling, and the object is returned with only the fields put
	 * before it, for example userId alone.
	 */
	private String jsonStr() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", preferences.getString("userId", ""));
			// The picture is left empty unless the camera or album flow has set a path in mPath and
			// saved a compressed copy at img_url, which is then sent.
			if(img_url == null || (mPath.src.equals("") && mPath.dst.equals(""))){
				obj.put("picture", "");
			}else{
				FileInputStream imgStream = new FileInputStream(img_url);
				Bitmap pBitmap = BitmapFactory.decodeStream(imgStream);
				imgStream.close();
				// Tools.readBitmap turns the decoded bitmap into bytes, which are Base64-encoded
				// with the DEFAULT flags, so the text contains line breaks.
				obj.put("picture", Base64.encodeToString(Tools.readBitmap(pBitmap), Base64.DEFAULT));
				Log.i("修改个人信息拍照路径",""+Base64.encodeToString(Tools.readBitmap(pBitmap), Base64.DEFAULT));
				Log.i("修改个人信息imgurl","-----------"+img_url);
			}
			obj.put("childName", modify_nickName.getText());
			// city_id carries the area-level id chosen last, and face carries relation_id.
			obj.put("city_id", SConfig.my_area_id);
			obj.put("sex", sex);
			obj.put("birthday", modify_birthday.getText());
			obj.put("face", relation_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
            e.printStackTrace();
		}

		return obj.toString();
	}
    /**
     * External storage folder used to build img_url together with the millisecond name passed to
     * FileUtil.save.
     */
    public static String SDPATH = Environment.getExternalStorageDirectory()+ "/LingDou/head_img/";
	/**
	 * 从相册获取标识
	 */
	public static final int REQ_CODE_ALBUM = 1;

	/**
	 * 拍照获取标识
	 */
	public static final int REQ_CODE_CAMERA = 2;

	/**
	 * Action-sheet callback: index 0 starts the camera, 1 the album, and 2 only shows a toast.
	 */
	@Override
	public void OnClick(int whichBtton) {
		switch (whichBtton) {
		case 0:

            // The photo target is a timestamped png under FileUtil.dir_image. mPath.dst keeps that
            // path so onActivityResult can read the photo back from it.
            String imagePath = new StringBuilder().append(FileUtil.dir_image)
                    .append("/img_").append(System.currentTimeMillis())
                    .append(".png").toString();
            mPath.dst = imagePath;
            Uri dstUri = Uri.fromFile(new File(imagePath));// 为拍摄的图片指定一个存储的路径
            Intent intent2 = IntentCenter.getCameraIntent(dstUri);
            startActivityForResult(intent2, REQ_CODE_CAMERA);
          
			break;
		case 1:

            Intent intent = IntentCenter.getAlbumIntent();
            startActivityForResult(intent, REQ_CODE_ALBUM);
			
			break;
		case 2:

			Toast.makeText(PersonalInformation.this, "您点击了取消", Toast.LENGTH_SHORT)
					.show();
			break;

		}

	}

	/**
	 * Three kinds of result share this method: the area picker (request 1000, result 1001), the
	 * province picker (request 1002, result 1003) and the image requests with RESULT_OK. The
	 * picker results use their own result codes, so they never reach the image switch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 所在城市
		if (requestCode == 1000 && resultCode == 1001) {
			// The area picker returns the display name in "result" and the id in "result_id"; the
			// id becomes my_area_id, which submit requires.
			final String result_city = data.getStringExtra("result");
			String result_city_id = data.getStringExtra("result_id");
			text_area.setText(result_city);
			SConfig.my_area_id = result_city_id;
		}
		// 所处地区
		if (requestCode == 1002 && resultCode == 1003) {
			// A new province invalidates the area: my_area_id is emptied and the label is reset,
			// so submit is blocked until an area is picked again.
			String result_province = data.getStringExtra("result_city");
			String result_province_id = data.getStringExtra("result_id");
			text_city.setText(result_province);
			SConfig.my_city = result_province;
			SConfig.my_city_id = result_province_id;
			SConfig.my_area_id = "";
			text_area.setText("请选择");

		}
		// Image results arrive only with RESULT_OK; a cancelled camera or album leaves img_url as
		// it was.
		if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_ALBUM:
                    // 相册数据
                    Uri uri = data.getData();
                    // The original album file is shown in the view, while a compressed copy is
                    // saved under a new millisecond name, and that copy's path becomes img_url for
                    // the upload. mPath.dst is also set here, so jsonStr sees a non-empty path.
                    String srcPath = ImageUtil.getAlbumImagePath(this, uri);
                    mPath.src = srcPath;
                    mPath.dst = new StringBuilder().append(FileUtil.dir_image)
                            .append("/img_").append(System.currentTimeMillis())
                            .append(".png").toString();
                    Bitmap bm = FileUtil.getSmallBitmap(mPath.src);// 压缩图片
                    String fileName = String.valueOf(System.currentTimeMillis());
                    FileUtil.save(bm, fileName);
                    img_url = SDPATH+fileName+".png";
                    showImage(mPath.src);

                    break;
                case REQ_CODE_CAMERA:
                    // 照相机
                    Bitmap bm_camera = FileUtil.getSmallBitmap(mPath.dst);// 压缩图片
                    String fileName_camera = String.valueOf(System.currentTimeMillis());
                    FileUtil.save(bm_camera, fileName_camera);
                    img_url = SDPATH+fileName_camera+".png";
                    showImage(mPath.dst);
                    break;
            }
        }

	}
	/**
	 * Decodes the file through ImageUtil.getResizedBitmap with 160 and shows it; an empty path or
	 * a null result leaves the current image in place.
	 */
	public void showImage(String path) {
        if(!TextUtils.isEmpty(path)){
            Bitmap bitmap = ImageUtil.getResizedBitmap(path, 160);
            if(null != bitmap){
                personinfo_headImg.setImageBitmap(bitmap);
            }
        }
    }
	@Override
	public void onCancel(DialogInterface dialog) {
	}
	/**
	 * Marks cur selected and the other two unselected, giving plain TextViews radio-like
	 * behaviour.
	 */
	public void setItem(View cur, View nocur1, View nocur2) {
		cur.setSelected(true);
		nocur1.setSelected(false);
		nocur2.setSelected(false);
	}
	
	 /**
	  * The dialog starts from today's date and receives the field's current text; the picked date
	  * is written into the given TextView.
	  */
	 private void showDate(TextView mobybirthday) {// show initial date
		  DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(PersonalInformation.this, "" + current_time);
		  dateTimePicKDialog.dateTimePicKDialog(mobybirthday,modify_birthday.getText().toString());
		 }

	/**
	 * Marks the activity destroyed, drops the static references it owns, resets the shared area
	 * ids and discards pending handler messages.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		// A newer instance may already have replaced the static groups, so they are cleared only
		// when their context is this activity.
		if (sex_group != null && sex_group.getContext() == this) {
			sex_group = null;
		}
		if (relation_group != null && relation_group.getContext() == this) {
			relation_group = null;
		}
		// Only the two ids are reset; SConfig.my_city keeps its last value.
		SConfig.my_area_id = "";
		SConfig.my_city_id = "";
		// Passing null removes every pending callback and message, so no result is handled after
		// destruction.
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}
}
