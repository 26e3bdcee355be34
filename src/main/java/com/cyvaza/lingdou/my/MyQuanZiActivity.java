/*
 * Shows the signed-in user's circles in a list, with keyword search, a tap-through to each
 * circle's detail page and an exit action on each row. getMyQuanZiInfo and getMyQuanziExit post a
 * JSON body built from the stored userId through FinalHttp. Their success callbacks turn the
 * reply's code into a message of 200, -200 or 400 for checkHandler, which rebuilds the adapter
 * over list_quanzi and dismisses Tools.progressDialog. list_quanzi is the shared state: the fetch
 * callback fills it, item clicks and the exit listener index into it, and an exit reply removes
 * one row from it. isDestroy, set in onDestroy, stops most UI work once the activity has ended.
 */
package com.cyvaza.lingdou.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.MyQuanZiAdapter;
import com.cyvaza.lingdou.bean.MyQuanZiBean;
import com.cyvaza.lingdou.doudougroup.DouGroupDetailInfoActivity;
import com.cyvaza.lingdou.doudougroup.DouGroupFaBuActivity;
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

//我的圈子
public class MyQuanZiActivity extends Activity implements View.OnClickListener {
    private View myback_img;
    private TextView mytitle;
    private View myright_img;
    private ListView listView;
    private MyQuanZiAdapter myQuanZiAdapter;
    private MyQuanZiBean info;// 我的圈子数据对象
    /**
     * Index into list_quanzi of the circle being left. It is set when the exit button is tapped
     * and used to look up the group id sent with the exit request.
     */
    private int positions;// 退出的圈子位置
    private View quanzi_search;// 圈子查询
    private EditText quanzi_edit;// 圈子查询输入框
    private List<MyQuanZiBean> list_quanzi = new ArrayList<MyQuanZiBean>();
    private SharedPreferences preferences;// 本地数据保存对象
    private boolean isDestroy = false;// 退出销毁使用
    /**
     * Created on the main thread without an explicit Looper, so handleMessage runs on that thread.
     * Code 200 carries either the fetch reply's message or the literal set by the exit path, -200
     * carries a server message to toast, and 400 only closes the dialog.
     */
    private Handler checkHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Every code except 200 closes the dialog here. The 200 branches close it themselves,
            // but only when the message text matches one of their two literals.
            if (!isDestroy && msg.what != 200) {
                if (Tools.progressDialog.isShowing())
                    Tools.progressDialog.dismiss();
            }
            switch (msg.what) {
                case 200:
                    // The fetch path forwards the server's own message text, so the list is
                    // redrawn only when that text equals this literal exactly.
                    if (msg.obj.toString().equals("数据获取成功")) {
                        if (!isDestroy) {
                            Toast.makeText(MyQuanZiActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                            // A new adapter is built over the same list_quanzi instance each time,
                            // so list positions and adapter positions stay the same.
                            myQuanZiAdapter = new MyQuanZiAdapter(MyQuanZiActivity.this, list_quanzi, exitClickListener, listView);
                            listView.setAdapter(myQuanZiAdapter);
                            myQuanZiAdapter.notifyDataSetChanged();
                            if (Tools.progressDialog.isShowing())
                                Tools.progressDialog.dismiss();
                        }
                    }
                    if (msg.obj.toString().equals("退出圈子成功")) {
                        // Removes the row whose group id came with the exit reply, wherever it
                        // now sits in the list.
                        String exitId = msg.getData().getString("groupId");
                        // The loop removes the first matching row, and the break stops it before
                        // the index shift could skip or misread a row. For example, ids [a, b, c]
                        // with exitId b remove index 1 and leave [a, c].
                        for (int i = 0; i < list_quanzi.size(); i++) {
                            if (list_quanzi.get(i).getQuanzi_id().equals(exitId)) {
                                list_quanzi.remove(i);
                                break;
                            }
                        }
                        myQuanZiAdapter = new MyQuanZiAdapter(MyQuanZiActivity.this, list_quanzi, exitClickListener, listView);
                        listView.setAdapter(myQuanZiAdapter);
                        myQuanZiAdapter.notifyDataSetChanged();
                        Toast.makeText(MyQuanZiActivity.this, "退出圈子成功", Toast.LENGTH_SHORT).show();
                        if (Tools.progressDialog.isShowing())
                            Tools.progressDialog.dismiss();
                    }
                    break;
                // On the fetch path, list_quanzi was already cleared before the code was checked,
                // so a -200 reply redraws an empty list under the toast.
                case -200:
                    if (!isDestroy) {
                        Toast.makeText(MyQuanZiActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        myQuanZiAdapter = new MyQuanZiAdapter(MyQuanZiActivity.this, list_quanzi, exitClickListener, listView);
                        listView.setAdapter(myQuanZiAdapter);
                        myQuanZiAdapter.notifyDataSetChanged();
                        if (Tools.progressDialog.isShowing())
                            Tools.progressDialog.dismiss();
                    }
                    break;
                // The server message is not shown for this code; the user only sees the dialog
                // close.
                case 400:
                    if (!isDestroy) {
                        if (Tools.progressDialog.isShowing())
                            Tools.progressDialog.dismiss();
                    }
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before the first fetch because jsonStr reads userId from these preferences.
        preferences = getSharedPreferences("lingdou", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_myquanzi);
        intitle();
        if (list_quanzi.size() > 0)
            list_quanzi.clear();
        // An empty search string leaves out the keyword key, so the server gets only userId and
        // returns the user's whole list.
        getMyQuanZiInfo("");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // 跳转详情页，传入groupId和groupName
                Intent intent = new Intent(MyQuanZiActivity.this,
                        DouGroupDetailInfoActivity.class);
                // position indexes list_quanzi directly, which is valid because every adapter is
                // built over that same list.
                intent.putExtra("groupId", list_quanzi.get(position).getQuanzi_id());
                intent.putExtra("groupName", list_quanzi.get(position).getQuanZi_Title());
                startActivity(intent);
            }

        });
    }

    // 获取我的圈子信息
    private void getMyQuanZiInfo(String search) {
        // The dialog is shown before the request. It is closed by onFailure, by checkHandler, or
        // by the JSON catch, depending on how the call ends.
        Tools.showProgress(this, R.string.dialog_msg, true);
        FinalHttp fh = new FinalHttp();
        // Each request is retried up to three times, with a 5000 ms timeout.
        fh.configRequestExecutionRetryCount(3);
        fh.configTimeout(5000);
        AjaxParams params = new AjaxParams();
        // The JSON body is passed through Tools.JsonObjectStr and sent as the single form field
        // HTTP_RAW_POST_DATA.
        params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(jsonStr(search)));
        if (!isDestroy) {
            fh.post(SConfig.BASE_URL + SConfig.LINDOU_getUserGroup, params,
                    new AjaxCallBack<Object>() {

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            if (Tools.progressDialog.isShowing())
                                Tools.progressDialog.dismiss();
                        }

                        @Override
                        public void onSuccess(Object t) {
                            super.onSuccess(t);
                            Log.i("我的圈子", "" + t.toString());

                            try {
                                JSONObject obj = new JSONObject(t.toString());

                                android.os.Message msg = new android.os.Message();
                                // Clearing before the code is checked means a search result
                                // replaces the current list rather than adding to it. Any reply
                                // other than 200 leaves the list empty.
                                if (list_quanzi.size() > 0)
                                    list_quanzi.clear();
                                // org.json getString turns a numeric value into its text, so a
                                // code sent as the number 200 still matches the string "200".
                                if (obj.getString("code").equals("200")) {
                                    JSONArray array = obj.getJSONArray("data");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject groupObj = array.getJSONObject(i);
                                        info = new MyQuanZiBean();
                                        // All five keys are read with getString. A row that lacks
                                        // one throws, and the rows parsed before it stay in the
                                        // list, which the catch below redraws.
                                        info.setQuanzi_id(groupObj.getString("groupId"));
                                        info.setQuanZi_Title(groupObj.getString("groupName"));
                                        info.setQuanZi_img(groupObj.getString("groupImg"));
                                        info.setQuanzi_peopleComment(groupObj.getString("groupNums"));
                                        info.setQuanzi_Theme(groupObj.getString("groupThemeNums"));
                                        list_quanzi.add(info);
                                    }
                                    msg.what = 200;
                                    msg.obj = obj.getString("message");
                                    checkHandler.sendMessage(msg);
                                } else {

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
                            } catch (JSONException e) {
                                // notifyDataSetChanged runs only if an adapter already exists. On
                                // the first load there is none yet, so rows parsed before the
                                // error stay hidden until the next adapter is built.
                                e.printStackTrace();
                                if (!isDestroy) {
                                    if (myQuanZiAdapter != null)
                                        myQuanZiAdapter.notifyDataSetChanged();
                                    if (Tools.progressDialog.isShowing())
                                        Tools.progressDialog.dismiss();
                                }
                            }
                        }

                    });
        }
    }

    private String jsonStr(String search) {
        JSONObject obj = new JSONObject();
        try {
            // Falls back to an empty userId when none is stored in the preferences.
            obj.put("userId", preferences.getString("userId", ""));
            // The keyword is added only for a non-empty search, so the onCreate call with "" sends
            // no keyword key.
            if (!search.equals("") && search != null && search.length() > 0) {
                obj.put("keyword", search);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    private void intitle() {
        myback_img = findViewById(R.id.my_title_back);
        myback_img.setOnClickListener(this);
        mytitle = (TextView) findViewById(R.id.mytitle);
        mytitle.setText("我的圈子");
        myright_img = findViewById(R.id.my_title_right);
        // The title bar's right button gets the editor drawable, and onClick sends it to
        // DouGroupFaBuActivity.
        myright_img.setBackgroundResource(R.drawable.editor);
        myright_img.setOnClickListener(this);

        // listView must be assigned here before onCreate adds its item listener and checkHandler
        // sets adapters on it.
        listView = (ListView) findViewById(R.id.list_myQuanZi);
        quanzi_search = findViewById(R.id.quanzi_edit_delet);
        quanzi_search.setOnClickListener(this);
        quanzi_edit = (EditText) findViewById(R.id.quanzi_edit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_title_back:
                finish();
                break;
            case R.id.my_title_right:
                Intent intent = new Intent(this, DouGroupFaBuActivity.class);
                startActivity(intent);
                break;
            case R.id.quanzi_edit_delet:
                // The trimmed text must be non-empty, so input made only of spaces shows the
                // prompt toast instead of searching. The untrimmed text is what gets sent, so "
                // tea " goes to the server as " tea ".
                if (quanzi_edit.getText().toString().trim() != null
                        && quanzi_edit.getText().toString().trim().length() != 0
                        && !"".equals(quanzi_edit.getText().toString().trim())) {
                    if (!isDestroy)
                        getMyQuanZiInfo(quanzi_edit.getText().toString());
                } else {
                    Toast.makeText(getApplicationContext(), "请输入查找关键字", Toast.LENGTH_SHORT).show();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Handed to every adapter that checkHandler builds. The adapter calls myOnClick with the
     * tapped row's position in list_quanzi.
     */
    private MyQuanZiAdapter.MyGroupExitClickListener exitClickListener = new MyQuanZiAdapter.MyGroupExitClickListener() {

        @Override
        public void myOnClick(int position, View v) {
            // Stored before the request and used to look up the group id of the row to leave.
            positions = position;
            getMyQuanziExit(list_quanzi.get(positions).getQuanzi_id(),
                    positions);
            Log.i("退出圈子参数", list_quanzi.get(positions).getQuanzi_id() + "..."
                    + positions);
        }
    };

    // 退出圈子功能
    private void getMyQuanziExit(final String grouid, final int position) {
        // Follows the same request, retry, timeout and dialog pattern as getMyQuanZiInfo, but
        // posts to the exit endpoint.
        Tools.showProgress(this, R.string.dialog_msg, true);
        FinalHttp fh = new FinalHttp();
        fh.configRequestExecutionRetryCount(3);
        fh.configTimeout(5000);
        AjaxParams params = new AjaxParams();
        params.put("HTTP_RAW_POST_DATA",
                Tools.JsonObjectStr(ExitJsonStr(grouid)));
        if (!isDestroy) {
            fh.post(SConfig.BASE_URL + SConfig.LINGOU_popGroup, params,
                    new AjaxCallBack<Object>() {

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            if (Tools.progressDialog.isShowing())
                                Tools.progressDialog.dismiss();
                        }

                        @Override
                        public void onSuccess(Object t) {
                            super.onSuccess(t);
                            Log.i("退出圈子", "" + t);

                            try {
                                JSONObject obj = new JSONObject(t.toString());
                                android.os.Message msg = new android.os.Message();
                                if (obj.getString("code").equals("200")) {
                                    msg.what = 200;
                                    // The literal is set here rather than taken from the reply,
                                    // which is what lets checkHandler's second 200 branch match
                                    // it.
                                    msg.obj = "退出圈子成功";
                                    // The group id travels in the message's data Bundle, so the
                                    // handler removes the row by id rather than by the stored
                                    // position.
                                    msg.getData().putString("groupId", grouid);
                                    checkHandler.sendMessage(msg);
                                } else {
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
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // If the reply cannot be parsed, the dialog is closed and the list
                                // is left as it is.
                                if (!isDestroy)
                                    if (Tools.progressDialog.isShowing())
                                        Tools.progressDialog.dismiss();
                            }
                        }

                    });
        }
    }

    /**
     * The body has two fields, userId from the preferences (empty if none is stored) and the
     * groupId of the circle to leave.
     */
    private String ExitJsonStr(String grouid) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", preferences.getString("userId", ""));
            Log.i("退出圈子传入groupId", grouid + "");
            obj.put("groupId", grouid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once set, this flag makes checkHandler, the request methods and the JSON catch blocks
        // skip UI work.
        isDestroy = true;
        // A null token removes every pending message, so replies queued before destruction are not
        // handled.
        checkHandler.removeCallbacksAndMessages(null);
        checkHandler.removeCallbacks(null);

    }
}
