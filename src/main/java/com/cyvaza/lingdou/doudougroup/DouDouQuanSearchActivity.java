/*
 * Searches groups by keyword, shows the results as a paged list, and lets a logged-in user join or
 * leave a group through a confirm dialog. FinalHttp callbacks parse each JSON reply, change the
 * shared list_ddq, and post a Message to checkHandler. checkHandler then refreshes the adapter,
 * the footer and the shared progress dialog. Paging uses pagenums, lastItem and isRefresh:
 * onScroll records the visible end, onScrollStateChanged sends message 0 at the bottom, and the
 * handler asks for the next page. The search button resets that state to page 1, and isDestroy
 * keeps late callbacks from touching views after onDestroy.
 */
package com.cyvaza.lingdou.doudougroup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.MyDouDouQuanListInfoActivityAdapter;
import com.cyvaza.lingdou.bean.MyDouDouQuanListInfo;
import com.cyvaza.lingdou.commondiglog.MyChoseDeletDialogActivity;
import com.cyvaza.lingdou.login.LoginActivity;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DouDouQuanSearchActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {

	private SharedPreferences preferences;

	private View myback_img;
	private View myright_img;
	private TextView mytitle;
	private ListView listView;
	private View myquanzi_listview_fy;
	/**
	 * Rows given to the adapter at creation. Each page reply appends to this list, and join or
	 * leave replies edit its entries in place.
	 */
	private List<MyDouDouQuanListInfo> list_ddq = new ArrayList<MyDouDouQuanListInfo>();
	private MyDouDouQuanListInfoActivityAdapter myadapter;
	private String query;
	private MyDouDouQuanListInfo douDouQuanListInfo;
	private boolean isDestroy = false;
	private EditText quanzi_edit;
	private View quanzi_edit_delet;
	private MyChoseDeletDialogActivity progressDialog;
	private HashMap<String, Object> map;
	/**
	 * Holds exactly one map, for the row whose dialog is open. It is cleared before each button
	 * click refills it.
	 */
	private List<Map<String, Object>> list_dialog = new ArrayList<Map<String, Object>>();

	/**
	 * Next page to request. It starts at 1, rises after each successful page reply, and goes back
	 * to 1 on a new search.
	 */
	private int pagenums = 1;
	/**
	 * One past the last visible row. For example, first visible 6 and 5 visible rows gives 11.
	 */
	private int lastItem;
	/**
	 * Set once the end-of-list reply arrives. While it is true, message 0 stops loading pages
	 * until a new search clears it.
	 */
	private boolean isRefresh = false;

	private Handler checkHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Every reply except 200 closes the shared Tools progress dialog here, including code
			// 400, which has no case below. Replies with code 200 close it inside the list branch.
			if (!isDestroy && msg.what != 200) {
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
			}
			switch (msg.what) {
			case 0:
				if (!isDestroy) {
					// Loads a page only when paging has not ended and the first page is already
					// in. For example, after page 1 pagenums is 2, so reaching the bottom shows
					// the footer and requests page 2.
					if (isRefresh || pagenums <= 1) {
						if (myquanzi_listview_fy.getVisibility() == View.VISIBLE) {
							myquanzi_listview_fy.setVisibility(View.GONE);
						}
					} else {
						// The footer doubles as a loading guard. A request starts only while it is
						// hidden and it is hidden again when the request completes, so repeated idle
						// scrolls during a load do not send duplicate requests.
						if (myquanzi_listview_fy.getVisibility() == View.GONE) {
							myquanzi_listview_fy.setVisibility(View.VISIBLE);
							getMyDouDouQuanListInfo(query, pagenums);
						}
					}
				}
				break;
			case -200:
				if (!isDestroy) {
					// Only a -200 reply whose message equals this exact text ends paging. Join and
					// leave replies with -200 carry other text and do nothing here.
					if (msg.obj.toString().equals("已经到最后一页了")) {
						isRefresh = true;

						if (myquanzi_listview_fy.getVisibility() == View.VISIBLE) {
							myquanzi_listview_fy.setVisibility(View.GONE);
						}
						Toast.makeText(DouDouQuanSearchActivity.this, "数据已全部加载", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 200:
				if (!isDestroy) {
					if (msg.obj.toString().equals("豆豆圈列表")) {
						// The first page builds the adapter and attaches it. Later pages reuse it,
						// and a new search sets pagenums back to 1, so a new adapter is built.
						if (pagenums == 1) {

							myadapter = new MyDouDouQuanListInfoActivityAdapter(DouDouQuanSearchActivity.this,
									list_ddq, mListener, listView);

							listView.setAdapter(myadapter);
						}

						pagenums += 1;

						if (pagenums > 1) {
							myadapter.notifyDataSetChanged();
							myquanzi_listview_fy.setVisibility(View.GONE);
						}
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}
					// The counts and isAdd values have already changed in list_ddq, so redrawing
					// the rows shows them. The shared SConfig.isUpdateDDQ flag records that
					// membership changed.
					if (msg.obj.toString().equals("退出圈子") || msg.obj.toString().equals("加入圈子")) {
						myadapter.notifyDataSetChanged();
						SConfig.isUpdateDDQ = "yes";
					}
				}
				break;
			}
			return true;
		}
	});
	private MyDouDouQuanListInfoActivityAdapter.MyClickListener mListener = new MyDouDouQuanListInfoActivityAdapter.MyClickListener() {

		@Override
		public void myOnClick(int position, View v) {
			// Counts as logged in only when the stored "isLogin" string is exactly "true".
			boolean b = preferences.getString("isLogin", "").equals("true") ? true : false;
			if (b) {
				if (list_dialog.size() > 0) {
					list_dialog.clear();
				}
				map = new HashMap<String, Object>();
				map.put("dialog_title", list_ddq.get(position).getGroupName());
				map.put("dialog_id", list_ddq.get(position).getGroupId());
				list_dialog.add(map);

				if (list_dialog.size() > 0) {
					// Passes the row's current isAdd value and its position, so the confirm button
					// acts on this same row.
					showProgress(list_dialog, true, list_ddq.get(position).getIsAdd(), position);
				}
			} else {
				// A user who is not logged in gets the login screen instead of the dialog.
				Intent intent = new Intent(DouDouQuanSearchActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "lingdou" preferences provide "isLogin" and "userId" to every request builder below.
		preferences = this.getSharedPreferences("lingdou", MODE_PRIVATE);
		setContentView(R.layout.activity_myquanzi);

		query = getIntent().getStringExtra("query");

		initView();

		// With an empty query nothing is requested until the search button is pressed.
		if (!query.isEmpty()) {
			getMyDouDouQuanListInfo(query, pagenums);
		}
	}

	private void initView() {
		myback_img = findViewById(R.id.my_title_back);
		myback_img.setOnClickListener(this);

		mytitle = (TextView) findViewById(R.id.mytitle);
		mytitle.setText("查找豆豆圈");

		myright_img = findViewById(R.id.my_title_right);
		myright_img.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.list_myQuanZi);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Opens the detail screen with the groupId and groupName of the tapped row.
				Intent intent = new Intent(DouDouQuanSearchActivity.this, DouGroupDetailInfoActivity.class);
				intent.putExtra("groupId", list_ddq.get(position).getGroupId());
				intent.putExtra("groupName", list_ddq.get(position).getGroupName());
				startActivity(intent);

			}
		});
		myquanzi_listview_fy = findViewById(R.id.myquanzi_listview_fy);
		// The footer must start hidden, because the loading guard in message 0 only starts a
		// request while it is GONE.
		myquanzi_listview_fy.setVisibility(View.GONE);
		listView.setOnScrollListener(this);

		quanzi_edit_delet = findViewById(R.id.quanzi_edit_delet);
		quanzi_edit_delet.setOnClickListener(this);
		quanzi_edit = (EditText) findViewById(R.id.quanzi_edit);
		// Fills the search box with the same query that started the screen.
		quanzi_edit.setText(getIntent().getStringExtra("query"));

	}

	/**
	 * Posts the keyword and page to the search endpoint, with 3 retries and a 5000 ms timeout.
	 * Code "200" appends each data entry and posts 200, "-200" posts the server message, and any
	 * other code posts 400.
	 */
	private void getMyDouDouQuanListInfo(String keyword, int page) {

		FinalHttp fh = new FinalHttp();
		// 超时重连次数和间隔
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);

		AjaxParams params = new AjaxParams();
		// The JSON from GroupjsonStr, wrapped by Tools.JsonObjectStr, goes as the single form
		// field HTTP_RAW_POST_DATA.
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(GroupjsonStr(keyword, page)));

		// 请求回调
		if (!isDestroy) {
			fh.post((SConfig.BASE_URL + SConfig.LINGOU_searchGroup), params, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					super.onStart();

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (!isDestroy) {
						myquanzi_listview_fy.setVisibility(View.GONE);
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					if (!isDestroy) {
						// Any reply hides the footer before parsing, which reopens the guard for
						// the next load.
						myquanzi_listview_fy.setVisibility(View.GONE);
					}
					try {
						Log.i("-0-0-0-0-", t.toString());
						JSONObject obj = new JSONObject(t.toString());

						Message msg = new Message();
						if (obj.getString("code").equals("200")) {
							JSONArray myddq = obj.getJSONArray("data");
							int myddqlen = myddq.length();
							// Each field is read with getString, so a missing key throws. The
							// catch below then only closes the dialog, and entries added before
							// the failing one stay in list_ddq.
							for (int i = 0; i < myddqlen; i++) {
								JSONObject obj_list = myddq.getJSONObject(i);
								douDouQuanListInfo = new MyDouDouQuanListInfo();
								douDouQuanListInfo.setGroupId(obj_list.getString("groupId"));
								douDouQuanListInfo.setGroupName(obj_list.getString("groupName"));
								douDouQuanListInfo.setGroupImg(obj_list.getString("groupImg"));
								douDouQuanListInfo.setGroupNums(obj_list.getString("groupNums"));
								douDouQuanListInfo.setGroupThemeNums(obj_list.getString("groupThemeNums"));
								douDouQuanListInfo.setIsAdd(obj_list.getString("isAddGroup"));
								list_ddq.add(douDouQuanListInfo);
							}
							msg.what = 200;
							msg.obj = "豆豆圈列表";
							checkHandler.sendMessage(msg);
						} else if (obj.getString("code").equals("-200")) {
							msg.what = -200;
							// Stores the raw "message" value; the handler compares its toString
							// result.
							msg.obj = obj.get("message");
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
			});
		}
	}

	/**
	 * Builds the search body with userId, keyword and page, where page is a JSON number, such as
	 * page 2. userId is the empty string when the user is not logged in.
	 */
	private String GroupjsonStr(String keyword, int page) {
		JSONObject obj = new JSONObject();
		try {

			boolean b = preferences.getString("isLogin", "").equals("true") ? true : false;
			if (b) {
				obj.put("userId", preferences.getString("userId", ""));
			} else {
				obj.put("userId", "");
			}
			obj.put("keyword", keyword);
			obj.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Cancels any earlier confirm dialog and opens a new one. On agree, isAddGroup "1" leaves the
	 * group and "0" joins it; any other value only closes the dialog.
	 */
	public void showProgress(List<Map<String, Object>> list, boolean canBack, final String isAddGroup,
			final int position) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		MyChoseDeletDialogActivity.LeaveMyDialogListener mLeaveMyDialogListener = new MyChoseDeletDialogActivity.LeaveMyDialogListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.mychosedelet_dialog_back:
					progressDialog.dismiss();
					break;
				case R.id.choose_agree:

					if (isAddGroup.equals("1")) {
						getExitDouGroup(list_ddq.get(position).getGroupId(), position);
					} else if (isAddGroup.equals("0")) {
						geAddDouGroup(list_ddq.get(position).getGroupId(), position);
					}
					progressDialog.dismiss();
					break;
				case R.id.choose_notagree:
					progressDialog.dismiss();
					break;
				}
			}

		};
		progressDialog = new MyChoseDeletDialogActivity(this, list, mLeaveMyDialogListener, isAddGroup);
		progressDialog.show();

		// The window is sized after show(): full screen width and half the screen height, with
		// padding on the decor view.
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		lp.width = SConfig.screen_width;
		lp.height = SConfig.screen_height / 2;
		progressDialog.getWindow().setAttributes(lp);
		progressDialog.getWindow().getDecorView().setPadding(30, 80, 30, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Set before the queue is cleared, so FinalHttp callbacks that arrive later skip their
		// view updates. The removeCallbacksAndMessages call drops any pending messages.
		isDestroy = true;
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hides the keyboard, resets paging and the list, then searches the trimmed box text from
		// page 1. Empty text is sent too.
		case R.id.quanzi_edit_delet:
			Tools.hintKb(DouDouQuanSearchActivity.this);

			pagenums = 1;
			isRefresh = false;

			if (list_ddq.size() > 0) {
				list_ddq.clear();
				if (myadapter != null) {
					myadapter.notifyDataSetChanged();
				}
			}
			query = quanzi_edit.getText().toString().trim();
			getMyDouDouQuanListInfo(query, pagenums);

			break;
		case R.id.my_title_back:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires at the list bottom once scrolling stops, and only with more than 4 rows. For
		// example, 10 rows with first visible 6 and 4 visible gives lastItem 10, so message 0 is
		// sent.
		if (lastItem == list_ddq.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItem > 4) {

			checkHandler.sendEmptyMessage(0);

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastItem = firstVisibleItem + visibleItemCount;
	}

	/**
	 * Posts userId and groupId to the leave endpoint with the same retry and timeout settings as
	 * the search. On "200" it updates list_ddq before posting 200, so the handler only has to
	 * redraw.
	 */
	private void getExitDouGroup(final String groupId, final int position) {
		FinalHttp fh = new FinalHttp();
		// 超时重连次数和间隔
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);

		AjaxParams params = new AjaxParams();
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(ExitGroupjson(groupId)));

		// 请求回调
		if (!isDestroy) {
			fh.post((SConfig.BASE_URL + SConfig.LINGOU_popGroup), params, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					super.onStart();

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (!isDestroy) {
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject obj = new JSONObject(t.toString());

						Message msg = new Message();
						if (obj.getString("code").equals("200")) {
							int listddqlen = list_ddq.size();
							for (int i = 0; i < listddqlen; i++) {
								// Every row with this groupId is updated. Its isAdd becomes "0"
								// and its member count drops by one, for example "12" becomes
								// "11".
								if (list_ddq.get(i).getGroupId().equals(groupId)) {
									list_ddq.get(i).setIsAdd("0");
									list_ddq.get(i).setGroupNums(
											String.valueOf(Integer.valueOf(list_ddq.get(i).getGroupNums()) - 1));
								}
							}
							msg.what = 200;
							msg.obj = "退出圈子";
							checkHandler.sendMessage(msg);
						} else if (obj.getString("code").equals("-200")) {
							msg.what = -200;
							msg.obj = "退出圈子";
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
			});
		}
	}

	/**
	 * Takes userId from preferences without a login check. This request is only reached through
	 * the dialog, which opens only for logged-in users.
	 */
	private String ExitGroupjson(String groupId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", preferences.getString("userId", ""));
			obj.put("groupId", groupId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Mirrors getExitDouGroup against the join endpoint. On "200" every matching row gets isAdd
	 * "1" and its member count rises by one, for example "12" becomes "13".
	 */
	protected void geAddDouGroup(final String groupId, final int position) {
		FinalHttp fh = new FinalHttp();
		// 超时重连次数和间隔
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);

		AjaxParams params = new AjaxParams();
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(AddGroupjson(groupId)));

		// 请求回调
		if (!isDestroy) {
			fh.post((SConfig.BASE_URL + SConfig.LINGOU_pushGroup), params, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					super.onStart();

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (!isDestroy) {
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject obj = new JSONObject(t.toString());

						Message msg = new Message();

						if (obj.getString("code").equals("200")) {
							int ddqlen = list_ddq.size();
							for (int i = 0; i < ddqlen; i++) {
								if (list_ddq.get(i).getGroupId().equals(groupId)) {
									list_ddq.get(i).setIsAdd("1");
									list_ddq.get(i).setGroupNums(
											String.valueOf(Integer.valueOf(list_ddq.get(i).getGroupNums()) + 1));
								}
							}
							msg.what = 200;
							msg.obj = "加入圈子";
							checkHandler.sendMessage(msg);
						} else if (obj.getString("code").equals("-200")) {
							msg.what = -200;
							msg.obj = "加入圈子";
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
			});
		}
	}

	/**
	 * Same body shape as ExitGroupjson; only the endpoint it is posted to differs.
	 */
	private String AddGroupjson(String groupId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", preferences.getString("userId", ""));
			obj.put("groupId", groupId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
