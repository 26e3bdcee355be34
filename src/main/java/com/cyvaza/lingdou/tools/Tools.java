/*
 * Static helpers shared across screens: one app-wide loading dialog kept in a static field, a
 * phone-number check, connectivity and URL checks, dp-to-pixel conversion, starting a video
 * player, turning bitmaps, video files and other files into bytes, thumbnails or Base64 text, and
 * hiding the soft keyboard. The methods are independent of one another, except that showProgress
 * replaces whatever dialog progressDialog holds, so at most one loading dialog is reachable
 * through it.
 */
package com.cyvaza.lingdou.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * 公共工具：全局加载框、请求体、手机号校验、网络、图片/视频/文件转换、键盘。
 */
public class Tools {

	/**
	 * 所有页面共用的一个加载框，由 showProgress 创建。
	 */
	public static Dialog progressDialog;

	/**
	 * 新建并显示加载框（customprogressdialog 布局，loading_dialog 样式）。
	 * 上一个还开着就先关掉。
	 */
	public static void showProgress(Context context, int msgResId,
			boolean cancelable) {
		// The earlier dialog is dismissed before the field is overwritten; otherwise it would stay
		// on screen with nothing left that refers to it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		View view = LayoutInflater.from(context).inflate(
				R.layout.customprogressdialog, null);
		ImageView loadingImageView = (ImageView) view
				.findViewById(R.id.loadingImageView);
		TextView msg = (TextView) view.findViewById(R.id.msg);
		msg.setText(msgResId);
		// The spinner moves only if its drawable is an animation; any other drawable is shown
		// still.
		Drawable loading = loadingImageView.getDrawable();
		if (loading instanceof Animatable) {
			((Animatable) loading).start();
		}
		progressDialog = new Dialog(context, R.style.loading_dialog);
		progressDialog.setContentView(view);
		// The back key can close the dialog when cancelable is true, but a touch outside it never
		// does.
		progressDialog.setCancelable(cancelable);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * 请求体：原样返回 JSON 文本（放进 HTTP_RAW_POST_DATA）。
	 */
	public static String JsonObjectStr(String json) {
		return json;
	}

	/**
	 * 大陆手机号：11 位，13/14/15/17/18 开头。
	 */
	public static boolean isMobileNO(String mobiles) {
		// The pattern must match the whole string: "13812345678" passes, while "12812345678"
		// (second digit 2) and any string of 10 or 12 digits fail.
		return Pattern.matches("^1[34578]\\d{9}$", mobiles);
	}

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 当前是否有已连接的网络。
	 */
	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// When there is no active network the result is null, which counts as not connected.
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 用系统里的播放器播放网络视频。
	 */
	public static void playVideo(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a context that is not an Activity, such as the application, start the
		// player.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse(url), "video/*");
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "未找到可播放视频的程序!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 位图压成 PNG 字节（上传前 Base64 用）。
	 */
	public static byte[] readBitmap(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 本地视频的缩略图（第一帧附近）。
	 */
	public static Bitmap getBitmap(String videoPath) {
		return ThumbnailUtils.createVideoThumbnail(videoPath,
				MediaStore.Images.Thumbnails.MINI_KIND);
	}

	/**
	 * 文件内容转 Base64 字符串（录音上传）。
	 */
	public static String encodeBase64File(String path) throws Exception {
		File file = new File(path);
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		// The buffer is sized from the file length and filled by one readFully call, so the whole
		// file is held in memory.
		byte[] buffer = new byte[(int) file.length()];
		in.readFully(buffer);
		in.close();
		// DEFAULT output breaks lines every 76 characters.
		return Base64.encodeToString(buffer, Base64.DEFAULT);
	}

	/**
	 * 地址能否访问：响应码正好 200 才算。要在子线程里调。
	 */
	public static boolean checkURL(String url) {
		boolean value = false;
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url)
					.openConnection();
			// Any other response code, or any exception, leaves value false.
			if (con.getResponseCode() == 200)
				value = true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (con != null)
				con.disconnect();
		}
		return value;
	}

	/**
	 * 收起软键盘。
	 */
	public static void hintKb(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		// Without a focused view there is no window token to hide the keyboard from, so nothing
		// happens.
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
