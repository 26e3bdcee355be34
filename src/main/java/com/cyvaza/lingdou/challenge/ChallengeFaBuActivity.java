/*
 * Publishes a new challenge. The user picks a project from a list fetched from the server and an
 * age group from a fixed list of four, types the content and records or receives a video.
 * Submitting validates those inputs and then runs two requests in order: upload() sends the video
 * file and stores the server's filename in VideoPath_Path, then updateChallengeInfo() posts the
 * challenge JSON, which carries that filename and a Base64 thumbnail. Server replies become
 * Messages (what = 200, -200 or 400) sent to checkHandler, which chains the steps on the main
 * thread. The shared Tools.progressDialog stays open from the start of a flow to its end, and
 * isDestroy stops UI work after the screen is gone.
 */
package com.cyvaza.lingdou.challenge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.commondiglog.ChallengeWorksDialog;
import com.cyvaza.lingdou.picture.FileUtils;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;
import com.cyvaza.lingdou.video.VideoMainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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
 * 发布挑战界面
 */
public class ChallengeFaBuActivity extends Activity implements View.OnClickListener {

    private TextView text_title;
    private View title_title_layout;

    /**
     * Clickable rows: the name and age rows open the picker dialog, and the content row is only
     * looked up.
     */
    private View fb_challenge_name_lin, fb_challenge_pepole_lin, fb_challenge_content_lin;
    private EditText fb_challenge_content;
    private TextView fb_challenge_video_text;
    private ImageView fb_challenge_video_play;
    private RelativeLayout fb_challenge_video;
    private TextView fb_challenge_video_btn, fb_challenge_cz, fb_challenge_summit,
            fb_challenge_name, fb_challenge_pepole;

    private View title_back_relative;
    /**
     * Scratch field used only by getDialogPeopleInfo; each loop pass assigns a fresh map, so the
     * list entries stay distinct.
     */
    private HashMap<String, Object> map;

    /**
     * Set in onDestroy and checked by every async callback before it touches views or dialogs.
     */
    private boolean isDestroy = false;

    /**
     * The picker dialog for project name and age group, separate from the loading indicator
     * Tools.progressDialog.
     */
    private ChallengeWorksDialog progressDialog;
    /**
     * Filled by getDialogNameInfo with one map per project: "MyOwnWork_TypeId" holds project_id
     * and "MyOwnWork_TypeName" holds project_name. The age list uses the same keys, so one picker
     * serves both.
     */
    private List<Map<String, Object>> name_dialog_list = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> people_dialog_list = new ArrayList<Map<String, Object>>();
    /**
     * Display labels, matched by index to people_value.
     */
    private String[] people = {
            "3岁以内",
            "3~6岁",
            "6岁以上",
            "不限年龄"
    };
    /**
     * Values sent as challengeAge; picking index 1, "3~6岁", sends "3".
     */
    private String[] people_value = {
            "2", "3", "5", "6"
    };
    /**
     * Empty strings mean "not chosen yet" and are what the submit checks test for.
     * videoImagefileName names the saved thumbnail, and VideoPath_Path is the server-side filename
     * returned by the upload.
     */
    private String projectId = "", challengeAge = "", VideoPath = "", videoImagefileName = "",
            VideoPath_Path = "";
    /**
     * Source of the userId put into the challenge JSON.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challengefabu);
        preferences = getSharedPreferences("lingdou", MODE_PRIVATE);
        initView();
        // The project list loads asynchronously behind the progress dialog, while the age list is
        // built locally at once.
        getDialogNameInfo();
        getDialogPeopleInfo();
    }

    /**
     * Builds the four fixed age options. The list is never cleared, so a second call would
     * duplicate every entry.
     */
    private void getDialogPeopleInfo() {
        for (int i = 0; i < 4; i++) {
            map = new HashMap<String, Object>();
            map.put("MyOwnWork_TypeId", people_value[i]);
            map.put("MyOwnWork_TypeName", people[i]);
            people_dialog_list.add(map);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        // Drops any queued replies so handleMessage cannot run against the destroyed screen.
        checkHandler.removeCallbacksAndMessages(null);
        checkHandler.removeCallbacks(null);
    }

    private void initView() {
        title_back_relative = findViewById(R.id.title_back_relative);
        title_back_relative.setVisibility(View.VISIBLE);
        title_back_relative.setOnClickListener(this);

        text_title = (TextView) findViewById(R.id.title_title);
        text_title.setText("发布挑战");
        text_title.setVisibility(View.VISIBLE);
        title_title_layout = findViewById(R.id.title_title_layout);
        title_title_layout.setVisibility(View.VISIBLE);

        fb_challenge_name_lin = findViewById(R.id.fb_challenge_name_lin);
        fb_challenge_name_lin.setOnClickListener(this);
        fb_challenge_name = (TextView) findViewById(R.id.fb_challenge_name);

        fb_challenge_pepole_lin = findViewById(R.id.fb_challenge_pepole_lin);
        fb_challenge_pepole_lin.setOnClickListener(this);
        fb_challenge_pepole = (TextView) findViewById(R.id.fb_challenge_pepole);

        fb_challenge_content_lin = findViewById(R.id.fb_challenge_content_lin);
        fb_challenge_content = (EditText) findViewById(R.id.fb_challenge_content);

        fb_challenge_video = (RelativeLayout) findViewById(R.id.fb_challenge_video);
        fb_challenge_video.setOnClickListener(this);
        fb_challenge_video_text = (TextView) findViewById(R.id.fb_challenge_video_text);
        fb_challenge_video_play = (ImageView) findViewById(R.id.fb_challenge_video_play);
        fb_challenge_video_btn = (TextView) findViewById(R.id.fb_challenge_video_btn);
        fb_challenge_video_btn.setOnClickListener(this);
        // A video handed over on launch is set up the same way as one returned by the recorder:
        // the thumbnail becomes the tile background, it is saved under a new name, and the label
        // switches to "re-shoot".
        if (getIntent().hasExtra("IndexFragment_VideoPath")) {
            VideoPath = getIntent().getStringExtra("IndexFragment_VideoPath");
            Drawable bd = new BitmapDrawable(getResources(), Tools.getBitmap(VideoPath));
            fb_challenge_video.setBackgroundDrawable(bd);
            // A fresh millisecond-count name each time, so a re-recorded video never reuses an
            // older thumbnail's name. UpdateZuoPingInfojsonStr later opens
            // LingDou/Photo_ddq/<name>.png on external storage, so it depends on this name.
            videoImagefileName = String.valueOf(System.currentTimeMillis());
            FileUtils.saveBitmap(Tools.getBitmap(VideoPath), videoImagefileName);
            fb_challenge_video_text.setText("重新拍摄");
        }
        fb_challenge_cz = (TextView) findViewById(R.id.fb_challenge_cz);
        fb_challenge_cz.setOnClickListener(this);
        fb_challenge_summit = (TextView) findViewById(R.id.fb_challenge_summit);
        fb_challenge_summit.setOnClickListener(this);
    }

    /** 项目名称列表 */
    private void getDialogNameInfo() {
        Tools.showProgress(this, R.string.dialog_msg, true);
        FinalHttp fh = new FinalHttp();
        // One retry and a 5000 ms timeout. If the request fails, the picker simply shows whatever
        // the list already holds.
        fh.configRequestExecutionRetryCount(1);
        fh.configTimeout(5000);
        if (!isDestroy) {
            fh.get(SConfig.BASE_URL + SConfig.LINDOU_getChallengeProject, new AjaxCallBack<Object>() {
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (!isDestroy && Tools.progressDialog.isShowing()) {
                        Tools.progressDialog.dismiss();
                    }
                }

                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    try {
                        JSONObject obj = new JSONObject(t.toString());
                        // Clearing before refilling keeps a repeated fetch from doubling the
                        // entries.
                        if (name_dialog_list.size() > 0) {
                            name_dialog_list.clear();
                        }
                        Message msg = new Message();
                        // Reply shape: code "200" with a data array of {project_id, project_name};
                        // "-200" with a message for the user; any other code with a message that
                        // is not shown.
                        if (obj.getString("code").equals("200")) {
                            JSONArray name_dialog = obj.getJSONArray("data");
                            int dialoglen = name_dialog.length();
                            for (int i = 0; i < dialoglen; i++) {
                                JSONObject obj_list = name_dialog.getJSONObject(i);
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("MyOwnWork_TypeId", obj_list.getString("project_id"));
                                map.put("MyOwnWork_TypeName", obj_list.getString("project_name"));
                                name_dialog_list.add(map);
                            }
                            msg.what = 200;
                            // This tag tells checkHandler that only the progress dialog needs
                            // closing.
                            msg.obj = "挑战列表";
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
                        // A malformed reply never reaches the handler, so the dialog is closed
                        // here.
                        if (!isDestroy && Tools.progressDialog.isShowing()) {
                            Tools.progressDialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs on the main thread. While the screen is alive, any code other than 200 closes the
     * progress dialog. For 200 the tag decides what happens: "挑战列表" closes it, "上传成功" closes it
     * and finishes, and "视频文件上传成功" keeps it open and starts the save request.
     */
    private Handler checkHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (!isDestroy && msg.what != 200) {
                if (Tools.progressDialog.isShowing()) {
                    Tools.progressDialog.dismiss();
                }
            }
            switch (msg.what) {
                case 200:
                    if (!isDestroy) {
                        if (msg.obj.toString().equals("挑战列表")) {
                            if (Tools.progressDialog.isShowing()) {
                                Tools.progressDialog.dismiss();
                            }
                        }
                        // Final step of submission: the save request succeeded, so the dialog is
                        // closed before the screen finishes.
                        if (msg.obj.toString().equals("上传成功")) {
                            if (Tools.progressDialog.isShowing()) {
                                Tools.progressDialog.dismiss();
                            }
                            finish();
                        }
                        // The video upload succeeded. The progress dialog is left open so both
                        // requests share one wait, and the save request now runs with
                        // VideoPath_Path set.
                        if (msg.obj.toString().equals("视频文件上传成功")) {
                            updateChallengeInfo();
                        }
                    }
                    break;
                // The server's message text is shown to the user, unlike case 400, which only
                // closes the dialog.
                case -200: // 服务器返回程序异常状态为-200时，抛给用户端处理。
                    if (!isDestroy) {
                        Toast.makeText(ChallengeFaBuActivity.this, msg.obj.toString(),
                                Toast.LENGTH_SHORT).show();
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fb_challenge_name_lin:
                showProgress(name_dialog_list, true, "name");
                break;
            case R.id.fb_challenge_pepole_lin:
                showProgress(people_dialog_list, true, "people");
                break;
            case R.id.fb_challenge_video:
                if (!VideoPath.equals("")) {
                    Intent intents = new Intent(Intent.ACTION_VIEW);
                    intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intents.setDataAndType(Uri.fromFile(new File(VideoPath)), "video/*");
                    startActivity(intents);
                }
                break;
            case R.id.fb_challenge_video_btn:
                Intent intent = new Intent(this, VideoMainActivity.class);
                intent.putExtra("ClassName", "ChallengeFaBuActivity");
                // Request code 1006 is what onActivityResult matches to read back "VideoPath".
                startActivityForResult(intent, 1006);
                break;
            // Resets the form. VideoPath_Path needs no reset, because the save request is only
            // sent after a successful upload, and that upload overwrites it first.
            case R.id.fb_challenge_cz:
                fb_challenge_name.setText("");
                fb_challenge_pepole.setText("");
                fb_challenge_content.setText("");
                fb_challenge_video.setBackgroundResource(R.drawable.huise_style);
                fb_challenge_video_text.setText("拍摄");
                projectId = "";
                challengeAge = "";
                VideoPath = "";
                videoImagefileName = "";
                break;
            case R.id.fb_challenge_summit:
                // The dialog opens before validation and each failing check closes it. Checks run
                // in the order project, age, content, video, and only the first failure is
                // reported. Content is trimmed, so whitespace alone counts as empty. Only a full
                // pass keeps the dialog open through upload().
                Tools.showProgress(this, R.string.dialog_msg, true);
                if (projectId.equals("")) {
                    Toast.makeText(this, "项目名称不能为空!", Toast.LENGTH_SHORT).show();
                    if (Tools.progressDialog.isShowing()) {
                        Tools.progressDialog.dismiss();
                    }
                } else if (challengeAge.equals("")) {
                    Toast.makeText(this, "挑战对象不能为空!", Toast.LENGTH_SHORT).show();
                    if (Tools.progressDialog.isShowing()) {
                        Tools.progressDialog.dismiss();
                    }
                } else if (fb_challenge_content.getText().toString().trim().equals("")) {
                    Toast.makeText(this, "挑战内容不能为空!", Toast.LENGTH_SHORT).show();
                    if (Tools.progressDialog.isShowing()) {
                        Tools.progressDialog.dismiss();
                    }
                } else if (VideoPath.equals("")) {
                    Toast.makeText(this, "视频不能为空!", Toast.LENGTH_SHORT).show();
                    if (Tools.progressDialog.isShowing()) {
                        Tools.progressDialog.dismiss();
                    }
                } else {
                    upload();
                }
                break;
            case R.id.title_back_relative:
                finish();
                break;
        }
    }

    /** 上传挑战数据 */
    private void updateChallengeInfo() {
        // Second request of a submission, sent only from checkHandler after the video upload
        // succeeded. It maps reply codes the same way as the other requests, and code 200 is
        // tagged "上传成功" so the handler finishes the screen.
        FinalHttp fh = new FinalHttp();
        fh.configRequestExecutionRetryCount(1);
        fh.configTimeout(5000);
        AjaxParams params = new AjaxParams();
        // The challenge JSON goes in as one form field, after passing through Tools.JsonObjectStr.
        params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(UpdateZuoPingInfojsonStr()));
        if (!isDestroy) {
            fh.post(SConfig.BASE_URL + SConfig.LINDOU_saveChallenge, params, new AjaxCallBack<Object>() {
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (!isDestroy && Tools.progressDialog.isShowing()) {
                        Tools.progressDialog.dismiss();
                    }
                }

                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    try {
                        JSONObject obj = new JSONObject(t.toString());
                        Message msg = new Message();
                        if (obj.getString("code").equals("200")) {
                            msg.what = 200;
                            msg.obj = "上传成功";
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
                        if (!isDestroy && Tools.progressDialog.isShowing()) {
                            Tools.progressDialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * 显示 Dialog
     * 
     * @param list
     * @param cancelable
     * @param str
     */
    private void showProgress(final List<Map<String, Object>> list, boolean cancelable,
            final String str) {
        // Cancels any open picker so at most one is on screen.
        if (progressDialog != null)
            progressDialog.cancel();
        ChallengeWorksDialog.OnChooseDouDouQuanClickListener chooseClickListener = new ChallengeWorksDialog.OnChooseDouDouQuanClickListener() {
            @Override
            public void getText(String string, String code, int position) {
                // str picks which field and id to set. position indexes the list matching str,
                // which is the same list passed in for that choice.
                if (str.equals("name")) {
                    fb_challenge_name.setText(string);
                    projectId = name_dialog_list.get(position).get("MyOwnWork_TypeId").toString();
                } else if (str.equals("people")) {
                    fb_challenge_pepole.setText(string);
                    challengeAge = people_dialog_list.get(position).get("MyOwnWork_TypeId")
                            .toString();
                }
            }
        };
        progressDialog = new ChallengeWorksDialog(this, list, chooseClickListener, str);
        progressDialog.show();

        // 获取Window的LayoutParams
        WindowManager.LayoutParams p = progressDialog.getWindow().getAttributes();
        // Full screen width and half the screen height, using sizes held in SConfig.
        p.width = SConfig.screen_width;
        p.height = SConfig.screen_height / 2;
        progressDialog.getWindow().setAttributes(p);
        progressDialog.getWindow().getDecorView().setPadding(30, 0, 30, 50);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1006:
                // No result data, for example when the recorder is left without a result, keeps
                // the current video.
                if (data == null) {
                    break;
                }
                VideoPath = data.getStringExtra("VideoPath");
                // Same setup as a video passed at launch: new thumbnail background, new saved
                // thumbnail name and the "re-shoot" label.
                if (!VideoPath.equals("")) {
                    Drawable bd = new BitmapDrawable(getResources(), Tools.getBitmap(VideoPath));
                    fb_challenge_video.setBackgroundDrawable(bd);
                    videoImagefileName = String.valueOf(System.currentTimeMillis());
                    FileUtils.saveBitmap(Tools.getBitmap(VideoPath), videoImagefileName);
                    fb_challenge_video_text.setText("重新拍摄");
                }
                break;

            default:
                break;
        }
    }

    /**
     * 发布挑战的json对象
     * 
     * @return json字符串
     */
    private String UpdateZuoPingInfojsonStr() {
        // Keys are userId, projectId, challengeAge, content, videoImage, videoPath and media_type.
        // Every exception is caught and logged, and the keys put before the failure remain. If the
        // thumbnail file is missing, the JSON is sent without videoImage, videoPath and
        // media_type.
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", preferences.getString("userId", ""));
            obj.put("projectId", projectId);
            obj.put("challengeAge", challengeAge);
            obj.put("content", fb_challenge_content.getText().toString().trim());
            FileInputStream fis = new FileInputStream(Environment
                    .getExternalStorageDirectory()
                    + "/LingDou/Photo_ddq/" + videoImagefileName + ".png");
            try {
                // Decodes the saved PNG, turns it back into bytes with Tools.readBitmap and
                // Base64-encodes it. Base64.DEFAULT also inserts line breaks.
                obj.put("videoImage", Base64.encodeToString(Tools.readBitmap(BitmapFactory
                        .decodeStream(fis)), Base64.DEFAULT));
            } finally {
                // Closes the stream even if decoding or encoding throws.
                fis.close();
            }
            obj.put("videoPath", VideoPath_Path);
            obj.put("media_type", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * First request of a submission: the video goes as multipart field "file" to BASE_URL +
     * "uploadFile", with three retries and a 5000 ms timeout.
     */
    private void upload() {
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configRequestExecutionRetryCount(3);// 尝试次数
        finalHttp.configTimeout(5000);// 设置超时时间
        try {
            File file = new File(VideoPath);
            Log.i("挑战发布vpath", VideoPath);
            AjaxParams params = new AjaxParams();
            params.put("file", file);
            String url = SConfig.BASE_URL;
            finalHttp.post(url + "uploadFile", params, new AjaxCallBack<String>() {

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    Log.i("上传失败", String.valueOf(strMsg));
                    if (!isDestroy) {
                        // An upload failure ends the flow here with a toast, and the save request
                        // is never sent.
                        Toast.makeText(ChallengeFaBuActivity.this, "上传失败",
                                Toast.LENGTH_SHORT).show();
                        if (Tools.progressDialog.isShowing()) {
                            Tools.progressDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    Log.i("开始上传", "执行");
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    Log.i("挑战视频file上传", t.toString());
                    try {
                        JSONObject obj = new JSONObject(t.toString());
                        Message msg = new Message();
                        if (obj.getString("code").equals("200")) {
                            // The returned filename is what the challenge JSON sends as videoPath,
                            // so it must be stored before the message that starts the save.
                            VideoPath_Path = obj.getString("filename");
                            Log.i("---上传视频文件---", SConfig.BASE_URL_IMG + VideoPath_Path);
                            msg.what = 200;
                            msg.obj = "视频文件上传成功";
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
                        if (!isDestroy && Tools.progressDialog.isShowing()) {
                            Tools.progressDialog.dismiss();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (Tools.progressDialog.isShowing()) {
                Tools.progressDialog.dismiss();
            }
            Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
        }
    }
}
