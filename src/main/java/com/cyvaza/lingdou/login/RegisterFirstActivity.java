/*
 * Runs the first registration screen: the phone number is checked with the server, a verification
 * code is requested, and then the phone, code, password and optional invite code are posted to
 * create the account. Each of the three requests builds a FinalHttp with 3 retries and a 5-second
 * timeout and posts its JSON under HTTP_RAW_POST_DATA. Each success callback turns the reply's
 * code into a Message for checkHandler, which closes the progress dialog and acts on the message's
 * what and text. Requesting a code happens in a fixed order: verifyUser runs first, then on the
 * not-registered reply the 60-second TimeCount starts and getCode is sent. A successful
 * registration stores the userId in the lingdou preferences and opens the second step with the
 * fields saved in mRegisterFirstBean, while isDestroy keeps late replies from touching views.
 */
package com.cyvaza.lingdou.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.RegisterFirstBean;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第一步，注册
 */
public class RegisterFirstActivity extends Activity implements View.OnClickListener {

    /**
     * These fields are read and trimmed each time they are used, and their text is the only source
     * for the request bodies built by jsonStr and jsonStr_register.
     */
    private EditText register_phone, register_code_edit, register_passWord;//手机号，验证码，密码
    /**
     * view_register and layout_finish both look up R.id.register_finish, so they hold the same
     * view.
     */
    private View view_register, view_getCode, register_back, layout_finish;
    /**
     * Set only in onDestroy. The request methods and checkHandler test it before any UI work, so
     * replies that arrive after the activity is gone show nothing.
     */
    private boolean isDestroy = false;
    private View jump_btn;
    private TextView text_getCode, lingdou_xieyi;
    private CheckBox invitation_checkbox, agree_box;
    private EditText invitation_edit;
    /**
     * Filled only when the registration reply has code "200". checkHandler reads it when the
     * message text is "注册成功".
     */
    private RegisterFirstBean mRegisterFirstBean;
    /**
     * Created in initView, started by checkHandler and cancelled in onDestroy.
     */
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registerfirst);

        // initView looks views up with findViewById, so it has to run after setContentView has
        // inflated the layout.
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        // Stops the countdown so that onTick and onFinish no longer update views of a finished
        // activity. time is non-null here because initView creates it in onCreate.
        time.cancel();
    }


    private void initView() {
        view_getCode = findViewById(R.id.layout_getCode);
        view_getCode.setOnClickListener(this);
        view_register = findViewById(R.id.register_finish);
        view_register.setOnClickListener(this);
        text_getCode = (TextView) findViewById(R.id.register_getCode);
        text_getCode.setText("获取验证码");
        // A 60000 ms total with a tick every 1000 ms gives about sixty label updates. The timer is
        // only built here; checkHandler starts it once the number is found to be unregistered.
        time = new TimeCount(60000, 1000);

        register_phone = (EditText) findViewById(R.id.register_phone);
        register_code_edit = (EditText) findViewById(R.id.register_code_edit);
        register_passWord = (EditText) findViewById(R.id.register_passWord);
        register_back = findViewById(R.id.register_back);
        register_back.setOnClickListener(this);
        layout_finish = findViewById(R.id.register_finish);
        // This is the same view as view_register, so the call just sets the same listener again.
        layout_finish.setOnClickListener(this);
        invitation_checkbox = (CheckBox) findViewById(R.id.invitation_checkbox);
        invitation_edit = (EditText) findViewById(R.id.invitation_edit);
        // The invite field cannot take focus until the invite checkbox is ticked.
        invitation_edit.setFocusable(false);
        lingdou_xieyi = (TextView) findViewById(R.id.lingdou_xieyi);
        lingdou_xieyi.setOnClickListener(this);
        invitation_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking makes the field focusable, including by touch, and moves focus into it.
                // Unticking calls setFocusable(false), which on Android also turns off focus in
                // touch mode. Text already typed stays in the field but is sent only while the box
                // is ticked.
                if (isChecked) {
                    invitation_edit.setFocusable(true);
                    invitation_edit.requestFocus();
                    invitation_edit.setFocusableInTouchMode(true);
                } else {
                    invitation_edit.setFocusable(false);
                }
            }
        });
        agree_box = (CheckBox) findViewById(R.id.agree_box);

        jump_btn = findViewById(R.id.jump_btn);
        jump_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves every clickable view here; ids that are not listed fall to default
        // and are ignored.
        switch (v.getId()) {
            case R.id.jump_btn://登录
                //跳转至登录页面
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                // The login screen is started without finish(), so this screen stays beneath it on
                // the back stack.
                startActivity(intent);
                break;
            case R.id.register_back://返回
                //跳转至登录首页
                intent = new Intent(getApplicationContext(), LoginMainActivity.class);
                // Back starts LoginMainActivity as a new activity instead of finishing this one.
                startActivity(intent);
                break;
            case R.id.layout_getCode://获取验证码按钮
                // An empty trimmed number shows a toast and pulls focus back to the phone field.
                // Touch-mode focus is enabled first so that requestFocusFromTouch can take effect.
                if (register_phone.getText().toString().trim() == null || register_phone.getText().toString().trim().length() == 0 || "".equals(register_phone.getText().toString().trim())) {
                    Toast.makeText(RegisterFirstActivity.this, "手机号不能为空，请重新输入", Toast.LENGTH_SHORT).show();
                    register_phone.setFocusable(true);
                    register_phone.setFocusableInTouchMode(true);
                    register_phone.requestFocus();
                    register_phone.requestFocusFromTouch();
                } else if (register_phone.getText().toString().trim() == null || register_phone.getText().toString().trim() == "" || register_phone.getText().toString().trim().length() <= 0 || Tools.isMobileNO(register_phone.getText().toString().trim())) {//判断手机号是否已经注册

                    // The code is not requested directly. verifyUser asks the server first, and
                    // only its not-registered reply makes checkHandler start the timer and call
                    // getCode.
                    verifyUser(register_phone.getText().toString().trim());
                } else {
                    Toast.makeText(RegisterFirstActivity.this, "手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lingdou_xieyi://灵豆协议
                intent = new Intent(getApplicationContext(), LingDouXieYiActivity.class);
                startActivity(intent);
                break;
            // Validation happens in getRegister_finish, and the registration request goes out only
            // if every check passes.
            case R.id.register_finish:
                //判断验证码，密码等输入框满足后进行注册
                getRegister_finish();
                break;
            default:
                break;
        }
    }


    /**
     * This handler is created while the activity is constructed on the main thread, so it runs on
     * that thread's looper and may touch views. It receives what 200, -200 or 400 from all three
     * requests and tells them apart by the msg.obj text.
     */
    private Handler checkHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every reply first closes the progress dialog that its request opened, unless the
            // activity is already destroyed.
            if (!isDestroy) {
                if (Tools.progressDialog.isShowing()) {
                    Tools.progressDialog.dismiss();
                }
            }
            switch (msg.what) {
                case 200://执行跳转
                    if (!isDestroy) {
                        // The registration reply carries the server's own message, and only the
                        // text "注册成功" triggers saving and moving on. For example, code "200" with
                        // that message stores the userId, starts RegisterSecondtActivity and
                        // finishes this screen.
                        if (msg.obj.toString().equals("注册成功")) {
                            Toast.makeText(RegisterFirstActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                            //保存userId
                            SharedPreferences prefUserInfo = getSharedPreferences("lingdou", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor edit = prefUserInfo.edit();
                            edit.putString("userId", mRegisterFirstBean.getUserId());
                            // commit() writes synchronously, so the userId is stored before the
                            // next screen starts.
                            edit.commit();

                            //跳转至注册第二步
                            Intent intent = new Intent(getApplicationContext(), RegisterSecondtActivity.class);
                            intent.putExtra("userId", mRegisterFirstBean.getUserId());
                            intent.putExtra("jumpType", mRegisterFirstBean.getJumpType());
                            intent.putExtra("jumpId", mRegisterFirstBean.getJumpId());
                            intent.putExtra("access_token", mRegisterFirstBean.getToken());
                            intent.putExtra("phonenum", register_phone.getText().toString().trim());
                            startActivity(intent);
                            // finish() removes this screen, so pressing back in the second step
                            // does not return here.
                            finish();
                        }
                        // This is the fixed text verifyUser puts in place of code "200", so it
                        // marks the end of the phone check. The countdown starts first, which
                        // disables the button on its ticks, and then the code request is sent. A
                        // getCode success whose server message matches neither text only closes
                        // the dialog.
                        if (msg.obj.toString().equals("该手机未被注册")) {
                            time.start();
                            getCode();
                        }
                    }
                    break;
                case -200:
                    if (!isDestroy) {
                        // Both branches toast msg.obj, so every -200 reply is shown. For
                        // verifyUser the text is the fixed already-registered string; for the
                        // other two requests it is the server's message.
                        if (msg.obj.toString().equals("该手机已被注册")) {
                            Toast.makeText(RegisterFirstActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(RegisterFirstActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 400://请求错误
                    if (!isDestroy) {
                        if (Tools.progressDialog.isShowing()) {
                            Tools.progressDialog.dismiss();
                        }
                        // obj is null when the reply could not be parsed or lacked "code" or
                        // "message", so nothing is shown in that case.
                        if (msg.obj != null) {
                            Toast.makeText(RegisterFirstActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning true tells Handler that this callback has consumed the message.
            return true;
        }
    });

    /*
     * 判断手机号是否已被注册
     */
    private void verifyUser(String phonenum) {

        // The dialog opens here. onFailure closes it, or checkHandler closes it after onSuccess.
        Tools.showProgress(RegisterFirstActivity.this, R.string.dialog_msg, true);
        FinalHttp fh = new FinalHttp();
        // This allows up to 3 retries and a timeout of 5 * 1000 = 5000 ms. getCode and
        // updateRegisterInfo use the same settings.
        fh.configRequestExecutionRetryCount(3);
        fh.configTimeout(5 * 1000);
        AjaxParams params = new AjaxParams();
        // The body is jsonStr's {"mobile": trimmed number}, passed through Tools.JsonObjectStr
        // under the key HTTP_RAW_POST_DATA.
        params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(jsonStr()));

        if (!isDestroy) {
            fh.post(SConfig.BASE_URL + SConfig.LINDOU_verifyUser, params, new AjaxCallBack<Object>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    //请求异常后的方法
                    if (!isDestroy) {
                        if (Tools.progressDialog.isShowing()) {
                            Tools.progressDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onSuccess(Object t) {
                    Log.i("判断手机号", "" + t.toString());
                    super.onSuccess(t);
                    try {
                        // getString throws JSONException when "code" is missing, and execution
                        // then lands in the catch below.
                        JSONObject obj = new JSONObject(t.toString());
                        Message msg = new Message();
                        // Codes are compared as strings: "200" means not registered and "-200"
                        // means already registered. Both replace the server's text with fixed
                        // strings that checkHandler matches on. Any other code passes the server's
                        // "message" on as what 400.
                        if (obj.getString("code").equals("200")) {
                            msg.what = 200;
                            msg.obj = "该手机未被注册";
                            checkHandler.sendMessage(msg);
                        } else if (obj.getString("code").equals("-200")) {
                            msg.what = -200;
                            msg.obj = "该手机已被注册";
                            checkHandler.sendMessage(msg);
                        } else {
                            msg.what = 400;
                            msg.obj = obj.getString("message");
                            checkHandler.sendMessage(msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                        // This is a new Message with no obj, so case 400 closes the dialog without
                        // a toast.
                        Message msg = new Message();
                        msg.what = 400;
                        checkHandler.sendMessage(msg);
                    }
                }
            });
        }


    }

    //调用注册接口,并获得注册后返回参数以便跳转
    private void updateRegisterInfo() {
        Tools.showProgress(RegisterFirstActivity.this, R.string.dialog_msg, true);
        FinalHttp fh = new FinalHttp();
        fh.configRequestExecutionRetryCount(3);
        fh.configTimeout(5 * 1000);
        AjaxParams params = new AjaxParams();
        // The body comes from jsonStr_register: mobile, verify, passWord and, when ticked,
        // inviteCode.
        params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(jsonStr_register()));

        if (!isDestroy) {
            fh.post(SConfig.BASE_URL + SConfig.LINDOU_register, params, new AjaxCallBack<Object>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    //请求异常后的方法
                    if (!isDestroy) {
                        if (Tools.progressDialog.isShowing()) {
                            Tools.progressDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    // 返回内容含access_token，不写入日志
                    Log.i("-------", "注册信息已返回");
                    try {
                        JSONObject obj = new JSONObject(t.toString());
                        Message msg = new Message();
                        // On "200", all four fields are read before the message is sent. If any
                        // field is missing, getString throws and the catch sends 400, leaving
                        // mRegisterFirstBean created but only partly filled.
                        if (obj.getString("code").equals("200")) {
                            msg.what = 200;
                            // The bean has to be set before sendMessage, because checkHandler
                            // reads it when it handles the message.
                            mRegisterFirstBean = new RegisterFirstBean();
                            mRegisterFirstBean.setUserId(obj.getString("userId"));
                            mRegisterFirstBean.setJumpType(obj.getString("jumpType"));
                            mRegisterFirstBean.setJumpId(obj.getString("jumpId"));
                            mRegisterFirstBean.setToken(obj.getString("access_token"));
                            msg.obj = obj.getString("message");
                            checkHandler.sendMessage(msg);
                        } else if (obj.getString("code").equals("-200")) {

                            // Unlike verifyUser, the -200 case here passes the server's message
                            // through, and the handler's -200 case toasts it.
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

                        Message msg = new Message();
                        msg.what = 400;
                        checkHandler.sendMessage(msg);
                    }
                }
            });
        }
    }

    /**
     * 判断验证码等输入框满足后调用注册接口
     */
    private void getRegister_finish() {

        // Checks run in this order: phone, code, password empty, password length, agreement box.
        // The first one that fails shows its toast and stops.
        if (register_phone.getText().toString().trim() == null || register_phone.getText().toString().trim().length() == 0 || "".equals(register_phone.getText().toString().trim())) {
            Toast.makeText(RegisterFirstActivity.this, "手机号不能为空!", Toast.LENGTH_SHORT).show();
            register_phone.setFocusable(true);
            register_phone.setFocusableInTouchMode(true);
            register_phone.requestFocus();
            register_phone.requestFocusFromTouch();
        } else if (register_code_edit.getText().toString().trim() == null || register_code_edit.getText().toString().trim().length() == 0 || "".equals(register_code_edit.getText().toString().trim())) {
            Toast.makeText(RegisterFirstActivity.this, "验证码不能为空!", Toast.LENGTH_SHORT).show();
            register_code_edit.setFocusable(true);
            register_code_edit.setFocusableInTouchMode(true);
            register_code_edit.requestFocus();
            register_code_edit.requestFocusFromTouch();
        } else if (register_passWord.getText().toString().trim() == null || register_passWord.getText().toString().trim().length() == 0 || "".equals(register_passWord.getText().toString().trim())) {
            Toast.makeText(RegisterFirstActivity.this, "密码不能为空!", Toast.LENGTH_SHORT).show();
            register_passWord.setFocusable(true);
            register_passWord.setFocusableInTouchMode(true);
            register_passWord.requestFocus();
            register_passWord.requestFocusFromTouch();
        } else if (register_passWord.getText().toString().trim().length() < 6 || register_passWord.getText().toString().trim().length() > 20) {
            Toast.makeText(RegisterFirstActivity.this, "密码应由6-20位数字或字母组成!", Toast.LENGTH_SHORT).show();
        } else {
            // The agreement box is checked only after every field has passed.
            if (!agree_box.isChecked()) {
                Toast.makeText(RegisterFirstActivity.this, "请确认同意“灵豆宝宝平台协议”", Toast.LENGTH_SHORT).show();
            } else {
                //调取注册接口，成功后跳转至第二个页面
                updateRegisterInfo();
            }
        }

    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // getCode reuses jsonStr, so the code request sends the same {"mobile": ...} body as
        // verifyUser.
        Tools.showProgress(RegisterFirstActivity.this, R.string.dialog_msg, true);
        FinalHttp fh = new FinalHttp();
        fh.configRequestExecutionRetryCount(3);
        fh.configTimeout(5 * 1000);
        AjaxParams params = new AjaxParams();
        params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(jsonStr()));

        if (!isDestroy) {
            fh.post(SConfig.BASE_URL + SConfig.LINDOU_VERIFYCODE, params, new AjaxCallBack<Object>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    //请求异常后的方法
                    if (!isDestroy) {
                        if (Tools.progressDialog.isShowing()) {
                            Tools.progressDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    // The Message is created outside the try, so the catch can send this same
                    // object.
                    Message msg = new Message();
                    try {
                        JSONObject obj = new JSONObject(t.toString());
                        // Codes map as in the other requests, but the server's message is passed
                        // through unchanged. The handler's 200 case acts on only two specific
                        // texts, so an ordinary success here just closes the dialog while the
                        // timer keeps running.
                        if (obj.getString("code").equals("200")) {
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

                        // msg.obj stays null on this path, so case 400 shows no toast for it.
                        msg.what = 400;
                        checkHandler.sendMessage(msg);
                    }
                }
            });
        }
    }

    /**
     * 判断手机号是否被注册时的json串
     *
     * @return
     */
    private String jsonStr() {
        // Builds {"mobile": trimmed number}. Both verifyUser and getCode call it, so each reads
        // the phone field at the moment it runs.
        JSONObject obj = new JSONObject();
        try {
            //手机号
            obj.put("mobile", register_phone.getText().toString().trim());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * 注册信息的json串，判断邀请码选框是否打√，有邀请码则传,无则不传
     *
     * @return
     */
    private String jsonStr_register() {
        // The code and password are trimmed as well, so surrounding spaces are dropped before
        // sending; for example, " abc123 " is sent as "abc123".
        JSONObject obj = new JSONObject();
        try {
            //手机号
            obj.put("mobile", register_phone.getText().toString().trim());
            obj.put("verify", register_code_edit.getText().toString().trim());
            obj.put("passWord", register_passWord.getText().toString().trim());

            // When the box is unticked, the inviteCode key is left out entirely, even if text was
            // typed. When it is ticked, an empty field sends "".
            if (invitation_checkbox.isChecked()) {
                obj.put("inviteCode", invitation_edit.getText().toString().trim());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * 内部类，对获取验证码进行倒计时
     *
     */
    class TimeCount extends CountDownTimer {
        /**
         * Passes the total and the interval straight to CountDownTimer; initView uses 60000 and
         * 1000.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * When the countdown ends, the label switches to the retry text and the button becomes
         * clickable again, so a new verifyUser round can start.
         */
        @Override
        public void onFinish() {// 计时完毕时触发
            text_getCode.setText("重新获取");
            view_getCode.setClickable(true);
        }

        /**
         * Each tick keeps the button unclickable, so repeated taps are ignored while counting. The
         * seconds shown use integer division: 45300 ms left gives 45300 / 1000 = 45.
         */
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示 
            view_getCode.setClickable(false);
            text_getCode.setText("获取中（" + millisUntilFinished / 1000 + "秒）");
        }
    }
}
