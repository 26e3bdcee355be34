/*
 * Left-hand list of challenge types for the "more challenges" screen. onCreate fetches the types
 * with a GET request, and each one becomes a map with its id, name and an isChick flag, "1" for
 * the selected row. On a 200 result the handler attaches LeftFragmentAdapter over that list and
 * opens the first type in the right pane. Tapping a row moves the "1" flag to that row and
 * replaces the challenge_right container with a new MoreChallengeRightFragment whose "type"
 * argument is the row's id.
 */
package com.cyvaza.lingdou.challenge;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.LeftFragmentAdapter;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多挑战 左侧fragment
 */
public class MoreChallengeLeftFragment extends ListFragment {
	/**
	 * Shared by the network callback, which appends rows, and the adapter, which displays them;
	 * after each load or click only the selected row has isChick "1".
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	private FragmentManager manager;
	private FragmentTransaction transaction;
	private HashMap<String, String> map;
	private LeftFragmentAdapter adapter;

	private boolean isDestroy = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDataList();
		// The row-click and first-type paths read manager.
		manager = getFragmentManager();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}

	/**
	 * Fetches the type list with up to 3 retries and a 5000 ms timeout, then reports the outcome
	 * to checkHandler.
	 */
	private void getDataList() {
		FinalHttp fh = new FinalHttp();
		// 设置重试次数
		fh.configRequestExecutionRetryCount(3);
		// 设置超时时间
		fh.configTimeout(5 * 1000);

		// 设置通讯模块
		if (!isDestroy)
			fh.get(SConfig.BASE_URL + SConfig.LINDOU_getChallengeType,
					new AjaxCallBack<Object>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (!isDestroy)
								if (Tools.progressDialog.isShowing())
									Tools.progressDialog.dismiss();
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								JSONObject obj = new JSONObject(t.toString());
								Message msg = new Message();
								if (obj.getString("code").equals("200")) {
									JSONArray data_array = obj
											.getJSONArray("data");
									int datalen = data_array.length();
									for (int i = 0; i < datalen; i++) {
										JSONObject data_obj = data_array
												.getJSONObject(i);

										map = new HashMap<String, String>();
										map.put("challengeTypeId",
												data_obj.getString(
														"challengeTypeId")
														.toString());
										map.put("challengeTypeName",
												data_obj.getString(
														"challengeTypeName")
														.toString());

										// The first type starts out selected, which matches the
										// right pane that firstDj opens.
										if (i == 0) {
											map.put("isChick", "1");
										} else {
											map.put("isChick", "0");
										}

										data.add(map);
									}

									msg.what = 200;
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
								if (!isDestroy)
									if (Tools.progressDialog.isShowing())
										Tools.progressDialog.dismiss();
							}
						}

					});
	}

	private Handler checkHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				if (!isDestroy) {
					// The adapter is created only after the rows are in data, and "Challenge" is
					// passed as its third argument.
					adapter = new LeftFragmentAdapter(getActivity(), data,
							"Challenge");
					setListAdapter(adapter);
					getListView().setDivider(null);
					// firstDj reads data.get(0), so it only runs when the server returned at
					// least one type.
					if (!data.isEmpty())
						firstDj();
					if (Tools.progressDialog.isShowing())
						Tools.progressDialog.dismiss();
				}
				break;
			case 400:
				if (!isDestroy)
					if (Tools.progressDialog.isShowing())
						Tools.progressDialog.dismiss();
				break;
			case -200:
				if (!isDestroy)
					if (Tools.progressDialog.isShowing())
						Tools.progressDialog.dismiss();
				break;
			default:
				break;
			}
			return true;
		}
	});

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		int datalen = data.size();

		for (int i = 0; i < datalen; i++) {
			if (i == position) {
				data.get(i).put("isChick", "1");
			} else {
				data.get(i).put("isChick", "0");
			}
		}
		adapter.notifyDataSetChanged();

		String str = data.get(position).get("challengeTypeId");

		transaction = manager.beginTransaction();
		MoreChallengeRightFragment detailFragment = new MoreChallengeRightFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", str);
		detailFragment.setArguments(bundle);
		transaction.replace(R.id.challenge_right, detailFragment, "detail");
		transaction.commit();

	}

	private void firstDj() {
		transaction = manager.beginTransaction();
		MoreChallengeRightFragment detailFragment = new MoreChallengeRightFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", data.get(0).get("challengeTypeId"));
		detailFragment.setArguments(bundle);
		transaction.replace(R.id.challenge_right, detailFragment, "detail");
		// Runs from a network result that can arrive after the activity saved its state, where
		// commit would throw an IllegalStateException.
		transaction.commitAllowingStateLoss();
	}
}
