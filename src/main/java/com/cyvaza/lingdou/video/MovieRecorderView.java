/*
 * Records short video clips from the camera into new mp4 files while showing a live preview and a
 * progress bar. The surface callback opens the camera when the preview surface appears, if
 * isOpenCamera is set, and frees it when the surface goes away. record() creates the output file,
 * reopens the camera if needed, configures and starts MediaRecorder, then posts a 100 ms tick on
 * the main looper. Each tick advances mTimeCount and the bar until the maximum length is reached;
 * then stop() releases the recorder and camera and the listener is called.
 */
package com.cyvaza.lingdou.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cyvaza.lingdou.R;

import java.io.File;
import java.io.IOException;

/**
 * 录视频的控件：SurfaceView 显示摄像头预览，record() 用 MediaRecorder 录到
 * /LingDou/video/ 下的新 mp4 文件，进度条走时，到 record_max_time 秒自动停止并回调。
 * 属性：is_open_camera（预览出来时是否打开摄像头，默认 true）、record_max_time（秒，默认 10）、
 * width / height（视频宽高，默认 320 x 240）。
 */
public class MovieRecorderView extends LinearLayout implements
		MediaRecorder.OnErrorListener {

	/**
	 * This is also the step by which mTimeCount and the progress bar advance.
	 */
	private static final int TICK = 100;// 计时间隔，毫秒

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private ProgressBar mProgressBar;

	private MediaRecorder mMediaRecorder;
	private Camera mCamera;
	private OnRecordFinishListener mOnRecordFinishListener;

	private int mWidth;// 视频分辨率宽度
	private int mHeight;// 视频分辨率高度
	public boolean isOpenCamera;// 是否一开始就打开摄像头
	private int mRecordMaxTime;// 一次拍摄最长时间，秒
	private int mTimeCount;// 已录时间，毫秒
	private File mVecordFile = null;// 文件

	/**
	 * Ticks run on the main thread, so mTimeCount and the progress bar are only touched there.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public MovieRecorderView(Context context) {
		this(context, null);
	}

	public MovieRecorderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MovieRecorderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MovieRecorderView, defStyle, 0);
		mWidth = a.getInteger(R.styleable.MovieRecorderView_width, 320);
		mHeight = a.getInteger(R.styleable.MovieRecorderView_height, 240);
		isOpenCamera = a.getBoolean(
				R.styleable.MovieRecorderView_is_open_camera, true);
		mRecordMaxTime = a.getInteger(
				R.styleable.MovieRecorderView_record_max_time, 10);
		a.recycle();

		LayoutInflater.from(context)
				.inflate(R.layout.movie_recorder_view, this);
		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Progress is counted in milliseconds: a 10-second limit gives a maximum of 10000, which
		// is reached after 100 ticks.
		mProgressBar.setMax(mRecordMaxTime * 1000);

		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(new CustomCallBack());
	}

	private class CustomCallBack implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// With isOpenCamera false, the camera is instead opened by record() when recording
			// starts.
			if (!isOpenCamera) {
				return;
			}
			initCamera();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			freeCameraResource();
		}
	}

	/**
	 * 打开后置摄像头，竖屏预览到 SurfaceView，然后解锁给 MediaRecorder 用。
	 * 打不开时 isOpenCamera 置为 false。
	 */
	private void initCamera() {
		if (mCamera != null) {
			freeCameraResource();
		}
		try {
			mCamera = Camera.open();
			// The preview is rotated 90 degrees to match the portrait layout.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.startPreview();
			// Unlocking hands the camera to MediaRecorder; freeCameraResource locks it again
			// before stopping the preview.
			mCamera.unlock();
		} catch (Exception e) {
			e.printStackTrace();
			freeCameraResource();
			// Clearing the flag stops the surface callback from trying again, while record() still
			// calls initCamera whenever mCamera is null.
			isOpenCamera = false;
		}
	}

	private void freeCameraResource() {
		if (mCamera != null) {
			try {
				mCamera.lock();
				mCamera.stopPreview();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * 新建本次的视频文件。
	 */
	private void createRecordDir() throws IOException {
		File sampleDir = new File(Environment.getExternalStorageDirectory()
				+ "/LingDou/video/");
		if (!sampleDir.exists()) {
			sampleDir.mkdirs();
		}
		// createTempFile gives a unique name starting with "recording" and ending in .mp4, so
		// earlier clips are not overwritten.
		mVecordFile = File.createTempFile("recording", ".mp4", sampleDir);
	}

	private void initRecord() throws IOException {
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.reset();
		// mCamera is null here when opening it failed; in that case no camera is passed to the
		// recorder.
		if (mCamera != null) {
			mMediaRecorder.setCamera(mCamera);
		}
		mMediaRecorder.setOnErrorListener(this);
		mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
		// MediaRecorder needs this order: sources, then output format, then size, bit rate,
		// orientation and encoders, then output file, then prepare and start.
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setVideoSize(mWidth, mHeight);
		mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
		mMediaRecorder.setOrientationHint(90);// 竖屏录制
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mMediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
		mMediaRecorder.prepare();
		mMediaRecorder.start();
	}

	/**
	 * 开始录制；到最长时间时停止并调用 onRecordFinishListener。
	 */
	public void record(OnRecordFinishListener onRecordFinishListener) {
		this.mOnRecordFinishListener = onRecordFinishListener;
		try {
			// The count is reset first, so that a new recording starts its progress from zero.
			mTimeCount = 0;
			createRecordDir();
			if (mCamera == null) {
				initCamera();
			}
			initRecord();
			mProgressBar.setProgress(0);
			mHandler.postDelayed(mTickRunnable, TICK);
		} catch (IOException e) {
			e.printStackTrace();
			// On either failure the recorder is released and the file deleted, so getmVecordFile()
			// returns null for this attempt.
			releaseRecord();
			deleteRecordFile();
		} catch (RuntimeException e) {
			e.printStackTrace();
			releaseRecord();
			deleteRecordFile();
		}
	}

	/**
	 * 录制没开始时删掉本次的空文件，getmVecordFile() 返回 null。
	 */
	private void deleteRecordFile() {
		if (mVecordFile != null) {
			mVecordFile.delete();
			mVecordFile = null;
		}
	}

	private Runnable mTickRunnable = new Runnable() {
		@Override
		public void run() {
			mTimeCount += TICK;
			mProgressBar.setProgress(mTimeCount);
			// stop() runs before the listener, so the callback finds the recorder and camera
			// already released and the file finished.
			if (mTimeCount >= mRecordMaxTime * 1000) {// 达到指定时间，停止拍摄
				stop();
				if (mOnRecordFinishListener != null) {
					mOnRecordFinishListener.onRecordFinish();
				}
			} else {
				// The tick reschedules itself only while the count is under the limit.
				mHandler.postDelayed(this, TICK);
			}
		}
	};

	/**
	 * 停止录制，释放录制器和摄像头。
	 */
	public void stop() {
		stopRecord();
		releaseRecord();
		freeCameraResource();
	}

	private void stopRecord() {
		// Removing the tick first keeps a pending tick from running after stop() and calling the
		// listener.
		mHandler.removeCallbacks(mTickRunnable);
		if (mMediaRecorder != null) {
			// Clearing the listener keeps errors raised during stop from reaching onError.
			mMediaRecorder.setOnErrorListener(null);
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// 没录到数据时 stop 会抛异常
				e.printStackTrace();
			}
		}
	}

	private void releaseRecord() {
		if (mMediaRecorder != null) {
			mMediaRecorder.setOnErrorListener(null);
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	/**
	 * 已录时间，毫秒。
	 */
	public int getTimeCount() {
		return mTimeCount;
	}

	/**
	 * 本次录制的视频文件。
	 */
	public File getmVecordFile() {
		return mVecordFile;
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		try {
			if (mr != null) {
				// Reset returns the recorder to its idle state after an error; an exception that
				// reset throws is only logged.
				mr.reset();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 录制完成回调接口
	 */
	public interface OnRecordFinishListener {
		public void onRecordFinish();
	}
}
