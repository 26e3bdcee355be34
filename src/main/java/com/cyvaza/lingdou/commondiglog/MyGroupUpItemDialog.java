/*
 * Shows one certificate: the constructor fills the title from the first list entry and starts a
 * background thread that downloads the image. The thread posts a message to checkHandler, which on
 * the thread that built the dialog either shows the bitmap or toasts. With an empty list nothing
 * is loaded and the title keeps the layout's text; the exit view dismisses the dialog.
 */
package com.cyvaza.lingdou.commondiglog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.MyGroupBean;
import com.cyvaza.lingdou.tools.SConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 证书图片对话框：标题为第一条证书的奖励名称，图片在后台线程从BASE_URL_IMG加rewardImage下载。
 */
public class MyGroupUpItemDialog extends Dialog implements OnClickListener {
	/**
	 * Written by the download thread before it posts its message, then read by the handler; stays
	 * null when the download fails.
	 */
	private Bitmap bitmap;
	private ImageView imageView;

	/**
	 * what 0 显示下载到的图片，what 1 提示暂无图片。
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				imageView.setImageBitmap(bitmap);
				break;

			case 1:
				Toast.makeText(getContext(), "暂无图片", Toast.LENGTH_SHORT).show();
				break;
			}
			return true;
		}
	});

	public MyGroupUpItemDialog(Context context, List<MyGroupBean> list) {
		this(context, R.style.CustomProgressDialog, list);
	}

	public MyGroupUpItemDialog(Context context, int theme, final List<MyGroupBean> list) {
		super(context, theme);
		this.setContentView(R.layout.mygroup_dialog);

		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;

		imageView = (ImageView) findViewById(R.id.reward_pieture);

		// An empty list skips both the title and the download, so no message is ever sent.
		if (!list.isEmpty()) {
			TextView title = (TextView) findViewById(R.id.myGroup_RewardName);
			title.setText(list.get(0).getRewardName());

			new Thread() {
				public void run() {
					Message msg = new Message();
					HttpURLConnection conn = null;
					try {
						String img_url = SConfig.BASE_URL_IMG + list.get(0).getRewardImage();
						conn = (HttpURLConnection) new URL(
								img_url.replace("\\/", "/")).openConnection();
						// Any non-200 reply leaves bitmap null and ends in the no-image toast.
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							InputStream is = conn.getInputStream();
							bitmap = BitmapFactory.decodeStream(is);
							is.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (conn != null) {
							conn.disconnect();
						}
					}
					// decodeStream returns null for data it cannot decode, which also leads to
					// what 1.
					msg.what = bitmap != null ? 0 : 1;
					checkHandler.sendMessage(msg);
				}
			}.start();
		}

		View view = findViewById(R.id.myGroup_dialog_exit);
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myGroup_dialog_exit:
			this.dismiss();
			break;
		}
	}
}
