/*
 * Lists the signed-in user's saved addresses from the server and lets a row be either returned to
 * the caller or opened for editing. onCreate reads the mode flag from the intent, wires the title
 * bar and, when a userId is stored, posts that userId as JSON. onSuccess fills the shared list,
 * keeps the default address in the "lingdou" preferences, and sends a message to checkHandler,
 * which builds the adapter and closes the progress dialog. Request codes 1008 (edit) and 1010
 * (new) come back through onActivityResult, and onRestart clears and refetches the list.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.MyAddressAdapter;
import com.cyvaza.lingdou.bean.MyAddressBean;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类作用描述 管理我的地址
 */
public class AddressAdministrationActivity extends Activity implements View.OnClickListener{

	/**
	 * Private "lingdou" preferences: supplies userId for the request and holds the cached
	 * default-address keys (haswaitReward_*).
	 */
	private SharedPreferences preferences;
	
	private ListView listView;
	private View myback_img;
	private View myright_img;
	private TextView mytitle;
	
	/**
	 * Shared by the network callback (appends), both click paths (read by position) and every
	 * adapter built here; it must be emptied before each refetch or rows would appear twice.
	 */
	private List<MyAddressBean> list=new ArrayList<MyAddressBean>();
	private MyAddressAdapter adapter;
	
	/**
	 * Scratch reference reassigned for each parsed array element; each new bean is appended to
	 * list.
	 */
	private MyAddressBean addressBean;
	
	/**
	 * "1" turns a row click into picking an address for the caller instead of opening the editor.
	 */
	public static String myWaitReward="0";
	
	/**
	 * Set in onDestroy; checked before sending the request and before touching the dialog, toasts
	 * or adapter, so late callbacks leave a finished screen alone.
	 */
	private boolean isDestroy=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		preferences=getSharedPreferences("lingdou", MODE_PRIVATE);
		
		setContentView(R.layout.activity_addressadministration);
		
		// Static, so it outlives this instance, but it is reset on every create; a missing extra
		// means "0" (edit mode).
		myWaitReward=getIntent().hasExtra("myHasWaitReward")?getIntent().getStringExtra("myHasWaitReward"):"0";
		
		intitle();
		
		listView=(ListView) findViewById(R.id.list_address);

		if(list.size()>0){
			list.clear();
		}
		
		// With no stored userId nothing is fetched and the list stays empty.
		if(!preferences.getString("userId", "").equals("")){
			getAddressInfo();
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				// Pick mode: the row's id, address, area, phone and name go back with result code
				// 1003. SConfig's flag is set to "1", and the mode is reset to "0" so the next
				// opening defaults to editing.
				if(myWaitReward.equals("1")){
					Intent intent=new Intent();
					intent.putExtra("waitReward_addressId", list.get(position).getAddressId());
					intent.putExtra("waitReward_address", list.get(position).getDetailedAddress());
					intent.putExtra("waitReward_area", list.get(position).getCityArea());
					intent.putExtra("waitReward_phone", list.get(position).getPhoneNum());
					intent.putExtra("waitReward_name", list.get(position).getCompellation());
					setResult(1003, intent);
					SConfig.waitReceivedAward_address="1";
					myWaitReward="0";
					finish();
				}else{
					// Edit mode: every field of the row plus its position (as a string) goes to
					// the editor under request 1008. Replies 1009 (deleted) and 1012 (changed) are
					// handled in onActivityResult.
					Intent intent=new Intent(AddressAdministrationActivity.this,TheEditAddressActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("AddressId", list.get(position).getAddressId());
					bundle.putString("CityId", list.get(position).getCityId());
					bundle.putString("Province_id", list.get(position).getProvince_id());
					bundle.putString("Address", list.get(position).getDetailedAddress());
					bundle.putString("People", list.get(position).getCompellation());
					bundle.putString("Phone", list.get(position).getPhoneNum());
					bundle.putString("Default", list.get(position).getDefaultAddress());
					bundle.putString("Area", list.get(position).getCityArea());
					bundle.putString("Position", position+"");
					intent.putExtras(bundle);
					startActivityForResult(intent, 1008);	
				}
			}

		});
	}

	/*
	 * 获取地址信息
	 */
	private void getAddressInfo(){
		// The dialog stays up until a failure, a parse error or checkHandler dismisses it.
		Tools.showProgress(this, R.string.dialog_msg, true);
		
		FinalHttp fh=new FinalHttp();
		// Up to 3 retries, each with a 5000 ms timeout.
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params=new AjaxParams();
		// The whole body is one form field carrying the JSON from jsonStr, passed through
		// Tools.JsonObjectStr.
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(jsonStr()));
		if(!isDestroy){
			fh.post(SConfig.BASE_URL+SConfig.LINDOU_getAddress, params, new AjaxCallBack<Object>(){
				
				@Override
				public void onStart() {
					super.onStart();
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// A network failure only closes the dialog; the list keeps whatever it held
					// and no message is shown.
					if(Tools.progressDialog.isShowing()){
						Tools.progressDialog.dismiss();
					}
				}
				
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.i("地址信息", t.toString());
					try {
						// The reply carries "code": "200" comes with a "data" array, and "-200" or
						// any other code comes with "message".
						JSONObject obj=new JSONObject(t.toString());
						Message msg=new Message();
						if(obj.getString("code").equals("200")){
							JSONArray array=obj.getJSONArray("data");
							JSONObject jsonObject2=null;
							
							// getString throws on any missing key, which ends the loop. Rows
							// parsed before the error stay in list, but no message is sent, so
							// nothing is rendered and only the catch block closes the dialog.
							for(int i=0;i<array.length();i++){
								jsonObject2=array.getJSONObject(i);
								addressBean=new MyAddressBean();
								//获得地址信息数据
								addressBean.setAddressId(jsonObject2.getString("addressId"));
								addressBean.setCityId(jsonObject2.getString("city_id"));
								addressBean.setProvince_id(jsonObject2.getString("province_id"));
								addressBean.setCompellation(jsonObject2.getString("people"));
								addressBean.setPhoneNum(jsonObject2.getString("phone"));
								addressBean.setCityArea(jsonObject2.getString("area"));
								addressBean.setDetailedAddress(jsonObject2.getString("address"));
								addressBean.setDefaultAddress(jsonObject2.getString("default"));
								
								//是否是默认地址1是默认地址，0不是默认地址
								if(jsonObject2.getString("default").equals("1")){
									SharedPreferences sPreferences=getSharedPreferences("lingdou", MODE_PRIVATE);
									SharedPreferences.Editor editor=sPreferences.edit();
									editor.putString("haswaitReward_address", jsonObject2.getString("address")); //收货地址
									editor.putString("haswaitReward_area", jsonObject2.getString("area")); //收货地区
									editor.putString("haswaitReward_phone", jsonObject2.getString("phone")); //收货电话
									editor.putString("haswaitReward_people", jsonObject2.getString("people")); //收货人
									editor.putString("haswaitReward_addressId", jsonObject2.getString("addressId")); //收货人编号
									editor.commit();
								}else if(jsonObject2.getString("default").equals("0")&&jsonObject2.getString("addressId").equals(preferences.getString("haswaitReward_addressId", ""))){
									SharedPreferences sPreferences=getSharedPreferences("lingdou", MODE_PRIVATE);
									SharedPreferences.Editor editor=sPreferences.edit();
									editor.putString("haswaitReward_address", ""); //收货地址
									editor.putString("haswaitReward_area", ""); //收货地区
									editor.putString("haswaitReward_phone", ""); //收货电话
									editor.putString("haswaitReward_people", ""); //收货人
									editor.putString("haswaitReward_addressId", ""); //收货人编号
									editor.commit();
								}
								
								list.add(addressBean);
							}
							// checkHandler in case 200 checks for this exact text before it
							// renders the list.
							msg.what=200;
							msg.obj="添加地址信息成功";
							checkHandler.sendMessage(msg);
							
						}else if(obj.getString("code").equals("-200")){
							msg.what=-200;
							msg.obj=obj.getString("message");
							checkHandler.sendMessage(msg);
						}else{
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
	
	/**
	 * Builds {"userId": stored id}, which is the empty string when none is stored; a JSONException
	 * is only printed.
	 */
	private String jsonStr(){
		JSONObject object=new JSONObject();
		try {
			object.put("userId", preferences.getString("userId", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * Any code other than 200 closes the dialog first; for 200 the dialog closes only after the
	 * adapter is attached.
	 */
	private Handler checkHandler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (!isDestroy&&msg.what!=200) {
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
			}

			switch (msg.what) {
			case -200:
				if (!isDestroy) {
					Toast.makeText(AddressAdministrationActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			case 400:
				if (!isDestroy) {
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;
			case 200:
				if (!isDestroy) {
					if(msg.obj.toString().equals("添加地址信息成功")){
						if (!isDestroy){
							// Each successful load wraps the same list in a fresh adapter.
							adapter=new MyAddressAdapter(AddressAdministrationActivity.this, list);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							if (Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();
							}
						}
					}
				}
				break;
			}
			return true;
		}
	});
	
	/**
	 * The back view and the add view both route to onClick; the right view's background becomes
	 * the add-address icon.
	 */
	private void intitle(){
		myback_img=findViewById(R.id.my_title_back);
		myback_img.setOnClickListener(this);
		mytitle=(TextView) findViewById(R.id.mytitle);
		mytitle.setText("地址管理");
		myright_img=findViewById(R.id.my_title_right);
		myright_img.setBackgroundResource(R.drawable.addtheaddress);
		myright_img.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.my_title_back:
				finish();
			break;

		case R.id.my_title_right:
			// Its reply, 1011, only rebuilds the adapter over the current list.
			Intent intent=new Intent(this,TheNewAddressActivity.class);
			startActivityForResult(intent, 1010);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//删除一个地址
		if(requestCode==1008&&resultCode==1009){
			String result_position=data.getStringExtra("result_position");
			Log.i("position", result_position);
			list.remove(result_position);
			adapter=new MyAddressAdapter(this, list);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			myWaitReward="0";
		}
		if(requestCode==1008&&resultCode==1012){
			Toast.makeText(this, "修改地址成功", Toast.LENGTH_SHORT).show();
		}
		
		if(requestCode==1010&&resultCode==1011){
			adapter=new MyAddressAdapter(this, list);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Rows are cleared and the existing adapter is notified so they vanish before the refetch
		// repopulates the list.
		if(list.size()>0){
			list.clear();
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
		getAddressInfo();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Marks the activity destroyed and drops queued handler messages so handleMessage does not
		// run afterwards.
		isDestroy = true;
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}
}
