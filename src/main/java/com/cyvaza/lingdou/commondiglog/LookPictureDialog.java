/*
 * Shows a certificate image in a centered dialog by downloading it on a background thread. The
 * worker first probes the URL with checkURL, then opens it again to decode a Bitmap, saves a PNG
 * copy under the cache directory and posts message 0 so checkHandler puts the bitmap into
 * imageView. A failed probe or any exception posts message 1, which shows a toast; the bitmap
 * field carries the image from the worker to the handler.
 */
package com.cyvaza.lingdou.commondiglog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.tools.SConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class LookPictureDialog extends Dialog implements OnClickListener {
	private Bitmap bitmap;
	private ImageView imageView;
	private static final String CACHE = "/LingDou/LookPic";// 图片缓存目录
	/**
	 * This runs getSDPath() during construction. Without mounted external storage it falls back to
	 * the app's files directory.
	 */
	private String filePath = getSDPath() + CACHE;// 图片直接保存到该地址

	/**
	 * Bound to the looper of the thread that constructs the dialog, so the image view and toast
	 * are touched on that thread rather than on the download worker.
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


	public LookPictureDialog(Context context,List<Map<String, String>> strMessage) {
		this(context, R.style.CustomProgressDialog, strMessage);	
	}

	public LookPictureDialog(Context context, int theme,final List<Map<String, String>> strMessage) {
		super(context, theme);
		this.setContentView(R.layout.mygroup_dialog);	
		
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;	
		
		TextView title=(TextView)findViewById(R.id.myGroup_RewardName);
		title.setText("证书");
		
		imageView = (ImageView) findViewById(R.id.reward_pieture);
		
		// With an empty list nothing is downloaded and the image view keeps its layout content.
		if(!strMessage.isEmpty()){
				new Thread() {
					public void run() {
						try {
							String head_url = SConfig.BASE_URL_IMG+strMessage.get(0).get("picture");
							// Escaped slashes are unescaped first, so a path such as pic\/a.png
							// becomes pic/a.png; the same replaced string is used for the probe
							// and the download.
							if (checkURL(head_url.replace("\\/", "/"))) {
								URL url = new URL(head_url.replace("\\/", "/"));
								InputStream is = url.openStream();
								try {
								bitmap = BitmapFactory.decodeStream(is);	
								// The file name comes from challenge_id, e.g. id 42 gives
								// id=42.png, so reopening the same challenge overwrites one file.
								savePic(bitmap,"id=" + strMessage.get(0).get("challenge_id")+ ".png");
								Message msg = new Message();
								msg.what = 0;
								checkHandler.sendMessage(msg);					
								} finally {
									is.close();
								}
							} else {
								Message msg = new Message();
								msg.what = 1;
								checkHandler.sendMessage(msg);
							}				
						} catch (Exception e) {
							// Exceptions are printed and the "no image" toast is shown.
							e.printStackTrace();
							checkHandler.sendEmptyMessage(1);
						}
					}
				}.start();		
		}
	
		View view = findViewById(R.id.myGroup_dialog_exit);
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.myGroup_dialog_exit: 
			this.dismiss();
			break;
			
		}
	}
	
	//保存图片
	public void savePic(Bitmap pic, String strFileName) {
		// Any existing file with this name is deleted first, then the bitmap is written as PNG;
		// PNG is lossless, so the quality value 90 has no effect.
		String filePath =isExistsFilePath();
		String imageName = strFileName;
		File file = new File(filePath, imageName);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			if (fos != null) {
				pic.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	//判断图片路径是否存在
	private String isExistsFilePath() {
		// Recomputes the path on each call, updates the filePath field and creates missing parent
		// directories with mkdirs.
		filePath = getSDPath() + CACHE;
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return filePath;
	}
	
	// 获取存储路径
	private String getSDPath() {
		File sdDir = null;
		// Only the MEDIA_MOUNTED state counts as usable; read-only or other states are treated
		// like an absent card.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		} else {
			Log.e("ERROR", "没有内存卡");
		}
		return sdDir == null ? getContext().getFilesDir().toString() : sdDir.toString();
	}
	
	// 校验图片URL是否能打开
	public boolean checkURL(String url) {
		// Gives true only for HTTP 200; a 404 or any other code, or a thrown IOException, gives
		// false, which leads to the no-image toast.
		boolean value = false;
		try {
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			try {
			if (conn.getResponseCode() != 200) {
				value = false;
			} else {
				value = true;
			}
			} finally {
				// The probe connection is closed before the worker opens a second connection to
				// fetch the image.
				conn.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return value;
	}
}
