/*
 * Lets the user record a challenge video and submit it in two chained requests. Tapping the video
 * area opens VideoMainActivity for a result; the returned path is stored, and its thumbnail is
 * shown and saved under a timestamp file name. The start button uploads the video file first. When
 * the server answers code "200", the returned filename is stored and a message on checkHandler
 * triggers UpdateInfo, which posts the user id, challenge id, Base64 thumbnail and that filename.
 * When that succeeds, the handler replaces the old details screen with a fresh one and closes this
 * one. The isDestroy flag stops late network callbacks from touching the shared progress dialog.
 */
package com.cyvaza.lingdou.challenge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.picture.FileUtils;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;
import com.cyvaza.lingdou.video.VideoMainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GoChallengeActivity extends Activity implements View.OnClickListener {

	private SharedPreferences preferences;

	// title
	private View title_back_relative;
	private View title_title_layout;
	private TextView text_title;

	private RelativeLayout go_challenge_relative;
	private View go_challenge_lin;
	private View go_challenge_video;
	private View wangchallenge_start_btn;
	/**
	 * Local path of the recorded video; while it is empty the upload is refused.
	 */
	private String VideoPath = "";
	/**
	 * Server-side filename returned by the file upload and sent as videoPath in the second
	 * request. It stays empty until that upload succeeds.
	 */
	private String VideoPath_Path = "";
	/**
	 * Timestamp used as the thumbnail's file name; UpdataInfojsonStr rebuilds the same path to
	 * read the image back.
	 */
	private String videoImagefileName = "";
	/**
	 * Set in onDestroy and checked by the network callbacks and handler branches before they touch
	 * the progress dialog or start screens.
	 */
	private boolean isDestroy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gochallenge);
		preferences = getSharedPreferences("lingdou", Context.MODE_PRIVATE);
		initTitle();
		initView();
	}

	private void initView() {
		go_challenge_relative = (RelativeLayout) findViewById(R.id.go_challenge_relative);
		go_challenge_lin = findViewById(R.id.go_challenge_lin);
		go_challenge_video = findViewById(R.id.go_challenge_video);
		go_challenge_video.setOnClickListener(this);
		wangchallenge_start_btn = findViewById(R.id.wangchallenge_start_btn);
		wangchallenge_start_btn.setOnClickListener(this);
	}

	private void initTitle() {
		title_back_relative = this.findViewById(R.id.title_back_relative);
		title_back_relative.setVisibility(View.VISIBLE);
		title_back_relative.setOnClickListener(this);
		title_title_layout = this.findViewById(R.id.title_title_layout);
		title_title_layout.setVisibility(View.VISIBLE);
		text_title = (TextView) findViewById(R.id.title_title);
		text_title.setText("我要挑战");
		text_title.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		Intent intent;

		switch (v.getId()) {
		case R.id.go_challenge_video:
			intent = new Intent(this, VideoMainActivity.class);
			intent.putExtra("ClassName", "GoChallengeActivity");
			// The request code routes the result back to onActivityResult, and the caller's name
			// travels as the ClassName extra.
			startActivityForResult(intent, SConfig.challenge_go_video);
			break;

		case R.id.wangchallenge_start_btn:
			// The upload starts only after a recording has returned a path.
			if (VideoPath.equals("")) {
				Toast.makeText(this, "请录制视频!", Toast.LENGTH_SHORT).show();
			} else {
				upload();
			}
			break;

		case R.id.title_back_relative:
			finish();

			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		// Drops queued messages so that none reaches the handler after the screen is gone.
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SConfig.challenge_go_video:
			// A cancelled result without data leaves the previous recording in place. The
			// VideoPath extra must be present, since a null would fail at equals.
			if (data == null) {
				break;
			}
			VideoPath = data.getStringExtra("VideoPath");
			if (!VideoPath.equals("")) {
				Log.i("!!!!!!!!!",VideoPath);
				Drawable bd = new BitmapDrawable(getResources(),
						Tools.getBitmap(VideoPath));
				go_challenge_lin.setVisibility(View.GONE);
				go_challenge_relative.setBackgroundDrawable(bd);
				// The millisecond clock gives each recording its own thumbnail name, so a later
				// recording does not reuse the earlier file.
				videoImagefileName = String.valueOf(System.currentTimeMillis());
				FileUtils.saveBitmap(Tools.getBitmap(VideoPath),
						videoImagefileName);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Created on the activity's thread, so the network callbacks hand their results over as
	 * messages and the screen work runs here.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Both upload steps report success as 200 and are told apart only by the msg.obj text.
			// 200 keeps the progress dialog up so the second step runs under it; while the screen is
			// alive, every other code closes it.
			if (!isDestroy && msg.what != 200) {
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
			}

			switch (msg.what) {
			case 200:
				if(!isDestroy){
				// Second step done: finishes the details screen still in the back stack through
				// its static instance, opens a new one for the same challengeId, then closes this
				// screen.
				if (msg.obj.toString().equals("上传成功")) {
					ChallengeDetailsActivity.instance.finish();
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
					Intent intent_challengeDetails = new Intent(
							GoChallengeActivity.this,
							ChallengeDetailsActivity.class);
					intent_challengeDetails.putExtra("challengeId",
							getIntent().getStringExtra("challengeId"));
					startActivity(intent_challengeDetails);
					finish();
				}
				// First step done: VideoPath_Path is already set, so the metadata request can
				// start.
				if (msg.obj.toString().equals("视频文件上传成功")) {
					UpdateInfo();
				}
				}
				break;

			// The guard above has already closed the dialog for -200 and 400; these branches
			// repeat the same check, and msg.obj is not read.
			case -200:
				if(!isDestroy){
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
				}
				break;
			case 400:
				if(!isDestroy){
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
				}
				break;
			}
			return true;
		}
	});

	/**
	 * Second request: posts the metadata to saveUserChallenge with one retry and a 5 s timeout.
	 * Server code "200" becomes message 200 with the success text, "-200" becomes -200, and any
	 * other code becomes 400 with the server message. A reply that is not JSON only closes the
	 * dialog.
	 */
	private void UpdateInfo() {
		Tools.showProgress(this, R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(1);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		// The JSON body, passed through Tools.JsonObjectStr, travels as the single form field
		// HTTP_RAW_POST_DATA.
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(UpdataInfojsonStr()));
		if(!isDestroy){
		fh.post(SConfig.BASE_URL + SConfig.LINDOU_saveUserChallenge, params,
				new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if(!isDestroy){
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
						}
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						JSONObject obj;
						try {
							obj = new JSONObject(t.toString());
							Message msg = new Message();
							if (obj.getString("code").equals("200")) {
								msg.what = 200;
								msg.obj = "上传成功";
								checkHandler.sendMessage(msg);
							} else if (obj.getString("code").equals("-200")) {
								msg.what = -200;
								msg.obj = obj.getString("message");
								checkHandler.sendMessage(msg);
							} else {
								msg.what = 400;
								msg.obj = obj.getString("message");
								checkHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if(!isDestroy){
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
	 * Builds the metadata body. Any exception is only logged, so the result holds just the keys
	 * put before the failure. For example, if the thumbnail file is missing, FileInputStream
	 * throws before videoImage is put, and the body carries only userId and challengeId.
	 */
	private String UpdataInfojsonStr() {
		JSONObject obj = new JSONObject();
		// Assigned inside the decode expression so that the finally block can close the stream
		// even when decoding fails.
		FileInputStream fis = null;
		try {
			obj.put("userId", preferences.getString("userId", ""));
			obj.put("challengeId", getIntent().getStringExtra("challengeId"));
			// Base64.DEFAULT breaks lines every 76 characters. The path must match where the
			// thumbnail was saved under videoImagefileName.
			obj.put("videoImage", Base64.encodeToString(
					Tools.readBitmap(BitmapFactory
							.decodeStream(fis = new FileInputStream(Environment
									.getExternalStorageDirectory() + "/LingDou"
									+ "/Photo_ddq/" + videoImagefileName
									+ ".png"))), Base64.DEFAULT));
			obj.put("videoPath", VideoPath_Path);
			obj.put("remark", "");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return obj.toString();
	}

	/**
	 * First request: posts the file at VideoPath as the multipart field "file" to BASE_URL +
	 * "uploadFile", with three retries and a 5 s timeout. A "200" answer stores the server
	 * filename and sends the message that starts UpdateInfo. A "-200" answer sends -200, and any
	 * other code sends 400 with the server message.
	 */
	private void upload() {
		Tools.showProgress(this, R.string.dialog_msg, true);
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configRequestExecutionRetryCount(3);
		finalHttp.configTimeout(5000);
		try {
			File file = new File(VideoPath);
			AjaxParams params = new AjaxParams();
			params.put("file", file);
			String url = SConfig.BASE_URL;
			finalHttp
					.post(url + "uploadFile", params, new AjaxCallBack<String>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// A network failure only closes the dialog; VideoPath is kept, so a
							// second tap can retry.
							super.onFailure(t, errorNo, strMsg);
							Log.i("上传失败", String.valueOf(strMsg));
							if(!isDestroy){
							if (Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();
							}
							}
						}

						@Override
						public void onStart() {
							super.onStart();
							Log.i("开始上传", "执行");
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Log.i("11111111111", t.toString());
							JSONObject obj;
							try {
								obj = new JSONObject(t.toString());
								Message msg = new Message();
								if (obj.getString("code").equals("200")) {
									VideoPath_Path = obj.getString("filename");
									Log.i("---上传视频文件---",
											SConfig.BASE_URL_IMG
													+ VideoPath_Path);
									msg.what = 200;
									msg.obj = "视频文件上传成功";
									checkHandler.sendMessage(msg);
								} else if (obj.getString("code").equals("-200")) {
									msg.what = -200;
									msg.obj = obj.getString("message");
									checkHandler.sendMessage(msg);
								} else {
									msg.what = 400;
									msg.obj = obj.getString("message");
									checkHandler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if(!isDestroy){
								if (Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
								}
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			if (Tools.progressDialog.isShowing()) {
				Tools.progressDialog.dismiss();
			}
			Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
		}
	}
}
