/*
 * Shows the agreement page at SConfig.BASE_WWW plus "/xieyi.html" in a WebView with JavaScript,
 * file access and zoom controls enabled. Links open inside the same WebView. The hardware back key
 * steps back through page history before closing the screen, while the title-bar back button
 * closes it at once.
 */
package com.cyvaza.lingdou.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.tools.SConfig;

/**
 * 访问灵豆灵豆协议的webview
 */

public class LingDouXieYiActivity extends Activity implements View.OnClickListener {
	private WebView webview;

	private View myback_img;
	private TextView mytitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xieyi);
		initTitle();
		 webview = (WebView) findViewById(R.id.xieyi_webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);

		webview.loadUrl(SConfig.BASE_WWW + "/xieyi.html");
		webview.setWebViewClient(new webViewClient());
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		myback_img = findViewById(R.id.my_title_back);
		myback_img.setOnClickListener(this);

		mytitle = (TextView) findViewById(R.id.mytitle);
		mytitle.setText("灵豆协议");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_title_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps back through page history while there is any; only when there is none does it
		// finish the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Other keys, and the back key after finish, return false so default handling still runs.
		return false;
	}

	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps clicked links inside this WebView
			// instead of handing them to another app.
			view.loadUrl(url);
			return true;
		}
	}
}
