/*
 * Shows the group screen: a carousel of promoted items on top, then the user's groups and a
 * recommended list, where each row can join or leave a group. Four POSTs (carousel, both lists,
 * join, leave) fill or edit the shared lists and report back by posting a Message to checkHandler.
 * Its what is 200, -200 or 400, and its obj is a tag string naming the request, or the server
 * message for 400. The handler then rebuilds the carousel or both list adapters and dismisses the
 * shared progress dialog in Tools. The carousel is fetched at the first onResume; the lists are
 * fetched from onStart after a pause or when the fragment is unhidden. Row buttons open a confirm
 * dialog whose agree button sends the join or leave request.
 */
package com.cyvaza.lingdou.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.MyDouDouQuanListInfoAdapter;
import com.cyvaza.lingdou.adapter.MyDouDouQuanListTJInfoAdapter;
import com.cyvaza.lingdou.bean.LunBoPictureInfo;
import com.cyvaza.lingdou.bean.MyDouDouQuanListInfo;
import com.cyvaza.lingdou.challenge.ChallengeDetailsActivity;
import com.cyvaza.lingdou.commondiglog.MyChoseDeletDialog;
import com.cyvaza.lingdou.doudougroup.DouDouQuanSearchActivity;
import com.cyvaza.lingdou.doudougroup.DouGroupDetailInfoActivity;
import com.cyvaza.lingdou.doudougroup.MoreDouDouQuanActivity;
import com.cyvaza.lingdou.doudougroup.TieZiDetailInfoActivity;
import com.cyvaza.lingdou.doudougroup.ZuoPinDetailInfoActivity;
import com.cyvaza.lingdou.login.LoginActivity;
import com.cyvaza.lingdou.tools.NoScrollListview;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;
import com.cyvaza.lingdou.viewpager.CycleViewPager;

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

//豆豆圈
public class FragmentDoudouquan extends Fragment implements View.OnClickListener {
	private View title_back_layoutRight, ddq_search_img;
	private ImageView title_search_img;
	private EditText ddq_search_edit;
	private View viewpager_ddq_lin, doudouquan_view;// 轮播图容器
	private NoScrollListview listView_myddq;// 豆豆圈listview容器
	private NoScrollListview listview_tjddq;// 豆豆圈listview容器
	/**
	 * Set in onDestroy; the handler and every HTTP callback check it so they do not touch views or
	 * dialogs after the fragment is gone.
	 */
	private boolean isDestroy = false;
	private LunBoPictureInfo mLunBoPictureInfo;
	/**
	 * Appended to by getStrInfo and never cleared here. The carousel click handler indexes into
	 * it, so its order must match the order of infos.
	 */
	private List<LunBoPictureInfo> mLunBoPictureInfo_list = new ArrayList<LunBoPictureInfo>();// 存放轮播图bean集
	private CycleViewPager cycleViewPager;
	private List<ImageView> views = new ArrayList<ImageView>();// 放轮播图片的ImageView 的list
	/**
	 * Built from mLunBoPictureInfo_list by initialize(), one entry per carousel item in the same
	 * order.
	 */
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private MyDouDouQuanListInfoAdapter myadapter;
	private MyDouDouQuanListTJInfoAdapter tjadapter;
	private MyDouDouQuanListInfo douDouQuanListInfo;// bean类
	private List<MyDouDouQuanListInfo> list_myddq = new ArrayList<MyDouDouQuanListInfo>(); // 我的豆豆圈集合
	private List<MyDouDouQuanListInfo> list_tjddq = new ArrayList<MyDouDouQuanListInfo>(); // 推荐豆豆圈集合
	/**
	 * Holds the tapped row's title and id; list_dialog always holds at most this one map, and the
	 * dialog's agree branch reads its id back through list_dialog.get(0).
	 */
	private HashMap<String, Object> map;// 对话框内容
	private List<Map<String, Object>> list_dialog = new ArrayList<Map<String, Object>>();// dialog集合
	private MyChoseDeletDialog progressDialog;
	/**
	 * Counts the 200 replies to the carousel and list requests; when both have arrived (2) the
	 * progress dialog is dismissed and the count starts over.
	 */
	private int httpnums = 0;
	/**
	 * False until the first onResume. It makes the carousel load happen once, and it keeps onStart
	 * and onHiddenChanged from loading the lists before that first resume.
	 */
	private boolean isResume = false;
	private SharedPreferences preferences;
	/**
	 * Bound to the thread that constructs the fragment. It receives every request result and is
	 * the only place the adapters are rebuilt after a request.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// what is the result class set by the senders: 200 for success, -200 for the server's
			// -200 code, 400 for any other code, with obj holding the server message.
			switch (msg.what) {
			case 200:
				if (!isDestroy) {
					if (msg.obj.toString().equals("豆豆圈轮播图")) {
						httpnums++;
						// An empty carousel list hides the carousel container instead of calling
						// initialize(), which reads infos.get(0) and would fail on an empty list.
						if (mLunBoPictureInfo_list.size() != 0) {
							viewpager_ddq_lin.setVisibility(View.VISIBLE);
							if (mLunBoPictureInfo_list.size() != 0) {
								initialize();
							}
						} else {
							viewpager_ddq_lin.setVisibility(View.GONE);
						}
					}
					// The lists were cleared and refilled before this message was sent, so both
					// adapters are rebuilt over the new contents with their row-button listeners.
					if (msg.obj.toString().equals("豆豆圈列表")) {
						httpnums++;
						myadapter = new MyDouDouQuanListInfoAdapter(
								getActivity(), list_myddq, mListener,
								listView_myddq);
						listView_myddq.setAdapter(myadapter);
						tjadapter = new MyDouDouQuanListTJInfoAdapter(
								getActivity(), list_tjddq, tjListener,
								listview_tjddq);
						listview_tjddq.setAdapter(tjadapter);
					}
					// For example, when the carousel reply comes first, httpnums is 1 and the
					// dialog stays; the list reply makes it 2, the dialog closes, and httpnums
					// returns to 0.
					if (httpnums == 2) {
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
						httpnums = 0;
					}

					// Leaving has already removed the group from list_myddq and updated its row in
					// list_tjddq, so both adapters are recreated to redraw the changed rows.
					if (msg.obj.toString().equals("退出圈子")) {
						myadapter = new MyDouDouQuanListInfoAdapter(getActivity(), list_myddq, mListener, listView_myddq);
						listView_myddq.setAdapter(myadapter);

						tjadapter = new MyDouDouQuanListTJInfoAdapter(getActivity(), list_tjddq, tjListener, listview_tjddq);
						listview_tjddq.setAdapter(tjadapter);
					}

					// Joining has appended a copy of the group to list_myddq and marked its
					// recommended row as joined, so both lists are redrawn.
					if (msg.obj.toString().equals("加入圈子")) {
						myadapter = new MyDouDouQuanListInfoAdapter(getActivity(), list_myddq, mListener, listView_myddq);
						listView_myddq.setAdapter(myadapter);
						myadapter.notifyDataSetChanged();

						tjadapter = new MyDouDouQuanListTJInfoAdapter(getActivity(), list_tjddq, tjListener, listview_tjddq);
						listview_tjddq.setAdapter(tjadapter);
						tjadapter.notifyDataSetChanged();
					}

					// Whatever the tag, a successful reply closes the progress dialog if it is
					// still shown.
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;
			case -200:
				// Only a -200 for the carousel hides the carousel. Any -200 closes the dialog.
				if (msg.obj.toString().equals("豆豆圈轮播图")) {
					viewpager_ddq_lin.setVisibility(View.GONE);
				}
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
				break;
			// 400 carries the server's message in obj, but only the dialog is closed; the message
			// is not shown.
			case 400:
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
	/**
	 * Handles a row button in the user's own list. It offers leave or join for that group,
	 * depending on the row's isAdd value.
	 */
	private MyDouDouQuanListInfoAdapter.MyClickListener mListener = new MyDouDouQuanListInfoAdapter.MyClickListener() {
		@Override
		public void myOnClick(int position, View v) {
			if (list_dialog.size() > 0) {
				list_dialog.clear();
			}
			// A new map is created for each tap, so the previous dialog's entry is replaced rather
			// than edited.
			map = new HashMap<String, Object>();
			map.put("dialog_title", list_myddq.get(position).getGroupName());
			map.put("dialog_id", list_myddq.get(position).getGroupId());
			list_dialog.add(map);
			if (list_dialog.size() > 0) {
				showProgress(list_dialog, true, list_myddq.get(position).getIsAdd(),position);
			}
		}
	};

	/**
	 * The recommended-list button needs a login. If the isLogin preference is not exactly "true",
	 * the login screen opens and no dialog is shown.
	 */
	private MyDouDouQuanListTJInfoAdapter.TJClickListener tjListener = new MyDouDouQuanListTJInfoAdapter.TJClickListener() {
		@Override
		public void myOnClick(int position, View v) {
			if (!preferences.getString("isLogin", "").equals("true")) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				if (list_dialog.size() > 0) {
					list_dialog.clear();
				}
				map = new HashMap<String, Object>();
				map.put("dialog_title", list_tjddq.get(position).getGroupName());
				map.put("dialog_id", list_tjddq.get(position).getGroupId());
				list_dialog.add(map);
				if (list_dialog.size() > 0) {
					showProgress(list_dialog, true,list_tjddq.get(position).getIsAdd(),position);
				}
			}
		}
	};

	/**
	 * Reads preferences and sets up the image loader before initView, because the adapters and the
	 * login check read preferences later.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment2, container, false);
		preferences = getActivity().getSharedPreferences("lingdou", Context.MODE_PRIVATE);
		configImageLoader();
		initView(v);
		return v;
	}

	/**
	 * When the fragment is shown again after its first resume, the lists are reloaded under the
	 * progress dialog.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (isResume) {
				Tools.showProgress(getActivity(), R.string.dialog_msg, true);
				getMyDouDouQuanListInfo();
			}
		} else {
			checkHandler.removeCallbacks(null);
		}
	}

	/**
	 * 刷新加载页面
	 */
	@Override
	public void onPause() {
		// Setting the flag to "1" makes the next onStart reload the lists, so changes made in
		// other screens show up on return.
		super.onPause();
		SConfig.ddq_fenlei = "1";
		checkHandler.removeCallbacks(null);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads only after the first resume; the flag is reset to "0" so a later start without a
		// pause in between does not fetch again.
		if (SConfig.ddq_fenlei.equals("1")) {
			if (isResume) {
				Tools.showProgress(getActivity(), R.string.dialog_msg, true);
				getMyDouDouQuanListInfo();
				SConfig.ddq_fenlei = "0";
			}
		}
	}

	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			// Clicks are acted on only in cycle mode. That is the mode initialize() sets up, with
			// an extra copy of the last image placed before the real ones.
			if (cycleViewPager.isCycle()) {
				// In cycle mode the first real image is at pager position 1. For example, with
				// items A, B and C the views are C, A, B, C, A, and position 1 maps to index 0,
				// item A.
				int i = position - 1;
				// imageType chooses the screen: "1" opens work details, "2" opens post details,
				// both with threadId. "3" opens challenge details, passing threadId as
				// challengeId. "4" and any other value do nothing.
				if (mLunBoPictureInfo_list.get(i).getImageType().equals("1")) {
					Intent intent_ZuoPin = new Intent(getActivity(),
							ZuoPinDetailInfoActivity.class);
					intent_ZuoPin.putExtra("threadId", mLunBoPictureInfo_list
							.get(i).getThreadId());
					startActivity(intent_ZuoPin);
				} else if (mLunBoPictureInfo_list.get(i).getImageType()
						.equals("2")) {
					Intent intent_TieZi = new Intent(getActivity(),
							TieZiDetailInfoActivity.class);
					intent_TieZi.putExtra("threadId", mLunBoPictureInfo_list
							.get(i).getThreadId());
					startActivity(intent_TieZi);

				} else if (mLunBoPictureInfo_list.get(i).getImageType()
						.equals("3")) {
					Intent intent_challengeDetails = new Intent(getActivity(),
							ChallengeDetailsActivity.class);
					intent_challengeDetails.putExtra("challengeId",
							mLunBoPictureInfo_list.get(i).getThreadId());
					startActivity(intent_challengeDetails);
				} else if (mLunBoPictureInfo_list.get(i).getImageType()
						.equals("4")) {

				}
			}
		}
	};

	// 显示对话框
	public void showProgress(List<Map<String, Object>> list, boolean canBack,final String isAddGroup,final int position) {
		// Only one confirm dialog is kept. Any earlier one is cancelled before a new one replaces
		// the field.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		// The listener is built per call so it captures this call's isAddGroup and position. The
		// group id itself comes from list_dialog.
		MyChoseDeletDialog.LeaveMyDialogListener mLeaveMyDialogListener = new MyChoseDeletDialog.LeaveMyDialogListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.mychosedelet_dialog_back:// 取消退出
					progressDialog.dismiss();
					break;
				case R.id.choose_agree: // 同意按钮
					// "1" means the group is already joined, so agreeing exits it; "0" joins it.
					// The group is the tapped row's (the dialog's entry), from either list. Any
					// other value only closes the dialog.
					if(isAddGroup.equals("1")) {
						getExitDouGroup(list_dialog.get(0).get("dialog_id").toString(),position);
					} else if(isAddGroup.equals("0")) {
						geAddDouGroup(list_dialog.get(0).get("dialog_id").toString(),position);
					}
					progressDialog.dismiss();
					break;
				case R.id.choose_notagree: // 不同意按钮
					progressDialog.dismiss();
					break;
				default:
					break;
				}
			}
		};

		// isAddGroup is also passed to the dialog itself.
		progressDialog = new MyChoseDeletDialog(getActivity(), list,
				mLeaveMyDialogListener,isAddGroup);
		progressDialog.show();
		WindowManager.LayoutParams lp = progressDialog.getWindow()
				.getAttributes();
		// Sized to the full screen width and half the screen height from SConfig, with pixel
		// padding on the left, top and right of the window's decor view.
		lp.width = SConfig.screen_width;
		lp.height = SConfig.screen_height / 2;
		progressDialog.getWindow().setAttributes(lp);
		progressDialog.getWindow().getDecorView()
				.setPadding(30, 80, 30, 0);
	}
	
	/**
	 * Sends a join request for groupId. On success it updates the local lists instead of
	 * refetching them, then tells the handler with the tag for joining.
	 */
	protected void geAddDouGroup(final String groupId,final int position) {
		FinalHttp fh = new FinalHttp();
		// Each request is retried up to 3 times, with a 5000 ms timeout.
		fh.configRequestExecutionRetryCount(3);// 重试次数
		fh.configTimeout(5000);// 延时
		AjaxParams params = new AjaxParams();
		// The JSON body, holding userId and groupId, is sent as the single form field
		// HTTP_RAW_POST_DATA.
		params.put("HTTP_RAW_POST_DATA",
				Tools.JsonObjectStr(AddGroupjson(groupId)));
		// Once the fragment is destroyed, no request is sent at all.
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL+SConfig.LINGOU_pushGroup, params,
					new AjaxCallBack<Object>() {
						public void onStart() {
							super.onStart();
						};

						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (!isDestroy) {
								if (Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
							}
						};

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								JSONObject obj = new JSONObject(t.toString());
								Message msg = new Message();
								if (obj.getString("code").equals("200")) {

									// Only rows of the recommended list that match groupId are
									// updated. A group tapped in the user's own list and absent
									// from list_tjddq adds nothing here.
									for (int i = 0; i < list_tjddq.size(); i++)
									{
										if(list_tjddq.get(i).getGroupId()
												.equals(groupId)) {
										
											// The member count is stored as text and must parse as
											// an integer. For example, "12" becomes "13".
											list_tjddq.get(i).setGroupNums(String.valueOf(Integer.valueOf(list_tjddq.get(i).getGroupNums()) + 1));
											list_tjddq.get(i).setIsAdd("1");
											
											// A new bean copies the recommended row's fields, so
											// the two lists hold separate objects for the same
											// group.
											douDouQuanListInfo = new MyDouDouQuanListInfo();
											douDouQuanListInfo.setGroupId(list_tjddq.get(i).getGroupId());
											douDouQuanListInfo.setGroupImg(list_tjddq.get(i).getGroupImg());
											douDouQuanListInfo.setGroupName(list_tjddq.get(i).getGroupName());
											douDouQuanListInfo.setGroupNums(list_tjddq.get(i).getGroupNums());
											douDouQuanListInfo.setGroupThemeNums(list_tjddq.get(i).getGroupThemeNums());
											douDouQuanListInfo.setIsAdd("1");
											list_myddq.add(douDouQuanListInfo);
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
	 * Sends a leave request for groupId. On success it edits both lists locally and sends the tag
	 * for leaving.
	 */
	private void getExitDouGroup(final String groupId,final int position) {
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);// 重试次数
		fh.configTimeout(5000);// 延时
		AjaxParams params = new AjaxParams();
		params.put("HTTP_RAW_POST_DATA",
				Tools.JsonObjectStr(ExitGroupjson(groupId)));
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL+SConfig.LINGOU_popGroup, params,
					new AjaxCallBack<Object>() {
						public void onStart() {
							super.onStart();
						};

						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (!isDestroy) {
								if (Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
							}
						};

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								JSONObject obj = new JSONObject(t.toString());
								Message msg = new Message();
								if (obj.getString("code").equals("200")) {
									
									// The row may have been tapped in either list, so the group is
									// found in list_myddq by id.
									for (int i = list_myddq.size() - 1; i >= 0; i--) {
										// The loop runs from the end so that removing a row does
										// not shift the rows still to be checked; every entry with
										// this id is removed.
										if (list_myddq.get(i).getGroupId().equals(groupId)) {
											list_myddq.remove(i);
										}
									}
									for (int i = 0; i < list_tjddq.size(); i++)
									{
										if(list_tjddq.get(i).getGroupId()
												.equals(groupId)) {
									
											// The recommended row stays in place but is marked not
											// joined, and its member count drops by one. For
											// example, "13" becomes "12".
											list_tjddq.get(i).setIsAdd("0");
											list_tjddq.get(i).setGroupNums(String.valueOf(Integer.valueOf(list_tjddq.get(i).getGroupNums()) - 1));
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

	@Override
	public void onResume() {
		super.onResume();
		// The first resume shows the progress dialog and fetches the carousel once. Later resumes
		// do nothing here.
		if (!isResume) {
			Tools.showProgress(getActivity(), R.string.dialog_msg, true);
			getStrInfo();// 获取轮播图资源
			isResume = true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		// Drops any messages still queued, so a reply that arrives late does not rebuild the
		// views.
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void initView(View v) {
		title_back_layoutRight = v.findViewById(R.id.title_back_layoutRight);
		title_back_layoutRight.setOnClickListener(this);
		title_search_img = (ImageView) v.findViewById(R.id.title_search_img);
		title_search_img.setVisibility(View.VISIBLE);
		ddq_search_img = v.findViewById(R.id.ddq_search_img);
		ddq_search_img.setOnClickListener(this);
		ddq_search_img.setVisibility(View.VISIBLE);
		ddq_search_edit = (EditText) v.findViewById(R.id.ddq_search_edit);

		viewpager_ddq_lin = v.findViewById(R.id.viewpager_ddq_lin);

		//得到cycleViewpage
		if (SConfig.sdkVersion > 20) {
			// On SDK 21 and above the carousel fragment is looked up in the child fragment
			// manager; below that, in the fragment's own manager.
			cycleViewPager = (CycleViewPager) getChildFragmentManager().findFragmentById(R.id.fragment2_cycle_viewpager_content);
		} else if (SConfig.sdkVersion < 21) {
			cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment2_cycle_viewpager_content);
		}

		listView_myddq = (NoScrollListview) v
				.findViewById(R.id.listview_myddq);
		// Tapping a row, rather than its button, opens that group's details with its id and name.
		// The position indexes the list backing this view.
		listView_myddq
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(getActivity(),
								DouGroupDetailInfoActivity.class);
						intent.putExtra("groupId",
								list_myddq.get(position).getGroupId());
						intent.putExtra("groupName",
								list_myddq.get(position).getGroupName());
						startActivity(intent);
					}
				});

		listview_tjddq = (NoScrollListview) v
				.findViewById(R.id.listview_tjddq);
		listview_tjddq
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(getActivity(),
								DouGroupDetailInfoActivity.class);
						intent.putExtra("groupId",
								list_tjddq.get(position).getGroupId());
						intent.putExtra("groupName",
								list_tjddq.get(position).getGroupName());
						startActivity(intent);
					}
				});

		// This view, like the title button, opens the list of more groups.
		doudouquan_view = v.findViewById(R.id.doudouquan_view);
		doudouquan_view.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	private void initialize() {
		// Each carousel item's image URL is the image base URL plus its imgPath. content is just a
		// label with the index.
		for (int i = 0; i < mLunBoPictureInfo_list.size(); i++) {
			ADInfo info = new ADInfo();
			info.setUrl(SConfig.BASE_URL_IMG
					+ mLunBoPictureInfo_list.get(i).getImgPath());
			info.setContent("图片-->" + i);
			infos.add(info);
		}

		// 将最后一个ImageView添加进来
		views.add(ViewFactory.getImageView(getActivity(),
				infos.get(infos.size() - 1).getUrl()));
		// views ends up two longer than infos: a copy of the last image, then every image in
		// order, then a copy of the first.
		for (int i = 0; i < infos.size(); i++) {
			views.add(ViewFactory.getImageView(getActivity(), infos.get(i)
					.getUrl()));
		}
		// 将第一个ImageView添加进来
		views.add(ViewFactory.getImageView(getActivity(), infos.get(0).getUrl()));

		// 设置循环，在调用setData方法前调用
		cycleViewPager.setCycle(true);
		cycleViewPager.setData(views, infos, mAdCycleViewListener);
		// Turns on automatic paging with a 2000 interval and centred indicators.
		cycleViewPager.setWheel(true);
		cycleViewPager.setTime(2000);
		cycleViewPager.setIndicatorCenter();
	}

	/**
	 * 配置ImageLoder
	 */
	private void configImageLoader() {
		// 初始化ImageLoader
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.mr_shouye)
				.showImageForEmptyUri(R.drawable.mr_shouye)
				.showImageOnFail(R.drawable.mr_shouye).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// Uses the same placeholder for loading, empty URI and failure. Images are cached in
		// memory and on disk, and disk file names come from MD5.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity().getApplicationContext())
				.defaultDisplayImageOptions(options).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Initialises the global ImageLoader singleton, which other screens share.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Fetches the carousel items and appends each one to mLunBoPictureInfo_list, then sends the
	 * carousel tag so the handler can build or hide the pager.
	 */
	private void getStrInfo() {
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);// 重试次数
		fh.configTimeout(5000);// 延时
		AjaxParams params = new AjaxParams();
		// The body holds only a fixed spaceId, built by PageViewjsonStr.
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(PageViewjsonStr()));
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL+SConfig.LINDOU_getFocus, params,
					new AjaxCallBack<Object>() {
						public void onStart() {
							super.onStart();
						};

						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (!isDestroy) {
								if (Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
							}
						};

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								JSONObject obj = new JSONObject(t.toString());
								Message msg = new Message();
								if (obj.getString("code").equals("200")) {
									JSONArray lb_array = obj
											.getJSONArray("list");
									// Every item must have title, imgPath, threadId and imageType.
									// A missing key throws JSONException, and the catch then only
									// closes the dialog.
									for (int i = 0; i < lb_array.length(); i++) {
										JSONObject obj_list = lb_array
												.getJSONObject(i);
										mLunBoPictureInfo = new LunBoPictureInfo();
										mLunBoPictureInfo.setTitle(obj_list
												.getString("title"));
										mLunBoPictureInfo.setImgPath(obj_list
												.getString("imgPath"));
										mLunBoPictureInfo.setThreadId(obj_list
												.getString("threadId"));
										mLunBoPictureInfo.setImageType(obj_list
												.getString("imageType"));
										mLunBoPictureInfo_list
												.add(mLunBoPictureInfo);
									}
									msg.what = 200;
									msg.obj = "豆豆圈轮播图";
									checkHandler.sendMessage(msg);
								} else if (obj.getString("code").equals("-200")) {
									msg.what = -200;
									msg.obj = "豆豆圈轮播图";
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

	private String PageViewjsonStr() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("spaceId", "2");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Builds the join body from the stored userId and groupId; ExitGroupjson builds the same shape
	 * for leaving.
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
	 * The stored userId is sent only when isLogin is "true"; otherwise the userId key is still
	 * sent, with no id in it.
	 */
	private String GroupjsonStr() {
		JSONObject obj = new JSONObject();
		try {
			if (preferences.getString("isLogin", "").equals("true")) {
				obj.put("userId", preferences.getString("userId", ""));
			} else {
				obj.put("userId", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj.toString();
	}

	/**
	 * 获取我的豆豆圈列表
	 */
	private void getMyDouDouQuanListInfo() {

		// Fetches the user's groups and the recommended groups in one request, then replaces both
		// local lists with the reply.
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);// 重试次数
		fh.configTimeout(5000);// 延时
		AjaxParams params = new AjaxParams();
		params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(GroupjsonStr()));
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL+SConfig.LINDOU_getGroup, params,
					new AjaxCallBack<Object>() {
						public void onStart() {
							super.onStart();
						};

						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (!isDestroy) {
								if (Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
							}
						};

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							Log.i("豆豆圈列表", t.toString());
							try {
								JSONObject obj = new JSONObject(t.toString());
								// data is parsed before code is checked, so a reply without it
								// goes to the catch even when code is not 200.
								JSONObject obj_data = new JSONObject(obj
										.getString("data"));
								Message msg = new Message();
								if (obj.getString("code").equals("200")) {
									// Both lists are emptied only after a 200 reply. On any other
									// reply the rows already shown stay in place.
									if (list_myddq.size() > 0) {
										list_myddq.clear();
									}

									if (list_tjddq.size() > 0) {
										list_tjddq.clear();
									}

									// data.list fills the user's groups and data.tj_list fills the
									// recommended ones. Every field shown is read as a string,
									// including isAddGroup, which becomes the row's isAdd.
									JSONArray myddq = obj_data
											.getJSONArray("list");
									for (int i = 0; i < myddq.length(); i++) {
										JSONObject obj_list = myddq
												.getJSONObject(i);
										douDouQuanListInfo = new MyDouDouQuanListInfo();
										douDouQuanListInfo
												.setGroupId(obj_list
														.getString("groupId"));
										douDouQuanListInfo.setGroupName(obj_list
												.getString("groupName"));
										douDouQuanListInfo.setGroupImg(obj_list
												.getString("groupImg"));
										douDouQuanListInfo.setGroupNums(obj_list
												.getString("groupNums"));
										douDouQuanListInfo
												.setGroupThemeNums(obj_list
														.getString("groupThemeNums"));
										douDouQuanListInfo.setIsAdd(obj_list
												.getString("isAddGroup"));
										list_myddq.add(douDouQuanListInfo);
									}

									JSONArray tj_list = obj_data
											.getJSONArray("tj_list");
									for (int i = 0; i < tj_list.length(); i++) {
										JSONObject obj_tj_list = tj_list
												.getJSONObject(i);
										douDouQuanListInfo = new MyDouDouQuanListInfo();
										douDouQuanListInfo
												.setGroupId(obj_tj_list
														.getString("groupId"));
										douDouQuanListInfo
												.setGroupName(obj_tj_list
														.getString("groupName"));
										douDouQuanListInfo
												.setGroupImg(obj_tj_list
														.getString("groupImg"));
										douDouQuanListInfo
												.setGroupNums(obj_tj_list
														.getString("groupNums"));
										douDouQuanListInfo
												.setGroupThemeNums(obj_tj_list
														.getString("groupThemeNums"));
										douDouQuanListInfo
												.setIsAdd(obj_tj_list
														.getString("isAddGroup"));
										list_tjddq.add(douDouQuanListInfo);
									}

									// Success sends the list tag, which makes the handler count
									// toward httpnums and rebuild both adapters.
									msg.what = 200;
									msg.obj = "豆豆圈列表";
									checkHandler.sendMessage(msg);
								} else if (obj.getString("code").equals("-200")) {
									msg.what = -200;
									msg.obj = "豆豆圈列表";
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

	@Override
	public void onClick(View v) {
		// Routes the three clickable views set up in initView. Any other id is ignored.
		switch (v.getId()) {
		case R.id.title_back_layoutRight:
			Intent intent = new Intent(getActivity(),
					MoreDouDouQuanActivity.class);
			startActivity(intent);
			break;
		case R.id.ddq_search_img:
			Intent intent_ddq_search_img = new Intent(getActivity(),
					DouDouQuanSearchActivity.class);
			// The search screen gets the edit box's text with surrounding spaces trimmed, as the
			// query extra.
			intent_ddq_search_img.putExtra("query", ddq_search_edit.getText()
					.toString().trim());
			startActivity(intent_ddq_search_img);
			break;
		case R.id.doudouquan_view:
			Intent intent_doudouquan = new Intent(getActivity(),
					MoreDouDouQuanActivity.class);
			startActivity(intent_doudouquan);
			break;
		default:
			break;
		}
	}
}
