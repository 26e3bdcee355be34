/*
 * Loads the group categories from the server and shows them as a selectable list; choosing one
 * replaces the right-hand container with a MoreDouDouQuanLeftdetailFragment for that category.
 * getDataList, started from onCreate, stores each category in data as a map with an isChick flag
 * and posts the result code to checkHandler. On 200, the handler attaches the adapter and opens
 * the first category through firstDj. isDestroy, set in onDestroy, keeps late results from
 * touching the list or the shared progress dialog.
 */
package com.cyvaza.lingdou.doudougroup;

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

public class MoreDouDouQuanLeftFragment extends ListFragment
{
	private LeftFragmentAdapter		adapter;
	/**
	 * Holds one map per category with keys groupTypeId, groupTypeName and isChick ("1" for the
	 * selected row, "0" otherwise); the adapter reads this same list, so flag changes show after
	 * notifyDataSetChanged.
	 */
	private List<Map<String, String>>	data	= new ArrayList<Map<String, String>>();
	private HashMap<String, String>	map;
	private FragmentManager			manager;
	private FragmentTransaction		transaction;
	private boolean					isDestroy	= false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The adapter is attached later, in the handler's 200 case, because the list view does not
		// exist yet in onCreate.
		getDataList();
		manager = getFragmentManager();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		isDestroy = true;
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}

	private Handler	checkHandler	= new Handler(new Handler.Callback()
									{

										@Override
										public boolean handleMessage(Message msg)
										{
											switch (msg.what)
											{
											case -200:
												if (!isDestroy)
												{
													if (Tools.progressDialog.isShowing())
													{
														Tools.progressDialog.dismiss();
													}
												}
												break;
											case 200:
												if (!isDestroy)
												{
													adapter = new LeftFragmentAdapter(getActivity(), data, "DouDouQuan");
													// setListAdapter and getListView need the fragment's
													// view; firstDj then opens the first category
													// without a tap.
													setListAdapter(adapter);
													getListView().setDivider(null);
													firstDj();
													if (Tools.progressDialog.isShowing())
													{
														Tools.progressDialog.dismiss();
													}
												}
												break;
											case 400:
												if (!isDestroy)
												{
													if (Tools.progressDialog.isShowing())
													{
														Tools.progressDialog.dismiss();
													}
												}
												break;
											}
											return true;
										}
									});

	private void getDataList()
	{
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		if (!isDestroy)
		{
			fh.get(SConfig.BASE_URL + SConfig.LINDOU_getGroupType, new AjaxCallBack<Object>()
			{
				@Override
				public void onStart()
				{
					super.onStart();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg)
				{
					super.onFailure(t, errorNo, strMsg);
					if (!isDestroy)
					{
						if (Tools.progressDialog.isShowing())
						{
							Tools.progressDialog.dismiss();
						}
					}
				}

				@Override
				public void onSuccess(Object t)
				{
					super.onSuccess(t);
					try
					{
						JSONObject obj = new JSONObject(t.toString());
						Message msg = new Message();
						if (obj.getString("code").equals("200"))
						{
							JSONArray data_array = obj.getJSONArray("data");
							// Rows are appended without clearing; getDataList runs once per
							// onCreate, so data starts empty.
							for (int i = 0; i < data_array.length(); i++)
							{
								JSONObject data_obj = data_array.getJSONObject(i);
								map = new HashMap<String, String>();
								map.put("groupTypeId", data_obj.getString("groupType"));
								map.put("groupTypeName", data_obj.getString("groupTypeName"));
								// The first category starts selected, which matches firstDj
								// opening data.get(0).
								if (i == 0)
								{
									map.put("isChick", "1");
								}
								else
								{
									map.put("isChick", "0");
								}
								data.add(map);
							}
							msg.what = 200;
							// The server message is attached to the message, but the handler reads
							// only msg.what.
							msg.obj = obj.getString("message");
							checkHandler.sendMessage(msg);
						}
						else if (obj.getString("code").equals("-200"))
						{
							msg.what = -200;
							msg.obj = obj.getString("message");
							checkHandler.sendMessage(msg);
						}
						else
						{
							msg.what = 400;
							msg.obj = obj.getString("message");
							checkHandler.sendMessage(msg);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						if (!isDestroy)
						{
							if (Tools.progressDialog.isShowing())
							{
								Tools.progressDialog.dismiss();
							}
						}
					}
				}
			});
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		// Exactly one row ends up flagged: tapping position 2 of 4 sets isChick to "0", "0", "1",
		// "0".
		for (int i = 0; i < data.size(); i++)
		{
			if (i == position)
			{
				data.get(i).put("isChick", "1");
			}
			else
			{
				data.get(i).put("isChick", "0");
			}
		}
		adapter.notifyDataSetChanged();
		// The category id is passed to the detail fragment as the "type" argument.
		String type = data.get(position).get("groupTypeId");
		transaction = manager.beginTransaction();
		MoreDouDouQuanLeftdetailFragment fragment = new MoreDouDouQuanLeftdetailFragment();
		Bundle eventBundle = new Bundle();
		eventBundle.putString("type", type);
		fragment.setArguments(eventBundle);
		// A replace under the tag "detail" swaps out any detail fragment already in R.id.right.
		transaction.replace(R.id.right, fragment, "detail");
		transaction.commit();
	}

	private void firstDj()
	{
		// 没有分类时不显示详情
		if (data.isEmpty())
		{
			return;
		}
		transaction = manager.beginTransaction();
		MoreDouDouQuanLeftdetailFragment fragment = new MoreDouDouQuanLeftdetailFragment();
		Bundle eventBundle = new Bundle();
		eventBundle.putString("type", data.get(0).get("groupTypeId"));
		fragment.setArguments(eventBundle);
		transaction.replace(R.id.right, fragment, "detail");
		// Allowing state loss lets this commit succeed even when the network result arrives after
		// the activity's state was saved, where a plain commit would throw; the tap path uses
		// commit.
		transaction.commitAllowingStateLoss();
	}
}
