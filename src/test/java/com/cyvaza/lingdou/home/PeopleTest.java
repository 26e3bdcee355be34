package com.cyvaza.lingdou.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.Intent;
import android.os.Environment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.lingdou.LingdouTestRunner;
import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.Screens;
import com.cyvaza.lingdou.shouye.PeopleInfoActivity;
import com.cyvaza.lingdou.shouye.PeoplePariseActivity;

/** Another user's page and the invitation screen. */
@RunWith(LingdouTestRunner.class)
public class PeopleTest {

	/** A phone has its shared storage mounted (the page keeps the avatar there). */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static String text(PeopleInfoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void anotherUsersPageShowsTheProfileAvatarAndOneTabAtATime() throws Exception {
		String her = Screens.newUser("小红");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Screens.call("create_child", new JSONObject().put("userId", her).put("nickname", "小红").put("sex", "1")
				.put("birthday", "2020年01月02日").put("city_id", "301").put("relation_id", 2)
				.put("picture", Base64.encodeToString(png.toByteArray(), 0)));
		Screens.newUser("小明");

		final PeopleInfoActivity page = Screens.start(PeopleInfoActivity.class,
				new Intent().putExtra("userId", her));
		Screens.waitUntil(() -> text(page, R.id.his_nickName).equals("小红"));
		assertEquals("小公主", text(page, R.id.his_sex));
		assertEquals(JSONObject.class.cast(Screens.call("getUserInfo", new JSONObject().put("userId", her)).get("data"))
				.getString("age") + "岁", text(page, R.id.his_age));
		assertEquals("广东省-广州市", text(page, R.id.his_city));
		assertEquals("0", text(page, R.id.his_parise));
		final ImageView face = (ImageView) page.findViewById(R.id.hishead_img);
		Screens.waitUntil(() -> face.getDrawable() instanceof BitmapDrawable);

		ListView works = (ListView) page.findViewById(R.id.list_hisownwork);
		ListView challenges = (ListView) page.findViewById(R.id.list_hischallenge);
		ListView posts = (ListView) page.findViewById(R.id.list_histiezi);
		assertEquals(0, works.getAdapter().getCount());
		assertTrue(works.isShown());
		assertFalse(challenges.isShown());
		assertFalse(posts.isShown());
		Screens.tap(page, R.id.hischallenge_text);
		assertFalse(works.isShown());
		assertTrue(challenges.isShown());
		Screens.tap(page, R.id.histiezi_text);
		assertTrue(posts.isShown());
		assertFalse(challenges.isShown());
	}

	@Test
	public void anUnknownUserLeavesThePageEmpty() throws Exception {
		Screens.newUser("小明");
		PeopleInfoActivity page = Screens.start(PeopleInfoActivity.class, new Intent().putExtra("userId", "99999"));
		assertEquals("-200", Screens.call("getUserHome", new JSONObject().put("uid", "99999").put("userId", "")).getString("code"));
		Screens.waitUntil(() -> !com.cyvaza.lingdou.tools.Tools.progressDialog.isShowing());
		assertEquals("", text(page, R.id.his_nickName));
	}

	@Test
	public void anInvitationToAMissingChallengeOffersNothingToShare() throws Exception {
		Screens.newUser("小明");
		PeoplePariseActivity invite = Screens.start(PeoplePariseActivity.class, new Intent().putExtra("ChallengeId", "99999"));
		Screens.waitUntil(() -> !com.cyvaza.lingdou.tools.Tools.progressDialog.isShowing());
		assertEquals("邀请朋友挑战", ((TextView) invite.findViewById(R.id.title_title)).getText().toString());
		Screens.tap(invite, R.id.parise_message);
		assertNull(shadowOf(invite).getNextStartedActivity());
	}
}
