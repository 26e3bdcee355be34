package com.cyvaza.lingdou.doudougroup;

import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvaza.lingdou.LingdouTestRunner;
import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.Screens;
import com.cyvaza.lingdou.fragment.IndexFragment;

/** Small helpers of the groups tests: the groups tab, rows of lists, the server's state. */
class GroupKit {

	/** The main screen on the groups tab with its lists loaded. */
	static IndexFragment tab() throws Exception {
		final IndexFragment index = Screens.main();
		Screens.tap(index, R.id.radio2);
		Screens.waitUntil(() -> ((ListView) index.findViewById(R.id.listview_tjddq)).getAdapter() != null);
		return index;
	}

	/** One of the three screens a group's page embeds: "qb" all, "xx" newest, "jh" essence. */
	static Activity page(DouGroupDetailInfoActivity detail, String id) {
		return detail.getLocalActivityManager().getActivity(id);
	}

	/** The row view of a list at a position, laid out. */
	static View row(ListView list, int position) {
		layout(list);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The position of the row showing {@code text} in view {@code id}, or -1. */
	static int find(ListView list, int id, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text(list.getAdapter().getView(i, null, list), id).equals(text)) {
				return i;
			}
		}
		return -1;
	}

	static int count(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** Taps a button of the dialog on top. */
	static void dialogTap(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls a scroll view to its end and moves a finger there, as a person asking for more does. */
	static void scrollToEnd(ScrollView scroll) {
		layout(scroll);
		scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight());
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
	}

	private static void layout(View v) {
		View root = v.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
	}

	/** The id of a seeded group by its name. */
	static String groupId(String name) throws Exception {
		return call("searchGroup", "{\"userId\":\"\",\"keyword\":\"" + name + "\",\"page\":1}").getJSONArray("data").getJSONObject(0).getString("groupId");
	}

	/** The group's detail as the server gives it to a user. */
	static JSONObject detail(String groupId, String userId) throws Exception {
		return call("getGroupDetail", "{\"groupId\":\"" + groupId + "\",\"userId\":\"" + userId + "\"}").getJSONObject("data");
	}

	static JSONObject call(String name, String json) throws Exception {
		return Screens.call(name, new JSONObject(json));
	}

	/**
	 * Adds a record to one of the server's tables, as publishing does (the server's JSON classes are
	 * not the sandbox's, so only text crosses); returns its id.
	 */
	static String insert(String table, String idField, String json) throws Exception {
		Object store = LingdouTestRunner.server.store;
		Class<?> jsonClass = Class.forName("org.json.JSONObject", true, store.getClass().getClassLoader());
		Object record = store.getClass().getMethod("insert", String.class, String.class, jsonClass)
				.invoke(store, table, idField, jsonClass.getConstructor(String.class).newInstance(json));
		return (String) jsonClass.getMethod("getString", String.class).invoke(record, idField);
	}

	/** A thread record of the shape the server keeps (see stubs/java/stubserver/Groups.java). */
	static String thread(String groupId, String userId, String threadType, String workType, String name, String more) throws Exception {
		return insert("threads", "threadId", "{\"groupId\":\"" + groupId + "\",\"userId\":\"" + userId + "\",\"threadType\":\"" + threadType
				+ "\",\"workType\":\"" + workType + "\",\"threadName\":\"" + name + "\",\"content\":\"" + name
				+ "\",\"imageList\":[],\"video\":\"\",\"videoImage\":\"\",\"audioPath\":\"\",\"isEssence\":\"0\",\"isTop\":\"0\",\"threadRange\":\"1\","
				+ "\"time\":\"" + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()) + "\"" + more + "}");
	}
}
