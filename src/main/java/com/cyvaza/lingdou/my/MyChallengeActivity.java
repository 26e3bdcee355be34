/*
 * Loads the current user's challenges into three tab fragments (partake, initiate, attention) and
 * runs a keyword search into a separate list, all through two POST requests. onCreate binds the
 * views, empties the static lists and calls getMyChallengePartakeInfo. Its success callback parses
 * the "pub", "join" and "atten" arrays into list_push, list_join and list_attention, then posts a
 * message to checkHandler. The search button calls getAllChallenge, which fills list_search_result
 * the same way and hides all three fragments. checkHandler hands the lists to the fragment
 * interfaces stored by onAttachFragment, or binds the search adapter, and closes the shared
 * Tools.progressDialog; isDestroy stops this UI work once the activity is destroyed.
 */
package com.cyvaza.lingdou.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.MyAttentionInterFace;
import com.cyvaza.lingdou.adapter.MyChallengeAdapter;
import com.cyvaza.lingdou.adapter.MyPartakeChallengeInterFace;
import com.cyvaza.lingdou.adapter.MyPushChallengeInterFace;
import com.cyvaza.lingdou.bean.MyChallengeBean;
import com.cyvaza.lingdou.challenge.ChallengeFaBuActivity;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的挑战
 *
 */
public class MyChallengeActivity extends FragmentActivity implements
		View.OnClickListener {

	private View myback_img, myright_img, challenge_search;
	private TextView mytitle;
	private Fragment partakeFragment, initiateFragment, attentionFragment;
	private View partakeLayout, initiateLayout, attentionLayout,
			layout_all_challenge, layout_classify_challenge;
	private TextView text_partake, text_push, text_attention;
	private View line_one, line_two;
	private MyPartakeChallengeInterFace myPartakeChallengeInterFace;
	private MyPushChallengeInterFace myPushChallengeInterFace;
	private MyAttentionInterFace myAttentionInterFace;
	/**
	 * Scratch holders for parsing: each loop assigns a new bean before adding it, so these fields
	 * keep only the last item parsed.
	 */
	private MyChallengeBean info_join, info_push, info_attention, info_search;
	private SharedPreferences preferences;
	/**
	 * Set to "1" by onCreate and reset to "0" at the end of onResume, so the first onResume after
	 * creation skips a second load and every later resume reloads.
	 */
	private String oncreate = "0";
	/**
	 * Set in onDestroy; callbacks and checkHandler test it before touching views, the dialog or
	 * the fragments.
	 */
	private boolean isDestroy = false;
	private ListView listview_search;
	private EditText challenge_edit;
	/**
	 * Static, so these lists outlive this activity and are shared by every instance; each load
	 * only appends, so they are cleared before every fetch.
	 */
	static List<MyChallengeBean> list_join = new ArrayList<MyChallengeBean>();
	static List<MyChallengeBean> list_push = new ArrayList<MyChallengeBean>();
	static List<MyChallengeBean> list_attention = new ArrayList<MyChallengeBean>();
	/**
	 * Per-instance search results; getAllChallenge appends to it and checkHandler binds it to
	 * listview_search.
	 */
	private List<MyChallengeBean> list_search_result = new ArrayList<MyChallengeBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "userId" stored here is what jsonStr and jsonStrSearch send, so this must be
		// assigned before the first request at the end of onCreate.
		preferences = getSharedPreferences("lingdou", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_mychallenge);
		oncreate = "1";
		// Binds the title bar, search box, search button and search list that onClick and
		// checkHandler use later.
		intitle();
		text_partake = (TextView) findViewById(R.id.text_partake);
		text_push = (TextView) findViewById(R.id.text_push);
		text_attention = (TextView) findViewById(R.id.text_attention);
		line_one = findViewById(R.id.line_one);
		line_two = findViewById(R.id.line_two);
		// The three fragments come from the layout, so they can only be looked up after
		// setContentView; BtnOnclick and onClick show and hide these references.
		partakeFragment = getSupportFragmentManager().findFragmentById(
				R.id.partakeFragment);
		initiateFragment = getSupportFragmentManager().findFragmentById(
				R.id.initiateFragment);
		attentionFragment = getSupportFragmentManager().findFragmentById(
				R.id.attentionFragment);
		partakeLayout = findViewById(R.id.layout_partake);
		initiateLayout = findViewById(R.id.layout_initiate);
		attentionLayout = findViewById(R.id.layout_attention);
		// One listener instance serves all three tabs and picks the branch by view id.
		BtnOnclick btnOnclick = new BtnOnclick();
		partakeLayout.setOnClickListener(btnOnclick);
		initiateLayout.setOnClickListener(btnOnclick);
		attentionLayout.setOnClickListener(btnOnclick);
		// The static lists may still hold rows from an earlier instance, and the load below
		// appends, so they are emptied first to avoid duplicates.
		if (list_join.size() > 0) {
			list_join.clear();
		}
		if (list_push.size() > 0) {
			list_push.clear();
		}
		if (list_attention.size() > 0) {
			list_attention.clear();
		}
		if (list_search_result.size() > 0) {
			list_search_result.clear();
		}
		// Asynchronous; the parsed lists reach the fragments later through checkHandler.
		getMyChallengePartakeInfo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only true on resumes that did not follow onCreate directly, for example returning from
		// ChallengeFaBuActivity, so the lists are cleared and reloaded then.
		if (oncreate.equals("0")) {
			if (list_join.size() > 0) {
				list_join.clear();
			}
			if (list_push.size() > 0) {
				list_push.clear();
			}
			if (list_attention.size() > 0) {
				list_attention.clear();
			}

			if (list_search_result.size() > 0) {
				list_search_result.clear();
			}
			getMyChallengePartakeInfo();
		}
		oncreate = "0";
	}

	private void intitle() {
		myback_img = findViewById(R.id.my_title_back);
		myback_img.setOnClickListener(this);
		mytitle = (TextView) findViewById(R.id.mytitle);
		mytitle.setText("我的挑战");
		myright_img = findViewById(R.id.my_title_right);
		// The right title icon is given the editor drawable and opens ChallengeFaBuActivity from
		// onClick.
		myright_img.setBackgroundResource(R.drawable.editor);
		myright_img.setOnClickListener(this);
		challenge_edit = (EditText) findViewById(R.id.challenge_edit);
		challenge_search = findViewById(R.id.challenge_search);
		challenge_search.setOnClickListener(this);
		layout_all_challenge = findViewById(R.id.layout_all_challenge);
		layout_classify_challenge = findViewById(R.id.layout_classify_challenge);
		// The search ListView sits inside layout_all_challenge, which onClick makes visible when a
		// search starts.
		listview_search = (ListView) findViewById(R.id.list_all_challenge);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_title_back:
			finish();
			break;
		case R.id.my_title_right:
			Intent intent_fabu = new Intent(MyChallengeActivity.this,
					ChallengeFaBuActivity.class);
			startActivity(intent_fabu);
			break;
		case R.id.challenge_search: // 搜索页面
			// Only input that is empty after trimming is rejected; "   " shows the toast, while "
			// run " is searched with the untrimmed text that jsonStrSearch sends.
			if (challenge_edit.getText().toString().trim() == null
					|| challenge_edit.getText().toString().trim().length() == 0
					|| "".equals(challenge_edit.getText().toString().trim())) {
				Toast.makeText(MyChallengeActivity.this, "请输入查找关键字",
						Toast.LENGTH_SHORT).show();

			} else {
				// Cleared before the request because the success callback appends to this list.
				if (list_search_result.size() > 0) {
					list_search_result.clear();
				}
				// The request is asynchronous, so the view switch below happens at once and the
				// list is filled when checkHandler receives the result.
				getAllChallenge();
				// Each fragment is hidden in its own committed transaction, leaving only the
				// search layout visible.
				getSupportFragmentManager().beginTransaction()
						.hide(partakeFragment).commit();
				getSupportFragmentManager().beginTransaction()
						.hide(initiateFragment).commit();
				getSupportFragmentManager().beginTransaction()
						.hide(attentionFragment).commit();
				layout_all_challenge.setVisibility(View.VISIBLE);
				layout_classify_challenge.setVisibility(View.GONE);
				// COMPLEX_UNIT_PX matches getDimension returning pixels.
				text_partake.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(R.dimen.height_4_160));
				text_partake.setTextColor(getResources().getColor(
						R.color.tabbackground));
				text_attention.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(R.dimen.height_4_160));
				text_attention.setTextColor(getResources().getColor(
						R.color.tabbackground));
				text_push.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(R.dimen.height_4_160));
				text_push.setTextColor(getResources().getColor(
						R.color.tabbackground));
				line_one.setBackgroundResource(R.color.tabbackground);
				line_two.setBackgroundResource(R.color.tabbackground);
				// Each line keeps its own LayoutParams object. After a
				// search both dividers get the height_5_160 height and the tab colour, and no tab
				// is shown as selected.
				ViewGroup.LayoutParams lp_attention = line_one.getLayoutParams();
				lp_attention.height = (int) this.getResources().getDimension(
						R.dimen.height_5_160);
				ViewGroup.LayoutParams lp_attention2 = line_two.getLayoutParams();
				lp_attention2.height = (int) this.getResources().getDimension(
						R.dimen.height_5_160);
				line_one.setLayoutParams(lp_attention);
				line_two.setLayoutParams(lp_attention2);

			}

			break;
		default:
			break;
		}
	}

	/**
	 * Shows the progress dialog, posts userId and keyword to the search endpoint, and parses the
	 * "data" array into list_search_result. The outcome goes to checkHandler as what 200 with the
	 * server message, -200 with the message for a toast, or 400 for any other code.
	 */
	private void getAllChallenge() {
		Tools.showProgress(MyChallengeActivity.this, R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		// Three retries, with 5000 passed to configTimeout.
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("HTTP_RAW_POST_DATA",
				Tools.JsonObjectStr(jsonStrSearch()));
		if (!isDestroy) {
		fh.post(SConfig.BASE_URL + SConfig.LINDOU_searchUserChallenge, params,
				new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// A network failure only closes the dialog; no message is posted and the
						// list stays empty.
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						Log.i("---条件查询的挑战---", t.toString());
						try {
							JSONObject obj = new JSONObject(t.toString());
							Message msg = new Message();
							// The code is compared as a string, so "200" matches and a numeric 200
							// would too, since getString converts it; a missing "code" throws
							// JSONException into the catch below.
							if (obj.getString("code").equals("200")) {
								JSONArray array_search = obj
										.getJSONArray("data");
								for (int j = 0; j < array_search.length(); j++) {
									JSONObject jsonObject_push = array_search
											.getJSONObject(j);
									// The search response uses snake_case keys and maps "count" to
									// numbers and "status" to isJone, unlike the user-challenge
									// response.
									info_search = new MyChallengeBean();
									info_search
											.setChallengeName(jsonObject_push
													.getString("project_name"));
									info_search
											.setChallengeType(jsonObject_push
													.getString("challengetype_name"));
									info_search
											.setChallengeAge(jsonObject_push
													.getString("age"));
									info_search.setChallengeId(jsonObject_push
											.getString("challengetype_id"));
									info_search
											.setChllengeImage(jsonObject_push
													.getString("picture"));
									info_search.setTime(jsonObject_push
											.getString("challenge_time"));
									info_search.setNumbers(jsonObject_push
											.getString("count"));
									info_search.setIsJone(jsonObject_push
											.getString("status"));
									// If a later item lacks a key, the items already added stay in
									// the list, no message is sent, and the catch only closes the
									// dialog.
									list_search_result.add(info_search);
								}
								msg.what = 200;
								// checkHandler binds the search adapter only when this server
								// message equals "数据获取成功"; any other text with code 200 leaves the
								// list unbound.
								msg.obj = obj.getString("message");
								checkHandler.sendMessage(msg);

							} else if (obj.getString("code").equals("-200")) {
								msg.what = -200;
								msg.obj = obj.getString("message");
								checkHandler.sendMessage(msg);

							} else {
								// Any code other than "200" or "-200" becomes 400, which only
								// closes the dialog.
								msg.what = 400;
								msg.obj = obj.getString("message");
								checkHandler.sendMessage(msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// The dialog is closed only while the activity is alive, so a
							// destroyed activity's dialog is not touched.
							if (!isDestroy) {
								if (Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
							}
						}
					}

				});
		}
	}

	/**
	 * Builds the search body with userId and keyword; the keyword is the raw EditText text, not
	 * trimmed.
	 */
	private String jsonStrSearch() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", preferences.getString("userId", ""));
			obj.put("keyword", challenge_edit.getText().toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Same request setup as getAllChallenge, but it posts only userId and expects "data" to be an
	 * object holding the three arrays pub, join and atten.
	 */
	private void getMyChallengePartakeInfo() {
		Tools.showProgress(MyChallengeActivity.this, R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("HTTP_RAW_POST_DATA",
				Tools.JsonObjectStr(jsonStr()));
		if (!isDestroy) {
		fh.post(SConfig.BASE_URL + SConfig.LINDOU_getUserChallenge, params,
				new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// As in the search request, a failure only closes the dialog and leaves
						// the lists empty.
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						Log.i("----------", t.toString());
						try {
							JSONObject obj = new JSONObject(t.toString());
							Message msg = new Message();
							if (obj.getString("code").equals("200")) {
								JSONObject jsonObject = obj
										.getJSONObject("data");
								// Arrays are read in the order pub, join, atten; if "join" is
								// missing, list_push is already filled when the exception stops
								// parsing, and no message is sent.
								JSONArray array_push = jsonObject
										.getJSONArray("pub");
								Log.i("我发起的挑战", "" + array_push);
								for (int i = 0; i < array_push.length(); i++) {
									JSONObject jsonObject_push = array_push
											.getJSONObject(i);
									info_push = new MyChallengeBean();

									info_push
											.setChallengeName(jsonObject_push
													.getString("projectName"));
									info_push
											.setChallengeType(jsonObject_push
													.getString("challengetypeName"));
									info_push
											.setChallengeAge(jsonObject_push
													.getString("age"));
									info_push.setChallengeId(jsonObject_push
											.getString("challengeId"));
									info_push
											.setChllengeImage(jsonObject_push
													.getString("challengeImg"));
									info_push.setTime(jsonObject_push
											.getString("challengeTime"));
									info_push.setNumbers(jsonObject_push
											.getString("number"));
									// These items keep "status" as challengeStatus and "isJoin" as
									// isJone, so both fields are filled here, while search items
									// set only isJone.
									info_push.setChallengeStatus(jsonObject_push
											.getString("status"));
									info_push.setIsJone(jsonObject_push
											.getString("isJoin"));
									list_push.add(info_push);

								}

								// The "join" array feeds list_join, which checkHandler passes to
								// the partake fragment interface.
								JSONArray array_join = jsonObject
										.getJSONArray("join");
								for (int j = 0; j < array_join.length(); j++) {
									JSONObject jsonObject_join = array_join
											.getJSONObject(j);
									info_join = new MyChallengeBean();

									info_join
											.setChallengeName(jsonObject_join
													.getString("projectName"));
									info_join
											.setChallengeType(jsonObject_join
													.getString("challengetypeName"));
									info_join
											.setChallengeAge(jsonObject_join
													.getString("age"));
									info_join.setChallengeId(jsonObject_join
											.getString("challengeId"));
									info_join
											.setChllengeImage(jsonObject_join
													.getString("challengeImg"));
									info_join.setTime(jsonObject_join
											.getString("challengeTime"));
									info_join.setNumbers(jsonObject_join
											.getString("number"));
									info_join.setChallengeStatus(jsonObject_join
											.getString("status"));
									info_join.setIsJone(jsonObject_join
											.getString("isJoin"));
									list_join.add(info_join);
								}

								// The "atten" array feeds list_attention for the attention
								// fragment interface.
								JSONArray array_attention = jsonObject
										.getJSONArray("atten");
								for (int k = 0; k < array_attention.length(); k++) {
									JSONObject jsonObject_attention = array_attention
											.getJSONObject(k);
									info_attention = new MyChallengeBean();
									info_attention
											.setChallengeName(jsonObject_attention
													.getString("projectName"));
									info_attention
											.setChallengeType(jsonObject_attention
													.getString("challengetypeName"));
									info_attention
											.setChallengeAge(jsonObject_attention
													.getString("age"));
									info_attention
											.setChallengeId(jsonObject_attention
													.getString("challengeId"));
									info_attention
											.setChllengeImage(jsonObject_attention
													.getString("challengeImg"));
									info_attention
											.setTime(jsonObject_attention
													.getString("challengeTime"));
									info_attention
											.setNumbers(jsonObject_attention
													.getString("number"));
									info_attention
											.setChallengeStatus(jsonObject_attention
													.getString("status"));
									info_attention
											.setIsJone(jsonObject_attention
													.getString("isJoin"));
									list_attention.add(info_attention);
								}

								msg.what = 200;
								// Both requests use what 200, so this fixed marker string is how
								// checkHandler tells this result from a search result.
								msg.obj = "所有挑战信息";
								checkHandler.sendMessage(msg);

							} else if (obj.getString("code").equals("-200")) {
								// -200 carries the server message, which checkHandler shows as a
								// toast.
								msg.what = -200;
								msg.obj = obj.getString("message");
								checkHandler.sendMessage(msg);

							} else {
								msg.what = 400;
								msg.obj = obj.getString("message");
								checkHandler.sendMessage(msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							if (!isDestroy) {
								if (Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
							}
						}
					}

				});}
	}

	/**
	 * Request body for the user-challenge load: a JSON object holding only userId.
	 */
	private String jsonStr() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", preferences.getString("userId", ""));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Tab switcher: each case shows one fragment and hides the other two, brings back the tab
	 * layout in place of the search layout, and restyles the labels and the two divider lines. The
	 * selected label gets height_5_160 text in fuzhuse_red, and the others get height_4_160 in
	 * tabbackground.
	 */
	@SuppressLint("ResourceAsColor")
	private class BtnOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Partake selected: line_one turns fuzhuse_red at height_6_160, and line_two goes back
			// to tabbackground at height_5_160.
			case R.id.layout_partake:
				getSupportFragmentManager().beginTransaction()
						.show(partakeFragment).commit();
				getSupportFragmentManager().beginTransaction()
						.hide(initiateFragment).commit();
				getSupportFragmentManager().beginTransaction()
						.hide(attentionFragment).commit();
				layout_all_challenge.setVisibility(View.GONE);
				layout_classify_challenge.setVisibility(View.VISIBLE);
				text_partake.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
						R.dimen.height_5_160));
				text_partake.setTextColor(getResources().getColor(
						R.color.fuzhuse_red));
				text_attention.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
						R.dimen.height_4_160));
				text_attention.setTextColor(getResources().getColor(
						R.color.tabbackground));
				text_push.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
						R.dimen.height_4_160));
				text_push.setTextColor(getResources().getColor(
						R.color.tabbackground));
				line_one.setBackgroundResource(R.color.fuzhuse_red);
				line_two.setBackgroundResource(R.color.tabbackground);
				ViewGroup.LayoutParams lp = line_one.getLayoutParams();
				lp.height = (int) MyChallengeActivity.this.getResources().getDimension(
						R.dimen.height_6_160);
				line_one.setLayoutParams(lp);
				ViewGroup.LayoutParams lp2 = line_two.getLayoutParams();
				lp2.height = (int) MyChallengeActivity.this.getResources().getDimension(
						R.dimen.height_5_160);
				line_two.setLayoutParams(lp2);
				break;
			// Initiate selected: both divider lines turn fuzhuse_red at height_6_160, marking the
			// middle tab between them.
			case R.id.layout_initiate:
				getSupportFragmentManager().beginTransaction()
						.hide(partakeFragment).commit();
				getSupportFragmentManager().beginTransaction()
						.show(initiateFragment).commit();
				getSupportFragmentManager().beginTransaction()
						.hide(attentionFragment).commit();
				layout_all_challenge.setVisibility(View.GONE);
				layout_classify_challenge.setVisibility(View.VISIBLE);
				text_partake.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
						R.dimen.height_4_160));
				text_partake.setTextColor(getResources().getColor(
						R.color.tabbackground));
				text_attention.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
						R.dimen.height_4_160));
				text_attention.setTextColor(getResources().getColor(
						R.color.tabbackground));
				text_push.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
						R.dimen.height_5_160));
				text_push.setTextColor(getResources().getColor(
						R.color.fuzhuse_red));
				line_one.setBackgroundResource(R.color.fuzhuse_red);
				line_two.setBackgroundResource(R.color.fuzhuse_red);
				ViewGroup.LayoutParams lp_push = line_one.getLayoutParams();
				lp_push.height = (int) MyChallengeActivity.this
						.getResources()
						.getDimension(R.dimen.height_6_160);
				ViewGroup.LayoutParams lp_push2 = line_two.getLayoutParams();
				lp_push2.height = (int) MyChallengeActivity.this
						.getResources()
						.getDimension(R.dimen.height_6_160);
				line_one.setLayoutParams(lp_push);
				line_two.setLayoutParams(lp_push2);
				break;
			// Attention selected: this mirrors partake, with line_one at tabbackground and
			// height_5_160, and line_two at fuzhuse_red and height_6_160.
			case R.id.layout_attention:
				getSupportFragmentManager().beginTransaction()
						.hide(partakeFragment).commit();
				getSupportFragmentManager().beginTransaction()
						.hide(initiateFragment).commit();
				getSupportFragmentManager().beginTransaction()
						.show(attentionFragment).commit();
				layout_all_challenge.setVisibility(View.GONE);
				layout_classify_challenge.setVisibility(View.VISIBLE);
				text_partake.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
						R.dimen.height_4_160));
				text_partake.setTextColor(getResources().getColor(
						R.color.tabbackground));
				text_attention.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
						R.dimen.height_5_160));
				text_attention.setTextColor(getResources().getColor(
						R.color.fuzhuse_red));
				text_push.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
						R.dimen.height_4_160));
				text_push.setTextColor(getResources().getColor(
						R.color.tabbackground));
				line_one.setBackgroundResource(R.color.tabbackground);
				line_two.setBackgroundResource(R.color.fuzhuse_red);
				ViewGroup.LayoutParams lp_attention = line_one.getLayoutParams();
				lp_attention.height = (int) MyChallengeActivity.this
						.getResources()
						.getDimension(
								R.dimen.height_5_160);
				ViewGroup.LayoutParams lp_attention2 = line_two.getLayoutParams();
				lp_attention2.height = (int) MyChallengeActivity.this
						.getResources()
						.getDimension(
								R.dimen.height_6_160);
				line_one.setLayoutParams(lp_attention);
				line_two.setLayoutParams(lp_attention2);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Stores each attached fragment under the callback interface it implements; checkHandler calls
	 * these fields when the user-challenge load succeeds. The else-if chain stores a fragment
	 * implementing several interfaces only under the first match, and other fragments are ignored.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		try {
			if (fragment instanceof MyPartakeChallengeInterFace) {
				myPartakeChallengeInterFace = (MyPartakeChallengeInterFace) fragment;

			} else if (fragment instanceof MyPushChallengeInterFace) {
				myPushChallengeInterFace = (MyPushChallengeInterFace) fragment;

			} else if (fragment instanceof MyAttentionInterFace) {
				myAttentionInterFace = (MyAttentionInterFace) fragment;

			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.i("--throw",
					"activityy should implements ChallengePublicInterFace Interface");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The flag is set before pending messages are dropped; network callbacks still in flight
		// check it to skip UI work.
		isDestroy = true;
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}

	/**
	 * Receives results from both requests; the Handler is created during construction, so messages
	 * run on that thread's looper.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// For every code except 200 the dialog closes here before the switch; for 200 it is
			// closed only inside the branch whose marker matches.
			if (!isDestroy && msg.what != 200) {
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
			}
			switch (msg.what) {
			case 200:
				// A search result: a new MyChallengeAdapter over list_search_result in "条件搜索" mode
				// replaces the search list's adapter.
				if (msg.obj.toString().equals("数据获取成功")) {
					if (!isDestroy) {
						MyChallengeAdapter adapter = new MyChallengeAdapter(
								MyChallengeActivity.this, list_search_result,
								"条件搜索",listview_search);
						listview_search.setAdapter(adapter);
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}					
					}

				}
				// A user-challenge result: the static lists go to the partake, initiate and
				// attention fragment interfaces. This branch depends on onAttachFragment having
				// set all three fields.
				if (msg.obj.toString().equals("所有挑战信息")) {
					if (!isDestroy) {
						myPartakeChallengeInterFace
								.setMyChallengeInterFace(list_join);
						myPushChallengeInterFace
								.setMyPushChallengeInterFace(list_push);
						myAttentionInterFace
								.setMyAttentionInterFace(list_attention);
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}
				}

				break;
			case -200:
				if (!isDestroy) {
					// Shows the server's message text for code -200.
					Toast.makeText(MyChallengeActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;
			case 400:
				// For 400 nothing is shown to the user; the dialog, already closed above, is
				// checked again.
				if (!isDestroy) {
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;
			default:
				break;
			}

			// Returning true marks the message as handled by this callback.
			return true;
		}
	});

}
