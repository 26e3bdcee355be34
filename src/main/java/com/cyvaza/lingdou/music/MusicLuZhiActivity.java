/*
 * Records one AMR voice clip and hands its path back to the calling screen. The single button
 * alternates between startRecord and stopRecord, and isRecording picks the branch; the back key
 * and onDestroy check the same flag. A path is returned only when MediaRecorder stops cleanly.
 * Otherwise the file is deleted and an empty path is returned.
 */
package com.cyvaza.lingdou.music;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.doudougroup.DouGroupFaBuActivity;

import java.io.File;
import java.io.IOException;

/**
 * 录音页：点按钮开始录音，再点一次停止，把录音文件路径以 musicPath 返回给发布页（请求码 1005）。
 * 返回键时录音中的文件丢弃，返回空路径。
 */
public class MusicLuZhiActivity extends Activity implements View.OnClickListener {

	private Chronometer chronometer;
	private View musiclz_btn;
	private MediaRecorder mediaRecorder;
	private boolean isRecording = false;
	private File musicFile;// 录音文件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_musiclz);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		musiclz_btn = findViewById(R.id.musiclz_btn);
		musiclz_btn.setBackgroundResource(R.drawable.music_lz_start);
		musiclz_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.musiclz_btn:
			if (!isRecording) {
				startRecord();
			} else {
				// A failed stop deletes the file, so no unusable clip is left on storage, and the
				// caller gets an empty path.
				if (stopRecord()) {
					backWithPath(musicFile.getAbsolutePath());
				} else {
					musicFile.delete();
					backWithPath("");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 录到 /LingDou/music/<毫秒>.amr，文件先建好。
	 */
	private void startRecord() {
		// The folder is created on first use; mkdirs also creates any missing parent folders.
		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/LingDou/music/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Naming each file by the millisecond timestamp gives every recording its own file.
		musicFile = new File(dir, System.currentTimeMillis() + ".amr");
		try {
			musicFile.createNewFile();
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// MediaRecorder requires the format and encoder to be set after the audio source and
			// before setOutputFile and prepare.
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(musicFile.getAbsolutePath());
			mediaRecorder.prepare();
			mediaRecorder.start();
			// Set only after start succeeds, so a failure leaves the button in its start state and
			// the next tap tries again.
			isRecording = true;
			musiclz_btn.setBackgroundResource(R.drawable.music_lz_stop);
			chronometer.setBase(SystemClock.elapsedRealtime());
			chronometer.start();
		} catch (IOException e) {
			e.printStackTrace();
			// On failure the recorder is released and the empty file is removed; isRecording stays
			// false.
			releaseRecorder();
			musicFile.delete();
		} catch (RuntimeException e) {
			// 没有录音权限或麦克风被占用
			e.printStackTrace();
			releaseRecorder();
			musicFile.delete();
		}
	}

	/**
	 * 返回 false 表示没录下可用的内容（录得太短时 MediaRecorder.stop 会抛异常）。
	 */
	private boolean stopRecord() {
		boolean ok = true;
		chronometer.stop();
		musiclz_btn.setBackgroundResource(R.drawable.music_lz_start);
		// Cleared before stop, so even if stop throws, later taps, the back key and onDestroy
		// treat the recording as over.
		isRecording = false;
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
			ok = false;
		}
		// Released on both outcomes, which leaves mediaRecorder null.
		releaseRecorder();
		return ok;
	}

	/**
	 * Null-checked because startRecord can fail before the recorder exists, for example when
	 * createNewFile throws.
	 */
	private void releaseRecorder() {
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	private void backWithPath(String path) {
		Intent intent = new Intent(this, DouGroupFaBuActivity.class);
		intent.putExtra("musicPath", path);
		// Result code 1005 is returned instead of RESULT_OK, and setResult delivers the extras
		// whatever component the intent names.
		setResult(1005, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isRecording) {
				// The partial recording is discarded even if stop succeeded.
				stopRecord();
				musicFile.delete();
			}
			backWithPath("");
			// Consuming the key skips the default finish; backWithPath sets the result and
			// finishes instead.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the microphone if the activity is destroyed mid-recording. The file is kept and no
		// result is set.
		if (isRecording) {
			stopRecord();
		}
	}
}
