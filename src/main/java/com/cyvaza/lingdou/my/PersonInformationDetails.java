/*
 * Shows the person details layout and fills its circular head image with the bundled default
 * portrait drawable.
 */
package com.cyvaza.lingdou.my;

import android.app.Activity;
import android.os.Bundle;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.tools.CircularImage;

public class PersonInformationDetails extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personinformationdetails);
		CircularImage headimg=(CircularImage) findViewById(R.id.personinfoDetails_headImg);
		headimg.setImageResource(R.drawable.head_portrait);
	}

}
