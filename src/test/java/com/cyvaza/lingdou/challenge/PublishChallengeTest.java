/*
 * Drives the challenge publishing form under Robolectric and checks what it stores. The happy-path
 * test creates a user, opens the form, fills its two pickers, the content field and a recorded
 * clip, and submits. It then checks the new "challenges" row, the uploaded files in the server
 * store, and the two listing calls. The pickers are shared with other tests through pick and
 * openForm: openForm waits out the loading dialog before any tap, and pick returns the opened
 * dialog's title. The second test submits with fields missing one at a time and checks each toast,
 * with nothing sent.
 */
package com.cyvaza.lingdou.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.lingdou.LingdouTestRunner;
import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.Screens;
import com.cyvaza.lingdou.tools.Tools;
import com.cyvaza.lingdou.video.RecordClipTest;

/** Publishing a challenge: the pickers, the clip, the upload, then saveChallenge; the required fields. */
@RunWith(LingdouTestRunner.class)
public class PublishChallengeTest {

	/** Opens a picker of the form and taps its row. */
	static String pick(ChallengeFaBuActivity fabu, int picker, int row) {
		// Tapping the picker's row opens the dialog that getLatestDialog reads next.
		Screens.tap(fabu, picker);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.list_classification);
		String title = ((TextView) dialog.findViewById(R.id.mytitle_classification)).getText().toString();
		// The row's view is built from the adapter and clicked with position and id both set to
		// row.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// Choosing a row must close the dialog, or the next tap on the form would land on it.
		assertFalse(dialog.isShowing());
		// The title is returned so callers can check that the tap opened the intended picker.
		return title;
	}

	static ChallengeFaBuActivity openForm() throws Exception {
		final ChallengeFaBuActivity fabu = Screens.start(ChallengeFaBuActivity.class, new Intent());
		// Taps are made only after the shared Tools.progressDialog is hidden, once the form has
		// finished loading.
		Screens.waitUntil(() -> !Tools.progressDialog.isShowing());
		return fabu;
	}

	@Test
	public void publishingAChallengeUploadsTheClipAndSavesIt() throws Exception {
		String userId = Screens.newUser("小红");
		final ChallengeFaBuActivity fabu = openForm();
		// Row 0 of the name picker gives "跳绳", which is later saved with projectId "1" and
		// category "运动".
		assertEquals("项目名称", pick(fabu, R.id.fb_challenge_name_lin, 0));
		assertEquals("跳绳", ((TextView) fabu.findViewById(R.id.fb_challenge_name)).getText().toString());
		// Row 1 of the target picker shows "3~6岁" and is saved as challengeAge "3".
		assertEquals("挑战对象", pick(fabu, R.id.fb_challenge_pepole_lin, 1));
		assertEquals("3~6岁", ((TextView) fabu.findViewById(R.id.fb_challenge_pepole)).getText().toString());
		Screens.type(fabu, R.id.fb_challenge_content, "一分钟跳绳，看谁跳得多");
		Screens.tap(fabu, R.id.fb_challenge_video_btn);
		// recordFor returns the local path of the recorded clip, and the video button then reads
		// "重新拍摄".
		String clip = RecordClipTest.recordFor(fabu);
		assertEquals("重新拍摄", ((TextView) fabu.findViewById(R.id.fb_challenge_video_text)).getText().toString());
		// The count is taken first so the check only concerns the row this submit adds, whatever
		// rows were seeded.
		int before = Screens.table("challenges").length();
		Screens.tap(fabu, R.id.fb_challenge_summit);
		// Finishing the activity marks the end of the upload and save.
		Screens.waitUntil(() -> fabu.isFinishing());

		JSONArray challenges = Screens.table("challenges");
		assertEquals(before + 1, challenges.length());
		// The newly saved challenge is the last row of the table.
		JSONObject c = challenges.getJSONObject(challenges.length() - 1);
		assertEquals(userId, c.getString("userId"));
		assertEquals("跳绳", c.getString("challengeName"));
		assertEquals("1", c.getString("projectId"));
		assertEquals("运动", c.getString("challengetypeName"));
		assertEquals("3", c.getString("challengeAge"));
		assertEquals("一分钟跳绳，看谁跳得多", c.getString("content"));
		assertEquals("0", c.getString("isOfficial"));
		assertEquals("1", c.getString("status"));
		// Equal byte lengths of the local clip and the stored file show the whole clip was
		// uploaded.
		assertEquals(new File(clip).length(), LingdouTestRunner.server.store.file(c.getString("video")).length());
		assertTrue(c.getString("videoImage").endsWith(".png"));
		assertTrue(LingdouTestRunner.server.store.file(c.getString("videoImage")).length() > 0);

		// it is listed under 发起 in the challenge tab and in its category
		JSONObject tab = Screens.call("getChallengeIndex", new JSONObject().put("userId", userId)).getJSONObject("data");
		// The newest challenge the user published comes first in "pub".
		assertEquals(c.getString("challengeId"), tab.getJSONArray("pub").getJSONObject(0).getString("challengeId"));
		// The category list is searched as JSON text, so the check does not depend on the row's
		// position.
		assertTrue(Screens.call("getChallengeByType", new JSONObject().put("challengeTypeId", "1")).getJSONArray("data").toString()
				.contains("\"challengeId\":\"" + c.getString("challengeId") + "\""));
	}

	@Test
	public void theFormNamesTheFirstMissingFieldAndSendsNothing() throws Exception {
		Screens.newUser("小刚");
		ChallengeFaBuActivity fabu = openForm();
		int before = Screens.table("challenges").length();
		Screens.tap(fabu, R.id.fb_challenge_summit);
		// On an empty form the project name is the first field reported.
		assertEquals("项目名称不能为空!", ShadowToast.getTextOfLatestToast());
		// Once a name is chosen, the target becomes the first missing field.
		pick(fabu, R.id.fb_challenge_name_lin, 2);
		Screens.tap(fabu, R.id.fb_challenge_summit);
		assertEquals("挑战对象不能为空!", ShadowToast.getTextOfLatestToast());
		pick(fabu, R.id.fb_challenge_pepole_lin, 0);
		// Content made only of spaces counts as empty.
		Screens.type(fabu, R.id.fb_challenge_content, "   ");
		Screens.tap(fabu, R.id.fb_challenge_summit);
		assertEquals("挑战内容不能为空!", ShadowToast.getTextOfLatestToast());
		Screens.type(fabu, R.id.fb_challenge_content, "背一首古诗");
		Screens.tap(fabu, R.id.fb_challenge_summit);
		assertEquals("视频不能为空!", ShadowToast.getTextOfLatestToast());
		// the reset empties the form again
		Screens.tap(fabu, R.id.fb_challenge_cz);
		Screens.tap(fabu, R.id.fb_challenge_summit);
		assertEquals("项目名称不能为空!", ShadowToast.getTextOfLatestToast());
		// A hidden dialog, an open activity and an unchanged row count together show that no
		// request was sent.
		assertFalse(Tools.progressDialog.isShowing());
		assertFalse(fabu.isFinishing());
		assertEquals(before, Screens.table("challenges").length());
	}
}
