/*
 * Lists the signed-in user's own works and lets them filter by category, keyword or date range.
 * onCreate calls getDialogInfo, which fetches the categories. A category success posts a 200
 * message to checkHandler, which chains into getMyOwnWorkInfo, and a network failure calls it
 * directly, so the works list loads either way. getMyOwnWorkInfo posts the filter JSON from
 * jsonStr, refills the shared list and reports to the same handler, which binds a new
 * MyOwnWorkTypeAdapter to the ListView. Both requests share the progress dialog held in Tools, and
 * the isDestroy flag stops new requests and view updates once the activity is destroyed.
 */
package com.cyvaza.lingdou.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.MyOwnWorkTypeAdapter;
import com.cyvaza.lingdou.bean.MyOwnWorksBean;
import com.cyvaza.lingdou.commondiglog.MyOwnWorksDialog;
import com.cyvaza.lingdou.doudougroup.DouGroupFaBuActivity;
import com.cyvaza.lingdou.doudougroup.ZuoPinDetailInfoActivity;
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

/**
 * 我的作品
 */
@SuppressLint("SimpleDateFormat")
public class MyOwnWorks extends Activity implements View.OnClickListener {
    private View myback_img, view_time_beign, view_time_end, keyWord_search, time_search, myright_img, allclassification;
    private TextView mytitle, time_begin, time_end, textclassification;
    private EditText edit_keyWord;
    /**
     * Holds today's date as yyyy年MM月dd日 and is used only to seed the date picker.
     */
    private String current_time;
    private ListView listView;
    /**
     * Reassigned for each parsed work; the list keeps a reference to every bean created this way.
     */
    private MyOwnWorksBean info;
    /**
     * Backing list of the adapter. It is cleared and refilled on each successful works response
     * and indexed by row position for item clicks and video playback.
     */
    private List<MyOwnWorksBean> list = new ArrayList<MyOwnWorksBean>();
    private MyOwnWorkTypeAdapter adapter;
    /**
     * Each map holds MyOwnWork_TypeId (the server groupId) and MyOwnWork_TypeName (groupName). It
     * is filled from the category response and handed to the chooser dialog.
     */
    private List<Map<String, Object>> list_classification = new ArrayList<Map<String, Object>>();
    private SharedPreferences preferences;
    private MyOwnWorksDialog progressDialog;
    /**
     * Set only in onDestroy; callbacks check it before starting requests or touching views.
     */
    private boolean isDestroy = false;
    /**
     * The groupId last picked in the chooser. Only the request fired by that pick uses it;
     * keyword, date and reload requests send an empty groupId.
     */
    private String classficy_code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "lingdou" preferences supply the userId that jsonStr puts into every works request.
        preferences = getSharedPreferences("lingdou", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_myownworks);
        intitle();// 标题
        // The searches do not use this formatted date; they send whatever text the picker writes
        // into the two date TextViews.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        current_time = formatter.format(curDate);

        view_time_beign = findViewById(R.id.layout_time_begin);
        view_time_beign.setOnClickListener(this);
        view_time_end = findViewById(R.id.layout_time_end);
        view_time_end.setOnClickListener(this);
        time_begin = (TextView) findViewById(R.id.text_time_begin);
        time_end = (TextView) findViewById(R.id.text_time_end);

        allclassification = findViewById(R.id.layout_classification);
        allclassification.setOnClickListener(this);
        textclassification = (TextView) findViewById(R.id.textAllclassification);

        time_search = findViewById(R.id.MyOwnWork_time_search);
        time_search.setOnClickListener(this);

        keyWord_search = findViewById(R.id.MyOwnWork_keyWord_search);
        keyWord_search.setOnClickListener(this);

        edit_keyWord = (EditText) findViewById(R.id.edit_keyWord);

        listView = (ListView) findViewById(R.id.list_myownworks);

        // Keeps the category list empty before getDialogInfo appends to it, so entries are not
        // duplicated.
        if (list_classification.size() > 0) {
            list_classification.clear();
        }

        // Starts the load chain; the progress dialog shown inside is closed later by the handler
        // or by the works callbacks.
        getDialogInfo();
        // 点击条目到作品详细内容信息
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only works whose threadType is "1" open the detail screen, which receives the id
                // as the "threadId" extra; taps on other types do nothing.
                if (list.get(position).getWork_threadType().equals("1")) {
                    Intent intent = new Intent(MyOwnWorks.this, ZuoPinDetailInfoActivity.class);
                    intent.putExtra("threadId", list.get(position).getWork_threadId());
                    Log.i("------", list.get(position).getWork_threadId());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Shows the shared progress dialog and then GETs the category list with 3 retries and a
     * 5-second timeout. On a 200 it leaves the dialog open so the works request that follows can
     * close it.
     */
    private void getDialogInfo() {
        Tools.showProgress(MyOwnWorks.this, R.string.dialog_msg, true);
        FinalHttp fh = new FinalHttp();
        fh.configRequestExecutionRetryCount(3); //失败重新连接次数
        fh.configTimeout(5000); //请求超时时间
        if (!isDestroy) {
            fh.get(SConfig.BASE_URL + SConfig.LINDOU_getGroupAll, new AjaxCallBack<Object>() {

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (!isDestroy) {
                        // A network failure still loads the unfiltered works so the page is not
                        // left empty; the categories stay empty, so the chooser then opens with no
                        // entries.
                        getMyOwnWorkInfo("", "", "", "");
                    }
                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    Log.i("作品分类", "" + t.toString());
                    JSONObject obj;
                    try {
                        obj = new JSONObject(t.toString());
                        Message msg = new Message();
                        // The code is compared as a string. "200" is success, "-200" is shown to
                        // the user as a toast, and any other code is mapped to 400, which only
                        // closes the dialog.
                        if (obj.getString("code").equals("200")) {
                            JSONArray data_array = obj.getJSONArray("data");
                            for (int i = 0; i < data_array.length(); i++) {
                                JSONObject jsonObject = data_array.getJSONObject(i);
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("MyOwnWork_TypeId", jsonObject.getString("groupId"));
                                map.put("MyOwnWork_TypeName", jsonObject.getString("groupName"));
                                list_classification.add(map);
                            }
                            msg.what = 200;
                            // This fixed text is how the handler tells category success from works
                            // success, because both use what 200. Changing it here means changing
                            // the comparison in handleMessage too.
                            msg.obj = "作品分类信息获取成功";
                            checkHandler.sendMessage(msg);
                        } else {// 失败
                            if (obj.getString("code").equals("-200")) {
                                msg.what = -200;
                                msg.obj = obj.getString("message");
                                checkHandler.sendMessage(msg);
                            } else {
                                msg.what = 400;
                                msg.obj = obj.getString("message");
                                checkHandler.sendMessage(msg);
                            }

                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        // No message is posted when parsing fails, so the dialog has to be closed
                        // here directly.
                        if (!isDestroy && Tools.progressDialog.isShowing()) {
                            Tools.progressDialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * An empty string for any parameter means no filter on that field. The request uses 3 retries
     * and a 5-second timeout.
     */
    private void getMyOwnWorkInfo(String classification_kind, String key, String start_time, String end_time) {//请求参数作品分类，关键字，开始时间，结束时间
        Log.i("参数", "id:" + classification_kind + "/ code:" + key + "/S:" + start_time + "/E:" + end_time);
        FinalHttp fh = new FinalHttp();
        fh.configRequestExecutionRetryCount(3); // 失败重连次数
        fh.configTimeout(5000); // 超时时间
        AjaxParams ajaxParams = new AjaxParams();
        // The filter JSON goes through Tools.JsonObjectStr and is sent as the single form field
        // HTTP_RAW_POST_DATA.
        ajaxParams.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(jsonStr(classification_kind, key, start_time, end_time)));
        if (!isDestroy) {
            fh.post(SConfig.BASE_URL + SConfig.LINDOU_getUserThread, ajaxParams, new AjaxCallBack<Object>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // A network failure only closes the dialog; the list and adapter are
                    // untouched, so the previous results stay on screen.
                    if (Tools.progressDialog.isShowing()) {
                        Tools.progressDialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    Log.i("我的作品:", t.toString());
                    // 获得数据之前一定要把list清空
                    if (list.size() > 0) {
                        list.clear();
                    }
                    JSONObject obj;
                    try {
                        obj = new JSONObject(t.toString());
                        Message msg = new Message();
                        if (obj.getString("code").equals("200")) {
                            JSONArray array = obj.getJSONArray("data");
                            // Each field is read with getString or getJSONArray, which throw
                            // JSONException when a key is missing. That ends the loop, keeps the
                            // beans parsed so far and sends no message.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonWork = array.getJSONObject(i);
                                info = new MyOwnWorksBean();
                                info.setWork_Title(jsonWork.getString("threadName"));//作品名称
                                info.setWork_threadId(jsonWork.getString("threadId"));//作品ID
                                info.setWork_threadType(jsonWork.getString("threadType"));
                                info.setWork_QuanZi(jsonWork.getString("groupName"));//所属分类
                                info.setThreadTag(jsonWork.getString("threadTag"));// 标签
                                info.setContent(jsonWork.getString("content"));// 内容
                                // setImageLists is called only when imageList has elements, so
                                // works without images keep the bean's default value.
                                JSONArray array_imgList = jsonWork.getJSONArray("imageList");
                                // 是否图片
                                if (array_imgList.length() > 0) {
                                    List<String> list_imgs = new ArrayList<String>();
                                    for (int j = 0; j < array_imgList.length(); j++) {
                                        list_imgs.add((String) array_imgList.get(j));
                                    }
                                    info.setImageLists(list_imgs);
                                }
                                info.setVideoImage(jsonWork.getString("videoImage"));//视频图片
                                info.setVideoPath(jsonWork.getString("video"));//视频
                                info.setAudioPath(jsonWork.getString("audioPath"));// 音频
                                // isaudio is set to "0" for every bean whatever audioPath holds.
                                info.setIsaudio("0");
                                info.setNickname(jsonWork.getString("nickname"));//用户名
                                info.setUserId(jsonWork.getString("userId"));//用户ID
                                info.setWork_Praise(jsonWork.getString("threadPraise"));//赞
                                info.setWork_Time(jsonWork.getString("threadTime"));//日期
                                info.setWork_Comment(jsonWork.getString("threadComment"));//评论
                                info.setWork_Type(jsonWork.getString("workType"));//分类
                                info.setIsPraise(jsonWork.getString("isPraise"));
                                list.add(info);
                            }
                            msg.what = 200;
                            // The server's own message is passed on, and the handler binds the
                            // adapter only when this text equals 数据获取成功.
                            msg.obj = obj.getString("message");
                            checkHandler.sendMessage(msg);
                        } else {// 失败
                            if (obj.getString("code").equals("-200")) {
                                msg.what = -200;
                                msg.obj = obj.getString("message");
                                checkHandler.sendMessage(msg);
                            } else {
                                msg.what = 400;
                                msg.obj = obj.getString("message");
                                checkHandler.sendMessage(msg);
                            }
                        }
                    } catch (JSONException e1) {
                        // With no message posted, the handler does nothing for this response.
                        e1.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Builds the filter body. For example, a keyword search for "abc" yields {"userId":<stored
     * id>,"threadType":1,"groupId":"","keyword":"abc","startTime":"","endTime":""}. threadType is
     * always 1, which matches the type the item click opens.
     */
    private String jsonStr(String classification_kind, String key,
                           String start_time, String end_time) {
        JSONObject obj = new JSONObject();
        try {
            // Falls back to an empty string when no userId has been stored.
            obj.put("userId", preferences.getString("userId", ""));
            obj.put("threadType", 1);
            obj.put("groupId", classification_kind); // 作品分类（全部：空字符串；分类，分类id）
            obj.put("keyword", key); // 搜索关键字
            obj.put("startTime", start_time); // 查询时间段，开始日期
            obj.put("endTime", end_time); // 查询时间段，结束日期
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Sets up the title bar: back finishes the activity and the right button opens the publish
     * screen, both through onClick.
     */
    private void intitle() {
        myback_img = findViewById(R.id.my_title_back);
        myback_img.setOnClickListener(this);
        mytitle = (TextView) findViewById(R.id.mytitle);
        mytitle.setText("我的作品");
        myright_img = findViewById(R.id.my_title_right);
        myright_img.setBackgroundResource(R.drawable.editor);
        myright_img.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_time_begin:
                showDate(time_begin);
                break;
            case R.id.layout_time_end:
                showDate(time_end);
                break;
            case R.id.layout_classification://分类
                // Opens the chooser with whatever categories were loaded, which is none if the
                // category request failed.
                showProgress(list_classification, true);
                break;
            case R.id.MyOwnWork_keyWord_search://关键字搜索
                // Blank or whitespace-only input shows a toast. Otherwise the text as typed is
                // sent with the category and dates empty, so a keyword search ignores the other
                // filters.
                if (edit_keyWord.getText().toString().trim() == null || edit_keyWord.getText().toString().trim().length() == 0 || "".equals(edit_keyWord.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), "请输入查找关键字", Toast.LENGTH_SHORT).show();
                } else {
                    getMyOwnWorkInfo("", edit_keyWord.getText().toString(), "", "");
                }
                break;
            case R.id.MyOwnWork_time_search://时间段搜索
                // Both dates must be non-blank. They are sent exactly as the picker wrote them,
                // with the keyword and category empty.
                if (!"".equals(time_begin.getText().toString().trim()) && !"".equals(time_end.getText().toString().trim())) {
                    getMyOwnWorkInfo("", "", time_begin.getText().toString(), time_end.getText().toString());
                } else {
                    Toast.makeText(getApplicationContext(), "请选择时间段", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.my_title_back:
                this.finish();
                break;
            case R.id.my_title_right: // 发布
                Intent intent = new Intent(this, DouGroupFaBuActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    private Handler checkHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every non-200 code closes the shared progress dialog before its own branch runs,
            // unless destroyed. A 200 keeps it open so the category load can chain straight into
            // the works request.
            if (msg.what != 200 && !isDestroy) {
                if (Tools.progressDialog.isShowing())
                    Tools.progressDialog.dismiss();
            }
            switch (msg.what) {
                case 200:
                    // The two success paths share what 200 and are told apart by the msg.obj text.
                    if (msg.obj.toString().equals("作品分类信息获取成功")) {
                        if (!isDestroy) {
                            getMyOwnWorkInfo("", "", "", "");
                        }
                    }
                    if (msg.obj.toString().equals("数据获取成功")) {
                        if (!isDestroy) {
                            // A new adapter is built on each success. It gets the list by
                            // reference, plus mListener for video taps.
                            adapter = new MyOwnWorkTypeAdapter(MyOwnWorks.this, list, mListener, listView, "MyOwnWorks");
                            listView.setAdapter(adapter);
                            if (Tools.progressDialog.isShowing()) {
                                Tools.progressDialog.dismiss();
                            }
                        }
                    }
                    break;
                case -200: // 错误提示
                    if (!isDestroy) {
                        Toast.makeText(MyOwnWorks.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        // onSuccess has already cleared the list, so this binds an adapter over an
                        // empty list and the screen shows no works alongside the toast.
                        adapter = new MyOwnWorkTypeAdapter(MyOwnWorks.this, list, mListener, listView, "MyOwnWorks");
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        if (Tools.progressDialog.isShowing()) {
                            Tools.progressDialog.dismiss();
                        }
                    }
                    break;
                case 400://异常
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
     * Plays the tapped row's video by prefixing its stored path with SConfig.BASE_URL_IMG. An
     * empty list shows a toast instead.
     */
    private MyOwnWorkTypeAdapter.MyOwnWrokTypeClickListener mListener = new MyOwnWorkTypeAdapter.MyOwnWrokTypeClickListener() {
        @Override
        public void myOnClick(int position, View v) {
            if (list != null) {
                if (list.size() > 0) {
                    Tools.playVideo(MyOwnWorks.this, SConfig.BASE_URL_IMG + list.get(position).getVideoPath());
                } else {
                    Toast.makeText(MyOwnWorks.this, "未找到可播放文件!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MyOwnWorks.this, "未找到可播放文件!", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Opens the picker seeded with today and the field's current text; the chosen date is written
     * back into the given TextView, where the time search reads it.
     */
    private void showDate(TextView register_birthday) {// 弹出日期选择对话框
        DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(MyOwnWorks.this, "" + current_time);
        dateTimePicKDialog.dateTimePicKDialog(register_birthday, register_birthday.getText().toString());
    }

    /**
     * Cancels any earlier chooser, then shows the category dialog. A pick updates the label,
     * stores the code, clears the list, shows the progress dialog and requests works for that
     * category alone.
     */
    public void showProgress(List<Map<String, Object>> classList,
                             boolean canBack) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        MyOwnWorksDialog.OnChooseDouDouQuanClickListener chooseClickListener = new MyOwnWorksDialog.OnChooseDouDouQuanClickListener() {
            @Override
            public void getText(String text, String code, int position) {
                textclassification.setText(text);
                classficy_code = code;
                if (!isDestroy) {
                    if (list.size() > 0) {
                        list.clear();
                    }
                    Tools.showProgress(MyOwnWorks.this, R.string.dialog_msg, true);
                    getMyOwnWorkInfo(classficy_code, "", "", "");
                }
            }
        };
        progressDialog = new MyOwnWorksDialog(this, classList, chooseClickListener, "fblx");
        progressDialog.show();
        // The size comes from SConfig.screen_width and screen_height; for example, a 1920-pixel
        // screen height gives a 960-pixel-tall dialog.
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        lp.width = SConfig.screen_width;// 设置宽度
        lp.height = SConfig.screen_height / 2;// 设置高度
        progressDialog.getWindow().setAttributes(lp);
        progressDialog.getWindow().getDecorView().setPadding(30, 80, 30, 0);
    }

    /**
     * 获得当前时间
     *
     * @return String
     */
    public String getCurrentTime() {
        // Formats the current time with this pattern in the device's default time zone and logs it
        // before returning it.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String dataTime = formatter.format(curDate);
        Log.i("------", "" + dataTime);
        return dataTime;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each link is null-checked because adapter stays null until the first works response and
        // the player may not exist yet; only a player that is playing is stopped.
        if (adapter != null && adapter.player != null && adapter.player.mediaPlayer != null && adapter.player.mediaPlayer.isPlaying()) {
            adapter.player.stop();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from another screen, such as publish, reloads with all filters empty so new
        // works appear. The category label is not reset here.
        if (!isDestroy) {
            Tools.showProgress(this, R.string.dialog_msg, true);
            getMyOwnWorkInfo("", "", "", "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once the flag is set, late network callbacks skip requests and view updates, and
        // removing the handler's messages drops any result already queued.
        isDestroy = true;
        checkHandler.removeCallbacksAndMessages(null);
        checkHandler.removeCallbacks(null);
    }
}
