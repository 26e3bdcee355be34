package com.cyvaza.lingdou;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * The start command (see README): starts the app from LoadingActivity as the launcher does, with the
 * replacement server running, lets its timers run, follows the screens it opens, then carries out the
 * steps of -Dlingdou.steps (separated by ';'): tap:ID, type:ID=TEXT, item:ID=POSITION, dtap:ID and
 * ditem:ID=POSITION (in the dialog on top), sms:ID=PHONE (types the code the server sent to PHONE), wait:SECONDS, back. A screen
 * that closes hands its result to the one below, as on a device. After each it prints the screen it is on, the texts of its visible
 * views and the newest toast, and saves a PNG of the screen in target/screens/. With -Dlingdou.user=NAME
 * the app starts logged in as a new user (registered through the server) whose baby is called NAME.
 */
@RunWith(LingdouTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class RunApp {

	/** The screens open, the top one first, each with the controller that runs its lifecycle as the system does. */
	private final Deque<ActivityController<Activity>> stack = new ArrayDeque<ActivityController<Activity>>();
	/** The intent each screen of the stack was started with and whether a result was asked for. */
	private final Deque<IntentForResult> started = new ArrayDeque<IntentForResult>();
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
		open(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
		settle();
		report("start");
		for (String step : System.getProperty("lingdou.steps", "").split(";")) {
			if (step.trim().isEmpty()) {
				continue;
			}
			String[] kv = step.trim().split(":", 2);
			String arg = kv.length > 1 ? kv[1] : "";
			Activity a = stack.peek().get();
			if (kv[0].equals("tap")) {
				a.findViewById(id(arg)).performClick();
			} else if (kv[0].equals("dtap")) {
				ShadowDialog.getLatestDialog().findViewById(id(arg)).performClick();
			} else if (kv[0].equals("type")) {
				String[] it = arg.split("=", 2);
				((TextView) a.findViewById(id(it[0]))).setText(it[1]);
			} else if (kv[0].equals("sms")) {
				String[] it = arg.split("=", 2);
				((TextView) a.findViewById(id(it[0]))).setText(LingdouTestRunner.server.store.codes.get(it[1]));
			} else if (kv[0].equals("item") || kv[0].equals("ditem")) {
				String[] it = arg.split("=", 2);
				AdapterView<?> list = (AdapterView<?>) (kv[0].equals("item") ? a.findViewById(id(it[0]))
						: ShadowDialog.getLatestDialog().findViewById(id(it[0])));
				int pos = Integer.parseInt(it[1]);
				list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
			} else if (kv[0].equals("wait")) {
				Thread.sleep((long) (Double.parseDouble(arg) * 1000));
			} else if (kv[0].equals("back")) {
				a.onBackPressed();
			}
			settle();
			report(step);
		}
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
		for (int round = 0; round < 8; round++) {
			Thread.sleep(250);
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			Activity top = stack.peek().get();
			IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
			if (next != null) {
				stack.peek().pause().stop();
				open(Class.forName(next.intent.getComponent().getClassName()), next.intent);
				started.push(next);
				round = 0;
			} else if (top.isFinishing() && stack.size() > 1) {
				stack.pop();
				IntentForResult asked = started.pop();
				// the screen below comes back to the front: onRestart, the result it asked for, onResume
				ActivityController<Activity> below = stack.peek();
				if (!below.get().isFinishing()) {
					below.restart();
					if (asked.requestCode >= 0) {
						shadowOf(below.get()).receiveResult(asked.intent, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
					}
					below.resume();
				}
				round = 0;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void open(Class<?> cls, Intent intent) {
		stack.push(Robolectric.buildActivity((Class<Activity>) cls, intent).setup());
	}

	private void report(String step) throws Exception {
		Activity a = stack.peek().get();
		StringBuilder out = new StringBuilder("\n== after " + step + ": " + a.getClass().getName() + (a.isFinishing() ? " (finishing)" : "") + "\n");
		texts(a.getWindow().getDecorView(), out);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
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
