/*
 * Takes a serialized city list and a provinceId from the intent, keeps only that province's cities
 * and shows them. Tapping one returns its name and id with result code 1001.
 */
package com.cyvaza.lingdou.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.ChooseAreaAdapter;
import com.cyvaza.lingdou.bean.CityInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类作用描述 	我的选择地区Activity
 */
public class MyChooseAreaActivity extends Activity{

	private ListView listView;

	/**
	 * Replaced in onCreate by the list sent in the intent.
	 */
	private List<CityInfo> mylist=new ArrayList<CityInfo>();

	/**
	 * One map per matching city, keyed "cityId" and "cityName"; the adapter and the click handler
	 * share it, so positions line up.
	 */
	private List<Map<String, String>> cityMap=new ArrayList<Map<String,String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mychoosearea);
		
		Intent intent=getIntent();
		
		listView=(ListView) findViewById(R.id.list_myChooseArea);

		// Unchecked cast of the serialized "list" extra.
		mylist=(List<CityInfo>)intent.getSerializableExtra("list");
		
		// Filtering must finish before the adapter is created, because the adapter gets the filled
		// list.
		getNewCityMap(getIntent().getStringExtra("provinceId"));
		
		//区域适配器
		ChooseAreaAdapter areaAdapter=new ChooseAreaAdapter(this, cityMap);
		listView.setAdapter(areaAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

				// Returned as "result" (name) and "result_id" (id) under result code 1001.
				String result=cityMap.get(position).get("cityName");
				String result_area_id=cityMap.get(position).get("cityId");
				
				Intent intent=new Intent();
				intent.putExtra("result", result);
				intent.putExtra("result_id", result_area_id);
				setResult(1001, intent);
				finish();
			}
		});
		
	}
	
	/*
	 * 根据省份选择市区
	 */
	private void getNewCityMap(String provinceId){
		// Keeps list order. Example: provinces "1", "1", "2" with provinceId "1" give two maps; a
		// null provinceId matches nothing and leaves the list empty.
		for(int i=0;i<mylist.size();i++){
			if(mylist.get(i).getProvinceId().equals(provinceId)){
				Map<String, String> map=new HashMap<String, String>();
				map.put("cityId", mylist.get(i).getCityId());
				map.put("cityName", mylist.get(i).getCityName());
				cityMap.add(map);
			}
		}
	}
}
