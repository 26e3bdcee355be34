/*
 * Shows the winners and reward rules of one challenge. onCreate sets up the title and views, then
 * getInfo opens the shared progress dialog and posts the intent's challengeId. A 200 response
 * fills winning_img_url, winning_hjgz_content and list, then signals checkHandler, whose 200
 * branch calls setinitView to show the banner, the rule text and the winners adapter. Tapping the
 * rule header toggles the rule text, and a video tap in a row plays that winner's video. isDestroy
 * keeps late callbacks away from the UI after onDestroy.
 */
package com.cyvaza.lingdou.challenge;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.WinningAdapter;
import com.cyvaza.lingdou.bean.WinningListInfo;
import com.cyvaza.lingdou.tools.NoScrollListview;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WinningListActivity extends Activity implements View.OnClickListener
{
	private View title_back_relative;
	private TextView text_title;
	private View title_title_layout;
	private boolean isDestroy = false;
	/**
	 * Header banner; initView sets its height to a quarter of the screen height.
	 */
	private RelativeLayout winning_img;
	private FinalBitmap btm;
	private RelativeLayout winning_hjgz;
	private ImageView winning_hjgz_img;
	/**
	 * An empty string means no image, so setinitView shows the zwtp placeholder instead of loading
	 * one.
	 */
	private String winning_img_url="";
	/**
	 * Tracks whether the rule text is expanded; it starts false and flips on each tap of
	 * winning_hjgz.
	 */
	private boolean isHjgz = false;
	private TextView winning_hjgz_text;
	private String winning_hjgz_content;
	private NoScrollListview listView;
	private WinningAdapter mWinningAdapter;
	private  WinningListInfo mWinningListInfo;
	/**
	 * Winners in server order; adapter rows and click positions index it.
	 */
	private List<WinningListInfo> list = new ArrayList<WinningListInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_winning);
		initTitle();
		initView();
		getInfo();
	}

	private void initView()
	{
		winning_img = (RelativeLayout) findViewById(R.id.winning_img);
		ViewGroup.LayoutParams params_game = winning_img.getLayoutParams();
		// Integer division of SConfig.screen_height: for example, 1920 gives 480 px.
		params_game.height = SConfig.screen_height / 4;
		winning_img.setLayoutParams(params_game);
		winning_hjgz = (RelativeLayout) findViewById(R.id.winning_hjgz);
		winning_hjgz.setOnClickListener(this);
		winning_hjgz_img = (ImageView) findViewById(R.id.winning_hjgz_img);
		winning_hjgz_text = (TextView) findViewById(R.id.winning_hjgz_text);
		listView = (NoScrollListview) findViewById(R.id.winning_listview);
	}

	protected void setinitView() {
		btm = FinalBitmap.create(this);
		// rewardImage holds a path appended to BASE_URL_IMG; an empty value falls back to the
		// placeholder background.
		if (!winning_img_url.equals(""))
		{
			btm.display(winning_img, SConfig.BASE_URL_IMG + winning_img_url);
		} else
		{
			winning_img.setBackgroundResource(R.drawable.zwtp);
		}
		// Two full-width spaces indent the first line of the rule text.
		winning_hjgz_text.setText("　　"+winning_hjgz_content);
		// mListener is passed in so video taps in rows come back here with the row position.
		mWinningAdapter=new WinningAdapter(this, list,mListener,listView);
		listView.setAdapter(mWinningAdapter);
	}

	private void initTitle()
	{
		title_back_relative = findViewById(R.id.title_back_relative);
		title_back_relative.setVisibility(View.VISIBLE);
		title_back_relative.setOnClickListener(this);
		title_title_layout = findViewById(R.id.title_title_layout);
		title_title_layout.setVisibility(View.VISIBLE);

		text_title = (TextView) findViewById(R.id.title_title);
		text_title.setText("获奖名单");
		text_title.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.winning_hjgz:
				// The first tap shows the rule text with the collapse arrow; the next tap hides it
				// with GONE and restores the drop-down arrow.
				if (!isHjgz)
				{
					winning_hjgz_img.setImageResource(R.drawable.drow_down_sq);
					winning_hjgz_text.setVisibility(View.VISIBLE);
					isHjgz = true;
				} else if (isHjgz)
				{
					winning_hjgz_img.setImageResource(R.drawable.drop_down);
					winning_hjgz_text.setVisibility(View.GONE);
					isHjgz = false;
				}
				break;
			case R.id.title_back_relative:
				finish();
				break;
	
			default:
				break;
		}
	}
	private void getInfo() {
		// This is the shared Tools.progressDialog that every response path below closes.
		Tools.showProgress(this, R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		// The body is {"challengeId": ...} taken from the launching intent and sent in the
		// HTTP_RAW_POST_DATA form field.
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(BaseInfojsonStr()));
		if (!isDestroy) {
		fh.post(SConfig.BASE_URL + SConfig.LINDOU_getSuccessReward, params,
				new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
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
								// The image, rule and winners all come from one "data" object; a
								// missing key throws before any message is sent, so only the catch
								// closes the dialog and the view stays unfilled.
								JSONObject data = obj.getJSONObject("data");
								winning_img_url=data.getString("rewardImage");
								winning_hjgz_content=data.getString("rewardRule");
								JSONArray data_array=data.getJSONArray("list");
								int datalen=data_array.length();
								for (int i = 0; i < datalen; i++) {
									JSONObject data_obj = data_array.getJSONObject(i);
									mWinningListInfo=new WinningListInfo();
									mWinningListInfo.setUserId(data_obj.getString("userId"));
									mWinningListInfo.setNickname(data_obj.getString("nickname"));
									mWinningListInfo.setSex(data_obj.getString("sex"));
									mWinningListInfo.setBirthday(data_obj.getString("birthday"));
									mWinningListInfo.setArea(data_obj.getString("area"));
									mWinningListInfo.setUserFace(data_obj.getString("userFace"));
									mWinningListInfo.setVideoImage(data_obj.getString("videoImage"));
									mWinningListInfo.setVideo(data_obj.getString("video"));
									mWinningListInfo.setAge(data_obj.getInt("age"));     
									list.add(mWinningListInfo);
								}
								msg.what = 200;
								// The handler's 200 branch checks for exactly this text before
								// filling the view.
								msg.obj = "信息获取成功";
								checkHandler.sendMessage(msg);
							}else if(obj.getString("code").equals("-200")) {
								msg.what = -200;
								// For -200 and other codes the server's "message" is carried
								// along, but the handler only closes the dialog.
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
				});
		}
	}
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Non-200 results close the dialog before the switch, unless destroyed; 200 closes it
			// after the view is filled.
			if (msg.what != 200 && !isDestroy) {
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
			}
			switch (msg.what) {
				case 200:
					if (!isDestroy) {
						if (msg.obj.toString().equals("信息获取成功")) {
							setinitView();
							if (Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();
							}
						}
					}
	
					break;
				case 400:
					if (!isDestroy) {
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}
					break;
				case -200:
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

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clearing queued messages stops handleMessage after destroy; late network callbacks are
		// held off by isDestroy.
		checkHandler.removeCallbacks(null);
		checkHandler.removeCallbacksAndMessages(null);
		isDestroy=true;
	}
	
	
	/**
	 * position comes from the adapter and indexes list. The row's video path is appended to
	 * BASE_URL_IMG and passed to Tools.playVideo, while an empty list shows a toast instead.
	 */
	private WinningAdapter.MyClickListener mListener = new WinningAdapter.MyClickListener() {
		@Override
		public void myOnClick(int position, View v) {
			switch (v.getId()) {
			case R.id.winning_item_video:
				if (list!=null) {
					if (list.size()>0) {
						Tools.playVideo(WinningListActivity.this, SConfig.BASE_URL_IMG+list.get(position).getVideo());
						}else {
							Toast.makeText(WinningListActivity.this, "未找到可播放文件!", Toast.LENGTH_SHORT).show();
						}
				}else {
					Toast.makeText(WinningListActivity.this, "未找到可播放文件!", Toast.LENGTH_SHORT).show();
					}
				
				
				break;
			default:
				break;
			}
		}
	};
	private String BaseInfojsonStr()
	{
		JSONObject obj = new JSONObject();
		try {
			// A missing challengeId extra gives null, and JSONObject.put with a null value removes
			// the key, so the body becomes {}.
			obj.put("challengeId",getIntent().getStringExtra("challengeId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
