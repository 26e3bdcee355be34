package com.cyvaza.lingdou;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvaza.lingdou.doudougroup.PublishTest;
import com.cyvaza.lingdou.video.MovieRecorderView;
import com.cyvaza.lingdou.video.RecordClipTest;

/**
 * The start command (see README): starts the app from LoadingActivity as the launcher does, with the
 * replacement server running, lets its timers run, follows the screens it opens, then carries out the
 * steps of -Dlingdou.steps (separated by ';'): tap:ID or tap:ID=N (a finger's press and release on the first or Nth shown view with
 * that id), type:ID=TEXT, item:ID=POSITION, scroll:ID (swipes a list to its last row), dtap:ID and ditem:ID=POSITION (in the dialog or
 * pop-up window on top), sms:ID=PHONE (types the code the server sent to PHONE), invite:ID (types the newest invitation code),
 * hold:ID=SECONDS, answer:FILE or answer (answers the request to another app), wait:SECONDS, back (the back key, to the dialog or
 * pop-up on top, or another app, or else the screen). A request to another app is printed and shows until answered or closed.
 * A step acts on the shown view with that id (the app's, else Android's), as a finger reaches only those; one that finds none
 * says so and ends the command. The screen is drawn in frames as the app's time passes, as a display does.
 * A screen that closes hands its result to the one that asked for it, as on a device; when the last screen closes or the app ends
 * its process, the command says that the app has closed and stops. After each it prints the screen it is on, the texts of its visible
 * views and the newest toast, and saves a PNG of the screen in target/screens/. With -Dlingdou.user=NAME
 * the app starts logged in as a new user (registered through the server) whose baby is called NAME; -Dlingdou.pictures=DIR puts
 * the pictures of DIR into the device's MediaStore.
 */
@RunWith(LingdouTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class RunApp {

	/** The screens open, the top one first, each with the controller that runs its lifecycle as the system does. */
	private final Deque<Screen> stack = new ArrayDeque<Screen>();
	private int shots;

	@Test
	public void run() throws Exception {
		File[] old = new File("target/screens").listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		if (System.getProperty("lingdou.user") != null) {
			Screens.newUser(System.getProperty("lingdou.user"));
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a device's player plays any file: here every source plays for a minute
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		if (System.getProperty("lingdou.pictures") != null) {
			pictures(new File(System.getProperty("lingdou.pictures")));
		}
		open(LoadingActivity.class, null, null);
		settle();
		report("start");
		for (String step : System.getProperty("lingdou.steps", "").split(";")) {
			if (step.trim().isEmpty()) {
				continue;
			}
			String[] kv = step.trim().split(":", 2);
			String arg = kv.length > 1 ? kv[1] : "";
			if (stack.isEmpty()) {
				System.out.println("\n== the app has closed; " + step + " and the steps after it are not carried out");
				return;
			}
			try {
				if (stack.peek().controller == null) {
					// another app shows: its answer, or the back key that closes it without one
					if (!kv[0].equals("answer") && !kv[0].equals("back")) {
						throw new Missing("another app shows, which back or answer closes");
					}
					answer(stack.peek(), kv[0].equals("answer") ? arg : "");
				} else if (kv[0].equals("answer")) {
					throw new Missing("no request to another app to answer");
				} else {
					act(kv[0], arg);
				}
			} catch (Missing e) {
				System.out.println("\n== " + step + ": " + e.getMessage() + "; this step and the steps after it are not carried out");
				return;
			}
			settle();
			report(step);
		}
	}

	/** Carries out a step on the screen on top. */
	private void act(String kind, String arg) throws Exception {
		Activity a = stack.peek().controller.get();
		View screen = a.getWindow().getDecorView();
		View top = onTop(a);
		if (kind.equals("tap") || kind.equals("dtap")) {
			String[] it = arg.split("=", 2);
			View root = kind.equals("tap") ? screen : top;
			int n = it.length > 1 ? Integer.parseInt(it[1]) : 0;
			List<View> views = all(root, it[0]);
			if (n >= views.size()) {
				throw new Missing("no shown view " + arg);
			}
			touch(root, views.get(n));
		} else if (kind.equals("type")) {
			String[] it = arg.split("=", 2);
			((TextView) shown(screen, it[0])).setText(it[1]);
		} else if (kind.equals("sms")) {
			String[] it = arg.split("=", 2);
			((TextView) shown(screen, it[0])).setText(LingdouTestRunner.server.store.codes.get(it[1]));
		} else if (kind.equals("invite")) {
			List<JSONObject> invites = Screens.rows("invites");
			if (invites.isEmpty()) {
				throw new Missing("no invitation code made yet");
			}
			((TextView) shown(screen, arg)).setText(invites.get(invites.size() - 1).getString("inviteCode"));
		} else if (kind.equals("hold")) {
			String[] it = arg.split("=", 2);
			hold(screen, shown(screen, it[0]), (long) (Double.parseDouble(it[1]) * 1000));
		} else if (kind.equals("item") || kind.equals("ditem")) {
			String[] it = arg.split("=", 2);
			AdapterView<?> list = list(kind.equals("item") ? screen : top, it[0]);
			int pos = Integer.parseInt(it[1]);
			if (list.getAdapter() == null || pos >= list.getAdapter().getCount()) {
				throw new Missing("no row " + pos + " in " + it[0]);
			}
			list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
		} else if (kind.equals("scroll")) {
			scroll(screen, list(screen, arg));
		} else if (kind.equals("wait")) {
			// the time passes for the app too: its timers and carousels move on
			long ms = (long) (Double.parseDouble(arg) * 1000);
			Thread.sleep(ms);
			frames(ms);
		} else if (kind.equals("back")) {
			// the back key goes to the window on top, as on a device: a dialog or pop-up if one shows, else the screen
			View target = top != null ? top : screen;
			target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
	}

	/** The newest dialog or pop-up window that shows over this screen or a screen hosted in it, as the window on top. */
	private static View onTop(Activity a) {
		View screen = a.getWindow().getDecorView();
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = windows.size() - 1; i >= 0; i--) {
			View w = windows.get(i);
			Context owner = w.getContext();
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			// a screen hosted in this one (LocalActivityManager) has its window inside this screen's
			View window = owner instanceof Activity ? ((Activity) owner).getWindow().peekDecorView() : null;
			if (window != null && window.getRootView() == screen && w != screen && w.isShown()) {
				return w;
			}
		}
		return null;
	}

	/** A lookup that finds nothing: the command says so in one line and stops. */
	private static class Missing extends RuntimeException {
		Missing(String message) {
			super(message);
		}
	}

	/** The first view with that id that is shown in the window, as a finger can reach only those. */
	private static View shown(View root, String name) {
		List<View> views = all(root, name);
		if (views.isEmpty()) {
			throw new Missing("no shown view " + name);
		}
		return views.get(0);
	}

	/** The first shown list with that id. */
	private static AdapterView<?> list(View root, String name) {
		for (View v : all(root, name)) {
			if (v instanceof AdapterView) {
				return (AdapterView<?>) v;
			}
		}
		throw new Missing("no shown list " + name);
	}

	/** The shown views with that id, in the window's order (a list's rows from the top). */
	private static List<View> all(View root, String name) {
		List<View> found = new ArrayList<View>();
		find(root, id(name), found);
		return found;
	}

	private static void find(View v, int id, List<View> found) {
		if (v == null || !v.isShown()) {
			return;
		}
		if (v.getId() == id) {
			found.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			find(((ViewGroup) v).getChildAt(i), id, found);
		}
	}

	/** An id of the app's R.id, else of Android's own. */
	private static int id(String name) {
		try {
			return R.id.class.getField(name).getInt(null);
		} catch (Exception e) {
			try {
				return android.R.id.class.getField(name).getInt(null);
			} catch (Exception e2) {
				throw new Missing("no view id " + name);
			}
		}
	}

	/** The view's shown part, whose centre a finger presses, brought on screen first as a finger would scroll to it; null when no scrolling shows it. */
	private static Rect shownPart(View v) {
		Rect r = new Rect();
		if (!v.getGlobalVisibleRect(r) || r.width() < v.getWidth() || r.height() < v.getHeight()) {
			v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		}
		return v.getGlobalVisibleRect(r) ? r : null;
	}

	/** A finger's press and release at the centre of the view's shown part. */
	private static void touch(View root, View v) {
		Rect r = shownPart(v);
		if (r == null) {
			// off screen where no scrolling brings it (another page of a pager): clicked as before
			v.performClick();
			return;
		}
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(finger(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY()));
		root.dispatchTouchEvent(finger(t, t + 80, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY()));
	}

	/** Presses the view, lets that much of the app's time pass and releases it; a clip the recorder wrote gets the first frame a device's decoder would find. */
	private void hold(View root, View v, long ms) {
		Rect r = shownPart(v);
		if (r == null) {
			throw new Missing("no part of the view on screen to hold");
		}
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(finger(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY()));
		frames(ms);
		root.dispatchTouchEvent(finger(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY()));
		ShadowLooper.idleMainLooper();
		for (View recorder : all(root, "movieRecorderView")) {
			File clip = ((MovieRecorderView) recorder).getmVecordFile();
			if (clip != null && clip.isFile()) {
				RecordClipTest.frameOf(clip.getPath());
			}
		}
	}

	/**
	 * Answers the request to another app as that app would, and closes it: with a file, RESULT_OK and the file's uri, or for the
	 * camera the picture written to EXTRA_OUTPUT (else handed decoded as the "data" extra); without one, RESULT_CANCELED.
	 */
	private void answer(Screen other, String file) throws Exception {
		int code = Activity.RESULT_CANCELED;
		Intent data = null;
		if (!file.isEmpty()) {
			File picked = new File(file).getAbsoluteFile();
			if (!picked.isFile()) {
				throw new Missing("no file " + file);
			}
			code = Activity.RESULT_OK;
			Uri output = other.asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(other.asked.intent.getAction())) {
				data = new Intent().setData(Uri.fromFile(picked));
			} else if (output != null) {
				new File(output.getPath()).getParentFile().mkdirs();
				Files.copy(picked.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} else {
				data = new Intent().putExtra("data", BitmapFactory.decodeFile(picked.getPath()));
			}
		}
		stack.pop();
		comeBack(other, code, data);
	}

	/** The screen below a closed one comes back to the front: onRestart, the result it asked for, onResume. */
	private void comeBack(Screen closed, int code, Intent data) {
		Screen back = stack.peek();
		if (back != null) {
			back.controller.restart();
			if (closed.asked.requestCode >= 0 && closed.caller == back) {
				shadowOf(back.controller.get()).receiveResult(closed.asked.intent, code, data);
			}
			back.controller.resume();
		}
	}

	/** Puts the picture files of the folder into the device's MediaStore, as PublishTest does. */
	private static void pictures(File dir) {
		Robolectric.setupContentProvider(PublishTest.DeviceImages.class, MediaStore.AUTHORITY);
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File f : files) {
			if (f.getName().toLowerCase().matches(".*\\.(png|jpe?g|gif|bmp|webp)")) {
				ContentValues v = new ContentValues();
				v.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
				RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
			}
		}
	}

	/** Swipes up, as a finger flings the list, until its last row shows, then once more at its end. */
	private void scroll(View root, AdapterView<?> list) {
		for (int swipe = 0; swipe < 40; swipe++) {
			boolean end = list.getAdapter() == null || list.getLastVisiblePosition() >= list.getAdapter().getCount() - 1 && whole(list.getChildAt(list.getChildCount() - 1));
			// the finger moves over the list, or over what scrolls it where too little of the list shows
			Rect r = new Rect();
			View over = list;
			while ((!over.getGlobalVisibleRect(r) || r.height() < root.getHeight() / 3) && over.getParent() instanceof View) {
				over = (View) over.getParent();
			}
			float from = r.bottom - r.height() / 10f, to = r.top + r.height() / 10f;
			long t = SystemClock.uptimeMillis();
			root.dispatchTouchEvent(finger(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), from));
			for (int k = 1; k <= 10; k++) {
				root.dispatchTouchEvent(finger(t, t + 10 * k, MotionEvent.ACTION_MOVE, r.exactCenterX(), from + (to - from) * k / 10));
			}
			root.dispatchTouchEvent(finger(t, t + 110, MotionEvent.ACTION_UP, r.exactCenterX(), to));
			frames(2000);
			if (end) {
				return;
			}
		}
	}

	private static boolean whole(View row) {
		Rect r = new Rect();
		return row == null || row.getGlobalVisibleRect(r) && r.height() == row.getHeight();
	}

	private static MotionEvent finger(long down, long at, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
		e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
		return e;
	}

	/** Lets timers and server answers run, and follows the screens that open or close. */
	private void settle() throws Exception {
		for (int round = 0; round < 8 && !stack.isEmpty(); round++) {
			Thread.sleep(250);
			frames(3000);
			// the last round ends on a still screen, or after a second more of frames
			for (long still = SystemClock.uptimeMillis() + 1000; round == 7 && dirty() && SystemClock.uptimeMillis() < still;) {
				frames(100);
			}
			if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
				stack.clear();
				return;
			}
			// a screen below the top that has finished leaves the stack
			Iterator<Screen> below = stack.iterator();
			for (below.next(); below.hasNext();) {
				Screen s = below.next();
				if (s.controller != null && s.controller.get().isFinishing()) {
					s.controller.destroy();
					below.remove();
				}
			}
			Screen top = stack.peek();
			if (top.controller == null) {
				continue;
			}
			IntentForResult next = shadowOf(top.controller.get()).getNextStartedActivityForResult();
			if (next != null) {
				top.controller.pause().stop();
				if (next.intent.getComponent() == null) {
					// a request to another app: it shows until it answers or the back key closes it
					stack.push(new Screen(null, next, top));
					System.out.println("\n== the app asks another app: " + describe(next.intent));
				} else {
					open(Class.forName(next.intent.getComponent().getClassName()), next, top);
				}
				round = 0;
			} else if (top.controller.get().isFinishing()) {
				stack.pop();
				top.controller.pause();
				Activity closed = top.controller.get();
				comeBack(top, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
				top.controller.stop().destroy();
				round = 0;
			}
		}
	}

	/** Lets the app's time pass in frames of 100 ms, each drawn as a display draws it, so that scrolls and pagers move on. */
	private void frames(long ms) {
		for (long t = 0; t < ms && !stack.isEmpty(); t += 100) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (stack.peek().controller != null) {
				Activity a = stack.peek().controller.get();
				draw(a.getWindow().getDecorView());
				draw(onTop(a));
			}
		}
	}

	private static Bitmap frame;

	private static void draw(View root) {
		if (root == null || root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
			frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		}
		root.draw(new Canvas(frame));
	}

	/** Whether the screen has asked to be drawn again since its last frame (an animation runs). */
	private boolean dirty() {
		return !stack.isEmpty() && stack.peek().controller != null && stack.peek().controller.get().getWindow().getDecorView().isDirty();
	}

	@SuppressWarnings("unchecked")
	private void open(Class<?> cls, IntentForResult asked, Screen caller) {
		Intent intent = asked != null ? asked.intent : new Intent(Intent.ACTION_MAIN);
		stack.push(new Screen(Robolectric.buildActivity((Class<Activity>) cls, intent).setup(), asked, caller));
	}

	/** What a request to another app asks: its action, data, type and extras. */
	private static String describe(Intent intent) {
		StringBuilder out = new StringBuilder(String.valueOf(intent.getAction()));
		out.append(" data=").append(intent.getData()).append(" type=").append(intent.getType());
		for (String key : intent.getExtras() != null ? intent.getExtras().keySet() : new java.util.HashSet<String>()) {
			out.append(' ').append(key).append('=').append(intent.getExtras().get(key));
		}
		return out.toString();
	}

	/** An open screen: its controller (none for another app), the intent it was started with (and whether a result was asked for), and who started it. */
	private static class Screen {
		final ActivityController<Activity> controller;
		final IntentForResult asked;
		final Screen caller;

		Screen(ActivityController<Activity> controller, IntentForResult asked, Screen caller) {
			this.controller = controller;
			this.asked = asked;
			this.caller = caller;
		}
	}

	private void report(String step) throws Exception {
		if (stack.isEmpty()) {
			System.out.println("\n== after " + step + ": the app has closed");
			return;
		}
		if (stack.peek().controller == null) {
			System.out.println("\n== after " + step + ": another app shows: " + describe(stack.peek().asked.intent));
			return;
		}
		Activity a = stack.peek().controller.get();
		StringBuilder out = new StringBuilder("\n== after " + step + ": " + a.getClass().getName() + (a.isFinishing() ? " (finishing)" : "") + "\n");
		texts(a.getWindow().getDecorView(), out);
		View top = onTop(a);
		if (top != null) {
			out.append(((WindowManager.LayoutParams) top.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION ? "  [dialog]\n" : "  [pop-up]\n");
			texts(top, out);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			out.append("  [toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		View root = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + (++shots) + "-" + a.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream png = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		out.append("  [png] ").append(file.getPath());
		System.out.println(out);
	}

	private static void texts(View v, StringBuilder out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String name = "";
			try {
				name = v.getResources().getResourceEntryName(v.getId());
			} catch (Exception e) {
				// a view without a resource id
			}
			out.append("  ").append(name).append(": ").append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
