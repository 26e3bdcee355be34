/*
 * Lets the user create a delivery address. On creation it fetches the province and city tree from
 * the server; the user then picks a city and an area in two picker activities, fills in address,
 * recipient and phone, and submits. The picks come back through onActivityResult and live in the
 * static SConfig.newaddress_city, newaddress_city_id and newaddress_area_id fields, which the
 * click checks and the JSON body read. Both network calls report through checkHandler with a
 * Message whose what is 200, -200 or 400; the handler closes the shared Tools.progressDialog,
 * shows toasts, and after a saved address returns result 1011 and finishes. onDestroy sets
 * isDestroy, drops pending messages and clears the SConfig fields.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.CityInfo;
import com.cyvaza.lingdou.bean.ProvinceInfoBean;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 收件人地址编辑界面
 */
public class TheNewAddressActivity extends Activity implements View.OnClickListener {

	private View chooseCity, chooseArea;
	private View submit;
    private View myback_img;
    private TextView mytitle;
	private TextView city, area;
	private EditText detailedAddress;
	private EditText recipient;
	private EditText phoneNum;
	/**
	 * Becomes true only in onDestroy; the handler and the callbacks test it so they skip dialogs
	 * and toasts once the screen is gone.
	 */
	private boolean isDestroy = false;
	/**
	 * Scratch references for the parse loop in getlistInfo; each iteration assigns a fresh
	 * instance before adding it to a list.
	 */
	private ProvinceInfoBean mProviderInfo;
	private CityInfo mCityInfo;
	/**
	 * Filled only by getlistInfo and cleared before each refill; it is sent whole to the city
	 * picker.
	 */
	private List<ProvinceInfoBean> list_province = new ArrayList<ProvinceInfoBean>();// 存放所有省份及其cityInfo的集合
	/**
	 * Gathers the cities of every province's "sublevel" array in server order; it is also passed
	 * to setCityInfos of each province and sent whole to the area picker.
	 */
	private List<CityInfo> list_city = new ArrayList<CityInfo>();// 存放所有城市的集合
    private CheckBox box;
	private SharedPreferences preferences;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "lingdou" preferences supply the userId that jsonStr puts in the save request.
		preferences=this.getSharedPreferences("lingdou", MODE_PRIVATE);
		setContentView(R.layout.activity_new_address);
		// The field starts false, so the area list is requested on every creation.
		if (!isDestroy) {
			// The request runs asynchronously, so the lists stay empty until its response is
			// parsed.
			getlistInfo();
		}
        intitle();
		init();
        Log.i("2222",SConfig.newaddress_city+"");
	}

	private void init() {
		chooseCity = findViewById(R.id.layout_newAddressCity);// 选择城市布局按钮
		chooseCity.setOnClickListener(this);
		chooseArea = findViewById(R.id.layout_newAddressArea);// 选择区域布局按钮
		chooseArea.setOnClickListener(this); 

		submit = findViewById(R.id.layout_newAddress_submit);// 提交选择地址按钮
		submit.setOnClickListener(this);
		city = (TextView) findViewById(R.id.newAddress_city);
		area = (TextView) findViewById(R.id.newAddress_area);
		detailedAddress = (EditText) findViewById(R.id.new_DetailedAddress);// 详细地址
		recipient = (EditText) findViewById(R.id.new_recipient);// 收件人
		phoneNum = (EditText) findViewById(R.id.newAddress_phoneNum);// 联系方式
        box=(CheckBox) findViewById(R.id.newaddress_checkbox);
	}
    //头部view
    private void intitle(){
        myback_img= findViewById(R.id.my_title_back);
        myback_img.setOnClickListener(this);
        mytitle=(TextView) findViewById(R.id.mytitle);
        mytitle.setText("新建地址");
    }
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.layout_newAddressCity:// 选择城市
			Intent intent_chooseCity = new Intent(this, MyChooseCityActivity.class);
			// Before the area list has loaded, a tap here does nothing and shows no message.
			if (list_province.size() > 0) {
				intent_chooseCity.putExtra("list_province", (Serializable) list_province);
				// Request code 1002 pairs with result code 1003 in onActivityResult.
				startActivityForResult(intent_chooseCity, 1002);
			}
			break;
		case R.id.layout_newAddressArea:
            // An area needs a city first; newaddress_city is set only by the 1002/1003 result and
            // cleared in onDestroy.
            if (SConfig.newaddress_city.equals("")){
                Toast.makeText(TheNewAddressActivity.this,"请先选择上级地区!", Toast.LENGTH_SHORT).show();
            }else {
                intent = new Intent(this, MyChooseAreaActivity.class);// 选择区域
                if (list_city.size() > 0) {
                    intent.putExtra("list", (Serializable) list_city);
                    // The picker gets the full city list plus the chosen id under the key
                    // "provinceId"; request 1000 is answered with result 1001.
                    intent.putExtra("provinceId", SConfig.newaddress_city_id);
                    startActivityForResult(intent, 1000);
                }

            }
			break;
		case R.id.layout_newAddress_submit:// 提交添加地址
            // Checks run in order: area, detailed address, recipient, phone presence, then phone
            // format. The first failure shows one toast and stops the rest, so the save starts
            // only when every check passes.
            if (SConfig.newaddress_area_id.equals("")||SConfig.newaddress_area_id==null){
                Toast.makeText(TheNewAddressActivity.this,"请选择地区", Toast.LENGTH_SHORT).show();
            }else if (detailedAddress.getText().toString().trim() == null
                    || detailedAddress.getText().toString().trim().length() == 0
                    || "".equals(detailedAddress.getText().toString().trim())) {
                Toast.makeText(TheNewAddressActivity.this, "请输入详细地址!", Toast.LENGTH_SHORT).show();
                // Making the field focusable in touch mode and requesting focus both ways puts the
                // cursor in the field that failed, so the user can type at once.
                detailedAddress.setFocusable(true);
                detailedAddress.setFocusableInTouchMode(true);
                detailedAddress.requestFocus();
                detailedAddress.requestFocusFromTouch();
            } else if (recipient.getText().toString().trim() == null
                    || recipient.getText().toString().trim().length() == 0
                    || "".equals(recipient.getText().toString().trim())) {
                Toast.makeText(TheNewAddressActivity.this, "请输入收件人!", Toast.LENGTH_SHORT).show();
                recipient.setFocusable(true);
                recipient.setFocusableInTouchMode(true);
                recipient.requestFocus();
                recipient.requestFocusFromTouch();
            } else if (phoneNum.getText().toString().trim() == null
                    || phoneNum.getText().toString().trim().length() == 0
                    || "".equals(phoneNum.getText().toString().trim())) {
                Toast.makeText(TheNewAddressActivity.this, "请输入联系方式!", Toast.LENGTH_SHORT).show();
                phoneNum.setFocusable(true);
                phoneNum.setFocusableInTouchMode(true);
                phoneNum.requestFocus();
                phoneNum.requestFocusFromTouch();
            }else if (!Tools.isMobileNO(phoneNum.getText().toString().trim())){
                Toast.makeText(TheNewAddressActivity.this, "手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();

            }else {
                getQuerySaveAddress();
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
	 * 调用添加新地址接口
	 */
	private void getQuerySaveAddress() {
		// The dialog stays up until onFailure or checkHandler closes it.
		Tools.showProgress(this, R.string.dialog_msg, true);
		final FinalHttp fh = new FinalHttp();
		// Up to 3 retries, each with a 5 * 1000 = 5000 ms timeout.
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5 * 1000);
		final AjaxParams params = new AjaxParams();
		// The JSON body from jsonStr passes through Tools.JsonObjectStr and is sent as the single
		// parameter HTTP_RAW_POST_DATA.
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(jsonStr()));
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL + SConfig.LINDOU_saveAddress, params, new AjaxCallBack<Object>() {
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
					Log.i("添加地址:", t.toString());
					try {
						JSONObject obj = new JSONObject(t.toString());
						Message msg = new Message();
						// The server "code" maps to what: "200" to 200, "-200" to -200, anything
						// else to 400, with the server "message" as obj. For example
						// {"code":"500","message":"x"} becomes 400, which closes the dialog with
						// no toast.
						if (obj.getString("code").equals("200")) {
							msg.what = 200;
							msg.obj = obj.getString("message");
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
						// A reply that is not JSON, or lacks "code" or "message", becomes -200
						// with a fixed text, so the user sees a toast.
						checkHandler.obtainMessage(-200, "保存地址失败").sendToTarget();
					}
				}
			});
		}

	}

    /**
     *组装sb json串
     */
    private String jsonStr() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", preferences.getString("userId",""));
            // The "cityId" key carries the area id returned by the area picker, not
            // newaddress_city_id.
            obj.put("cityId", SConfig.newaddress_area_id);
            // Address and recipient are sent as typed, without the trim the validation applied.
            obj.put("address", detailedAddress.getText());
            obj.put("people", recipient.getText());
            // onClick has already required a non-empty phone, so the else branch runs in that
            // flow; when the field is empty the "phone" key is left out.
            if (phoneNum.getText().toString().trim() == null
                    || phoneNum.getText().toString().trim().length() == 0
                    || "".equals(phoneNum.getText().toString().trim())) {
                Toast.makeText(TheNewAddressActivity.this, "请输入联系方式!", Toast.LENGTH_SHORT).show();
                phoneNum.setFocusable(true);
                phoneNum.setFocusableInTouchMode(true);
                phoneNum.requestFocus();
                phoneNum.requestFocusFromTouch();
            }else{
                obj.put("phone", phoneNum.getText());
            }
            // The checkbox becomes "default": 1 when checked and 0 otherwise.
            if (box.isChecked()){//如果默认选中，传递一
                obj.put("default", 1);
            }else{//没有默认选中，传递零
                obj.put("default",0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

	private void getlistInfo() {
		// The handler, or the JSON error branch below, closes this dialog.
		Tools.showProgress(this, R.string.dialog_msg, true);// 获取数据时显示无关痛痒的dialog
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5 * 1000);
		if (!isDestroy) {
			fh.get(SConfig.BASE_URL + SConfig.LINDOU_getArea, new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// A failed fetch posts -200 with a fixed text, which triggers a toast and
					// closes the dialog.
					checkHandler.obtainMessage(-200, "获取城市数据失败").sendToTarget();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);

					try {
						Log.i("-------", t.toString());
						JSONObject obj = new JSONObject(t.toString());
						Message msg = new Message();
						// Clearing both lists first means a repeated response replaces the data
						// instead of appending to it.
						if (obj.getString("code").equals("200")) {
							if (list_province != null) {
								list_province.clear();
							}
							if (list_city != null) {
								list_city.clear();
							}
							JSONArray data_array = obj.getJSONArray("data");
							// For example, data with two provinces whose sublevel arrays hold 2
							// and 3 cities yields 2 entries in list_province and 5 in list_city.
							for (int i = 0; i < data_array.length(); i++) {
								JSONObject provider_obj = data_array.getJSONObject(i);
								mProviderInfo = new ProvinceInfoBean();
								mProviderInfo.setProvinceId(provider_obj.getString("provinceId"));
								mProviderInfo.setProvinceName(provider_obj.getString("provinceName"));

								JSONArray city_array = provider_obj.getJSONArray("sublevel");
								for (int j = 0; j < city_array.length(); j++) {
									JSONObject city_obj = city_array.getJSONObject(j);
									mCityInfo = new CityInfo();
									mCityInfo.setCityId(city_obj.getString("cityId"));
									mCityInfo.setCityName(city_obj.getString("cityName"));
									mCityInfo.setProvinceId(city_obj.getString("provinceId"));
									list_city.add(mCityInfo);
								}
								mProviderInfo.setCityInfos(list_city);
								list_province.add(mProviderInfo);
							}
							// The handler recognises this exact text to tell a loaded list from a
							// saved address, since both use what 200.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Area result: the extras "result" and "result_id" give the label and the id that is later
		// submitted. Any other code pair, such as a cancelled picker, changes nothing.
		if (requestCode == 1000 && resultCode == 1001) {
			String result_city = data.getStringExtra("result");
			String result_city_id = data.getStringExtra("result_id");
			area.setText(result_city);
			SConfig.newaddress_area_id = result_city_id;

		}
		// City result: the area id is cleared and the label reset, so an area picked for an
		// earlier city cannot be submitted with the new one.
		if (requestCode == 1002 && resultCode == 1003) {
			String result_province = data.getStringExtra("result_city");
			String result_province_id = data.getStringExtra("result_id");
			city.setText(result_province);
			SConfig.newaddress_city = result_province;
			SConfig.newaddress_city_id = result_province_id;
			SConfig.newaddress_area_id="";
			area.setText("请选择");
		}
	}

	// Handler
	private Handler checkHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			// Any reply other than 200 closes the shared progress dialog here, unless destroyed;
			// for 200 the branches below close it.
			if (msg.what != 200 && !isDestroy) {
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
			}
			switch (msg.what) {
			case 200:
				if (!isDestroy) {
                    // A 200 from the save call finishes the screen with result 1011 only when the
                    // server message is exactly this text.
                    if (msg.obj.toString().equals("地址添加成功")){
                        Intent intent=new Intent();
                        setResult(1011,intent);
                        if (Tools.progressDialog.isShowing()){
                            Tools.progressDialog.dismiss();
                        }
                        finish();
                    }
					if (msg.obj.toString().equals("获取城市数据成功")) {
						if (!isDestroy) {
							Toast.makeText(TheNewAddressActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						}
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}
				}

				break;
			// A 400 closes the dialog without a toast.
			case 400:
				if (!isDestroy) {
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;

			case -200:
				if (!isDestroy) {
					// For -200 the server's message, or the failed request's, is shown to the user.
					Toast.makeText(TheNewAddressActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;

			}
			// Returning true marks the message as handled.
			return true;
		}
	});

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Replies that arrive later can still post to checkHandler; the isDestroy checks there
		// keep them away from this screen's UI.
		isDestroy = true;
		// A null token removes every pending message and callback of this handler.
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
		// Clearing the static picks makes the next new-address screen start with no city or area
		// chosen.
		SConfig.newaddress_area_id="";
		SConfig.newaddress_city_id="";
		SConfig.newaddress_city="";
	}

}
