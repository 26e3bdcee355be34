/*
 * Shows the web page for a home banner in a WebView with JavaScript and zoom on, keeps following
 * links inside that WebView, and lets the back key walk the page history before it closes.
 */
package com.cyvaza.lingdou.shouye;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyvaza.lingdou.R;

/**
 * 首页轮播图（类型4）对应的网页，地址由extra "url"传入
 */
public class BannerActivity extends Activity implements View.OnClickListener {
	private WebView webview;

	private View myback_img;
	private TextView mytitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banner);
		initTitle();
		webview = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);

		// 链接都在本页内打开
		webview.setWebViewClient(new webViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		myback_img = findViewById(R.id.my_title_back);
		myback_img.setOnClickListener(this);

		mytitle = (TextView) findViewById(R.id.mytitle);
		// The title is fixed and does not follow the page's own title.
		mytitle.setText("详情");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title-bar button closes at once, skipping the history that the back key walks.
		case R.id.my_title_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先在网页历史中后退，没有历史时关闭页面
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView the link is handled; the explicit loadUrl does the
			// navigation itself.
			view.loadUrl(url);
			return true;
		}
	}
}
