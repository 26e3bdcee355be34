/*
 * Loads and lists the challenges of one category. onCreate reads the "type" argument and posts it
 * to the server as {"challengeTypeId": type}. The success callback turns each element of the
 * response's "data" array into a MoreChallengeRightInfo, appends it to list_challenge, and posts a
 * coded message to checkHandler. On code 200 the handler wraps that list in an adapter for the
 * list view. Each outcome closes the shared Tools.progressDialog unless isDestroy is set, and a
 * row tap opens ChallengeDetailsActivity with the challengeId at that index.
 */
package com.cyvaza.lingdou.challenge;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.cyvaza.lingdou.adapter.MoreChallengeListInfoActivityAdapter;
import com.cyvaza.lingdou.bean.MoreChallengeRightInfo;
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

public class MoreChallengeRightFragment extends ListFragment {

	/**
	 * Scratch holder used while parsing; each loop pass assigns a new instance, so entries already
	 * added to the list are not overwritten.
	 */
	private MoreChallengeRightInfo mChallengeRightInfo;
	private MoreChallengeListInfoActivityAdapter myadapter;
	/**
	 * Backs the adapter, so row positions index it directly and its order is the server's array
	 * order.
	 */
	private List<MoreChallengeRightInfo> list_challenge = new ArrayList<MoreChallengeRightInfo>();
	/**
	 * Set in onDestroy; network callbacks that arrive afterwards check it before touching the
	 * dialog or the list view.
	 */
	private boolean isDestroy = false;
	private String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is dereferenced, so the fragment must be created with an arguments
		// bundle; a missing "type" gives null, and the request body then omits the key.
		type = getArguments().getString("type");
		// The request starts once per fragment creation, before any view exists; the adapter is
		// attached later from the handler.
		getMyChallengeListInfo();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent = new Intent(getActivity(), ChallengeDetailsActivity.class);
		// position indexes list_challenge, the same list the adapter was built over.
		intent.putExtra("challengeId", list_challenge.get(position).getChallengeId());
		startActivity(intent);
	}

	/**
	 * Built without an explicit Looper, so it handles messages on the thread that constructs the
	 * fragment; codes 200, 400 and -200 come from onSuccess.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Any result other than 200 closes the shared progress dialog first, unless destroyed;
			// for 200 it is closed only after the adapter is set.
			if (!isDestroy && msg.what != 200 && Tools.progressDialog.isShowing()) {
				Tools.progressDialog.dismiss();
			}
			switch (msg.what) {
			case 200:

				if (!isDestroy) {
					myadapter = new MoreChallengeListInfoActivityAdapter(getActivity(), list_challenge, getListView());
					setListAdapter(myadapter);
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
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

			default:
				break;
			}
			return true;
		}
	});

	/**
	 * 按分类获取挑战列表 post
	 */
	private void getMyChallengeListInfo() {
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		// The JSON body goes through Tools.JsonObjectStr and travels as a single form field named
		// HTTP_RAW_POST_DATA.
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(GroupjsonStr(type)));
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL + SConfig.LINDOU_getChallengeByType, params, new AjaxCallBack<Object>() {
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
						// getString turns a numeric code into text, so {"code":200} and
						// {"code":"200"} both match here.
						if (obj.getString("code").equals("200")) {
							JSONArray data_array = obj.getJSONArray("data");
							// A missing key or wrong type in any element throws JSONException:
							// elements parsed before it stay in the list, but no message is sent,
							// so no adapter is set.
							int data = data_array.length();
							for (int i = 0; i < data; i++) {
								JSONObject data_obj = data_array.getJSONObject(i);
								mChallengeRightInfo = new MoreChallengeRightInfo();
								mChallengeRightInfo.setChallengeId(data_obj.getString("challengeId"));
								mChallengeRightInfo.setImage(data_obj.getString("image"));
								mChallengeRightInfo.setChallengeName(data_obj.getString("challengeName"));
								mChallengeRightInfo.setUid(data_obj.getString("uid"));
								mChallengeRightInfo.setNumbers(data_obj.getString("numbers"));
								mChallengeRightInfo.setChallengeType(data_obj.getInt("challengeType"));
								list_challenge.add(mChallengeRightInfo);
							}
							msg.what = 200;
							msg.obj = "挑战列表";
							checkHandler.sendMessage(msg);
						} else if (obj.getString("code").equals("-200")) {
							msg.what = -200;
							msg.obj = "数据已经加载完";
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
	 * Reads the type field rather than its parameter; the only caller passes that same field, so
	 * both agree.
	 */
	private String GroupjsonStr(String groupTypeID) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("challengeTypeId", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued results so handleMessage cannot run after destroy; results still in flight
		// are held off by isDestroy instead.
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
		isDestroy = true;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
