/*
 * Drives the baby profile editor and the address list, new-address form, and edit/delete screens,
 * checking what the screens show and what the sandbox server stored. Child screens are opened with
 * Screens.next. Their results are handed back with MyScreens.back, or with comeBack, which replays
 * onRestart, the result and onResume so the parent list reloads as it would on a device. The
 * address tests also check the haswaitReward_addressId preference, which keeps the default
 * address. They also check that the server itself refuses incomplete requests or ones naming
 * another user.
 */
package com.cyvaza.lingdou.my;

import static com.cyvaza.lingdou.my.MyScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.lingdou.LingdouTestRunner;
import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.Screens;
import com.cyvaza.lingdou.fragment.IndexFragment;
import com.cyvaza.lingdou.login.LoginActivity;

/** The baby's profile and the shipping addresses, from the My tab, with the replacement server. */
@RunWith(LingdouTestRunner.class)
public class ProfileAddressTest {

	@Before
	public void reset() {
		ShadowToast.reset();
	}

	/** The colour of the mark left of a choice, as it shows now. */
	private static int mark(Activity a, int id) {
		// Takes the left compound drawable and its current state drawable, which follows the
		// view's selected state, then reads that GradientDrawable's default colour. A drawable of
		// any other type makes the cast throw.
		return ((GradientDrawable) ((TextView) a.findViewById(id)).getCompoundDrawables()[0].getCurrent()).getColor().getDefaultColor();
	}

	@Test
	public void profileChangeIsSavedAndShownOnTheMyTab() throws Exception {
		String userId = Screens.newUser("小明");
		final IndexFragment index = Screens.main();
		Screens.tap(index, R.id.radio4);
		// The tab fills the nickname after loading the user, so the test waits for the name given
		// at creation.
		Screens.waitUntil(() -> text(index, R.id.my_nickName).equals("小明"));
		Screens.tap(index, R.id.my_nickName);
		Activity profile = Screens.next(index);
		// A new user starts with 爸爸 selected.
		assertTrue(profile.findViewById(R.id.radio_father).isSelected());
		Screens.type(profile, R.id.modify_nickName, "小红");
		Screens.tap(profile, R.id.radio_wz);
		Screens.tap(profile, R.id.radio_mother);
		// Choosing 妈妈 must change the marks, so the selected choice shows a different colour from
		// the unselected one.
		assertNotEquals(mark(profile, R.id.radio_father), mark(profile, R.id.radio_mother));
		// the camera, opened and closed without a picture, keeps the old face and sends the fields
		Screens.tap(profile, R.id.person_updateInformation);
		// The dialog's title item starts the camera screen, which receiveResult then answers as
		// cancelled with no data.
		ShadowDialog.getLatestDialog().findViewById(R.id.title).performClick();
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		Screens.tap(profile, R.id.modify_personInformation_submit);
		// The profile closes itself only after the server answers, so the record is read after
		// that.
		closes(profile);
		JSONObject user = record("users", "userId", userId);
		assertEquals("小红", user.getString("nickname"));
		assertEquals("2", user.getString("sex"));
		// 妈妈 is relation 2, as the screen shows it
		assertEquals("2", user.getString("relationId"));
		// Switching to another tab and back makes the My tab reload the saved nickname and sex.
		Screens.tap(index, R.id.radio1);
		Screens.tap(index, R.id.radio4);
		Screens.waitUntil(() -> text(index, R.id.my_nickName).equals("小红") && text(index, R.id.my_sex).equals("小王子"));
	}

	@Test
	public void addEditAndDeleteAnAddress() throws Exception {
		String userId = Screens.newUser("地址");
		Activity list = fromMyTab(R.id.layout_AddressAdministration);
		// A new user has no addresses, so the list is empty before the form is used.
		list(list, R.id.list_address, 0);
		Screens.tap(list, R.id.my_title_right);
		Activity form = Screens.next(list);
		assertEquals("获取城市数据成功", Screens.toast());
		// the picker opens once the form has its own list of places (the toast may be an earlier screen's)
		Screens.waitUntil(() -> {
			Screens.tap(form, R.id.layout_newAddressCity);
			return shadowOf(form).peekNextStartedActivity() != null;
		});
		Activity provinces = Screens.next(form);
		// The province list has five rows; the first is picked and handed back to the form with
		// back.
		click(list(provinces, R.id.list_myChooseCity, 5), 0);
		back(form, provinces);
		Screens.tap(form, R.id.layout_newAddressArea);
		Activity cities = Screens.next(form);
		// The area list for that province has four rows. The third is 朝阳区, which the form then
		// shows.
		click(list(cities, R.id.list_myChooseArea, 4), 2);
		back(form, cities);
		assertEquals("朝阳区", text(form, R.id.newAddress_area));
		Screens.type(form, R.id.new_DetailedAddress, "建国路88号");
		Screens.type(form, R.id.new_recipient, "王芳");
		Screens.type(form, R.id.newAddress_phoneNum, "13912345678");
		// Ticking the checkbox makes this address the default, so the list row below shows the
		// default marker.
		Screens.tap(form, R.id.newaddress_checkbox);
		Screens.tap(form, R.id.layout_newAddress_submit);
		closes(form);
		// comeBack makes the list reload, so the new address appears without reopening the screen.
		comeBack(list, form);
		ListView rows = list(list, R.id.list_address, 1);
		assertEquals("王芳", text(row(rows, 0), R.id.my_compellation));
		// The row joins province and area with a hyphen.
		assertEquals("北京市-朝阳区", text(row(rows, 0), R.id.my_cityArea));
		assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.default_address).getVisibility());

		click(rows, 0);
		Activity edit = Screens.next(list);
		assertEquals("建国路88号", text(edit, R.id.edit_DetailedAddress));
		Screens.type(edit, R.id.edit_recipient, "李雷");
		Screens.tap(edit, R.id.layout_editAddress_submit);
		closes(edit);
		// The edit is checked in the server's record, not only on screen.
		assertEquals("李雷", record("addresses", "userId", userId).getString("people"));

		comeBack(list, edit);
		click(list(list, R.id.list_address, 1), 0);
		Activity delete = Screens.next(list);
		// The edit screen's right title button deletes the address and closes the screen.
		Screens.tap(delete, R.id.layout_mytitle_right);
		closes(delete);
		comeBack(list, delete);
		list(list, R.id.list_address, 0);
		assertTrue(records("addresses", "userId", userId).isEmpty());
	}

	@Test
	public void theFormsRefuseAMissingField() throws Exception {
		Screens.newUser("缺项");
		// Starting the form directly with an empty intent skips the list screen.
		Activity form = Screens.start(TheNewAddressActivity.class, new Intent());
		// The form's load toast is read first, so the next assertion sees the validation toast.
		Screens.toast();
		Screens.tap(form, R.id.layout_newAddress_submit);
		assertEquals("请选择地区", Screens.toast());
		((TheNewAddressActivity) form).onActivityResult(1000, 1001, new Intent().putExtra("result", "朝阳区").putExtra("result_id", "103"));
		Screens.type(form, R.id.new_DetailedAddress, "建国路88号");
		Screens.tap(form, R.id.layout_newAddress_submit);
		assertEquals("请输入收件人!", Screens.toast());
		Screens.type(form, R.id.new_recipient, "王芳");
		// A five-digit number fails the phone check, after the recipient check has passed.
		Screens.type(form, R.id.newAddress_phoneNum, "12345");
		Screens.tap(form, R.id.layout_newAddress_submit);
		assertEquals("手机号格式不正确，请重新输入", Screens.toast());
		// The server refuses an empty recipient on its own as well, answering code -200.
		assertEquals("-200", Screens.call("saveAddress", new JSONObject().put("userId", "1").put("cityId", "103")
				.put("address", "x").put("people", "").put("phone", "13912345678")).getString("code"));
	}

	@Test
	public void oneDefaultAddressIsKeptForTheClaimScreen() throws Exception {
		String userId = Screens.newUser("默认");
		// The first address is the default and the second is not, so the list sees a non-default
		// row after the default.
		String first = address(userId, "甲", true);
		address(userId, "乙", false);
		Activity list = Screens.start(AddressAdministrationActivity.class, new Intent());
		list(list, R.id.list_address, 2);
		// the cached default survives a later row that is not the default
		assertEquals(first, prefs().getString("haswaitReward_addressId", ""));
		// Adding another default clears the flag on the earlier one, as the next line checks.
		String third = address(userId, "丙", true);
		assertEquals("0", record("addresses", "addressId", first).getString("default"));
		Activity again = Screens.start(AddressAdministrationActivity.class, new Intent());
		list(again, R.id.list_address, 3);
		assertEquals(third, prefs().getString("haswaitReward_addressId", ""));
		// Removing the address under a different user id is refused with -200.
		assertEquals("-200", Screens.call("removeAddress", new JSONObject().put("userId", "0").put("addressId", third)).getString("code"));
	}

	@Test
	public void afterLeavingThePickerTheListEditsAgain() throws Exception {
		String userId = Screens.newUser("选址");
		address(userId, "甲", true);
		// The myHasWaitReward extra opens the list as the claim screen's address picker.
		Activity picker = Screens.start(AddressAdministrationActivity.class, new Intent().putExtra("myHasWaitReward", "1"));
		list(picker, R.id.list_address, 1);
		Screens.tap(picker, R.id.my_title_back);
		Activity list = Screens.start(AddressAdministrationActivity.class, new Intent());
		// Opened without the extra, tapping a row goes to the edit screen, not back to a claim.
		click(list(list, R.id.list_address, 1), 0);
		assertEquals(TheEditAddressActivity.class, Screens.next(list).getClass());
	}

	@Test
	public void aBabyWithNoAgeShowsNoAgeOnTheMyTab() throws Exception {
		LoginActivity login = Screens.start(LoginActivity.class, null);
		Screens.tap(login, R.id.ll_qq);
		Screens.waitUntil(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
		final IndexFragment index = Screens.start(IndexFragment.class, null);
		Screens.tap(index, R.id.radio4);
		Screens.waitUntil(() -> text(index, R.id.my_nickName).isEmpty());
		assertEquals("", text(index, R.id.my_age));
	}
}
