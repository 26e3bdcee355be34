/*
 * Tests of the video recorder screen simulate holding the shoot button with touch events and a
 * stepped main looper, then check what the recorder hands on: a publish screen it starts, or a
 * result for the screen that asked. hold, frameOf and recordFor are public, so other screens'
 * tests can record a clip the same way. recordFor needs the asking screen to have just started the
 * recorder for a result. frameOf must run before a clip reaches a screen that shows it, because
 * Robolectric's clip files are empty.
 */
package com.cyvaza.lingdou.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvaza.lingdou.LingdouTestRunner;
import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.Screens;
import com.cyvaza.lingdou.challenge.ChallengeFaBuActivity;
import com.cyvaza.lingdou.doudougroup.DouGroupFaBuActivity;
import com.cyvaza.lingdou.fragment.IndexFragment;
import com.cyvaza.lingdou.picture.FileUtils;

/** Recording a clip by holding the button: 3 to 10 seconds, shorter is refused; the file goes to the screen that asked. */
@RunWith(LingdouTestRunner.class)
public class RecordClipTest {

	/** Holds the shoot button for the given seconds, as a person would. */
	public static void hold(VideoMainActivity video, int seconds) {
		View button = video.findViewById(R.id.shoot_button);
		// Down and up hit the same point, so the button sees one press; the up event's time is the
		// held span, for example 4000 ms for 4 seconds.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Idling the looper for the whole span lets timers posted during the press run, as they
		// would while a finger stays down.
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
		button.dispatchTouchEvent(MotionEvent.obtain(0, seconds * 1000, MotionEvent.ACTION_UP, 10, 10, 0));
		// Runs the work the release posted, such as finishing the screen, so callers can check it
		// right afterwards.
		ShadowLooper.idleMainLooper();
	}

	/** The device's decoder would find a first frame in a real clip; under Robolectric the file is empty, so give it one. */
	public static void frameOf(String path) {
		// a device's storage folder stays put; Robolectric gives each test its own, while FileUtils keeps the first one's
		FileUtils.SDPATH = Environment.getExternalStorageDirectory() + "/LingDou/Photo_ddq/";
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		// The declared length is 4000 ms, matching the 4-second clip that recordFor records.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
		// The frame sits at 2,000,000 µs, which is 2 s, inside that 4-second length.
		ShadowMediaMetadataRetriever.addFrame(path, 2000000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
	}

	/** Opens the recorder the screen asked for, records a 4-second clip and hands the result back; returns the clip's path. */
	public static String recordFor(Activity asker) throws Exception {
		// Read before the recorder is opened, because receiveResult below pairs the result with
		// its request by this intent.
		Intent asked = shadowOf(asker).peekNextStartedActivityForResult().intent;
		VideoMainActivity video = (VideoMainActivity) Screens.next(asker);
		hold(video, 4);
		assertTrue(video.isFinishing());
		Intent result = shadowOf(video).getResultIntent();
		String path = result.getStringExtra("VideoPath");
		// The metadata goes in before the result is delivered, so the asker already finds a frame
		// when it handles the clip.
		frameOf(path);
		shadowOf(asker).receiveResult(asked, shadowOf(video).getResultCode(), result);
		return path;
	}

	@Test
	public void centreButtonRecordsAClipAndGoesOnToPublishingAChallenge() throws Exception {
		Screens.newUser("小明");
		IndexFragment index = Screens.main();
		Screens.tap(index, R.id.tu);
		VideoMainActivity video = (VideoMainActivity) Screens.next(index);
		hold(video, 5);
		assertTrue(video.isFinishing());
		Intent publish = shadowOf(video).peekNextStartedActivity();
		assertEquals(ChallengeFaBuActivity.class.getName(), publish.getComponent().getClassName());
		String path = publish.getStringExtra("IndexFragment_VideoPath");
		assertTrue(new File(path).isFile());
		// As in recordFor, the publish screen opens only after the empty file has been given a
		// frame.
		frameOf(path);
		ChallengeFaBuActivity fabu = (ChallengeFaBuActivity) Screens.next(video);
		assertEquals("重新拍摄", ((TextView) fabu.findViewById(R.id.fb_challenge_video_text)).getText().toString());
	}

	@Test
	public void theClipGoesBackToTheWorkFormThatAskedForIt() throws Exception {
		Screens.newUser("小红");
		DouGroupFaBuActivity work = Screens.start(DouGroupFaBuActivity.class, new Intent());
		Screens.tap(work, R.id.fb_ddq_video_btn);
		recordFor(work);
		assertEquals("重新拍摄", ((TextView) work.findViewById(R.id.fb_ddq_video_text)).getText().toString());
	}

	@Test
	public void aClipUnderThreeSecondsIsRefusedAndTheButtonWaitsThreeSeconds() throws Exception {
		VideoMainActivity video = Screens.start(VideoMainActivity.class, new Intent().putExtra("ClassName", "GoChallengeActivity"));
		hold(video, 2);
		assertEquals("视频录制时间太短，请等待3秒后重新录制", Screens.toast());
		assertFalse(video.isFinishing());
		// The file a refused attempt would have written. The press below must leave this same file
		// in place, showing that no new recording began.
		File refused = ((MovieRecorderView) video.findViewById(R.id.movieRecorderView)).getmVecordFile();
		assertFalse(refused.exists());
		// a press within the three seconds records nothing
		video.findViewById(R.id.shoot_button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(refused, ((MovieRecorderView) video.findViewById(R.id.movieRecorderView)).getmVecordFile());
		video.findViewById(R.id.shoot_button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		// Lets the three-second wait after the refusal pass before the next real hold.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		hold(video, 4);
		assertTrue(video.isFinishing());
		// The result code asserted here goes with the ClassName extra "GoChallengeActivity"; the
		// back test expects 1006 for another name.
		assertEquals(2000, shadowOf(video).getResultCode());
		assertTrue(new File(shadowOf(video).getResultIntent().getStringExtra("VideoPath")).isFile());
	}

	@Test
	public void aPressWhileTheCameraIsNotOpenLeavesLaterRecordersWorking() throws Exception {
		VideoMainActivity first = Screens.start(VideoMainActivity.class, new Intent().putExtra("ClassName", "GoChallengeActivity"));
		// the camera could not be opened
		((MovieRecorderView) first.findViewById(R.id.movieRecorderView)).isOpenCamera = false;
		// The failed press must leave nothing shared behind: a fresh recorder then records a
		// 4-second clip normally.
		hold(first, 1);
		VideoMainActivity video = Screens.start(VideoMainActivity.class, new Intent().putExtra("ClassName", "GoChallengeActivity"));
		hold(video, 4);
		assertTrue(video.isFinishing());
		assertTrue(new File(shadowOf(video).getResultIntent().getStringExtra("VideoPath")).isFile());
	}

	@Test
	public void backWithoutAClipReturnsAnEmptyPath() throws Exception {
		VideoMainActivity video = Screens.start(VideoMainActivity.class, new Intent().putExtra("ClassName", "ChallengeFaBuActivity"));
		video.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(video.isFinishing());
		assertEquals(1006, shadowOf(video).getResultCode());
		assertEquals("", shadowOf(video).getResultIntent().getStringExtra("VideoPath"));
		// Going back starts no other screen, unlike a finished recording in the centre-button
		// test.
		assertNull(shadowOf(video).getNextStartedActivity());
	}
}
