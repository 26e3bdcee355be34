/*
 * Lists the threads returned for the userId stored in preferences, and lets the list be filtered
 * by group, keyword or date range. Loading runs in two chained steps. getDialogInfo fetches the
 * groups for the picker, then checkHandler, on the main thread, starts getMyTieZiInfo, whose
 * parsed rows fill list_tiezi and are bound to a new MyTieZiTypeAdapter. Every list request body
 * comes from jsonStr, which adds the active filter, and each successful response replaces
 * list_tiezi. The shared Tools progress dialog stays up across both steps, and the isDestroy flag
 * stops late network callbacks from touching the screen after onDestroy.
 */
package com.cyvaza.lingdou.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.MyTieZiTypeAdapter;
import com.cyvaza.lingdou.bean.MyTieZiBean;
import com.cyvaza.lingdou.commondiglog.MyOwnWorksDialog;
import com.cyvaza.lingdou.doudougroup.DouGroupFaBuActivity;
import com.cyvaza.lingdou.doudougroup.TieZiDetailInfoActivity;
import com.cyvaza.lingdou.tools.DatePickDialogUtil;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTieZiActivity extends Activity implements View.OnClickListener {

	private ListView listView;

	private View myright_img;
	private View myback_img;

	private TextView mytitle;

	private View view_time_beign;
	private View view_time_end;

	private TextView time_begin;
	private TextView time_end;

	private TextView textclassification;
	private String current_time;

	private MyOwnWorksDialog progressDialog;

	private SharedPreferences preferences;

	private View tiezi_keyword_search;
	private View tiezi_time_search;
	private EditText edit_tiezi_search;

	private View allclassification;

	/**
	 * Rows of the current result. They are cleared at the start of each successful list response
	 * and read by the adapter and by the item-click and video callbacks, so click positions index
	 * straight into this list.
	 */
	private List<MyTieZiBean> list_tiezi = new ArrayList<MyTieZiBean>();

	/**
	 * Group choices for the picker; each map holds MyOwnWork_TypeId and MyOwnWork_TypeName. Only
	 * getDialogInfo fills it, and only onCreate calls that, so entries are added once.
	 */
	private List<Map<String, Object>> list_TieZiclassification = new ArrayList<Map<String, Object>>();

	private MyTieZiTypeAdapter adapter;

	/**
	 * Holds only the bean currently being parsed; each row gets a fresh instance.
	 */
	private MyTieZiBean info;

	/**
	 * Set in onDestroy and checked before any UI work or new request, so network callbacks that
	 * arrive late do nothing.
	 */
	private boolean isDestroy = false;

	/**
	 * Group id last chosen in the picker; an empty string means no group filter.
	 */
	private String classficy_code = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same preferences file that jsonStr reads userId from.
		preferences = getSharedPreferences("lingdou", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_mytiezi);
		intitle();
		// Today's date in the year-month-day form the date picker starts from, using the device's
		// default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
		current_time = formatter.format(curDate);

		allclassification = findViewById(R.id.layout_TieZiclassification);
		allclassification.setOnClickListener(this);
		textclassification = (TextView) findViewById(R.id.tieziAllclassification);

		view_time_beign = findViewById(R.id.layout_time_begin);
		view_time_beign.setOnClickListener(this);
		time_begin = (TextView) findViewById(R.id.text_time_begin);

		view_time_end = findViewById(R.id.layout_time_end);
		view_time_end.setOnClickListener(this);
		time_end = (TextView) findViewById(R.id.text_time_end);

		tiezi_keyword_search = findViewById(R.id.tiezi_keyword_search);
		tiezi_keyword_search.setOnClickListener(this);
		edit_tiezi_search = (EditText) findViewById(R.id.edit_tiezi_search);
		tiezi_time_search = findViewById(R.id.tiezi_time_search);
		tiezi_time_search.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list_myTieZi);
		// Starts the two-step load; the progress dialog it shows stays up until the list request
		// ends.
		getDialogInfo();

		//list的点击跳转
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only rows whose threadType is "2" open the detail screen, keyed by threadId;
				// taps on other rows do nothing.
				if (list_tiezi.get(position).getTz_threadType().equals("2")) {
					Intent intent_tiezi = new Intent(MyTieZiActivity.this,
							TieZiDetailInfoActivity.class);
					intent_tiezi.putExtra("threadId", list_tiezi.get(position).getTz_threadId());
					startActivity(intent_tiezi);
				}
			}
		});
	}

	private void getDialogInfo() {
		// Dismissed later by whichever handler, failure or parse-error branch ends the chain.
		Tools.showProgress(this, R.string.dialog_msg, true);

		FinalHttp fh = new FinalHttp();
		// Up to three retries, each attempt timing out after 5000 ms.
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);

		if (!isDestroy) {

			fh.get(SConfig.BASE_URL + SConfig.LINDOU_getGroupAll,
					new AjaxCallBack<Object>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (!isDestroy) {
								// A failed group request still loads the list, just leaving the
								// picker empty.
								getMyTieZiInfo("", "", "", "");
							}
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							Log.i("帖子证书分类", "" + t.toString());
							try {
								JSONObject obj = new JSONObject(t.toString());

								Message msg = new Message();
								if (obj.getString("code").equals("200")) {
									JSONArray data_array = obj
											.getJSONArray("data");
									for (int i = 0; i < data_array.length(); i++) {
										JSONObject jsonObject = data_array
												.getJSONObject(i);
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("MyOwnWork_TypeId",
												jsonObject
														.getString("groupId"));
										map.put("MyOwnWork_TypeName",
												jsonObject
														.getString("groupName"));
										list_TieZiclassification.add(map);
									}
									msg.what = 200;
									msg.obj = "帖子分类信息获取成功";
									// This text marks the group step, so the handler can tell it
									// apart from the list step, which also uses what 200.
									checkHandler.sendMessage(msg);
								} else if (obj.getString("code").equals("-200")) {
									// Code "-200" and any other code become what -200 and 400,
									// each carrying the server's message.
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
								// A parse error ends the chain here: no message is sent, so no
								// list request follows.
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

	// 处理网络请求结果
	private Handler checkHandler = new Handler(new Handler.Callback() {

		// The handler takes the Looper of the thread that builds the activity, the main thread, so
		// all UI work for both requests happens here.
		@Override
		public boolean handleMessage(Message msg) {
			// For what 200 the dialog stays open, because the group step leads straight into the
			// list request; every other outcome ends loading here.
			if (!isDestroy && msg.what != 200) {
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
			}
			switch (msg.what) {
			case 200:
				// Group step finished, so the unfiltered list request starts.
				if (msg.obj.toString().equals("帖子分类信息获取成功")) {// 帖子分类获取成功后再请求帖子列表
					if (!isDestroy) {
						getMyTieZiInfo("", "", "", "");
					}
				}
				// List step finished, recognised by the server's message being exactly 数据获取成功; a
				// 200 carrying any other text binds nothing.
				if (msg.obj.toString().equals("数据获取成功")) {
					if (!isDestroy) {
						// A new adapter is built on each load; it shares list_tiezi, mListener and
						// the ListView with this activity.
						adapter = new MyTieZiTypeAdapter(MyTieZiActivity.this,
								list_tiezi, mListener, listView,"MyTieZiActivity");
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();

						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}
				}
				break;
			case -200:
				// Shows the server message and binds whatever list_tiezi holds; after a list
				// response that is empty, since onSuccess cleared it first.
				if (!isDestroy) {
					Toast.makeText(MyTieZiActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					adapter = new MyTieZiTypeAdapter(MyTieZiActivity.this,
							list_tiezi, mListener, listView,"MyTieZiActivity");
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();

					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;
			case 400:
				// Only closes the dialog; the list stays as onSuccess left it, emptied.
				if (!isDestroy) {
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;
			default:
				break;
			}
			return true;
		}
	});

	// 网络请求数据
	private void getMyTieZiInfo(String groupId, String keyCode, String startT,
			String endT) {
		Log.i("参数tiezi", "id:" + groupId + "/" + " code:" + keyCode + "/" + "S:"
				+ startT + "/E:" + endT);
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);

		// Example: a keyword search for "abc" calls this with ("", "abc", "", ""), so jsonStr
		// yields userId, threadType 2, groupId "", keyword "abc", startTime "" and endTime "".
		AjaxParams params = new AjaxParams();
		// The jsonStr result, passed through Tools.JsonObjectStr, is sent as one form field named
		// HTTP_RAW_POST_DATA.
		params.put("HTTP_RAW_POST_DATA",
				Tools.JsonObjectStr(jsonStr(groupId, keyCode, startT, endT)));

		if (!isDestroy) {
			fh.post(SConfig.BASE_URL + SConfig.LINDOU_getUserThread, params,
					new AjaxCallBack<Object>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// A failure after the retries ends loading with a toast; the old rows
							// stay on screen because they are only cleared on success.
							if (!isDestroy) {
								if (Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
								Toast.makeText(MyTieZiActivity.this, "网络请求失败",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							Log.i("我的帖子:", t.toString());
							// Old rows are removed before parsing, so the result replaces them
							// instead of appending. The adapter is told at once, so the ListView
							// never holds positions beyond the emptied list.
							if (list_tiezi.size() > 0) {
								list_tiezi.clear();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
							try {
								JSONObject obj = new JSONObject(t.toString());
								Message msg = new Message();
								if (obj.getString("code").equals("200")) {
									JSONArray array = obj.getJSONArray("data");
									for (int i = 0; i < array.length(); i++) {
										JSONObject jsonObject = array
												.getJSONObject(i);
										// Every field read with getString must be present, or
										// JSONException stops the loop and leaves the rows parsed
										// so far in list_tiezi without an adapter rebuild.
										info = new MyTieZiBean();

										// 放置帖子标题
										info.setTz_Title(jsonObject
												.getString("threadName"));
										info.setTz_threadId(jsonObject
												.getString("threadId"));
										info.setTz_threadType(jsonObject
												.getString("threadType"));
										// 放置圈子
										info.setTz_QuanZi(jsonObject
												.getString("groupName"));
										// 放置帖子类别描述
										info.setTz_threadTag(jsonObject
												.getString("threadTag"));
										// 放置帖子内容
										info.setTz_content(jsonObject
												.getString("content"));
										// 帖子中的图片
										JSONArray array_imgList = jsonObject
												.getJSONArray("imageList");
										// Images are set only when the array has entries, so a
										// thread without images keeps the bean's default list.
										// Each entry is cast to String, so a non-string entry
										// throws ClassCastException.
										if (array_imgList.length() > 0) {
											List<String> list_imgs = new ArrayList<String>();
											for (int j = 0; j < array_imgList
													.length(); j++) {
												list_imgs.add((String) array_imgList
														.get(j));
											}
											info.setTz_imageLists(list_imgs);
										}

										// 放置视频预览
										info.setTz_videoImage(jsonObject
												.getString("videoImage"));
										// 视频播放地址
										info.setTz_videoPath(jsonObject
												.getString("video"));
										// 放置语音路径
										info.setTz_audioPath(jsonObject
												.getString("audioPath"));

										// Every row starts with isaudio set to "0".
										info.setIsaudio("0");
										// 放置帖子创建人昵称
										info.setTz_nickname(jsonObject
												.getString("nickname"));
										// 放置用户编号
										info.setTz_userId(jsonObject
												.getString("userId"));

										// 放置作品类型数字
										info.setTz_workType(jsonObject
												.getString("workType"));
										// 放置帖子时间
										info.setTz_Time(jsonObject
												.getString("threadTime"));
										// 放置帖子评论数
										info.setTz_Comment(jsonObject
												.getString("threadComment"));

										list_tiezi.add(info);

									}
									msg.what = 200;
									// The handler compares this server text to choose the
									// list-step branch.
									msg.obj = obj.getString("message");
									checkHandler.sendMessage(msg);
								} else if (obj.getString("code").equals("-200")) {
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
								// As with the group request, a parse error only closes the dialog.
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

	// 所有请求的json数据
	private String jsonStr(String groupid, String keycode, String stime,
			String etime) {
		// Builds the request body: userId from preferences ("" if never stored), threadType fixed
		// at 2, and the four filters, where "" means that filter is unused.
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", preferences.getString("userId", ""));
			obj.put("threadType", 2);
			obj.put("groupId", groupid);
			obj.put("keyword", keycode);
			obj.put("startTime", stime);
			obj.put("endTime", etime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Title bar: the back view finishes the screen and the right view opens DouGroupFaBuActivity,
	 * both through onClick.
	 */
	private void intitle() {
		myback_img = findViewById(R.id.my_title_back);
		myback_img.setOnClickListener(this);
		mytitle = (TextView) findViewById(R.id.mytitle);
		mytitle.setText("我的帖子");
		myright_img = findViewById(R.id.my_title_right);
		myright_img.setBackgroundResource(R.drawable.editor);
		myright_img.setOnClickListener(this);

	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.layout_time_begin:
			showDate(time_begin);
			break;
		case R.id.layout_time_end:
			showDate(time_end);
			break;

		case R.id.layout_TieZiclassification:
			showProgress(list_TieZiclassification, true);
			break;
		case R.id.tiezi_keyword_search:
			// Runs only when the trimmed text is non-empty, but sends the text untrimmed. groupId
			// and the dates go as "", so the chosen group is not combined with the keyword.
			if (edit_tiezi_search.getText().toString().trim() != null
					&& edit_tiezi_search.getText().toString().trim().length() != 0
					&& !"".equals(edit_tiezi_search.getText().toString().trim())) {
				if (!isDestroy) {
					getMyTieZiInfo("", edit_tiezi_search.getText().toString(),
							"", "");
				}
			} else {
				Toast.makeText(getApplicationContext(), "请输入查找关键字",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tiezi_time_search:
			// Both dates must be chosen; only the two dates are sent, so the group and keyword
			// filters are dropped.
			if (!"".equals(time_begin.getText().toString().trim())
					&& !"".equals(time_end.getText().toString().trim())) {
				getMyTieZiInfo("", "", time_begin.getText().toString(),
						time_end.getText().toString());
			} else {
				Toast.makeText(getApplicationContext(), "请选择时间段",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.my_title_back:
			finish();
			break;
		case R.id.my_title_right:
			Intent intent=new Intent(this,DouGroupFaBuActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Opens DatePickDialogUtil starting from today with the given TextView as target; the
	 * begin-date text is passed as the second argument for both date fields.
	 */
	private void showDate(TextView tiemtext) {
		DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(this, ""
				+ current_time);
		dateTimePicKDialog.dateTimePicKDialog(tiemtext,
				time_begin.getText().toString());
	}

	// 类型选择
	private void showProgress(List<Map<String, Object>> classList,
			boolean enable) {
		// Cancels any earlier picker so only one is open.
		if (progressDialog != null) {
			progressDialog.cancel();
		}

		MyOwnWorksDialog.OnChooseDouDouQuanClickListener positiveClickListener = new MyOwnWorksDialog.OnChooseDouDouQuanClickListener() {

			@Override
			public void getText(String string, String code, int position) {
				// Picking a group shows its name, keeps its id, empties the list and reloads
				// filtered by that id alone.
				textclassification.setText(string);
				classficy_code = code;
				if (!isDestroy) {
					if (list_tiezi.size() > 0) {
						list_tiezi.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					Tools.showProgress(MyTieZiActivity.this,
							R.string.dialog_msg, true);
					getMyTieZiInfo(classficy_code, "", "", "");
				}

			}
		};

		progressDialog = new MyOwnWorksDialog(this, classList,
				positiveClickListener, "fblx");
		progressDialog.show();

		// 设置dialog的宽高
		android.view.WindowManager.LayoutParams p = progressDialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		// Full screen width and half the screen height, from sizes stored in SConfig; the padding
		// below is in pixels.
		p.width = SConfig.screen_width; // 宽度设置为与屏幕相同
		p.height = SConfig.screen_height / 2; // 高度设置为屏幕的一半
		progressDialog.getWindow().setAttributes(p); // 设置生效

		progressDialog.getWindow().getDecorView()
				.setPadding(30, 0, 30, 50);// 设置边距
	}

	// 视频播放点击回调
	private MyTieZiTypeAdapter.MyTieziTypeClickListener mListener = new MyTieZiTypeAdapter.MyTieziTypeClickListener() {
		// Plays the clicked row's video from BASE_URL_IMG plus its videoPath; an empty list shows
		// a toast instead.
		@Override
		public void myOnClick(int position, View v) {
			if (list_tiezi != null) {
				if (list_tiezi.size() > 0) {
					//有视频
					Tools.playVideo(MyTieZiActivity.this,
							SConfig.BASE_URL_IMG
									+ list_tiezi.get(position).getTz_videoPath());
				} else {
					Toast.makeText(MyTieZiActivity.this, "未找到可播放文件!",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(MyTieZiActivity.this, "未找到可播放文件!",
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	// 暂停时停止正在播放的录音
	@Override
	protected void onPause() {
		super.onPause();
		// The adapter and its player may not exist yet, hence the null chain; audio is stopped
		// only while it is playing.
		if (adapter != null && adapter.player != null && adapter.player.mediaPlayer != null
				&& adapter.player.mediaPlayer.isPlaying()) {
			adapter.player.stop();
		}
	}

	// 返回时刷新数据
	@Override
	protected void onRestart() {
		// Coming back to this screen, for example from a thread's details or DouGroupFaBuActivity,
		// reloads the unfiltered list; the group label keeps its last text.
		super.onRestart();
		Log.i("onRestart", "执行");
		if (!isDestroy) {
			Tools.showProgress(MyTieZiActivity.this, R.string.dialog_msg,
					true);
			getMyTieZiInfo("", "", "", "");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		// Drops queued results so handleMessage does not run after teardown.
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Tools.progressDialog is shared, so it is dismissed only when this activity owns it,
		// leaving another screen's dialog alone.
		if (Tools.progressDialog != null && Tools.progressDialog.isShowing()
				&& Tools.progressDialog.getOwnerActivity() == this) {
			Tools.progressDialog.dismiss();
		}
	}

}
