/*
 * Displays the static challengenotview layout; it keeps no state and handles no input.
 */
package com.cyvaza.lingdou.challenge;

import android.app.Activity;
import android.os.Bundle;

import com.cyvaza.lingdou.R;

/**
 * 创建界面viewpage
 */
public class ViewpageChallengeNotView extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challengenotview);
	}
}
