/*
 * Shows the province list the caller passes under "list_province" and, when a row is tapped,
 * returns that province's name and id to the caller with result code 1003, then closes.
 */
package com.cyvaza.lingdou.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.ChooseCityAdapter;
import com.cyvaza.lingdou.bean.ProvinceInfoBean;

import java.util.ArrayList;
import java.util.List;

public class MyChooseCityActivity extends Activity{
	private ListView listView;
	private List<ProvinceInfoBean>  mylist = new ArrayList<ProvinceInfoBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mychoosecity);
		
		getIntent();
		listView=(ListView) findViewById(R.id.list_myChooseCity);
		if (mylist!=null) {
			mylist.clear();
		}
		// The field is replaced with the caller's list, and both the adapter and the click
		// listener read this same list, so the caller must supply the extra for rows to appear.
		mylist=(ArrayList<ProvinceInfoBean>)getIntent().getSerializableExtra("list_province");
		ChooseCityAdapter adapter = new ChooseCityAdapter(this, mylist); 
	    listView.setAdapter(adapter); 
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String result = mylist.get(position).getProvinceName();
				Intent intent = new Intent(); 
				
				intent.putExtra("result_city",result);
				intent.putExtra("result_id", mylist.get(position).getProvinceId());
				
				// The caller tells this reply apart by code 1003 and reads "result_city" and
				// "result_id" from its extras.
				MyChooseCityActivity.this.setResult(1003, intent); 
				finish();
			}
		});
	}
}
