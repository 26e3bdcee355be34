/*
 * Edits or deletes one saved delivery address. onCreate starts an asynchronous GET for the
 * province/city tree and fills the form from intent extras. It seeds the static SConfig selection
 * fields only when they are empty. The two picker activities return choices through
 * onActivityResult, which overwrites those fields. Submit validates the form and posts a JSON
 * body; delete posts only the user and address ids. All three requests report to checkHandler,
 * which dismisses the shared Tools.progressDialog and, on the matching server message, finishes
 * with result 1012 (saved) or 1009 (deleted).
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

public class TheEditAddressActivity extends Activity implements android.view.View.OnClickListener{
	private View myback_img ,myright_img;
	private TextView mytitle;
	private View chooseCity,chooseArea;
	private TextView city,area;
	private EditText detailedAddress,recipient,phoneNum;
	private View submit;
	private View layout_mytitle_right;
	private SharedPreferences preferences;
	/**
	 * Set only in onDestroy; checked before posting requests and inside the handler so late
	 * replies do not touch a destroyed screen.
	 */
	private boolean isDestroy=false;
	/**
	 * Scratch references reused for each province and city while getlistInfo parses the response.
	 */
	private ProvinceInfoBean mProviderInfo;
	private CityInfo mCityInfo;
	/**
	 * Stays empty until the area request succeeds; while empty, tapping the upper-region row opens
	 * nothing.
	 */
	private List<ProvinceInfoBean> list_province=new ArrayList<ProvinceInfoBean>();
	/**
	 * A single flat list that collects the cities of every province during parsing.
	 */
	private List<CityInfo> list_city=new ArrayList<CityInfo>();
	 /**
	  * Returned unchanged to the caller after a delete, so it can tell which entry was removed.
	  */
	 String position;
	 /**
	  * Identifies the address in both the save and the delete bodies.
	  */
	 String addressId_msg;
	 private CheckBox box;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "lingdou" preferences hold the userId that both request bodies send.
		preferences=getSharedPreferences("lingdou", MODE_PRIVATE);
		setContentView(R.layout.activity_edit_address);
		if(!isDestroy){
			// The reply arrives later, so the picker lists are still empty while the rest of
			// onCreate runs.
			getlistInfo();
		}
		intitle();
		init();
		// Every key below is read without a null check. "Default" and "Area" must be present,
		// because equals and split are called on them.
		Bundle bundle=getIntent().getExtras();
		position=bundle.getString("Position");
		addressId_msg=bundle.getString("AddressId");
		String address_msg=bundle.getString("Address");
		String people_msg=bundle.getString("People");
		String phone_msg=bundle.getString("Phone");
		String defaultAddress_msg=bundle.getString("Default");
		// "Area" has the form "city-area"
		String[] addressParts=bundle.getString("Area").split("-");
		// For "A-B", the city is "A" and the area is "B". An Area value with no "-" yields one
		// part, and reading index 1 throws.
		String city_msg=addressParts[0];
		String area_msg=addressParts[1];
		city.setText(city_msg);
		area.setText(area_msg);
		// In SConfig, the "city" fields hold the upper level (Province_id) and "area_id" holds the
		// lower level (CityId). Values left by a picker are kept; only empty ones are seeded from
		// the extras.
		if(SConfig.editoraddress_city==null||SConfig.editoraddress_city.equals("")){
			SConfig.editoraddress_city=city_msg;
		}
		if(SConfig.editoraddress_city_id==null||SConfig.editoraddress_city_id.equals("")){
			SConfig.editoraddress_city_id=bundle.getString("Province_id");
		}
		if(SConfig.editoraddress_area_id==null||SConfig.editoraddress_area_id.equals("")){
			SConfig.editoraddress_area_id=bundle.getString("CityId");
		}
		detailedAddress.setText(address_msg);
		detailedAddress.setSelection(detailedAddress.getText().length());
		recipient.setText(people_msg);
		phoneNum.setText(phone_msg);
		// The server marks the default address with "1"; jsonStr sends the same 1/0 back.
		if(defaultAddress_msg.equals("1")){
			box.setChecked(true);
		}else{
			box.setChecked(false);
		}
	}
	
	/**
	 * All three requests report here: what 200 is success, -200 a server refusal or a failed
	 * request, shown as a toast, 400 any other code.
	 */
	private Handler checkHandler =new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Every non-200 result closes the progress dialog before the switch, unless destroyed.
			if(msg.what!=200&&!isDestroy){
				if(Tools.progressDialog.isShowing()){
					Tools.progressDialog.dismiss();}
			}
			// The area-list success message also arrives as 200. It matches neither text below, so
			// it only closes the dialog.
			switch (msg.what) {
			case 200:
				if(!isDestroy){
					// Save success is recognised by the exact server message text. A 200 reply
					// with any other text leaves the screen open.
					if(msg.obj.toString().equals("地址更新成功")){
						Intent intent=new Intent();
						intent.putExtra("result_position", "编辑地址成功");
						// Result code 1012 with "result_position" tells the caller the edit
						// succeeded.
						setResult(1012, intent);
						if(Tools.progressDialog.isShowing()){
			        		Tools.progressDialog.dismiss();
			        	}
						finish();
					}
					if(msg.obj.toString().equals("数据删除成功")){
						// Deleting the address also blanks the cached haswaitReward_* entries in
						// the same preferences file; commit writes them synchronously.
						SharedPreferences haswaitReward=getSharedPreferences("lingdou", MODE_PRIVATE);
						SharedPreferences.Editor editor=haswaitReward.edit();
						editor.putString("haswaitReward_address", "");
						editor.putString("haswaitReward_area", "");
						editor.putString("haswaitReward_phone", "");
						editor.putString("haswaitReward_people", "");
						editor.putString("haswaitReward_addressId", "");
						editor.commit();
						Intent intent=new Intent();
						intent.putExtra("result_position", position);
						// Result code 1009 carries the original position back to the caller.
						setResult(1009, intent);
						finish();
					}
					if(Tools.progressDialog.isShowing()){
			        	Tools.progressDialog.dismiss();
			        }
				};
				break;
			// Reached on a server -200, on a network failure, or on a JSON parse error in save or
			// delete; the message text is shown as a toast.
			case -200:
				if(!isDestroy){
					Toast.makeText(TheEditAddressActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					if(Tools.progressDialog.isShowing()){
						Tools.progressDialog.dismiss();}
				};
				break;
			case 400:
				if(!isDestroy){
					if(Tools.progressDialog.isShowing()){
			        	Tools.progressDialog.dismiss();
			        }
				};
				break;
			default:
				break;
			}
			return true;
		}
	});
	
	private void init() {
		chooseCity=findViewById(R.id.layout_editAddressCity);
		chooseCity.setOnClickListener(this);
		chooseArea=findViewById(R.id.layout_editAddressArea);
		chooseArea.setOnClickListener(this);
		submit=findViewById(R.id.layout_editAddress_submit);
		submit.setOnClickListener(this);
		city=(TextView) findViewById(R.id.editAddress_city);
		area=(TextView) findViewById(R.id.editAddress_area);
		detailedAddress=(EditText) findViewById(R.id.edit_DetailedAddress);
		recipient=(EditText) findViewById(R.id.edit_recipient);
		phoneNum=(EditText) findViewById(R.id.editAddress_phoneNum);
		box=(CheckBox) findViewById(R.id.editaddress_checkbox);
		layout_mytitle_right=findViewById(R.id.layout_mytitle_right);
		layout_mytitle_right.setOnClickListener(this);
	}

	private void intitle() {
		myback_img=findViewById(R.id.my_title_back);
		myback_img.setOnClickListener(this);
		mytitle=(TextView) findViewById(R.id.mytitle);
		mytitle.setText("编辑地址");
		myright_img=findViewById(R.id.my_title_right);
		myright_img.setBackgroundResource(R.drawable.delete_address);
		
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.my_title_back:
			finish();
			break;
		// The delete request is sent as soon as this row is tapped.
		case R.id.layout_mytitle_right://删除地址
			if(!isDestroy){
				getQueryRemoveAddress();
			}
			break;
		case R.id.layout_editAddressCity://选择上级地区
			Intent intent_chooseCity=new Intent(this,MyChooseCityActivity.class);
			// The picker starts only once the province list has loaded; before that the tap is
			// silently ignored.
			if(list_province.size()>0){
				intent_chooseCity.putExtra("list_province", (Serializable)list_province);
				startActivityForResult(intent_chooseCity, 1002);
			}
			break;
		case R.id.layout_editAddressArea://选择下级地区
			// An empty upper-level name means nothing is selected yet, so the lower-level picker
			// is refused.
			if(SConfig.editoraddress_city.equals("")){
				Toast.makeText(this, "请先选择上级地区!", Toast.LENGTH_SHORT).show();;
				return;
			}
			intent=new Intent(this,MyChooseAreaActivity.class);
			if(list_city.size()>0){
				// The picker receives the full city list together with the currently chosen
				// upper-level id.
				intent.putExtra("list", (Serializable)list_city);
				intent.putExtra("provinceId", SConfig.editoraddress_city_id);
				startActivityForResult(intent, 1000);
			}
			break;
		case R.id.layout_editAddress_submit://修改地址
			// The lower-level id is cleared whenever a new upper level is picked, so a fresh lower
			// pick is required before saving.
			if(SConfig.editoraddress_area_id==null||SConfig.editoraddress_area_id.equals("")){
				Toast.makeText(this, "请选择地区", Toast.LENGTH_SHORT).show();;
				return;
			}
			// Rejects blank or whitespace-only text, then moves focus to the field so the user can
			// type at once.
			if(detailedAddress.getText().toString().trim()==null||detailedAddress.getText().toString().trim().length()==0||"".equals(detailedAddress.getText().toString().trim())){
				Toast.makeText(this, "请输入详细地址!", Toast.LENGTH_SHORT).show();
				detailedAddress.setFocusable(true); 
				detailedAddress.setFocusableInTouchMode(true);
				detailedAddress.requestFocus(); 
				detailedAddress.requestFocusFromTouch();
				return;
			}
			if(recipient.getText().toString().trim()==null||recipient.getText().toString().trim().length()==0||"".equals(recipient.getText().toString().trim())){
				Toast.makeText(this, "请输入联系人!", Toast.LENGTH_SHORT).show();
				recipient.setFocusable(true); 
				recipient.setFocusableInTouchMode(true);
				recipient.requestFocus(); 
				recipient.requestFocusFromTouch();
				return;
			}
			if(phoneNum.getText().toString().trim()==null||phoneNum.getText().toString().trim().length()==0||"".equals(phoneNum.getText().toString().trim())){
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				phoneNum.setFocusable(true); 
				phoneNum.setFocusableInTouchMode(true);
				phoneNum.requestFocus(); 
				phoneNum.requestFocusFromTouch();
				return;
			}
			// A non-empty phone number must also pass Tools.isMobileNO before anything is sent.
			if(!Tools.isMobileNO(phoneNum.getText().toString().trim())){
				Toast.makeText(this, "手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
				return;
			}
			getQuerySaveAddress();
			break;
		default:
			break;
		}
	}
	private void getQueryRemoveAddress(){
		// The dialog opens before the request. Failure and parse errors report to the handler,
		// which dismisses it.
		Tools.showProgress(this, R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		// Up to 3 retries with a 5000 ms timeout; the same settings are used for all three
		// requests.
		fh.configRequestExecutionRetryCount(3); //设置重试次数
		fh.configTimeout(5000);//超时时间5秒
		AjaxParams params=new AjaxParams();
		// The JSON body is passed through Tools.JsonObjectStr and sent as the single form field
		// HTTP_RAW_POST_DATA.
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(jsonStrRemoveAddress()));
		if(!isDestroy){
			fh.post(SConfig.BASE_URL+SConfig.LINDOU_removeAddress,params,new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					checkHandler.obtainMessage(-200, "删除地址失败").sendToTarget();
				}
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.i("删除地址:", t.toString());
					try {
						JSONObject obj=new JSONObject(t.toString());
						Message msg=new Message();
						// "code" is compared as a string. A missing "code" or "message" key throws
						// JSONException and is reported as a failed delete.
						if(obj.getString("code").equals("200")){//成功！
							msg.what= 200;
							msg.obj=obj.getString("message");
							checkHandler.sendMessage(msg);
						}else if(obj.getString("code").equals("-200")){
							msg.what= -200;
							msg.obj=obj.getString("message");
							checkHandler.sendMessage(msg);
						}else{//其他
							msg.what= 400;
							msg.obj=obj.getString("message");
							checkHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						checkHandler.obtainMessage(-200, "删除地址失败").sendToTarget();
					}
				}
		});}
	}
	private void getQuerySaveAddress(){
		Tools.showProgress(this, R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3); //设置重试次数
		fh.configTimeout(5000);//超时时间5秒
		AjaxParams params=new AjaxParams();
		// The body comes from jsonStr, which reads the form and the SConfig lower-level id at the
		// moment of the tap.
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(jsonStr()));
		if(!isDestroy){
			fh.post(SConfig.BASE_URL+SConfig.LINDOU_saveAddress,params,new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					checkHandler.obtainMessage(-200, "保存地址失败").sendToTarget();
				}
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject obj=new JSONObject(t.toString());
						Message msg=new Message();
						// Same code mapping as delete: 200, -200, and every other code becomes
						// 400.
						if(obj.getString("code").equals("200")){//成功！
							msg.what= 200;
							msg.obj=obj.getString("message");
							checkHandler.sendMessage(msg);
						}else if(obj.getString("code").equals("-200")){
							msg.what= -200;
							msg.obj=obj.getString("message");
							checkHandler.sendMessage(msg);
						}else{//其他
							msg.what= 400;
							msg.obj=obj.getString("message");
							checkHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						checkHandler.obtainMessage(-200, "保存地址失败").sendToTarget();
					}
				}
		});}
	}
	/**
	 * Builds the save body. cityId takes the lower-level id, and default is 1 or 0 from the
	 * checkbox.
	 */
	private String jsonStr(){
		JSONObject obj=new JSONObject();
		try {
			obj.put("userId", preferences.getString("userId", ""));
			obj.put("addressId", addressId_msg);
			obj.put("cityId", SConfig.editoraddress_area_id);
			obj.put("address", detailedAddress.getText());
			obj.put("people", recipient.getText());
			obj.put("phone", phoneNum.getText());
			if(box.isChecked()){
				obj.put("default", 1);
			}else{
				obj.put("default", 0);
			}
			Log.i("添加地址", "cityId:"+SConfig.editoraddress_area_id+"...addressId"+addressId_msg+"...default:"+box.isChecked());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	};
	/**
	 * The delete body needs only the user and the address id.
	 */
	private String jsonStrRemoveAddress(){
		JSONObject obj=new JSONObject();
		try {
			obj.put("userId", preferences.getString("userId", ""));
			obj.put("addressId", addressId_msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	};
	/**
	 * Parses "data" as an array of provinces, each with a "sublevel" array of cities, into
	 * list_province and list_city.
	 */
	private void getlistInfo(){
		Tools.showProgress(this, R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3); //设置重试次数
		fh.configTimeout(5000);//超时时间5秒
		if(!isDestroy){
			fh.get(SConfig.BASE_URL+SConfig.LINDOU_getArea, new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					checkHandler.obtainMessage(-200, "获取城市数据失败").sendToTarget();
				}
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject obj=new JSONObject(t.toString());
						Message msg=new Message();
						if(obj.getString("code").equals("200")){//成功！
							// Both lists are cleared first, so a repeated successful load does not
							// duplicate entries.
							if(list_province!=null){
								list_province.clear();
							}
							if(list_city!=null){
								list_city.clear();
							}
							JSONArray data_array=obj.getJSONArray("data");
							for (int i = 0; i < data_array.length(); i++) {
								JSONObject provider_obj=data_array.getJSONObject(i);
								mProviderInfo=new ProvinceInfoBean();
								mProviderInfo.setProvinceId(provider_obj.getString("provinceId"));
								mProviderInfo.setProvinceName(provider_obj.getString("provinceName"));
								JSONArray city_array=provider_obj.getJSONArray("sublevel");
								for (int j = 0; j < city_array.length(); j++) {
									JSONObject city_obj=city_array.getJSONObject(j);
									mCityInfo=new CityInfo();
									mCityInfo.setCityId(city_obj.getString("cityId"));
									mCityInfo.setCityName(city_obj.getString("cityName"));
									mCityInfo.setProvinceId(city_obj.getString("provinceId"));
									list_city.add(mCityInfo);
								}
								// Every province is given the same list_city reference. For
								// example, two provinces with 2 and 3 cities both end up pointing
								// to one list of 5 cities.
								mProviderInfo.setCityInfos(list_city);
								list_province.add(mProviderInfo);
							}
							// Success is reported with a fixed local text, which the handler
							// treats only as a cue to close the dialog.
							msg.what= 200;
							msg.obj="获取城市数据成功";
							checkHandler.sendMessage(msg);
						}else if(obj.getString("code").equals("-200")){
							msg.what= -200;
							msg.obj=obj.getString("message");
							checkHandler.sendMessage(msg);
						}else{//其他
							msg.what= 400;
							msg.obj=obj.getString("message");
							checkHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Unlike save and delete, a parse error here closes the dialog directly
						// and shows no toast.
						if(!isDestroy){
							if(Tools.progressDialog.isShowing()){
								Tools.progressDialog.dismiss();
							}
						}
					}
				}
			});}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The lower-level picker replies with result 1001, putting the name in "result" and the id
		// in "result_id".
		if(requestCode==1000&&resultCode==1001){//地区
			String result_city=data.getStringExtra("result");
			String result_city_id=data.getStringExtra("result_id");
			area.setText(result_city);
			SConfig.editoraddress_area_id=result_city_id;
		}
		// The upper-level picker replies with result 1003. The lower-level id and label are reset
		// so an old lower region cannot be saved under a new upper one.
		if(requestCode==1002&&resultCode==1003){//市
			String result_province=data.getStringExtra("result_city");
			String result_province_id=data.getStringExtra("result_id");
			city.setText(result_province);
			SConfig.editoraddress_city=result_province;
			SConfig.editoraddress_city_id=result_province_id;
			SConfig.editoraddress_area_id="";
			area.setText("请选择");
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Marks the screen as gone so replies that arrive later skip UI work in the handler.
		isDestroy=true;
		// Clearing the static selection lets the next edit screen seed it from its own extras in
		// onCreate.
		SConfig.editoraddress_area_id="";
		SConfig.editoraddress_city_id="";
		// Drops messages already queued, so none of them can finish the screen or show a toast
		// after destruction.
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
		SConfig.editoraddress_city="";
	}

}
