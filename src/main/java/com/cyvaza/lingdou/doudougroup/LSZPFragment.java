/*
 * Fetches a user's thread history from the server and lists it, with a video button on each row
 * that plays that entry. getListInfo posts a JSON body built by BaseInfojsonStr, parses the reply
 * into lszp_list and sends a result code to checkHandler. On code 200 the handler builds a fresh
 * adapter; on other codes it only dismisses the shared Tools.progressDialog. The request runs in
 * onStart and again each time the fragment is unhidden, and isDestroy, set in onDestroy, stops
 * late callbacks and messages from touching the dialog or views.
 */
package com.cyvaza.lingdou.doudougroup;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.DouGroupAllSecondAdapter;
import com.cyvaza.lingdou.bean.DouGroupListViewInfo;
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

@SuppressLint("NewApi")
public class LSZPFragment extends Fragment
{
	private ListView						listview_lszp;
	/**
	 * Scratch reference that is reassigned for each parsed row; the real entries live in
	 * lszp_list.
	 */
	private DouGroupListViewInfo			mDouGroupListViewInfo;
	private DouGroupAllSecondAdapter		myadapter;
	private boolean							isDestroy	= false;
	/**
	 * The HTTP callback clears and refills this list, and the adapter and mListener read it, so
	 * the 200 path must run after parsing finishes.
	 */
	private List<DouGroupListViewInfo>		lszp_list	= new ArrayList<DouGroupListViewInfo>();

	/**
	 * Receives the outcome code that getListInfo sends (200, -200 or 400) and does the UI work for
	 * it on this handler's looper.
	 */
	private Handler							checkHandler	= new Handler(new Handler.Callback()
															{

																@Override
																public boolean handleMessage(Message msg)
																{
																	// Any result other than 200 dismisses the shared
																	// dialog here, unless destroyed.
																	if (msg.what != 200 && !isDestroy)
																	{
																		if (Tools.progressDialog.isShowing())
																		{
																			Tools.progressDialog.dismiss();
																		}
																	}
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
																			// Only the tag string set by getListInfo triggers
																			// the rebuild, and a new adapter is made each time
																			// so that a refresh shows the refilled lszp_list.
																			if (msg.obj.toString().equals("历史作品列表"))
																			{
																				myadapter = new DouGroupAllSecondAdapter(getActivity(), lszp_list, mListener, listview_lszp, "LSZPFragment");
																				listview_lszp.setAdapter(myadapter);
																				if (Tools.progressDialog.isShowing())
																				{
																					Tools.progressDialog.dismiss();
																				}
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
	/**
	 * Handles clicks on child views inside adapter rows; position is the row index the adapter
	 * reports.
	 */
	private DouGroupAllSecondAdapter.MyClickListener	mListener	= new DouGroupAllSecondAdapter.MyClickListener()
														{

															@Override
															public void myOnClick(int position, View v)
															{
																switch (v.getId())
																{
																case R.id.ddq_second_video:
																	if (lszp_list != null)
																	{
																		// An empty list has nothing at position, so a toast
																		// is shown instead of indexing into it.
																		if (lszp_list.size() > 0)
																		{
																			// The stored path is appended to
																			// SConfig.BASE_URL_IMG, so a path "v/1.mp4" is
																			// played from BASE_URL_IMG + "v/1.mp4".
																			Tools.playVideo(getActivity(), SConfig.BASE_URL_IMG + lszp_list.get(position).getVideoPath());
																		}
																		else
																		{
																			Toast.makeText(getActivity(), "未找到可播放文件!", Toast.LENGTH_SHORT).show();
																		}
																	}
																	else
																	{
																		Toast.makeText(getActivity(), "未找到可播放文件!", Toast.LENGTH_SHORT).show();
																	}
																	break;
																default:
																	break;
																}

															}

														};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View _View = inflater.inflate(R.layout.fragment_lszp, container, false);
		initView(_View);
		return _View;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Reloads on every start, so returning to the host refreshes the list; unlike
		// onHiddenChanged, this path shows no progress dialog.
		getListInfo();
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// Runs only when the fragment becomes visible: it shows the shared dialog first, and the
		// handler or the failure callback dismisses it once the request ends.
		if (!hidden)
		{
			Tools.showProgress(getActivity(), R.string.dialog_msg, true);
			getListInfo();
		}
	}

	private void initView(View v)
	{
		listview_lszp = (ListView) v.findViewById(R.id.lszp_listview);

		// Tapping a row itself does nothing; only the video child view reacts, through mListener.
		listview_lszp.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

			}
		});
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Once this is set, callbacks that arrive later skip dialog and view work, and removing
		// pending messages drops any queued result.
		isDestroy = true;
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}

	/**
	 * 发起请求获取列表信息
	 */
	private void getListInfo()
	{
		FinalHttp fh = new FinalHttp();
		// Each request uses a new client with 3 retries and a 5000 ms timeout.
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		// The JSON body goes through Tools.JsonObjectStr and is sent as the HTTP_RAW_POST_DATA
		// form field.
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(BaseInfojsonStr()));
		if (!isDestroy)
		{
			fh.post(SConfig.BASE_URL + SConfig.LINDOU_getHistoryThread, params, new AjaxCallBack<Object>()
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
					// A network failure sends no handler message, so the dialog is dismissed
					// directly here.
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
						// The code is compared as a string: "200" parses the rows, while "-200"
						// and any other value only forward a code to the handler.
						if (obj.getString("code").equals("200"))
						{
							JSONArray data_array = obj.getJSONArray("data");
							// Cleared before refilling so that repeated loads from onStart and
							// onHiddenChanged replace the rows rather than append to them.
							lszp_list.clear();
							for (int i = 0; i < data_array.length(); i++)
							{
								mDouGroupListViewInfo = new DouGroupListViewInfo();
								JSONObject data_obj = data_array.getJSONObject(i);
								// getString throws JSONException when a key is missing, which ends
								// parsing in the catch below; lszp_list then keeps the rows added
								// so far and no message is sent.
								mDouGroupListViewInfo.setThreadName(data_obj.getString("threadName"));
								mDouGroupListViewInfo.setThreadId(data_obj.getString("threadId"));
								mDouGroupListViewInfo.setThreadType(data_obj.getString("threadType"));
								mDouGroupListViewInfo.setVideoImage(data_obj.getString("videoImage"));
								mDouGroupListViewInfo.setVideoPath(data_obj.getString("video"));
								mDouGroupListViewInfo.setAudioPath(data_obj.getString("audioPath"));
								mDouGroupListViewInfo.setContent(data_obj.getString("content"));
								mDouGroupListViewInfo.setThreadPraise(data_obj.getString("threadPraise"));
								mDouGroupListViewInfo.setThreadComment(data_obj.getString("threadComment"));
								mDouGroupListViewInfo.setThreadTime(data_obj.getString("threadTime"));
								mDouGroupListViewInfo.setGlory(data_obj.getString("glory"));
								mDouGroupListViewInfo.setNickname(data_obj.getString("nickname"));
								mDouGroupListViewInfo.setUserId(data_obj.getString("userId"));
								mDouGroupListViewInfo.setWorkType(data_obj.getString("workType"));
								mDouGroupListViewInfo.setThreadTag(data_obj.getString("threadTag"));
								mDouGroupListViewInfo.setGroupName(data_obj.getString("groupName"));
								mDouGroupListViewInfo.setIsaudio("0");
								// 遍历图片集合
								JSONArray image_array = data_obj.getJSONArray("imageList");
								// setImageLists is called only for a non-empty imageList.
								if (image_array.length() > 0)
								{
									List<String> list = new ArrayList<String>();
									for (int j = 0; j < image_array.length(); j++)
									{
										// The cast expects each element to be a JSON string; any
										// other type throws ClassCastException, which the
										// JSONException catch does not handle.
										list.add((String) image_array.get(j));
									}
									mDouGroupListViewInfo.setImageLists(list);
								}
								lszp_list.add(mDouGroupListViewInfo);
							}
							// The message is sent only after every row is added, so the adapter
							// built in the handler sees the whole list.
							msg.what = 200;
							msg.obj = "历史作品列表";
							checkHandler.sendMessage(msg);
						}
						else if (obj.getString("code").equals("-200"))
						{
							msg.what = -200;
							msg.obj = "历史作品列表";
							checkHandler.sendMessage(msg);
						}
						else
						{
							msg.what = 400;
							msg.obj = "历史作品列表";
							checkHandler.sendMessage(msg);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						// Malformed JSON or a missing key ends up here; the dialog is closed
						// directly because no message was sent.
						if (!isDestroy)
						{
							if (Tools.progressDialog.isShowing())
							{
								Tools.progressDialog.dismiss();
							}
						}
					}
				};
			});
		}
	}

	/**
	 * Builds the JSON body for the history request from the author id the detail fragment recorded.
	 */
	private String BaseInfojsonStr()
	{
		JSONObject obj = new JSONObject();
		try
		{
			// The body depends on the host's simple class name: ZuoPinDetailInfoActivity sends
			// ZPJSFragment.userid_zuoping with threadType "1", TieZiDetailInfoActivity sends
			// userid_tiezi with "2", and any other host gets "{}". This is called only from
			// getListInfo during onStart or onHiddenChanged, while getActivity() is set.
			if (getActivity().getClass().getSimpleName().equals("ZuoPinDetailInfoActivity"))
			{
				obj.put("userId", ZPJSFragment.userid_zuoping);
				obj.put("threadType", "1");
			}
			else if (getActivity().getClass().getSimpleName().equals("TieZiDetailInfoActivity"))
			{
				obj.put("userId", ZPJSFragment.userid_tiezi);
				obj.put("threadType", "2");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return obj.toString();
	}
}
