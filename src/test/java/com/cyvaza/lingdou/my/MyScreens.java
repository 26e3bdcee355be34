package com.cyvaza.lingdou.my;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.Screens;
import com.cyvaza.lingdou.fragment.IndexFragment;

/** Small helpers of the My-area tests: the My tab's rows, lists, results handed back, the server's records. */
class MyScreens {

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("lingdou", Context.MODE_PRIVATE);
	}

	/** Starts the main screen, switches to the My tab and taps one of its rows; returns the screen it opens. */
	static Activity fromMyTab(int rowId) throws Exception {
		IndexFragment index = Screens.main();
		Screens.tap(index, R.id.radio4);
		Screens.tap(index, rowId);
		return Screens.next(index);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Waits until the list has an adapter with n rows. */
	static ListView list(final Activity a, int id, final int n) throws Exception {
		final ListView list = (ListView) a.findViewById(id);
		Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		return list;
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static void click(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	/** Hands the result that {@code child} set back to {@code parent}, as the system does when the child closes. */
	static void back(Activity parent, Activity child) {
		ShadowActivity sc = shadowOf(child);
		shadowOf(parent).receiveResult(child.getIntent(), sc.getResultCode(), sc.getResultIntent());
	}

	/** Brings a screen back to the front after a child screen closed, in the system's order: onRestart, the child's result, onResume. */
	static void comeBack(Activity parent, Activity child) {
		new Instrumentation().callActivityOnRestart(parent);
		back(parent, child);
		new Instrumentation().callActivityOnResume(parent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the screen closes itself (after the server's answer). */
	static void closes(final Activity a) throws Exception {
		Screens.waitUntil(() -> a.isFinishing());
	}

	/** The server's records of a table whose field has the value, as the sandbox's JSON. */
	static List<JSONObject> records(String table, String field, String value) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject r : Screens.rows(table)) {
			if (r.optString(field).equals(value)) {
				list.add(r);
			}
		}
		return list;
	}

	static JSONObject record(String table, String field, String value) throws Exception {
		List<JSONObject> list = records(table, field, value);
		if (list.isEmpty()) {
			throw new AssertionError(table + " has no " + field + "=" + value);
		}
		return list.get(0);
	}

	/** The user's reward of that name. */
	static JSONObject reward(String userId, String name) throws Exception {
		for (JSONObject r : records("userRewards", "userId", userId)) {
			if (r.getString("rewardName").equals(name)) {
				return r;
			}
		}
		throw new AssertionError("no reward " + name);
	}

	/** Adds an address through the server as the address form does; returns its id. */
	static String address(String userId, String people, boolean isDefault) throws Exception {
		Screens.call("saveAddress", new JSONObject().put("userId", userId).put("cityId", "103").put("address", "建国路1号")
				.put("people", people).put("phone", "13912345678").put("default", isDefault ? 1 : 0));
		List<JSONObject> list = records("addresses", "userId", userId);
		return list.get(list.size() - 1).getString("addressId");
	}
}
