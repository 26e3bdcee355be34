/*
 * Drives the group publish page end to end under Robolectric against the runner's in-process
 * server. Each test seeds a group straight into the server store by reflection and creates a user.
 * It reaches the publish page from a work's details, picks the group in the picker dialog, fills
 * the form and submits. It then checks the newest rows of the server tables. A fake MediaStore
 * provider backed by real picture files feeds the album screen, and visit() runs each screen the
 * page starts and hands its result back in lifecycle order. setUp resets the provider rows and
 * Bimp's static selection before every test.
 */
package com.cyvaza.lingdou.doudougroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.lingdou.LingdouTestRunner;
import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.Screens;
import com.cyvaza.lingdou.music.MusicLuZhiActivity;
import com.cyvaza.lingdou.picture.AlbumActivity;
import com.cyvaza.lingdou.picture.Bimp;
import com.cyvaza.lingdou.picture.FileUtils;
import com.cyvaza.lingdou.picture.GalleryActivity;
import com.cyvaza.lingdou.tools.Tools;
import com.cyvaza.lingdou.video.RecordClipTest;

/** Publishing a work or a post into a group: pictures from the album, a recorded audio clip, resetting the form. */
@RunWith(LingdouTestRunner.class)
public class PublishTest {

	/** The device's pictures as MediaStore serves them: _id, _data (the file), date_added. */
	public static class DeviceImages extends ContentProvider {
		/**
		 * Each row is {id as a string, absolute file path}. insert appends rows, query reads them
		 * back newest first, and setUp empties the list before each test.
		 */
		static final List<Object[]> rows = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection as is, and selection, args and sort order
			// are ignored.
			MatrixCursor c = new MatrixCursor(projection);
			// Rows are walked from last to first, so the most recently inserted picture is row 0:
			// after three inserts the ids come out "3", "2", "1".
			for (int i = rows.size() - 1; i >= 0; i--) {
				Object[] row = new Object[projection.length];
				for (int j = 0; j < projection.length; j++) {
					// Only _ID reads slot 0; every other requested column, date_added included, is
					// filled from slot 1, the file path.
					row[j] = rows.get(i)[projection[j].equals(MediaStore.Images.Media._ID) ? 0 : 1];
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The id is the count before adding plus one, so the first picture gets "1". The
			// returned URI appends rows.size() after the add, which is that same number.
			rows.add(new Object[] { String.valueOf(rows.size() + 1), values.getAsString(MediaStore.Images.Media.DATA) });
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports the same type.
			return "image/png";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Nothing is ever removed; the call reports zero rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Rows cannot be changed; the call reports zero rows.
			return 0;
		}
	}

	@Before
	public void setUp() {
		// Provider rows and the static picture selection are cleared so counts such as "2/9" start
		// from nothing in every test.
		DeviceImages.rows.clear();
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
		// each test has its own device storage; the folder is kept in a static from the first one
		FileUtils.SDPATH = Environment.getExternalStorageDirectory() + "/LingDou/Photo_ddq/";
		// Registering under MediaStore.AUTHORITY routes the app's resolver calls on MediaStore
		// URIs, and devicePictures' inserts, to DeviceImages.
		Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);
	}

	/** Puts n real pictures on the device: files in DCIM, rows in MediaStore. */
	static void devicePictures(int n) throws Exception {
		// Files are written under DCIM on the emulated external storage, so the paths stored in
		// the provider point at decodable images.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		for (int i = 0; i < n; i++) {
			// nanoTime names keep files from separate calls distinct.
			File f = new File(dir, "p" + System.nanoTime() + ".png");
			Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			// Red is 20 * i, so each picture differs and the value stays within 0–255 for i up to
			// 12.
			bm.eraseColor(Color.rgb(20 * i, 100, 200));
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
			// The resolver routes this insert to DeviceImages.insert, which records the path and
			// assigns the next id.
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}
	}

	/** Adds a record to a table of the server (groups are made by its operators). */
	static String insert(String table, String idField, String json) throws Exception {
		Object store = LingdouTestRunner.server.store;
		// The store's insert takes the JSONObject class from the store's own class loader. The
		// record is therefore built from that class and read back through reflection rather than
		// with this file's JSONObject.
		Class<?> jsonClass = store.getClass().getClassLoader().loadClass("org.json.JSONObject");
		Method insert = store.getClass().getMethod("insert", String.class, String.class, jsonClass);
		Object record = insert.invoke(store, table, idField, jsonClass.getConstructor(String.class).newInstance(json));
		// Returns the id the store put into the record under idField.
		return (String) jsonClass.getMethod("getString", String.class).invoke(record, idField);
	}

	/**
	 * workType and threadType go into the group as given. In these tests workType "1" brings up
	 * the picture section, "2" the video section and "3" the audio section of the publish page.
	 */
	static String group(String name, String workType, String threadType) throws Exception {
		return insert("groups", "groupId", new JSONObject().put("groupName", name).put("groupTypeId", "1").put("imgPath", "")
				.put("content", name).put("userId", "0").put("time", "2024-01-01").put("workType", workType)
				.put("threadType", threadType).toString());
	}

	static JSONObject newest(String table) throws Exception {
		// The last row counts as the newest one; an empty table makes the index -1 and
		// getJSONObject throws.
		JSONArray rows = Screens.table(table);
		return rows.getJSONObject(rows.length() - 1);
	}

	/** The publish page as a person reaches it: a work's details, then its publish button. */
	static ActivityController<DouGroupFaBuActivity> openPublish(String userId) throws Exception {
		// The user first publishes a one-picture work into group "1", so the history list later
		// holds that work as well as the newly published one.
		String work = ThreadDetailTest.publish(userId, "1", "1", "别人的作品", 1);
		ZuoPinDetailInfoActivity detail = ThreadDetailTest.open(ZuoPinDetailInfoActivity.class, work);
		Screens.tap(detail, R.id.zpinfo_fb);
		// The intent the detail screen started builds the page, and setup() takes it through
		// create, start and resume.
		ActivityController<DouGroupFaBuActivity> c = Robolectric.buildActivity(DouGroupFaBuActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup();
		return c;
	}

	/** Picks the group named so in the group picker, once the page has the groups. */
	static void chooseGroup(Activity a, String name) throws Exception {
		// When the name is not among the rows yet, the lambda closes the dialog and returns false,
		// so a later attempt by waitUntil opens a fresh picker that may hold the loaded groups.
		Screens.waitUntil(() -> {
			Screens.tap(a, R.id.fb_choose_ddq_lin_text);
			ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_classification);
			// The adapter stays null until the groups arrive; the loop then ends without scanning.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (texts(list.getAdapter().getView(i, null, list)).contains(name)) {
					// The row view is built afresh from the adapter, and position doubles as the
					// item id.
					list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
					return true;
				}
			}
			ShadowDialog.getLatestDialog().dismiss();
			return false;
		});
	}

	/**
	 * Joins the text of every TextView under v depth first, putting '|' after each child of a
	 * group. A row holding TextViews "A" and "B" yields "A|B|"; a view that is neither a TextView
	 * nor a group yields "".
	 */
	static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(texts(((ViewGroup) v).getChildAt(i))).append('|');
		}
		return s.toString();
	}

	static void tapCell(Activity a, int position) {
		GridView grid = (GridView) a.findViewById(R.id.noScrollgridview);
		// The cell view comes straight from the adapter, so the tap works without the grid having
		// been laid out.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
	}

	/** Runs the screen the page asked for until it finishes, hands its result back and returns to the page. */
	static <T extends Activity> void visit(ActivityController<DouGroupFaBuActivity> page, Class<T> cls, Step<T> steps) throws Exception {
		// Takes the intent the page started last and fails unless it targets cls.
		android.content.Intent asked = shadowOf(page.get()).getNextStartedActivity();
		assertEquals(cls.getName(), asked.getComponent().getClassName());
		// The page is paused and stopped before the child is built, as when a new screen covers
		// it.
		page.pause().stop();
		T child = Robolectric.buildActivity(cls, asked).setup().get();
		steps.run(child);
		// The child must have called finish(); otherwise no result was meant to come back.
		assertTrue(child.isFinishing());
		page.restart();
		// The result is delivered between restart and resume, the order in which Android calls
		// onActivityResult.
		shadowOf(page.get()).receiveResult(asked, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		page.resume();
		// Screens.waitUntil with an always-true condition serves as a settle step before the
		// caller reads the page.
		Screens.waitUntil(() -> true);
	}

	/**
	 * Stands in for Consumer so lambdas can call helpers declared to throw Exception.
	 */
	interface Step<T> {
		void run(T a) throws Exception;
	}

	/**
	 * The count includes the add cell while fewer than nine pictures are chosen: two chosen give 3
	 * cells, nine give 9, eight give 9 again.
	 */
	static int cells(Activity a) throws Exception {
		GridView grid = (GridView) a.findViewById(R.id.noScrollgridview);
		// The short sleep and settle step let the grid's refresh after a returned result land
		// before counting.
		Thread.sleep(100);
		Screens.waitUntil(() -> true);
		return grid.getAdapter().getCount();
	}

	@Test
	public void publishingAWorkWithPicturesFromTheAlbum() throws Exception {
		// workType "1" makes this a picture group; its threadType "3" differs from the thread's
		// threadType checked below.
		String groupId = group("画画圈", "1", "3");
		devicePictures(3);
		String me = Screens.newUser("小画家");
		ActivityController<DouGroupFaBuActivity> page = openPublish(me);
		DouGroupFaBuActivity a = page.get();
		chooseGroup(a, "画画圈");
		assertEquals("画画圈", ((TextView) a.findViewById(R.id.fb_choose_ddq_text)).getText().toString());
		// A picture group reveals the picture section once it is chosen.
		assertTrue(a.findViewById(R.id.ddq_fb_tp).isShown());
		Screens.type(a, R.id.fb_choose_zp_name_edit, "春天");
		Screens.type(a, R.id.fb_zp_introduction, "小花开了");

		tapCell(a, 0);
		// Tapping the first cell opens a popup; its photo item starts AlbumActivity, which visit()
		// then runs.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		visit(page, AlbumActivity.class, album -> {
			GridView grid = (GridView) album.findViewById(R.id.myGrid);
			// One album cell per picture in DeviceImages, here 3.
			assertEquals(3, grid.getAdapter().getCount());
			grid.performItemClick(null, 0, 0);
			grid.performItemClick(null, 2, 2);
			// Two picked out of the limit of nine.
			assertEquals("完成(2/9)", ((TextView) album.findViewById(R.id.ok_button)).getText().toString());
			Screens.tap(album, R.id.ok_button);
		});
		// Two chosen pictures plus the add cell.
		assertEquals(3, cells(a));

		Screens.tap(a, R.id.fb_btn_summit);
		// Submitting saves the thread and then asks whether to join the group, so the dialog's
		// text marks the save as done.
		Screens.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否加入"));
		JSONObject thread = newest("threads");
		assertEquals("春天", thread.getString("threadName"));
		assertEquals(groupId, thread.getString("groupId"));
		assertEquals(me, thread.getString("userId"));
		// The thread is saved as threadType "1" although the group carries "3"; workType matches
		// the group's "1".
		assertEquals("1", thread.getString("threadType"));
		assertEquals("1", thread.getString("workType"));
		// Only the two picked pictures are uploaded, not the add cell.
		assertEquals(2, thread.getJSONArray("imageList").length());
		// not joining leaves the page
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_notagree).performClick();
		// Declining the dialog finishes the publish page.
		assertTrue(a.isFinishing());

		// the new work heads its author's works
		ZuoPinDetailInfoActivity detail = ThreadDetailTest.open(ZuoPinDetailInfoActivity.class, thread.getString("threadId"));
		// The detail grid shows one child per uploaded picture.
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.zpjs_gridview_lin)).getChildCount());
		Screens.tap(detail, R.id.text_lszp);
		ListView history = (ListView) detail.findViewById(R.id.lszp_listview);
		// Two entries: the work published inside openPublish and the new one, both by this user.
		Screens.waitUntil(() -> history.getAdapter() != null && history.getAdapter().getCount() == 2);
		// The newest work comes first.
		assertEquals("春天", ThreadDetailTest.text(history.getAdapter().getView(0, null, history), R.id.ddq_second_bt));
	}

	@Test
	public void publishingAWorkWithARecordedVideoAndJoiningTheGroup() throws Exception {
		// A workType "2" group makes the page offer video recording.
		String groupId = group("短片圈", "2", "1");
		String me = Screens.newUser("小导演");
		ActivityController<DouGroupFaBuActivity> page = openPublish(me);
		DouGroupFaBuActivity a = page.get();
		chooseGroup(a, "短片圈");
		Screens.type(a, R.id.fb_choose_zp_name_edit, "跳绳");
		Screens.type(a, R.id.fb_zp_introduction, "一分钟一百下");
		Screens.tap(a, R.id.fb_ddq_video_btn);
		RecordClipTest.recordFor(a);
		// Once a clip is recorded, the video button's label changes.
		assertEquals("重新拍摄", ((TextView) a.findViewById(R.id.fb_ddq_video_text)).getText().toString());

		Screens.tap(a, R.id.fb_btn_summit);
		// The join question quotes the chosen group's name.
		Screens.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否加入\"短片圈?\""));
		JSONObject thread = newest("threads");
		assertEquals("跳绳", thread.getString("threadName"));
		assertEquals("2", thread.getString("workType"));
		// The video is stored under the server's upload path, and a thumbnail file with content is
		// saved beside it.
		assertTrue(thread.getString("video").startsWith("/upload/"));
		assertTrue(LingdouTestRunner.server.store.file(thread.getString("videoImage")).length() > 0);
		// Agreeing adds a members row for this user and group, and then the page finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_agree).performClick();
		Screens.waitUntil(() -> a.isFinishing());
		JSONObject member = newest("members");
		assertEquals(groupId, member.getString("groupId"));
		assertEquals(me, member.getString("userId"));
	}

	@Test
	public void publishingAPhotoFromTheCamera() throws Exception {
		group("随手拍", "1", "3");
		String me = Screens.newUser("拍拍");
		ActivityController<DouGroupFaBuActivity> page = openPublish(me);
		DouGroupFaBuActivity a = page.get();
		chooseGroup(a, "随手拍");
		Screens.type(a, R.id.fb_choose_zp_name_edit, "晚霞");
		Screens.type(a, R.id.fb_zp_introduction, "今天的天空");
		tapCell(a, 0);
		// The camera item of the first cell's popup starts an image-capture intent rather than a
		// screen of the app.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		android.content.Intent asked = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
		// The camera result carries a Bitmap in the "data" extra, so a plain bitmap stands in for
		// the shot.
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(250, 120, 60));
		// Same lifecycle order as visit(): stop before the result, restart, result, resume.
		page.pause().stop().restart();
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new android.content.Intent().putExtra("data", photo));
		page.resume();
		// One photo plus the add cell.
		assertEquals(2, cells(a));

		Screens.tap(a, R.id.fb_btn_summit);
		// Polls the server until the thread with this name is the newest one.
		Screens.waitUntil(() -> newest("threads").getString("threadName").equals("晚霞"));
		assertEquals(1, newest("threads").getJSONArray("imageList").length());
	}

	@Test
	public void nineIsThePictureLimitAndThePreviewRemovesOne() throws Exception {
		group("拍照圈", "1", "1");
		// Ten device pictures, one more than the selection limit.
		devicePictures(10);
		ActivityController<DouGroupFaBuActivity> page = openPublish(Screens.newUser("摄影师"));
		DouGroupFaBuActivity a = page.get();
		chooseGroup(a, "拍照圈");
		tapCell(a, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		visit(page, AlbumActivity.class, album -> {
			AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.myGrid);
			for (int i = 0; i < 10; i++) {
				// Tapping all ten cells reaches the limit on the tenth, which is refused with a
				// toast.
				grid.performItemClick(null, i, i);
			}
			assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
			Screens.tap(album, R.id.ok_button);
		});
		// Nine pictures are held in the static selection.
		assertEquals(9, Bimp.tempSelectBitmap.size());
		// At nine pictures the grid has no add cell, so cells equal pictures.
		assertEquals(9, cells(a));

		// Cell 4 is a picture, not the add cell, so the tap opens the GalleryActivity preview.
		tapCell(a, 4);
		visit(page, GalleryActivity.class, gallery -> {
			Screens.tap(gallery, R.id.gallery_del);
			// Deleting the shown picture lowers the counter from 9/9 to 8/9.
			assertEquals("完成(8/9)", ((TextView) gallery.findViewById(R.id.send_button)).getText().toString());
			Screens.tap(gallery, R.id.send_button);
		});
		// Eight pictures bring the add cell back: 8 + 1 = 9.
		assertEquals(9, cells(a));
		assertEquals(8, Bimp.tempSelectBitmap.size());
		page.pause().stop().destroy();
		// Destroying the page empties the static selection.
		assertEquals(0, Bimp.tempSelectBitmap.size());
	}

	@Test
	public void publishingAPostWithARecordedAudioClip() throws Exception {
		String groupId = group("故事圈", "3", "2");
		String me = Screens.newUser("讲故事");
		// The user joins the group through the server first; here submitting then finishes the
		// page without the join dialog.
		assertEquals("200", Screens.call("pushGroup", new JSONObject().put("userId", me).put("groupId", groupId)).getString("code"));
		ActivityController<DouGroupFaBuActivity> page = openPublish(me);
		DouGroupFaBuActivity a = page.get();
		// fb_jltz is tapped before the group is chosen; the saved thread below has threadType "2".
		Screens.tap(a, R.id.fb_jltz);
		chooseGroup(a, "故事圈");
		// A workType "3" group reveals the audio section.
		assertTrue(a.findViewById(R.id.ddq_fb_yy).isShown());
		Screens.type(a, R.id.fb_choose_zp_name_edit, "小兔子");
		Screens.type(a, R.id.fb_zp_introduction, "从前有只小兔子");

		Screens.tap(a, R.id.ddq_fb_musiclz_btn);
		visit(page, MusicLuZhiActivity.class, recorder -> {
			// The first tap starts recording into a file under LingDou/music. Known bytes are then
			// written into the last file listed there so the upload can be compared exactly, and
			// the second tap stops recording.
			Screens.tap(recorder, R.id.musiclz_btn);
			File[] clips = new File(Environment.getExternalStorageDirectory(), "LingDou/music").listFiles();
			FileOutputStream out = new FileOutputStream(clips[clips.length - 1]);
			out.write("#!AMR\n clip".getBytes("UTF-8"));
			out.close();
			Screens.tap(recorder, R.id.musiclz_btn);
		});
		// With a clip recorded, the clip row appears on the page.
		assertTrue(a.findViewById(R.id.ddq_fb_music_lin).isShown());

		Screens.tap(a, R.id.fb_btn_summit);
		Screens.waitUntil(() -> a.isFinishing());
		JSONObject thread = newest("threads");
		assertEquals("小兔子", thread.getString("threadName"));
		assertEquals("2", thread.getString("threadType"));
		assertEquals("3", thread.getString("workType"));
		// The server stores the upload at audioPath, and its content must equal the bytes written
		// above.
		File clip = LingdouTestRunner.server.store.file(thread.getString("audioPath"));
		assertEquals("#!AMR\n clip", new String(java.nio.file.Files.readAllBytes(clip.toPath()), "UTF-8"));
	}

	@Test
	public void theFormChecksItsFieldsAndResets() throws Exception {
		group("视频圈", "2", "3");
		ActivityController<DouGroupFaBuActivity> page = openPublish(Screens.newUser("导演"));
		DouGroupFaBuActivity a = page.get();
		// Thread count before any submit, to prove below that the rejected submits saved nothing.
		int threads = Screens.table("threads").length();
		Screens.tap(a, R.id.fb_btn_summit);
		// With no group chosen, that check fails first.
		assertEquals("豆豆圈不能为空!", Screens.toast());

		chooseGroup(a, "视频圈");
		assertTrue(a.findViewById(R.id.ddq_fb_sp).isShown());
		Screens.type(a, R.id.fb_choose_zp_name_edit, "我的电影");
		Screens.tap(a, R.id.fb_btn_summit);
		// With group and name set, the empty introduction is reported next.
		assertEquals("作品介绍不能为空!", Screens.toast());
		// no clip recorded: nothing is sent and no waiting dialog is left up
		Screens.type(a, R.id.fb_zp_introduction, "一分钟");
		Screens.tap(a, R.id.fb_btn_summit);
		Thread.sleep(300);
		Screens.waitUntil(() -> true);
		// The waiting dialog is a static in Tools, so it is read directly.
		assertFalse(Tools.progressDialog.isShowing());
		assertEquals(threads, Screens.table("threads").length());

		// fb_btn_cz resets the form: group and name are cleared and the video section is hidden
		// again.
		Screens.tap(a, R.id.fb_btn_cz);
		assertEquals("", ((TextView) a.findViewById(R.id.fb_choose_ddq_text)).getText().toString());
		assertEquals("", ((TextView) a.findViewById(R.id.fb_choose_zp_name_edit)).getText().toString());
		assertFalse(a.findViewById(R.id.ddq_fb_sp).isShown());
		// Toasts are reset so the next read can only see the toast from the following submit.
		ShadowToast.reset();
		Screens.tap(a, R.id.fb_btn_summit);
		assertEquals("豆豆圈不能为空!", Screens.toast());
	}
}
