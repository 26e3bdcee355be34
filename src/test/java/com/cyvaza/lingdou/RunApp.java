package com.cyvaza.lingdou;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * The start command (see README): starts the app from LoadingActivity as the launcher does, with the
 * replacement server running, lets its timers run, follows the screens it opens, then carries out the
 * steps of -Dlingdou.steps (separated by ';'): tap:ID, type:ID=TEXT, item:ID=POSITION, dtap:ID and
 * ditem:ID=POSITION (in the dialog on top), sms:ID=PHONE (types the code the server sent to PHONE), wait:SECONDS, back (the
 * back key, to the dialog on top or else the screen). A step acts on the shown view with that id, as a finger reaches only those.
 * A screen that closes hands its result to the one that asked for it, as on a device; when the last screen closes or the app ends
 * its process, the command says that the app has closed and stops. After each it prints the screen it is on, the texts of its visible
 * views and the newest toast, and saves a PNG of the screen in target/screens/. With -Dlingdou.user=NAME
 * the app starts logged in as a new user (registered through the server) whose baby is called NAME.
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
			Activity a = stack.peek().controller.get();
			View screen = a.getWindow().getDecorView();
			Dialog shows = dialog(a);
			View top = shows != null ? shows.getWindow().getDecorView() : null;
			if (kv[0].equals("tap")) {
				shown(screen, arg).performClick();
			} else if (kv[0].equals("dtap")) {
				shown(top, arg).performClick();
			} else if (kv[0].equals("type")) {
				String[] it = arg.split("=", 2);
				((TextView) shown(screen, it[0])).setText(it[1]);
			} else if (kv[0].equals("sms")) {
				String[] it = arg.split("=", 2);
				((TextView) shown(screen, it[0])).setText(LingdouTestRunner.server.store.codes.get(it[1]));
			} else if (kv[0].equals("item") || kv[0].equals("ditem")) {
				String[] it = arg.split("=", 2);
				AdapterView<?> list = (AdapterView<?>) shown(kv[0].equals("item") ? screen : top, it[0]);
				int pos = Integer.parseInt(it[1]);
				list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
			} else if (kv[0].equals("wait")) {
				Thread.sleep((long) (Double.parseDouble(arg) * 1000));
			} else if (kv[0].equals("back")) {
				// the back key goes to the window on top, as on a device: the dialog if one shows, else the screen
				View target = top != null ? top : screen;
				target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
			settle();
			report(step);
		}
	}

	/** The newest dialog if it shows over this screen. */
	private static Dialog dialog(Activity a) {
		Dialog d = ShadowDialog.getLatestDialog();
		Context owner = d != null && d.isShowing() ? d.getContext() : null;
		while (owner instanceof ContextWrapper && owner != a) {
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		return owner == a ? d : null;
	}

	/** The view with that id that is shown in the window, as a finger can reach only those. */
	private static View shown(View root, String name) {
		View found = find(root, id(name));
		if (found == null) {
			throw new IllegalArgumentException("no shown view " + name);
		}
		return found;
	}

	private static View find(View v, int id) {
		if (v == null || !v.isShown()) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static int id(String name) {
		try {
			return R.id.class.getField(name).getInt(null);
		} catch (Exception e) {
			throw new IllegalArgumentException("no view id " + name);
		}
	}

	/** Lets timers and server answers run, and follows the screens that open or close. */
	private void settle() throws Exception {
		for (int round = 0; round < 8 && !stack.isEmpty(); round++) {
			Thread.sleep(250);
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
				stack.clear();
				return;
			}
			// a screen below the top that has finished leaves the stack
			Iterator<Screen> below = stack.iterator();
			for (below.next(); below.hasNext();) {
				Screen s = below.next();
				if (s.controller.get().isFinishing()) {
					s.controller.destroy();
					below.remove();
				}
			}
			Screen top = stack.peek();
			IntentForResult next = shadowOf(top.controller.get()).getNextStartedActivityForResult();
			if (next != null) {
				top.controller.pause().stop();
				open(Class.forName(next.intent.getComponent().getClassName()), next, top);
				round = 0;
			} else if (top.controller.get().isFinishing()) {
				stack.pop();
				top.controller.pause();
				// the screen below comes back to the front: onRestart, the result it asked for, onResume
				Screen back = stack.peek();
				if (back != null) {
					back.controller.restart();
					if (top.asked.requestCode >= 0 && top.caller == back) {
						Activity closed = top.controller.get();
						shadowOf(back.controller.get()).receiveResult(top.asked.intent, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
					}
					back.controller.resume();
				}
				top.controller.stop().destroy();
				round = 0;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void open(Class<?> cls, IntentForResult asked, Screen caller) {
		Intent intent = asked != null ? asked.intent : new Intent(Intent.ACTION_MAIN);
		stack.push(new Screen(Robolectric.buildActivity((Class<Activity>) cls, intent).setup(), asked, caller));
	}

	/** An open screen: its controller, the intent it was started with (and whether a result was asked for), and who started it. */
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
		Activity a = stack.peek().controller.get();
		StringBuilder out = new StringBuilder("\n== after " + step + ": " + a.getClass().getName() + (a.isFinishing() ? " (finishing)" : "") + "\n");
		texts(a.getWindow().getDecorView(), out);
		Dialog d = dialog(a);
		if (d != null) {
			out.append("  [dialog]\n");
			texts(d.getWindow().getDecorView(), out);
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
