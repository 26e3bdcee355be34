/*
 * Plays an audio url through one MediaPlayer and mirrors its position on a SeekBar. A Timer ticks
 * once a second on its own thread and posts an empty message to handleProgress on the main looper,
 * which scales position over duration to the bar's max. Buffering percent goes to the secondary
 * progress. playUrl restarts the timer and prepares asynchronously, and onPrepared starts
 * playback. Completion, error and stop each cancel the timer, and stop also releases the player
 * and sets it to null, so playUrl must not follow stop.
 */
package com.cyvaza.lingdou.music;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.SeekBar;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 音频播放：播放网络或本地(file:)地址，播放时每秒把进度写到传入的 SeekBar
 * （0..getMax()），缓冲进度写到第二进度。
 */
public class Player implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener {

	/**
	 * Null once stop has run.
	 */
	public MediaPlayer mediaPlayer;
	private SeekBar skbProgress;
	/**
	 * playUrl replaces this Timer, because a cancelled Timer cannot take new tasks.
	 */
	private Timer mTimer = new Timer();

	public Player(SeekBar skbProgress) {
		this.skbProgress = skbProgress;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		// Ticks begin at once, but handleProgress ignores them until the player is playing.
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	/**
	 * 计时线程只发消息，进度条在主线程里更新；不在播放或正在拖动进度条时不更新。
	 */
	private TimerTask mTimerTask = progressTask();

	private TimerTask progressTask() {
		return new TimerTask() {
			@Override
			public void run() {
				handleProgress.sendEmptyMessage(0);
			}
		};
	}

	private Handler handleProgress = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (mediaPlayer == null || !mediaPlayer.isPlaying()
					|| skbProgress.isPressed()) {
				return;
			}
			int position = mediaPlayer.getCurrentPosition();
			int duration = mediaPlayer.getDuration();
			// getDuration can return -1 when the length is unknown, and then the bar is left
			// alone.
			if (duration > 0) {
				// Computed in long so the product cannot overflow int. For example, max 1000 times
				// position 2,500,000 ms is 2.5e9. With 30,000 of 120,000 ms on a max of 100, the
				// bar reads 25.
				long pos = (long) skbProgress.getMax() * position / duration;
				skbProgress.setProgress((int) pos);
			}
		}
	};

	/**
	 * 异步准备，准备好后在 onPrepared 里开始播放；可在任意线程调用。
	 */
	public void playUrl(String url) {
		// A cancelled Timer cannot be rescheduled and a TimerTask cannot be scheduled twice, so
		// both are replaced.
		mTimer.cancel();
		mTimer = new Timer();
		mTimerTask = progressTask();
		mTimer.schedule(mTimerTask, 0, 1000);
		try {
			// reset returns the player to idle, so a new data source can be set after a previous
			// track.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止并释放，mediaPlayer 置空。还在准备时 MediaPlayer.stop 会抛状态异常，直接释放。
	 */
	public void stop() {
		mTimer.cancel();
		handleProgress.removeCallbacksAndMessages(null);
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Playback starts as soon as preparation ends; there is no separate play call.
		mp.start();
	}

	/**
	 * 播完把进度条拉满，调用方的进度监听据此把按钮和时间复原。
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		mTimer.cancel();
		handleProgress.removeCallbacksAndMessages(null);
		// Sets the bar to max directly, because the last timer tick may have landed short of the
		// end.
		skbProgress.setProgress(skbProgress.getMax());
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		// bufferingProgress is a percentage, and multiplying before dividing keeps precision: 40
		// on a max of 1000 gives 400.
		skbProgress.setSecondaryProgress(bufferingProgress
				* skbProgress.getMax() / 100);
	}

	/**
	 * 出错（如地址打不开）时不走 onCompletion，进度条停在原处，等调用方 stop。
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mTimer.cancel();
		// Returning true marks the error as handled.
		return true;
	}
}
