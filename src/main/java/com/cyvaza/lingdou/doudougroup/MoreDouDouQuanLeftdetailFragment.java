/*
 * Loads the groups of one type, taken from the "type" argument, from the server and lists them,
 * and lets the user join or leave a group. Each request runs through FinalHttp, parses the JSON
 * reply into list_ddq, and posts a Message to checkHandler. The Message's what code (200, -200,
 * 400) and obj text decide whether checkHandler rebuilds the adapter over list_ddq, shows a toast
 * and sets SConfig.isUpdateDDQ. A click routed through the adapter's listener opens a confirm
 * dialog; when the user agrees, the join or exit request runs and updates the matching entries'
 * join flag and member count in place. isDestroy, set in onDestroy, gates UI work in late
 * callbacks.
 */
package com.cyvaza.lingdou.doudougroup;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.MyRightFragmentAdapter;
import com.cyvaza.lingdou.bean.MyDouDouQuanListInfo;
import com.cyvaza.lingdou.commondiglog.MyChoseDeletDialogActivity;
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

/**
 * 左边列表点击  右边具体信息表
 */
public class MoreDouDouQuanLeftdetailFragment extends ListFragment {
	/**
	 * list_ddq backs every adapter built here, so list and adapter positions index straight into
	 * it; the loader, the join and exit callbacks and all click handlers share it.
	 */
	private List<MyDouDouQuanListInfo> list_ddq = new ArrayList<MyDouDouQuanListInfo>();
	private MyDouDouQuanListInfo douDouQuanListInfo;
	private MyRightFragmentAdapter myadapter;
	/**
	 * Read from the arguments in onCreate and sent as GroupTypeId in the list request.
	 */
	private String type;
	private boolean isDestroy = false;
	/**
	 * Holds the data for the confirm dialog, rebuilt on each adapter click so it carries exactly
	 * one map.
	 */
	private List<Map<String, Object>> list_dialog = new ArrayList<Map<String,Object>>();
	private MyChoseDeletDialogActivity progressDialog;
	private SharedPreferences preferences;
	private HashMap<String, Object> map;
	/**
	 * A Handler built with only a Callback is bound to the looper of the thread that creates the
	 * fragment, so the adapter and toast work below runs there, not on the HTTP callback's thread.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// For every code except 200 the progress dialog is dismissed here first; code 200
			// dismisses it inside its own branch, after the view check.
			if (!isDestroy&&msg.what!=200) {
					if (Tools.progressDialog.isShowing()){
						Tools.progressDialog.dismiss();
					 }
				}

			// Only code 200 reads msg.obj, whose text tells a list load apart from an exit or a
			// join; -200 and 400 ignore it.
			switch (msg.what) {
			case 200:
				// getListView() needs a created view, so nothing is rebuilt once the view is gone.
				if (!isDestroy && getView() != null) {
					if (msg.obj.toString().equals("豆豆圈列表")) {
						myadapter = new MyRightFragmentAdapter(getActivity(),
								list_ddq, mListener, getListView());
						setListAdapter(myadapter);
					}
					if (msg.obj.toString().equals("退出圈子")) {
						myadapter = new MyRightFragmentAdapter(getActivity(),
								list_ddq, mListener, getListView());
						setListAdapter(myadapter);
						// The flag is set only after a join or exit succeeds, not after a plain
						// list load.
						SConfig.isUpdateDDQ = "yes";
						Toast.makeText(getActivity(), "您已退出该圈子",
								Toast.LENGTH_SHORT).show();
					}

					if (msg.obj.toString().equals("加入圈子")) {
						myadapter = new MyRightFragmentAdapter(getActivity(),
								list_ddq, mListener, getListView());
						setListAdapter(myadapter);
						SConfig.isUpdateDDQ = "yes";
						Toast.makeText(getActivity(), "您已加入该圈子",
								Toast.LENGTH_SHORT).show();
					}

					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;
			// -200 means the server reports no more data; the adapter is still rebuilt over
			// whatever list_ddq holds, which may be empty.
			case -200:
				if (!isDestroy && getView() != null) {
					myadapter = new MyRightFragmentAdapter(getActivity(),
							list_ddq, mListener, getListView());
					setListAdapter(myadapter);
					 if (Tools.progressDialog.isShowing()){
						Tools.progressDialog.dismiss();
					  }
				}
				break;
			// The server's message sits in msg.obj but is not shown; only the progress dialog is
			// dismissed.
			case 400:
				if (!isDestroy) {

					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}

				}
		
				break;

			}

			return true;
		}

	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "lingdou" preferences supply userId and isLogin for every request body.
		preferences = getActivity().getSharedPreferences("lingdou",
				Context.MODE_PRIVATE);
		 Bundle bundle=getArguments();
		// The fragment must be given an arguments Bundle; if getArguments() returns null, this
		// line throws.
		type=bundle.getString("type");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		list_ddq.clear();
		super.onViewCreated(view, savedInstanceState);
		// list_ddq is emptied and the list is requested each time the view is created, and
		// results are appended to list_ddq.
		getMyDouDouQuanListInfo(type);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent = new Intent(getActivity(), DouGroupDetailInfoActivity.class);
		// position maps to list_ddq because each adapter is built over that same list.
		intent.putExtra("groupId", list_ddq.get(position).getGroupId());
		intent.putExtra("groupName", list_ddq.get(position).getGroupName());
		startActivity(intent);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * 按类型获取圈子列表
	 */
	private void getMyDouDouQuanListInfo(String type) {
		FinalHttp fh = new FinalHttp();
		// Three retries with a 5000 ms timeout; each request method repeats this setup.
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		// The JSON built by GroupjsonStr is passed through Tools.JsonObjectStr and sent under the
		// key HTTP_RAW_POST_DATA.
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(GroupjsonStr(type)));
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL + SConfig.LINDOU_getGroupByType,
					params, new AjaxCallBack<Object>() {

						@Override
						public void onStart() {
							super.onStart();

						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// A network failure never reaches checkHandler; only the progress
							// dialog is dismissed.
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
								// code is compared as a string, so the reply must carry it as
								// "200" or "-200" text.
								if (obj.getString("code").equals("200")) {
									JSONArray myddq = obj
											.getJSONArray("data");
									// Each field is read with getString, which throws
									// JSONException when a key is missing; that ends the loop,
									// keeps the entries already appended and sends no message.
									for (int i = 0; i < myddq.length(); i++) {
										JSONObject obj_list = myddq
												.getJSONObject(i);
										douDouQuanListInfo = new MyDouDouQuanListInfo();
										douDouQuanListInfo
												.setGroupId(obj_list
														.getString("groupId"));
										douDouQuanListInfo
												.setGroupName(obj_list
														.getString("groupName"));
										douDouQuanListInfo
												.setGroupImg(obj_list
														.getString("groupImg"));
										douDouQuanListInfo
												.setGroupNums(obj_list
														.getString("groupNums"));
										douDouQuanListInfo
												.setGroupThemeNums(obj_list
														.getString("groupThemeNums"));
										douDouQuanListInfo
												.setIsAdd(obj_list
														.getString("isAddGroup"));
										list_ddq.add(douDouQuanListInfo);
									}
									msg.what = 200;
									msg.obj = "豆豆圈列表";
									// The parsed entries are already in list_ddq; the handler only
									// wraps them in a new adapter.
									checkHandler.sendMessage(msg);

								} else if (obj.getString("code").equals("-200")) 
								{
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
     * @Description:  显示加入/退出圈子的确认对话框
     */
	public void showProgress(List<Map<String, Object>> list, boolean canBack,final String isAddGroup,final int position) {

		// Cancels any earlier dialog so that only one confirm dialog is open.
		if (progressDialog != null)
			progressDialog.cancel();
		MyChoseDeletDialogActivity.LeaveMyDialogListener mLeaveMyDialogListener = new MyChoseDeletDialogActivity.LeaveMyDialogListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {

				case R.id.mychosedelet_dialog_back://取消
					progressDialog.dismiss();
					break;
				case R.id.choose_agree://确定按钮
                     // isAddGroup "1" means the user is a member, so confirming leaves the group;
                     // "0" joins it; any other value only closes the dialog.
                     if (isAddGroup.equals("1")) {//退出圈子
                    	 // position was captured at click time and indexes list_ddq when the user
                    	 // confirms.
                    	 getExitDouGroup(list_ddq.get(position).getGroupId(), position);
						} else if (isAddGroup.equals("0")) {//加入圈子
                             geAddDouGroup(list_ddq.get(position).getGroupId(), position);
						}

					progressDialog.dismiss();
					break;
				case R.id.choose_notagree://取消按钮
					progressDialog.dismiss();
					break;
				default:
					break;
				}

			}
		};
		progressDialog = new MyChoseDeletDialogActivity(getActivity(), list,mLeaveMyDialogListener, isAddGroup);
		progressDialog.show();

		// dialog宽度为屏幕宽度，高度为屏幕一半
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		lp.width =  SConfig.screen_width;
		lp.height = SConfig.screen_height / 2;
		progressDialog.getWindow().setAttributes(lp);
		// Insets the dialog content by 30 px left and right and 80 px on top, inside the
		// half-screen window.
		progressDialog.getWindow().getDecorView()
				.setPadding(30, 80, 30, 0);

	}
	  /**
     * @Description: 退出圈子 
     */
	private void getExitDouGroup(final String groupId, final int position) {
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(ExitGroupjson(groupId)));
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL + SConfig.LINGOU_popGroup,
					params, new AjaxCallBack<Object>() {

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
								final Message msg = new Message();
								if (obj.getString("code").equals("200")) {

									 // Every entry with a matching groupId is flagged as not
									 // joined and loses one member, for example groupNums "12"
									 // becomes "11"; Integer.valueOf needs groupNums to be a
									 // decimal integer.
									 for(int i=0;i<list_ddq.size();i++){
				                    	if(list_ddq.get(i).getGroupId().equals(groupId)){
				                    		   list_ddq.get(i).setIsAdd("0");
				                    		   list_ddq.get(i).setGroupNums(String.valueOf(Integer.valueOf(list_ddq.get(i).getGroupNums())-1));
				                    	}
									   }
									msg.what = 200;
									msg.obj = "退出圈子";
									checkHandler.sendMessage(msg);
								} else if (obj.getString("code").equals("-200")) 
								{
									// The handler's -200 branch ignores msg.obj, so this path
									// rebuilds the list without a toast and leaves
									// SConfig.isUpdateDDQ unchanged.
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
     * @Description: 退出圈子的请求参数
     */
	private String ExitGroupjson(String groupId) {
		// userId falls back to "" when none is stored; on a JSONException the partly filled object
		// is still returned.
		JSONObject obj = new JSONObject();
		try {

			obj.put("userId", preferences.getString("userId",""));
			obj.put("groupId", groupId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}


	/**
	 * Builds the same userId/groupId body as ExitGroupjson, for the join request.
	 */
	private String AddGroupjson(String groupId) {
		JSONObject obj = new JSONObject();
		try {

			obj.put("userId",  preferences.getString("userId",""));
			obj.put("groupId", groupId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	 /**
	  * Mirrors getExitDouGroup against the join endpoint: on code 200, matching entries get isAdd
	  * "1" and one more member, for example "7" becomes "8", and the handler then shows the join
	  * toast.
	  */
	 protected void geAddDouGroup(final String groupId,final int position) {
		    FinalHttp fh=new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		   fh.configTimeout(5000);
		   AjaxParams params=new AjaxParams();
		   params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(AddGroupjson(groupId)));
	     	if (!isDestroy) {
	           fh.post(SConfig.BASE_URL +SConfig.LINGOU_pushGroup,params, new AjaxCallBack<Object>() {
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
						JSONObject obj=new JSONObject(t.toString());
						final Message msg=new Message();
						if (obj.getString("code").equals("200")) {
							for(int i=0;i<list_ddq.size();i++){
		                    	if(list_ddq.get(i).getGroupId().equals(groupId)){
		                    		   list_ddq.get(i).setIsAdd("1");
		                    		   list_ddq.get(i).setGroupNums(String.valueOf(Integer.valueOf(list_ddq.get(i).getGroupNums())+1));
		                    	}
							   }
							msg.what =200;
							msg.obj="加入圈子";
							checkHandler.sendMessage(msg);
						}else 	if (obj.getString("code").equals("-200")) 
						{
							msg.what = -200;
							msg.obj = "加入圈子";
							checkHandler.sendMessage(msg);
						}else 
						{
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
	 * Passed to every adapter this fragment builds; the adapter reports the clicked position,
	 * which opens the confirm dialog for that group.
	 */
	private MyRightFragmentAdapter.MyClickListener mListener = new MyRightFragmentAdapter.MyClickListener() {

		@Override
		public void myOnClick(int position, View v) {
			if (list_dialog.size() > 0) {
				list_dialog.clear();
			}
				map = new HashMap<String, Object>();
				map.put("dialog_title", list_ddq.get(position).getGroupName());
				map.put("dialog_id",list_ddq.get(position).getGroupId());
				list_dialog.add(map);
			
			// After the add above list_dialog always holds one map, so this check always passes.
			if (list_dialog.size() > 0) {
				showProgress(list_dialog, true, list_ddq.get(position).getIsAdd(), position);
			}

		}
	};

	@Override
	public void onDestroy() {

		super.onDestroy();
		isDestroy = true;
		// Drops queued messages so none reach the handler after destruction; HTTP callbacks still
		// in flight check isDestroy before touching the dialog.
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);

	}

	/**
	 * userId is sent only when isLogin is exactly "true"; a logged-out user sends
	 * {"userId":"","GroupTypeId":type}.
	 */
	private String GroupjsonStr(String groupTypeID) {
		JSONObject obj = new JSONObject();
		try {
			String isLogin = preferences.getString("isLogin", "");
			if (isLogin.equals("true")) {
				obj.put("userId", preferences.getString("userId", ""));
			}else {
				obj.put("userId","");
			}
			obj.put("GroupTypeId", groupTypeID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
