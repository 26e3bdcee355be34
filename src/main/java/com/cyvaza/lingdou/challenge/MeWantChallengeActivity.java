/*
 * Shows one challenge's details and offers three actions on it. onCreate binds the title bar and
 * views, then getInfo posts the challenge id from the launching intent, plus the stored user id,
 * to the challenge-detail endpoint. A successful reply is parsed into a bean and appended to
 * list_mChallengeDetailBaseInfoBeans, then a 200 message goes to checkHandler, which builds the
 * reward-picture entry and fills the views. The start button opens GoChallengeActivity and closes
 * this screen, the reward button shows the reward image in a dialog, and the restart button posts
 * a join record through UpdateInfo and opens the thread detail screen. isDestroy is shared by
 * every callback to skip work once the activity is gone.
 */
package com.cyvaza.lingdou.challenge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.ChallengeDetailBaseInfoBean;
import com.cyvaza.lingdou.commondiglog.LookPictureDialog;
import com.cyvaza.lingdou.doudougroup.TieZiDetailInfoActivity;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要挑战
 */
public class MeWantChallengeActivity extends Activity implements
        View.OnClickListener {
    /**
     * Filled only by getInfo's success callback, which appends one bean per successful reply;
     * every reader uses element 0, and the click handlers check isEmpty first so the buttons do
     * nothing before the data arrives.
     */
    private List<ChallengeDetailBaseInfoBean> list_mChallengeDetailBaseInfoBeans = new ArrayList<ChallengeDetailBaseInfoBean>();
    /**
     * The bean built by the latest successful reply; it is the same object appended to the list
     * above.
     */
    private ChallengeDetailBaseInfoBean mChallengeDetailBaseInfoBean;
    private View title_back_relative;
    private View title_title_layout;
    private TextView text_title;

    private TextView wangchallenge_project, wangchallenge_nickname,
            wangchallenge_people, wangchallenge_content,
            wangchallenge_reward, wangchallenge_reward_btn, wangchallenge_time,
            wangchallenge_start_btn, wangchallenge_restart_btn;
    /**
     * Kept so showImgProgress can cancel the previous dialog before it opens a new one.
     */
    private LookPictureDialog mLookPictureDialog;
    /**
     * The "lingdou" preferences file; it supplies the isLogin flag and userId used by both request
     * bodies.
     */
    private SharedPreferences preferences;

    private HashMap<String, String> map;
    /**
     * Passed to LookPictureDialog; each handled detail reply adds one map with the reward image
     * under "picture" and the id under "challenge_id".
     */
    private List<Map<String, String>> map_dialog = new ArrayList<Map<String,String>>();

    /**
     * Set in onDestroy; the network callbacks and the handler check it because a reply can arrive
     * after the activity is destroyed.
     */
    private boolean isDestroy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before getInfo, because BaseInfojsonStr reads it to build the request
        // body.
        preferences = getSharedPreferences("lingdou", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_wangchallenge);
        initTitle();
        initView();
        // Runs last so the views that checkHandler later fills are already bound.
        getInfo();
    }

    /**
     * 设置信息
     */
    protected void setinitView() {
        wangchallenge_project.setText("挑战项目："
                + list_mChallengeDetailBaseInfoBeans.get(0).getChallengeName());
        wangchallenge_nickname
                .setText("挑战者：    "
                        + list_mChallengeDetailBaseInfoBeans.get(0).getNickname());

        // Maps the age code to the label the publishing screen gives it. Any other code leaves the
        // layout's own text.
        if (list_mChallengeDetailBaseInfoBeans.get(0).getChallengeAge()
                .equals("2")) {
            wangchallenge_people.setText("挑战对象：3岁以内");
        } else if (list_mChallengeDetailBaseInfoBeans.get(0).getChallengeAge()
                .equals("3")) {
            wangchallenge_people.setText("挑战对象：3~6岁");
        } else if (list_mChallengeDetailBaseInfoBeans.get(0).getChallengeAge()
                .equals("5")) {
            wangchallenge_people.setText("挑战对象：6岁以上");
        } else if (list_mChallengeDetailBaseInfoBeans.get(0).getChallengeAge()
                .equals("6")) {
            wangchallenge_people.setText("挑战对象：不限年龄");
        }

        wangchallenge_content.setText("挑战内容："
                + list_mChallengeDetailBaseInfoBeans.get(0).getContent());
        wangchallenge_reward.setText("挑战奖励："
                + list_mChallengeDetailBaseInfoBeans.get(0).getReward());

        // Only rewardType "1" reveals the reward button and gives it a click listener; for other
        // values it keeps the layout's visibility and has no listener from this class.
        if (list_mChallengeDetailBaseInfoBeans.get(0).getRewardType()
                .equals("1")) {
            wangchallenge_reward_btn.setVisibility(View.VISIBLE);
            wangchallenge_reward_btn.setOnClickListener(this);
        }

        wangchallenge_time.setText(list_mChallengeDetailBaseInfoBeans.get(0)
                .getChallengeTime());
    }

    /**
     * Only the start and restart buttons get listeners here; the reward button's listener is added
     * in setinitView, and only for rewardType "1".
     */
    private void initView() {
        wangchallenge_project = (TextView) findViewById(R.id.wangchallenge_project);
        wangchallenge_nickname = (TextView) findViewById(R.id.wangchallenge_nickname);
        wangchallenge_people = (TextView) findViewById(R.id.wangchallenge_people);
        wangchallenge_content = (TextView) findViewById(R.id.wangchallenge_content);
        wangchallenge_reward = (TextView) findViewById(R.id.wangchallenge_reward);
        wangchallenge_reward_btn = (TextView) findViewById(R.id.wangchallenge_reward_btn);
        wangchallenge_time = (TextView) findViewById(R.id.wangchallenge_time);

        wangchallenge_start_btn = (TextView) findViewById(R.id.wangchallenge_start_btn);
        wangchallenge_start_btn.setOnClickListener(this);
        wangchallenge_restart_btn = (TextView) findViewById(R.id.wangchallenge_restart_btn);
        wangchallenge_restart_btn.setOnClickListener(this);
    }

    /**
     * Shows the shared title bar's back area and title; the back area is routed to onClick, which
     * finishes the activity.
     */
    private void initTitle() {
        title_back_relative = findViewById(R.id.title_back_relative);
        title_back_relative.setVisibility(View.VISIBLE);
        title_back_relative.setOnClickListener(this);
        title_title_layout = findViewById(R.id.title_title_layout);
        title_title_layout.setVisibility(View.VISIBLE);
        text_title = (TextView) findViewById(R.id.title_title);
        text_title.setText("我要挑战");
        text_title.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        // Drops any result message still queued, so handleMessage never touches the views of a
        // destroyed activity.
        checkHandler.removeCallbacksAndMessages(null);
        checkHandler.removeCallbacks(null);
    }

    /**
     * Loads the challenge details. The request body is the JSON from BaseInfojsonStr sent under
     * HTTP_RAW_POST_DATA, and the outcome is passed to checkHandler as a Message.
     */
    private void getInfo() {
        // Opens a progress indicator; the failure, parse-error and non-200 paths below check
        // Tools.progressDialog and dismiss it.
        Tools.showProgress(MeWantChallengeActivity.this, R.string.dialog_msg,
                true);
        FinalHttp fh = new FinalHttp();
        // 设置重试次数
        fh.configRequestExecutionRetryCount(1);
        // 设置超时时间
        fh.configTimeout(5 * 1000);
        AjaxParams params = new AjaxParams();
        params.put("HTTP_RAW_POST_DATA",
                Tools.JsonObjectStr(BaseInfojsonStr()));
        // 设置通讯模块
        if (!isDestroy)
            fh.post(SConfig.BASE_URL + SConfig.LINDOU_getChallengeDetail,
                    params, new AjaxCallBack<Object>() {

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            // After the activity is destroyed the dialog is left alone.
                            if (!isDestroy)
                                if (Tools.progressDialog.isShowing())
                                    Tools.progressDialog.dismiss();
                        }

                        @Override
                        public void onSuccess(Object t) {
                            super.onSuccess(t);
                            try {
                                // The response body is parsed as a JSON object; a non-JSON body
                                // throws JSONException and goes to the catch below.
                                JSONObject obj = new JSONObject(t.toString());
                                Message msg = new Message();
                                if (obj.getString("code").equals("200")) {
                                    // Every field is read with getString, which throws
                                    // JSONException when a key is missing, so one absent field
                                    // drops the whole record: nothing is appended, no message is
                                    // sent, and the catch only closes the dialog.
                                    JSONObject data_obj = obj
                                            .getJSONObject("data");

                                    mChallengeDetailBaseInfoBean = new ChallengeDetailBaseInfoBean();
                                    mChallengeDetailBaseInfoBean
                                            .setChallengeId(data_obj
                                                    .getString("challengeId"));
                                    mChallengeDetailBaseInfoBean
                                            .setChallengeName(data_obj
                                                    .getString("challengeName"));
                                    mChallengeDetailBaseInfoBean
                                            .setSessions(data_obj
                                                    .getString("sessions"));
                                    mChallengeDetailBaseInfoBean
                                            .setUserId(data_obj
                                                    .getString("userId"));
                                    mChallengeDetailBaseInfoBean
                                            .setChallengeAge(data_obj
                                                    .getString("challengeAge"));
                                    mChallengeDetailBaseInfoBean
                                            .setNumbers(data_obj
                                                    .getString("numbers"));
                                    mChallengeDetailBaseInfoBean
                                            .setVideoImage(data_obj
                                                    .getString("videoImage"));
                                    mChallengeDetailBaseInfoBean
                                            .setVideo(data_obj
                                                    .getString("video"));
                                    mChallengeDetailBaseInfoBean
                                            .setChallengeTime(data_obj
                                                    .getString("challengeTime"));
                                    mChallengeDetailBaseInfoBean
                                            .setContent(data_obj
                                                    .getString("content"));
                                    mChallengeDetailBaseInfoBean
                                            .setStatus(data_obj
                                                    .getString("status"));
                                    mChallengeDetailBaseInfoBean
                                            .setNickname(data_obj
                                                    .getString("nickname"));
                                    mChallengeDetailBaseInfoBean
                                            .setUserFace(data_obj
                                                    .getString("userFace"));
                                    mChallengeDetailBaseInfoBean
                                            .setTime(data_obj
                                                    .getString("time"));
                                    mChallengeDetailBaseInfoBean
                                            .setIsOfficial(data_obj
                                                    .getString("isOfficial"));
                                    mChallengeDetailBaseInfoBean
                                            .setAttentionId(data_obj
                                                    .getString("attentionId"));
                                    mChallengeDetailBaseInfoBean
                                            .setIsJoin(data_obj
                                                    .getString("isJoin"));
                                    mChallengeDetailBaseInfoBean
                                            .setRewardType(data_obj
                                                    .getString("rewardType"));
                                    mChallengeDetailBaseInfoBean
                                            .setReward(data_obj
                                                    .getString("reward"));
                                    mChallengeDetailBaseInfoBean
                                            .setRewardImage(data_obj
                                                    .getString("rewardImage"));
                                    mChallengeDetailBaseInfoBean
                                            .setSuccessNums(data_obj
                                                    .getString("successNums"));
                                    mChallengeDetailBaseInfoBean
                                            .setSuccessRate(data_obj
                                                    .getString("successRate"));
                                    mChallengeDetailBaseInfoBean
                                            .setThreadId(data_obj
                                                    .getString("threadId"));
                                    // The bean is appended before the message is sent, because the
                                    // handler reads element 0 as soon as it runs.
                                    list_mChallengeDetailBaseInfoBeans
                                            .add(mChallengeDetailBaseInfoBean);
                                    msg.what = 200;
                                    // The handler matches this exact text to tell a detail reply
                                    // apart from the join reply, which also uses what 200.
                                    msg.obj = "挑战基本信息获取成功";
                                    // checkHandler was created during the activity's construction
                                    // on the main thread, so the views are updated on the UI
                                    // thread.
                                    checkHandler.sendMessage(msg);
                                } else if (obj.getString("code").equals("-200")) {
                                    msg.what = -200;
                                    msg.obj = obj.getString("message");
                                    checkHandler.sendMessage(msg);
                                } else {
                                    // Any code other than "200" or "-200" lands here.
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

    /**
     * Builds the detail-request body, for example {"challengeId":"12","userId":"34"} for a
     * logged-in user. When isLogin is not "true", userId is sent as an empty string.
     */
    private String BaseInfojsonStr() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("challengeId", getIntent().getStringExtra("challengeId"));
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
     * Receives the results of both getInfo and UpdateInfo, told apart by msg.obj in the 200 case.
     */
    private Handler checkHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 200:

                    if (!isDestroy) {
                        // Only the detail-load text fills the views; the join result "参与挑战成功" also
                        // arrives as 200 but fails this test, so it changes nothing.
                        if (msg.obj.toString().equals("挑战基本信息获取成功")) {
                            // A fresh map is made per reply, so earlier entries in map_dialog are
                            // not overwritten.
                            map = new HashMap<String, String>();
                            map.put("picture", list_mChallengeDetailBaseInfoBeans
                                    .get(0).getRewardImage());
                            map.put("challenge_id",list_mChallengeDetailBaseInfoBeans.get(0).getChallengeId());
                            map_dialog.add(map);
                            setinitView();
                            if (Tools.progressDialog.isShowing())
                                Tools.progressDialog.dismiss();
                        }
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
            // While the screen is alive, codes other than 200 close the dialog again here.
            if (!isDestroy && msg.what != 200) {
                if (Tools.progressDialog.isShowing())
                    Tools.progressDialog.dismiss();
            }
            return true;
        }
    });

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.title_back_relative:
                finish();
                break;
            case R.id.wangchallenge_start_btn:
                // Both buttons that read element 0 stop here until the details have loaded.
                if (list_mChallengeDetailBaseInfoBeans.isEmpty())
                    break;
                intent = new Intent(MeWantChallengeActivity.this,
                        GoChallengeActivity.class);
                intent.putExtra("challengeId",
                        list_mChallengeDetailBaseInfoBeans.get(0)
                                .getChallengeId());
                startActivity(intent);
                // Closing this screen after the launch means going back from GoChallengeActivity
                // skips it.
                finish();
                break;
            case R.id.wangchallenge_reward_btn:
                // Shows the reward-image list built in checkHandler; this button is only clickable
                // once rewardType "1" was loaded.
                showImgProgress(map_dialog, true);
                break;
            case R.id.wangchallenge_restart_btn:
                if (list_mChallengeDetailBaseInfoBeans.isEmpty())
                    break;
                // The join request runs in the background; the thread detail screen opens at once
                // without waiting for its result, and this activity stays open.
                UpdateInfo();
                intent= new Intent(MeWantChallengeActivity.this, TieZiDetailInfoActivity.class);
                // The thread id comes from the loaded bean, not from the intent.
                intent.putExtra("threadId", list_mChallengeDetailBaseInfoBeans.get(0).getThreadId());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 参与挑战
     */
    private void UpdateInfo() {
        FinalHttp fh = new FinalHttp();
        // 设置重试次数
        fh.configRequestExecutionRetryCount(1);
        // 设置超时时间
        fh.configTimeout(5 * 1000);
        AjaxParams params = new AjaxParams();
        params.put("HTTP_RAW_POST_DATA",
                Tools.JsonObjectStr(UpdataInfojsonStr()));
        // 设置通讯模块
        if (!isDestroy)
            fh.post(SConfig.BASE_URL + SConfig.LINDOU_saveUserChallenge, params,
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
                                // Success sends what 200 with a text that checkHandler does not
                                // match, so a successful join has no visible effect here.
                                if (obj.getString("code").equals("200")) {
                                    msg.what = 200;
                                    msg.obj = "参与挑战成功";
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

    /**
     * Builds the join body. userId is read without the isLogin check used in BaseInfojsonStr,
     * challengeId comes from the launching intent, and video and videoImage are sent empty with a
     * fixed remark text.
     */
    private String UpdataInfojsonStr() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", preferences.getString("userId", ""));
            obj.put("challengeId", getIntent().getStringExtra("challengeId"));
            obj.put("video", "");
            obj.put("videoImage", "");
            obj.put("remark", "还在努力中，视频稍后呈上!");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Replaces any open picture dialog with a new one over the given list, then resizes its
     * window.
     */
    private void showImgProgress(List<Map<String, String>> list, boolean back) {
        if (mLookPictureDialog != null) {
            mLookPictureDialog.cancel();
        }

        mLookPictureDialog = new LookPictureDialog(this, list);
        mLookPictureDialog.show();

        // The window is sized after show(): full screen width and half the height, for example
        // 1080 x 1920 gives 1080 x 960.
        WindowManager.LayoutParams lp = mLookPictureDialog.getWindow().getAttributes();
        lp.width = SConfig.screen_width;
        lp.height = SConfig.screen_height / 2;
        mLookPictureDialog.getWindow().setAttributes(lp);
        // Insets the dialog content by 30 px on the left and right and 50 px at the bottom.
        mLookPictureDialog.getWindow().getDecorView()
                .setPadding(30, 0, 30, 50);
    }
}
