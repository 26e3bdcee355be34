/*
 * Records a video while the shoot button is held, then returns the file path to whichever screen
 * is named by the "ClassName" extra. Pressing the button starts recording, and the finish callback
 * posts a message to handler, which calls finishActivity. Releasing the button checks the elapsed
 * time. Between 3000 and 10000 ms the recording finishes. Under 3000 ms the file is deleted,
 * recording stops, and the static BACK flag blocks new recordings for 3 seconds. finishActivity
 * acts only while isFinish is true; onResume sets it, and onSaveInstanceState clears it and stops
 * the recorder.
 */
package com.cyvaza.lingdou.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.challenge.ChallengeFaBuActivity;
import com.cyvaza.lingdou.challenge.GoChallengeActivity;
import com.cyvaza.lingdou.doudougroup.DouGroupFaBuActivity;
import com.cyvaza.lingdou.tools.SConfig;

/**
 * 通过ClassName来判断，到底是哪个activity传过来的，当点击返回按钮时，将重新返回到指定的activity页面
 */
public class VideoMainActivity extends Activity {

	private Button mShootBtn;
	private MovieRecorderView mRecorderView;

	/**
	 * Gate for finishActivity: a finish message that arrives after onSaveInstanceState is ignored
	 * until the next onResume.
	 */
	private boolean isFinish = true;
	/**
	 * Being static, this cooldown flag is shared by every instance of this activity, not just the
	 * current one.
	 */
	private static boolean BACK = true;// 录制时间太短时，延迟3秒后才能继续录制
	/**
	 * Compared against "IndexFragment", "DouGroupFaBuActivity", "ChallengeFaBuActivity" and
	 * "GoChallengeActivity" to choose where the video path goes.
	 */
	private String ClassName;// 为了调到下一个页面设置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);

		ClassName = getIntent().getStringExtra("ClassName");
		initView();
	}

	private void initView() {
		mRecorderView = (MovieRecorderView) findViewById(R.id.movieRecorderView);

		mShootBtn = (Button) findViewById(R.id.shoot_button);
		mShootBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下拍摄按钮
					// With the camera not open, both the press and the release
					// branches are skipped.
					if (!mRecorderView.isOpenCamera) {
						return true;
					}
					// During the 3-second cooldown a press starts nothing.
					if (BACK) {
						mRecorderView
								.record(new MovieRecorderView.OnRecordFinishListener() {// 录制完成后的回调

									@Override
									public void onRecordFinish() {
										handler.sendEmptyMessage(1);// 发送空消息调用finishActivity
									}
								});
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// For example, a release at 5000 ms finishes the activity, while a release at
					// 2000 ms discards the clip and starts the cooldown.
					if (BACK && mRecorderView.isOpenCamera) {
						if (mRecorderView.getTimeCount() > 3000
								&& mRecorderView.getTimeCount() < 10000) {// 时间大于3秒、小于10秒、录制成功，调用finishActivity
							handler.sendEmptyMessage(1);// 发送空消息调用finishActivity
						} else if (mRecorderView.getTimeCount() < 3000) {// 如果录制时间太短，延迟3秒重新录制
							if (mRecorderView.getmVecordFile() != null)// 删除录制的原文件
								mRecorderView.getmVecordFile().delete();
							mRecorderView.stop();
							Toast.makeText(VideoMainActivity.this,
									"视频录制时间太短，请等待3秒后重新录制",
									Toast.LENGTH_SHORT).show();
							BACK = false;
							// This one-off Handler receives its message 3000 ms later and only
							// re-enables recording; the message content is not read.
							new Handler() {// 延迟3秒重新重新录制
								@Override
								public void handleMessage(Message msg) {
									BACK = true;// 可以录制
								}
							}.sendEmptyMessageDelayed(0, 3000);
						}
					}
				}
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		isFinish = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {// 返回键

			// Coming from IndexFragment, back just closes the screen without setting a result.
			if (!ClassName.equals("IndexFragment")) {// 如果点击返回，跳回原来的activity
				if (ClassName.equals("DouGroupFaBuActivity")) {
					Intent intent = new Intent(VideoMainActivity.this,
							DouGroupFaBuActivity.class);
					// An empty path tells the caller that no video was recorded, and it comes with
					// the same result code as a successful recording.
					intent.putExtra("VideoPath", "");

					setResult(1001, intent);
				} else if (ClassName.equals("ChallengeFaBuActivity")) {
					Intent intent = new Intent(VideoMainActivity.this,
							ChallengeFaBuActivity.class);
					intent.putExtra("VideoPath", "");

					setResult(1006, intent);
				} else if (ClassName.equals("GoChallengeActivity")) {
					Intent intent = new Intent(VideoMainActivity.this,
							GoChallengeActivity.class);
					intent.putExtra("VideoPath", "");

					setResult(SConfig.challenge_go_video, intent);
				}
			}

			finish();
		}
		// Returning false leaves the key event marked as unhandled.
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Cleared before stopping so that a pending finish message cannot start another screen
		// after state is saved.
		isFinish = false;
		mRecorderView.stop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Every message calls finishActivity, whatever its what value; both the record callback and
	 * the release branch send 1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finishActivity();
		};
	};

	private void finishActivity() {
		if (isFinish) {
			mRecorderView.stop();

			// This branch launches a new screen instead of returning a result, because
			// IndexFragment is not waiting for one.
			if (ClassName.equals("IndexFragment")) {// 如果从IndexFragment进入，跳到ChallengeFaBuActivity并传递录制到的视频的路径

				Intent intent = new Intent(VideoMainActivity.this,
						ChallengeFaBuActivity.class);
				intent.putExtra("IndexFragment_VideoPath",
						mRecorderView.getmVecordFile().toString());
				startActivity(intent);

			} else if (ClassName.equals("DouGroupFaBuActivity")) {
				Intent intent = new Intent(VideoMainActivity.this,
						DouGroupFaBuActivity.class);
				intent.putExtra("VideoPath", mRecorderView.getmVecordFile()
						.toString());

				Log.i("videoMain视频回调接口", ""
						+ mRecorderView.getmVecordFile().toString());

				setResult(1001, intent);// 数字为返回给调用方的结果码

			} else if (ClassName.equals("ChallengeFaBuActivity")) {
				Intent intent = new Intent(VideoMainActivity.this,
						ChallengeFaBuActivity.class);
				intent.putExtra("VideoPath", mRecorderView.getmVecordFile()
						.toString());

				setResult(1006, intent);
			} else if (ClassName.equals("GoChallengeActivity")) {
				Intent intent = new Intent(VideoMainActivity.this,
						GoChallengeActivity.class);
				intent.putExtra("VideoPath", mRecorderView.getmVecordFile()
						.toString());

				setResult(SConfig.challenge_go_video, intent);
			}

			finish();

		}
	}

	public interface OnShootCompletionListener {
		public void OnShootSuccess(String path, int second);

		public void OnShootFailure();
	}
}
