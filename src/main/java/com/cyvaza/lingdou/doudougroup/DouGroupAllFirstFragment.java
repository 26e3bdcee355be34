/*
 * Shows one group's header, its weekly featured members and its pinned posts, and lets the user
 * join the group. onCreateView opens the shared Tools progress dialog and posts a detail request
 * built from DouGroupAllActivity.groupId and the stored login. The success callback parses the
 * reply into three lists and sends message 200 to checkHandler, which calls SetInitView to fill
 * the views. Tapping the join area opens a confirmation dialog whose agree button calls
 * geAddDouGroup, and that reply also goes through checkHandler. The isDestroy flag stops late
 * network callbacks from touching the UI after onDestroy.
 */
package com.cyvaza.lingdou.doudougroup;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.DdqBaseInfoBean;
import com.cyvaza.lingdou.bean.TopList;
import com.cyvaza.lingdou.bean.WeekList;
import com.cyvaza.lingdou.commondiglog.MyChoseDeletDialog;
import com.cyvaza.lingdou.login.LoginActivity;
import com.cyvaza.lingdou.shouye.PeopleInfoActivity;
import com.cyvaza.lingdou.tools.CircularImage;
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

public class DouGroupAllFirstFragment extends Fragment implements
        android.view.View.OnClickListener {
    /**
     * Set in onDestroy. It is checked before sending requests, in the handler and in the HTTP
     * callbacks, because replies can arrive after the fragment is destroyed.
     */
    private boolean isDestroy = false;

    private CircularImage ddq_allfirst_img;

    private TextView ddq_allfirst_groupname;
    private TextView ddq_allfirst_qzname;

    private DdqBaseInfoBean mDdqBaseInfoBean;
    /**
     * After each successful detail load it holds exactly one bean, because the success path clears
     * it and then adds one. SetInitView, the join click and the join toast all read entry 0.
     */
    private List<DdqBaseInfoBean> mDdqBaseInfoBean_list = new ArrayList<DdqBaseInfoBean>();

    /**
     * Scratch references reused while parsing each array element; only the lists keep the parsed
     * items.
     */
    private WeekList mWeekList;
    /**
     * Filled by the detail parse. The avatar click listeners read it by position at click time, so
     * they see whatever the list holds then.
     */
    private List<WeekList> mWeekList_list = new ArrayList<WeekList>();
    private TopList mTopList;
    /**
     * Filled by the detail parse. Each pinned row's listener reads its entry by position when
     * tapped.
     */
    private List<TopList> mTopList_list = new ArrayList<TopList>();

    private Context mContext;
    private SharedPreferences preferences;
    private BitmapUtils bitmapUtils;
    private View ddq_allfirst_img_layout;
    /**
     * The join confirmation dialog. showProgress cancels any previous one before creating a new
     * one.
     */
    private MyChoseDeletDialog progressDialog;
    private HashMap<String, Object> map;
    /**
     * A single-entry list passed to the confirmation dialog. The entry holds the group name as
     * dialog_title and the group id as dialog_id, and the agree button reads dialog_id from entry
     * 0.
     */
    private List<Map<String, Object>> list_dialog = new ArrayList<Map<String, Object>>();
    /**
     * The handler is built on the thread that constructs the fragment, which is the main thread
     * where DouGroupAllActivity creates it, so handleMessage runs there. The what values mirror
     * the server code: 200 means success, while -200 and 400 mean failure. For 200, the text in
     * obj tells a detail load apart from a join.
     */
    private Handler checkHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // While the fragment is alive, any code other than 200 closes the dialog here.
            if (!isDestroy && msg.what != 200) {
                if (Tools.progressDialog.isShowing()) {
                    Tools.progressDialog.dismiss();
                }
            }

            switch (msg.what) {
                // Neither failure code shows the server's message. Both only close the progress
                // dialog.
                case -200:
                    if (!isDestroy) {
                        if (Tools.progressDialog.isShowing()) {
                            Tools.progressDialog.dismiss();
                        }
                    }
                    break;
                case 200:
                    if (!isDestroy) {
                        // Only getBaseInfo sends this text. The join reply carries the other text
                        // checked below.
                        if (msg.obj.toString().equals("数据查询成功")) {// 数据加载成功
                            SetInitView();
                        }

                        // Sent only by geAddDouGroup on server code 200.
                        if (msg.obj.toString().equals("加入圈子")) {
                            // Raises the shared update flag in SConfig and hides the join area so
                            // it cannot be tapped again.
                            SConfig.isUpdateDDQ = "yes";
                            ddq_allfirst_img_layout.setVisibility(View.GONE);
                            // get(0) is present because the join layout only becomes clickable
                            // from SetInitView.
                            Toast.makeText(
                                    getActivity(),
                                    "您已成功加入"
                                            + mDdqBaseInfoBean_list.get(0)
                                            .getGroupName(), Toast.LENGTH_SHORT).show();
                        }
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
            }
            return true;
        }

    });

    /**
     * Needs mDdqBaseInfoBean_list to hold one entry; the 200 handler calls this only after a parse
     * that added the bean. Image fields are paths appended to SConfig.BASE_URL_IMG, and an empty
     * path falls back to the head_portrait drawable.
     */
    private void SetInitView() {
        if (mDdqBaseInfoBean_list.get(0).getGroupImage().isEmpty()) {
            ddq_allfirst_img.setBackgroundResource(R.drawable.head_portrait);
        } else {
            bitmapUtils = new BitmapUtils(mContext);
            bitmapUtils.display(
                    ddq_allfirst_img,
                    SConfig.BASE_URL_IMG
                            + mDdqBaseInfoBean_list.get(0).getGroupImage());
        }
        ddq_allfirst_groupname.setText(mDdqBaseInfoBean_list.get(0)
                .getGroupName());
        ddq_allfirst_qzname.setText(mDdqBaseInfoBean_list.get(0)
                .getGroupMaster());
        // isGroup 0 makes the join area visible and clickable. For any other value, its visibility
        // is left as the layout sets it.
        if (mDdqBaseInfoBean_list.get(0).getIsGroup() == 0) {
            ddq_allfirst_img_layout.setVisibility(View.VISIBLE);
            ddq_allfirst_img_layout.setOnClickListener(this);
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The avatar and pinned containers are looked up through the activity rather than the
        // fragment's own view. The fragment's layout must therefore be attached to the activity
        // when this runs.
        LinearLayout layout_lin_dr_img = (LinearLayout) getActivity()
                .findViewById(R.id.ddq_allfirst_dr_lin);// 达人描述
        LinearLayout layout_zd;// 置顶所在layout
        int mweeklen = mWeekList_list.size();
        for (int i = 0; i < mweeklen; i++) {

            View view_dr = inflater.inflate(R.layout.layout_lin_dr, null);
            final LinearLayout layout_dr_item = (LinearLayout) view_dr
                    .findViewById(R.id.layout_lin_dr);

            // A final copy of the index for the listener, which looks the user up at click time.
            // For example, tapping the third avatar sends the userId of mWeekList_list entry 2 to
            // PeopleInfoActivity.
            final int position = i;
            CircularImage dr_img = (CircularImage) layout_dr_item
                    .findViewById(R.id.lin_dr_image);
            layout_lin_dr_img.addView(layout_dr_item);

            if (mWeekList_list.get(i).getWeekImage().isEmpty()) {
                dr_img.setImageResource(R.drawable.head_portrait);
            } else {
                bitmapUtils = new BitmapUtils(mContext);
                bitmapUtils.display(dr_img, SConfig.BASE_URL_IMG
                        + mWeekList_list.get(i).getWeekImage());
            }

            layout_dr_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            PeopleInfoActivity.class);
                    intent.putExtra("userId", mWeekList_list.get(position)
                            .getUserId());
                    Log.i("17.获取圈子详情基本信息 达人ID ", mWeekList_list.get(position)
                            .getUserId() + "");
                    startActivity(intent);
                }
            });

        }

        layout_zd = (LinearLayout) getActivity().findViewById(
                R.id.ddq_allfirst_zd_lin);
        int toplistlen = mTopList_list.size();
        for (int i = 0; i < toplistlen; i++) {
            final int position_zd = i;
            View view_zd = inflater.inflate(R.layout.layout_lin_zd_item, null);
            LinearLayout layout_zd_item = (LinearLayout) view_zd
                    .findViewById(R.id.layout_lin_zd_item_id);
            TextView lin_zd_type = (TextView) layout_zd_item
                    .findViewById(R.id.lin_zd_type);
            TextView lin_zd_content = (TextView) layout_zd_item
                    .findViewById(R.id.lin_zd_content);
            // Every pinned row gets the same fixed label; threadType only decides where a tap
            // goes.
            lin_zd_type.setText("【有奖活动】");
            lin_zd_content.setText(mTopList_list.get(i).getTopTitle());
            layout_zd_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // threadType "1" opens ZuoPinDetailInfoActivity and "2" opens
                    // TieZiDetailInfoActivity, both with topId as threadId. Any other value makes
                    // the tap do nothing.
                    if (mTopList_list.get(position_zd).getThreadType()
                            .equals("1")) {
                        Intent intent = new Intent(getActivity(),
                                ZuoPinDetailInfoActivity.class);
                        intent.putExtra("threadId", mTopList_list
                                .get(position_zd).getTopId());
                        startActivity(intent);

                    } else if (mTopList_list.get(position_zd).getThreadType()
                            .equals("2")) {
                        Intent intent = new Intent(getActivity(),
                                TieZiDetailInfoActivity.class);
                        intent.putExtra("threadId", mTopList_list
                                .get(position_zd).getTopId());
                        Log.i("mTopList_list", mTopList_list.get(position_zd)
                                .getTopId());
                        startActivity(intent);
                    }
                }
            });

            layout_zd.addView(layout_zd_item);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ddq_all_first, container,
                false);
        // Read before getBaseInfo below, whose request body is built from the stored login values.
        preferences = getActivity()
                .getSharedPreferences("lingdou", Context.MODE_PRIVATE);
        initView(v);// 初始化控件
        mContext = getActivity();
        // This dialog is closed by checkHandler, by onFailure, or when the reply cannot be parsed.
        // mContext is set on the line above so SetInitView can later build BitmapUtils with it.
        Tools.showProgress(getActivity(), R.string.dialog_msg, true);
        getBaseInfo();// 获取基本信息
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before the queue is cleared, so callbacks that arrive later skip UI work.
        // removeCallbacksAndMessages(null) drops every pending message, including a queued success
        // that would otherwise call SetInitView on a destroyed fragment.
        isDestroy = true;

        checkHandler.removeCallbacksAndMessages(null);
        checkHandler.removeCallbacks(null);
    }

    private void initView(View v) {
        ddq_allfirst_img = (CircularImage) v
                .findViewById(R.id.ddq_allfirst_img);
        ddq_allfirst_groupname = (TextView) v
                .findViewById(R.id.ddq_allfirst_groupname);
        ddq_allfirst_qzname = (TextView) v
                .findViewById(R.id.ddq_allfirst_qzname);
        ddq_allfirst_img_layout = v.findViewById(R.id.ddq_allfirst_img_layout);
    }

    private void getBaseInfo() {
        FinalHttp fh = new FinalHttp();
        // Up to three retries and a 5000 ms timeout. The JSON body is sent as the single
        // HTTP_RAW_POST_DATA form field after passing through Tools.JsonObjectStr.
        fh.configRequestExecutionRetryCount(3);
        fh.configTimeout(5000);
        AjaxParams params = new AjaxParams();
        params.put("HTTP_RAW_POST_DATA",
                Tools.JsonObjectStr(BaseInfojsonStr()));
        if (!isDestroy) {
            fh.post(
                    (SConfig.BASE_URL + SConfig.LINDOU_getGroupDetail),
                    params, new AjaxCallBack<Object>() {

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            // A network failure only closes the progress dialog. No message goes
                            // to checkHandler, so the views stay unfilled.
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
                                // Only code "200" is parsed. "-200" and any other code forward the
                                // server's message text with what set to -200 or 400.
                                if (obj.getString("code").equals("200")) { // 响应成功
                                    // The lists are emptied before parsing, so a repeated load
                                    // replaces earlier entries rather than appending to them.
                                    if (mDdqBaseInfoBean_list.size() > 0) {
                                        mDdqBaseInfoBean_list.clear();
                                    }
                                    if (mWeekList_list.size() > 0) {
                                        mWeekList_list.clear();
                                    }
                                    if (mTopList_list.size() > 0) {
                                        mTopList_list.clear();
                                    }

                                    //data
                                    JSONObject data_obj = obj
                                            .getJSONObject("data");
                                    mDdqBaseInfoBean = new DdqBaseInfoBean();
                                    mDdqBaseInfoBean.setGroupName(data_obj
                                            .getString("groupName"));
                                    // org.json's getInt also accepts a numeric string, so isGroup
                                    // may arrive as 0 or "0".
                                    mDdqBaseInfoBean.setIsGroup(data_obj
                                            .getInt("isGroup"));
                                    mDdqBaseInfoBean.setGroupImage(data_obj
                                            .getString("groupImage"));
                                    mDdqBaseInfoBean.setGroupNums(data_obj
                                            .getString("groupNums"));
                                    mDdqBaseInfoBean.setGroupMaster(data_obj
                                            .getString("groupMaster"));

                                    //week_list
                                    JSONArray week_array = data_obj
                                            .getJSONArray("week_list");
                                    // Each element needs weekImage, weekName and userId; a missing
                                    // key throws JSONException and ends in the catch below. For
                                    // example, two week objects and an empty top_list give two
                                    // avatars and no pinned rows.
                                    int weeklen = week_array.length();
                                    for (int i = 0; i < weeklen; i++) {
                                        JSONObject week_obj = week_array
                                                .getJSONObject(i);
                                        mWeekList = new WeekList();
                                        mWeekList.setWeekImage(week_obj
                                                .getString("weekImage"));
                                        mWeekList.setWeekName(week_obj
                                                .getString("weekName"));
                                        mWeekList.setUserId(week_obj
                                                .getString("userId"));
                                        mWeekList_list.add(mWeekList);

                                    }
                                    mDdqBaseInfoBean.setWeek_list(mWeekList_list);

                                    //top_list
                                    JSONArray top_array = data_obj
                                            .getJSONArray("top_list");
                                    int toplen = top_array.length();
                                    for (int i = 0; i < toplen; i++) {
                                        JSONObject top_obj = top_array
                                                .getJSONObject(i);
                                        mTopList = new TopList();
                                        mTopList.setTopTitle(top_obj
                                                .getString("topTitle"));
                                        mTopList.setTopId(top_obj
                                                .getString("topId"));
                                        mTopList.setThreadType(top_obj
                                                .getString("threadType"));
                                        mTopList_list.add(mTopList);
                                    }
                                    mDdqBaseInfoBean.setTop_list(mTopList_list);

                                    // Added last, after both arrays are parsed, so the bean is in
                                    // the list only when the whole reply was read.
                                    mDdqBaseInfoBean_list.add(mDdqBaseInfoBean);

                                    msg.what = 200;
                                    msg.obj = "数据查询成功";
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
     * For example, groupId "12" with a stored login gives {"groupId":"12","userId":<stored
     * userId>}. Without a login, or when isLogin is anything but "true", userId is sent as an
     * empty string.
     */
    private String BaseInfojsonStr() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("groupId", DouGroupAllActivity.groupId);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logged-in users get a confirmation dialog for this group. Anyone else is sent to
            // LoginActivity and nothing is joined.
            case R.id.ddq_allfirst_img_layout:
                if (preferences.getString("isLogin", "").equals("true")) {
                    // Emptied first so the dialog always gets exactly one entry, for the current
                    // group.
                    if (list_dialog.size() > 0) {
                        list_dialog.clear();
                    }
                    map = new HashMap<String, Object>();
                    map.put("dialog_title", mDdqBaseInfoBean_list.get(0)
                            .getGroupName());
                    map.put("dialog_id", DouGroupAllActivity.groupId);
                    list_dialog.add(map);
                    if (list_dialog.size() > 0) {
                        // The "0" is passed through to MyChoseDeletDialog as its isAddGroup
                        // argument.
                        showProgress(list_dialog, true, "0");
                    }
                } else {
                    Intent intent = new Intent(getActivity(),
                            LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Cancelling the old dialog first keeps at most one confirmation open. The agree button joins
     * the group held in list_dialog entry 0 and then closes the dialog; the other two buttons only
     * close it.
     */
    public void showProgress(List<Map<String, Object>> list, boolean canBack,
                             String isAddGroup) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        MyChoseDeletDialog.LeaveMyDialogListener mLeaveMyDialogListener = new MyChoseDeletDialog.LeaveMyDialogListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.choose_agree:
                        geAddDouGroup(list_dialog.get(0).get("dialog_id")
                                .toString());
                        progressDialog.dismiss();
                        break;
                    case R.id.choose_notagree:
                        progressDialog.dismiss();
                        break;
                    case R.id.mychosedelet_dialog_back:
                        progressDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }

        };

        progressDialog = new MyChoseDeletDialog(getActivity(), list,
                mLeaveMyDialogListener, isAddGroup);
        progressDialog.show();
        WindowManager.LayoutParams lp = progressDialog.getWindow()
                .getAttributes();
        // Width is the full SConfig.screen_width, and the changed attributes only take effect once
        // passed back through setAttributes. For height, a 1920-pixel screen gives 960 after
        // integer division.
        lp.width = SConfig.screen_width;
        // 设置窗口高度为屏幕高度的1/2
        lp.height = SConfig.screen_height / 2;
        progressDialog.getWindow().setAttributes(lp);
        // Padding is in pixels: 30 on each side, 80 on top, none at the bottom.
        progressDialog.getWindow().getDecorView()
                .setPadding(30, 80, 30, 0);

    }

    /**
     * Does not open the progress dialog itself; checkHandler only dismisses it if it is still
     * showing. Uses the same retry count and timeout as getBaseInfo.
     */
    protected void geAddDouGroup(String groupId) {
        FinalHttp fh = new FinalHttp();
        fh.configRequestExecutionRetryCount(3);
        fh.configTimeout(5000);
        AjaxParams params = new AjaxParams();
        params.put("HTTP_RAW_POST_DATA",
                Tools.JsonObjectStr(AddGroupjson(groupId)));
        if (!isDestroy) {
            fh.post(
                    (SConfig.BASE_URL + SConfig.LINGOU_pushGroup),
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
                                Message msg = new Message();
                                // Only code "200" leads to the toast and the hidden join area.
                                // "-200" also carries the join text, but checkHandler handles -200
                                // by only closing the dialog.
                                if (obj.getString("code").equals("200")) { // 响应成功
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
     * userId comes from preferences without a login check. In this class, geAddDouGroup is reached
     * only through the dialog that onClick opens after its isLogin check.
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
