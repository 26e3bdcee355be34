package com.cyvaza.lingdou;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.cyvaza.lingdou.fragment.IndexFragment;
import com.cyvaza.lingdou.login.LoginMainActivity;

/** Drives the app's screens in tests as a person would: start, type, tap, wait for the server. */
public class Screens {

	/** Starts an activity through its whole create-start-resume cycle, with shared storage mounted as on a device. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * The main screen as the app reaches it on a later run: LoadingActivity's logo, then, logged in, the
	 * main screen, or, logged out, the landing page's "browse without logging in".
	 */
	public static IndexFragment main() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("lingdou", Context.MODE_PRIVATE).edit().putString("isFirstRun", "false").commit();
		LoadingActivity loading = start(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Activity next = next(loading);
		if (next instanceof LoginMainActivity) {
			tap(next, R.id.jump_btn);
			next = next(next);
		}
		return (IndexFragment) next;
	}

	/** Starts the screen that {@code from} asked for last; fails if it asked for none. */
	public static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** Runs the main thread's tasks until the condition holds (the server answers on other threads). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Waits until a toast shows and returns the newest one's text; ShadowToast.reset() forgets the older ones. */
	public static String toast() throws Exception {
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls the replacement server as the app does (JSON in HTTP_RAW_POST_DATA) and returns its answer. */
	public static JSONObject call(String name, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("lingdou.server") + "/index.php?c=server&m=" + name).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(("HTTP_RAW_POST_DATA=" + URLEncoder.encode(body.toString(), "UTF-8")).getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new JSONObject(text);
	}

	/** A table of the server, read back as the sandbox's JSON (only Strings cross over) while the server holds still. */
	public static JSONArray table(String name) throws Exception {
		Object store = LingdouTestRunner.server.store;
		synchronized (store) {
			return new JSONArray(String.valueOf(LingdouTestRunner.server.store.all(name)));
		}
	}

	/** The records of a table of the server, as the sandbox's JSON. */
	public static List<JSONObject> rows(String name) throws Exception {
		JSONArray table = table(name);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < table.length(); i++) {
			rows.add(table.getJSONObject(i));
		}
		return rows;
	}

	private static int phones;

	/** Registers a new user with a baby named {@code nickname} through the server, logs the app in as that user, returns the userId. */
	public static String newUser(String nickname) throws Exception {
		String mobile = "139" + String.format("%08d", (System.nanoTime() / 1000 + ++phones) % 100000000);
		call("verifyCode", new JSONObject().put("mobile", mobile));
		String code = LingdouTestRunner.server.store.codes.get(mobile);
		JSONObject reg = call("register", new JSONObject().put("mobile", mobile).put("verify", code).put("passWord", "secret1"));
		String userId = reg.getString("userId");
		call("create_child", new JSONObject().put("userId", userId).put("nickname", nickname).put("sex", "1")
				.put("birthday", "2020年01月02日").put("city_id", "101").put("relation_id", 1).put("picture", ""));
		RuntimeEnvironment.getApplication().getSharedPreferences("lingdou", Context.MODE_PRIVATE).edit()
				.putString("isFirstRun", "false").putString("isLogin", "true").putString("userId", userId)
				.putString("access_token", reg.getString("access_token")).putString("relationStatus", "1")
				.putString("my_phone", mobile).commit();
		return userId;
	}
}
