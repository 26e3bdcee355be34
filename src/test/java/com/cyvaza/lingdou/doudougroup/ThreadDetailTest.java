/*
 * Covers the detail screens of a work (ZuoPinDetailInfoActivity) and of a post
 * (TieZiDetailInfoActivity). Data is created through the same server calls the app uses,
 * saveThread and saveComment, and the screen is then started with the threadId extra. open() waits
 * until the scroll view is visible and the comment list has an adapter. Rows are read by building
 * adapter views directly. PublishTest and HomeTest reuse publish(), open() and text().
 */
package com.cyvaza.lingdou.doudougroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvaza.lingdou.LingdouTestRunner;
import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.Screens;

/** A work's or a post's details: comments page by page, commenting, deleting, praise, report and the author's history. */
@RunWith(LingdouTestRunner.class)
public class ThreadDetailTest {

	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	/** Publishes through saveThread as the app does and returns the new thread's id. */
	public static String publish(String userId, String groupId, String threadType, String name, int pictures) throws Exception {
		// imageList is one comma-joined string holding PNG once per picture: two pictures give
		// "PNG,PNG".
		StringBuilder images = new StringBuilder();
		for (int i = 0; i < pictures; i++) {
			images.append(i == 0 ? "" : ",").append(PNG);
		}
		// threadRange is always "1" here; name and content become workName and workContent.
		JSONObject body = new JSONObject().put("userId", userId).put("threadType", threadType).put("threadRange", "1")
				.put("groupId", groupId).put("workName", name).put("workContent", "内容 " + name);
		// With zero pictures the imageList key is left out entirely.
		if (pictures > 0) {
			body.put("imageList", images.toString());
		}
		JSONObject answer = Screens.call("saveThread", body);
		// Any answer code but "200" fails the calling test here.
		assertEquals("200", answer.getString("code"));
		return answer.getString("threadId");
	}

	/**
	 * Returns the new comment's id from the answer's data object; the tests pass replyId "0" for a
	 * comment on the thread itself.
	 */
	static String comment(String userId, String threadId, String replyId, String text) throws Exception {
		return Screens.call("saveComment", new JSONObject().put("userId", userId).put("threadId", threadId).put("replyId", replyId)
				.put("commentContent", text)).getJSONObject("data").getString("commentId");
	}

	static <T extends Activity> T open(Class<T> cls, String threadId) throws Exception {
		// as on a fresh start: no author from a detail seen in an earlier test (the history tab loads once before the detail arrives)
		ZPJSFragment.userid_zuoping = null;
		ZPJSFragment.userid_tiezi = null;
		// The screen is started with only the threadId extra.
		T a = Screens.start(cls, new Intent().putExtra("threadId", threadId));
		// The scroll view turns visible once the detail is shown, and the comment adapter appears
		// with the first page.
		Screens.waitUntil(() -> a.findViewById(R.id.zpjs_scrollview).getVisibility() == View.VISIBLE && comments(a) != null);
		return a;
	}

	/**
	 * Null until the first page of comments arrives.
	 */
	static ListAdapter comments(Activity a) {
		return ((ListView) a.findViewById(R.id.zpjs_listview)).getAdapter();
	}

	static View row(Activity a, int position) {
		ListView lv = (ListView) a.findViewById(R.id.zpjs_listview);
		// A fresh row built with no recycled view, so its content does not depend on what is on
		// screen.
		return lv.getAdapter().getView(position, null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Drags the detail's scroll view at its bottom, as a person reaching the end of the comments. */
	static void dragToBottom(Activity a) {
		View root = a.getWindow().getDecorView();
		// Robolectric does not lay views out by itself; measuring and laying out the window at 480
		// by 800 gives the scroll view real heights.
		root.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		ScrollView sv = (ScrollView) a.findViewById(R.id.zpjs_scrollview);
		// Scrolls to content height minus viewport height, the lowest position.
		sv.scrollTo(0, sv.getChildAt(0).getMeasuredHeight() - sv.getHeight());
		// A single ACTION_MOVE at (0, 0) follows the scroll; the tests rely on the screen reacting
		// to it by loading the next page.
		sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
	}

	@Test
	public void aWorksDetailShowsItAndItsCommentsPageByPage() throws Exception {
		String author = Screens.newUser("画画");
		// Two pictures and 12 comments, more than the first page of 10 shows.
		String work = publish(author, "901", "1", "我的小房子", 2);
		for (int i = 1; i <= 12; i++) {
			comment(author, work, "0", "第" + i + "条");
		}
		Screens.newUser("看客");
		ZuoPinDetailInfoActivity a = open(ZuoPinDetailInfoActivity.class, work);
		assertEquals("我的小房子", text(a.getWindow().getDecorView(), R.id.zpjs_zpname));
		assertEquals("画画", text(a.getWindow().getDecorView(), R.id.zpjs_bbname));
		assertEquals("12", text(a.getWindow().getDecorView(), R.id.zpjs_pinglun_nums));
		assertEquals(2, ((android.view.ViewGroup) a.findViewById(R.id.zpjs_gridview_lin)).getChildCount());
		assertEquals(10, comments(a).getCount());
		// Comment floors start at 1.
		assertEquals("1楼", text(row(a, 0), R.id.zpjs_pllc));

		dragToBottom(a);
		// The second page brings the remaining 2, making 12.
		Screens.waitUntil(() -> comments(a).getCount() == 12);
		assertEquals("第12条", text(row(a, 11), R.id.zpjs_pl_content));
		// The paging footer hides once the last page is in.
		assertEquals(View.GONE, a.findViewById(R.id.zpjs_listview_fy).getVisibility());
		// the last page is in: reaching the bottom again asks for nothing more
		dragToBottom(a);
		Thread.sleep(300);
		Screens.waitUntil(() -> true);
		// Still 12 after a pause and settle step, so no further page was loaded.
		assertEquals(12, comments(a).getCount());
		assertEquals(View.GONE, a.findViewById(R.id.zpjs_listview_fy).getVisibility());
	}

	@Test
	public void aPostKeepsItsCommentBoxAsItsCommentsLoad() throws Exception {
		String author = Screens.newUser("写写");
		String post = publish(author, "902", "2", "一起读书", 0);
		for (int i = 1; i <= 12; i++) {
			comment(author, post, "0", "第" + i + "条");
		}
		Screens.newUser("读者");
		TieZiDetailInfoActivity a = open(TieZiDetailInfoActivity.class, post);
		// A post shows its comment box at once, and it stays visible after the second page loads.
		assertEquals(View.VISIBLE, a.findViewById(R.id.zpjs_send_lin_first).getVisibility());
		dragToBottom(a);
		Screens.waitUntil(() -> comments(a).getCount() == 12);
		assertEquals(View.VISIBLE, a.findViewById(R.id.zpjs_send_lin_first).getVisibility());
	}

	@Test
	public void commentingReplyingAndQuickReplies() throws Exception {
		String other = Screens.newUser("小红");
		String post = publish(other, "902", "2", "周末去哪玩", 0);
		comment(other, post, "0", "公园");
		String me = Screens.newUser("小明");
		TieZiDetailInfoActivity a = open(TieZiDetailInfoActivity.class, post);
		// A post has no praise control.
		assertEquals(View.GONE, a.findViewById(R.id.praise).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.zpjs_send_lin_first).getVisibility());

		// Tapping reply on row 0 makes the next comment a reply to it.
		row(a, 0).findViewById(R.id.zpjs_plr_reply).performClick();
		Screens.type(a, R.id.zpjs_send_edit, "我也去");
		Screens.tap(a, R.id.zpjs_send_btn);
		assertEquals("评论成功", Screens.toast());
		// The count includes the author's comment and this reply.
		assertEquals("2", text(a.getWindow().getDecorView(), R.id.zpjs_pinglun_nums));
		View reply = row(a, 1);
		// A reply row quotes the comment it answers, with its author's name and text.
		assertEquals(View.VISIBLE, reply.findViewById(R.id.zpjs_second_plcontent).getVisibility());
		assertEquals("小红", text(reply, R.id.zpjs_answername));
		assertEquals("公园", text(reply, R.id.zpjs_answercontent));
		assertEquals("2楼", text(reply, R.id.zpjs_pllc));

		// once sent, the box is empty and the next comment is on the post itself
		assertEquals("", text(a.getWindow().getDecorView(), R.id.zpjs_send_edit));
		ShadowToast.reset();
		Screens.type(a, R.id.zpjs_send_edit, "带上风筝");
		Screens.tap(a, R.id.zpjs_send_btn);
		assertEquals("评论成功", Screens.toast());
		// With the box cleared, the next comment is top level and its row shows no quote.
		assertEquals(View.GONE, row(a, 2).findViewById(R.id.zpjs_second_plcontent).getVisibility());

		ShadowToast.reset();
		// The quick-reply button sends fixed text without typing, checked in row 3.
		Screens.tap(a, R.id.zpjs_send_zphb);
		assertEquals("评论成功", Screens.toast());
		assertEquals("作品很棒", text(row(a, 3), R.id.zpjs_pl_content));
		JSONArray saved = Screens.table("comments");
		int mine = 0;
		for (int i = 0; i < saved.length(); i++) {
			JSONObject c = saved.getJSONObject(i);
			if (c.getString("threadId").equals(post) && c.getString("userId").equals(me)) {
				mine++;
			}
		}
		// Three comments from this user: the reply, the plain comment and the quick reply.
		assertEquals(3, mine);

		ShadowToast.reset();
		Screens.tap(a, R.id.zpjs_send_btn);
		// An empty box is refused with a toast.
		assertEquals("评论内容不能为空！", Screens.toast());
	}

	@Test
	public void onlyOnesOwnCommentCanBeDeletedAndTheRestStay() throws Exception {
		String other = Screens.newUser("小刚");
		String work = publish(other, "903", "1", "积木城堡", 1);
		comment(other, work, "0", "谢谢大家");
		String me = Screens.newUser("小丽");
		comment(me, work, "0", "真好看");
		ZuoPinDetailInfoActivity a = open(ZuoPinDetailInfoActivity.class, work);
		assertEquals(2, comments(a).getCount());
		// Another user's comment keeps its delete button INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, row(a, 0).findViewById(R.id.zpjs_plr_delete).getVisibility());
		View own = row(a, 1);
		assertEquals(View.VISIBLE, own.findViewById(R.id.zpjs_plr_delete).getVisibility());

		own.findViewById(R.id.zpjs_plr_delete).performClick();
		// The count label updates first, then the list drops the row.
		Screens.waitUntil(() -> text(a.getWindow().getDecorView(), R.id.zpjs_pinglun_nums).equals("1"));
		Screens.waitUntil(() -> comments(a).getCount() == 1);
		assertEquals("谢谢大家", text(row(a, 0), R.id.zpjs_pl_content));
		// Only the other user's comment remains on the server.
		assertEquals(1, count(Screens.table("comments"), "threadId", work));
	}

	/**
	 * Counts rows whose field equals value; rows lacking the field make getString throw.
	 */
	static int count(JSONArray rows, String field, String value) throws Exception {
		int n = 0;
		for (int i = 0; i < rows.length(); i++) {
			n += rows.getJSONObject(i).getString(field).equals(value) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void praisingAndTakingItBack() throws Exception {
		String author = Screens.newUser("乐乐");
		String work = publish(author, "904", "1", "我的画", 1);
		String me = Screens.newUser("安安");
		ZuoPinDetailInfoActivity a = open(ZuoPinDetailInfoActivity.class, work);
		// A fresh work starts with no praise.
		assertEquals("0", text(a.getWindow().getDecorView(), R.id.zpjs_praise_nums));

		Screens.tap(a, R.id.zpjs_praise_img);
		Screens.waitUntil(() -> text(a.getWindow().getDecorView(), R.id.zpjs_praise_nums).equals("1"));
		JSONObject praise = Screens.table("praises").getJSONObject(Screens.table("praises").length() - 1);
		assertEquals(work, praise.getString("threadId"));
		assertEquals(me, praise.getString("userId"));
		// The praise row records the work's author as well as the praiser.
		assertEquals(author, praise.getString("authorId"));

		Screens.tap(a, R.id.zpjs_praise_img);
		Screens.waitUntil(() -> text(a.getWindow().getDecorView(), R.id.zpjs_praise_nums).equals("0"));
		// Taking the praise back deletes its row instead of marking it.
		assertEquals(0, count(Screens.table("praises"), "threadId", work));
	}

	@Test
	public void reportingAWorkGreysTheButtonForGood() throws Exception {
		String author = Screens.newUser("豆豆");
		String work = publish(author, "905", "1", "跳舞", 1);
		Screens.newUser("举报人");
		ZuoPinDetailInfoActivity a = open(ZuoPinDetailInfoActivity.class, work);
		assertTrue(a.findViewById(R.id.zpjs_jb).isEnabled());
		Screens.tap(a, R.id.zpjs_jb);
		// The confirm dialog quotes the work's name.
		assertEquals("是否举报\"跳舞\"?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.mychosedelet_zhengwen));
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_agree).performClick();
		assertEquals("您已举报成功!", Screens.toast());
		// The report button is disabled right after the report, and one reports row exists.
		assertFalse(a.findViewById(R.id.zpjs_jb).isEnabled());
		assertEquals(1, count(Screens.table("reports"), "threadId", work));

		ZuoPinDetailInfoActivity again = open(ZuoPinDetailInfoActivity.class, work);
		// A newly opened detail also starts with the button disabled, so the state comes from the
		// server.
		assertFalse(again.findViewById(R.id.zpjs_jb).isEnabled());
	}

	@Test
	public void theHistoryTabListsTheAuthorsWorksOrPosts() throws Exception {
		String author = Screens.newUser("果果");
		String first = publish(author, "906", "1", "第一幅", 1);
		publish(author, "906", "1", "第二幅", 2);
		String post = publish(author, "906", "2", "没有图的帖子", 0);
		Screens.newUser("访客");

		ZuoPinDetailInfoActivity a = open(ZuoPinDetailInfoActivity.class, first);
		// The history list stays hidden until its tab is tapped.
		assertFalse(a.findViewById(R.id.lszp_listview).isShown());
		Screens.tap(a, R.id.text_lszp);
		ListView history = (ListView) a.findViewById(R.id.lszp_listview);
		// Only the two works are listed; the post by the same author is not.
		Screens.waitUntil(() -> history.getAdapter() != null && history.getAdapter().getCount() == 2);
		assertTrue(history.isShown());
		// The newest work comes first.
		assertEquals("第二幅", text(history.getAdapter().getView(0, null, history), R.id.ddq_second_bt));

		// a post without pictures: its details and its author's posts
		TieZiDetailInfoActivity t = open(TieZiDetailInfoActivity.class, post);
		assertEquals("没有图的帖子", text(t.getWindow().getDecorView(), R.id.zpjs_zpname));
		// A post published with no pictures has an empty picture area.
		assertEquals(0, ((android.view.ViewGroup) t.findViewById(R.id.zpjs_gridview_lin)).getChildCount());
		Screens.tap(t, R.id.text_lszp);
		ListView posts = (ListView) t.findViewById(R.id.lszp_listview);
		// The post's history lists this author's posts: here only this one.
		Screens.waitUntil(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 1);
		assertEquals("没有图的帖子", text(posts.getAdapter().getView(0, null, posts), R.id.ddq_second_bt));
	}

}
