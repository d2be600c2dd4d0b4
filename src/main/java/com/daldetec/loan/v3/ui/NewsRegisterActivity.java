/*
 * Drives phone registration: the phone field is checked against a pattern and then against the
 * server, a send-code request stores the returned code ID, and registration posts the phone, the
 * code, that ID and an RSA-encrypted password. A successful registration saves the login info and
 * fires an unacknowledged user-record update. It then asks the server whether the account is new
 * to pick the next screen, after which all activities are closed. The loading dialog shown before
 * registering stays up until that new-user reply or its error arrives. If sendCode never
 * succeeded, validateCodeID is still the empty string when registration is sent.
 */
package com.daldetec.loan.v3.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldetec.loan.Apis;
import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.DaldeTecApplication;
import com.daldetec.loan.R;
import com.daldetec.loan.common.gather.GatherDataUtil;
import com.daldetec.loan.listenter.SystemErrorListenter;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.task.SendCodeTask;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.loan.ui.ProtocolAcitivity;
import com.daldetec.maf.common.AppManager;
import com.daldetec.maf.common.http.HttpUtil;
import com.daldetec.maf.utils.AppUtil;
import com.daldetec.maf.utils.MD5Util;
import com.daldetec.maf.widget.MatchableEditText;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsRegisterActivity extends BaseActivity {

    /**
     * Eleven digits: a leading 1, a second digit from 3, 4, 5, 7 or 8, then nine more. For
     * example, 13812345678 matches, while 12812345678 fails on its second digit.
     */
    private static final String MOBILE = "^1([35847][0-9])\\d{8}$";
    /**
     * requestValidatePhoneNo puts the phone number in place of %s with String.format.
     */
    private static final String API_VALIDATE_PHONE_NO = "http://ac.loanapp.example/registercheck?name=mobilePhone&value=%s";

    /**
     * Each field matches its text against the pattern set in initPhoneEdit or initPwdEdit, and
     * userRegister uses phoneEditText.isMatched() as its first gate.
     */
    MatchableEditText phoneEditText, pwdEditText;
    private EditText mobileCodeEditText;
    private Button sendCodeBtn;
    private TextView loginTextView;
    SendCodeTask sendCodeTask; // 发送验证码任务
    /**
     * Filled from a successful send-code reply, where the literal string null becomes empty, and
     * sent as ValidateCodeID on registration; it stays empty if no code was sent.
     */
    String validateCodeID = ""; // 保存验证码ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_v3_activity_register);

        phoneEditText = (MatchableEditText) findViewById(R.id.register_mobile);
        mobileCodeEditText = (EditText) findViewById(R.id.register_code);
        pwdEditText = (MatchableEditText) findViewById(R.id.register_psd);
        sendCodeBtn = (Button) findViewById(R.id.send_code_btn);

        // The task wraps the send button, and sendCode checks its getState() so that a new code
        // request made while it runs only gets a wait toast.
        sendCodeTask = new SendCodeTask(sendCodeBtn);

        initPhoneEdit();
        initPwdEdit();
        initTitileBar();

        // TAG is set separately from getTag, which reads the localized title string.
        TAG = "注册";
    }

    @Override
    protected String getTag() {
        return DaldeTecApplication.getInstance().getString(R.string.ppd_register_title);
    }

    /**
     * Click handler dispatched on view id; ids not listed are ignored. The two protocol links
     * differ only in the intent action, 1 or 2, handed to ProtocolAcitivity.
     */
    public void onBtnClick(View view) {
        int id = view.getId();
        if (id == R.id.send_code_btn) {//发送验证码
            sendCode();
        } else if (id == R.id.register_btn) {//用户注册
            userRegister();
        } else if (id == R.id.register_protocol_1) {
            Intent intent = new Intent("1");
            intent.setClass(this, ProtocolAcitivity.class);
            startActivity(intent);
        } else if (id == R.id.register_protocol_2) {
            Intent intent = new Intent("2");
            intent.setClass(this, ProtocolAcitivity.class);
            startActivity(intent);
        } else if (id == R.id.tv_register_login_entrance) {//登录入口
            Intent intent = new Intent();
            intent.setClass(this, NewsLoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 发送短信验证码
     */
    private void sendCode() {
        // 判断是获取短信权限
        GatherDataUtil.getInstance().getSMSCompetence();

        // A code is requested only when the task is idle and the phone field reports a match;
        // otherwise a toast names which check failed.
        if (sendCodeTask.getState()) {// 发送验证码任务已经完成或未开始
            if (phoneEditText.isMatched()) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("MobilePhone", phoneEditText.getText().toString());
                loadManager.show(NewsRegisterActivity.this);
                // The callback dismisses the loading dialog first, whatever the status. Status 0
                // starts the countdown and keeps the code ID, and the server's ResultMessage is
                // toasted on success and failure alike.
                esbHttpUtils.checkKeyOrPost(this, ESBApis.getApi().SEND_CODE, params, new SystemProcessListenter() {
                    @Override
                    public void divisionSystemProcess(int requestStatus, String json) {
                        loadManager.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            if (requestStatus == 0) {
                                sendCodeTask.start(); // 开启发送验证码任务
                                validateCodeID = jsonObject.getString("ValidateCodeID");
                                if (validateCodeID.equals("null")) {
                                    validateCodeID = "";
                                }
                            }
                            appManager.showTaost(jsonObject.getString("ResultMessage"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                appManager.showTaost("手机号码格式不正确");
            }
        } else {
            appManager.showTaost("请稍后再发送");
        }
    }

    /**
     * 用户注册
     */
    private void userRegister() {
        // Checks run in this order: phone, code present, password present, password format. The
        // first failure shows a toast and nothing is sent.
        if (phoneEditText.isMatched()) {
            String phone = phoneEditText.getText().toString();
            String code = mobileCodeEditText.getText().toString();
            String psd = pwdEditText.getText().toString();

            if (TextUtils.isEmpty(code)) {
                appManager.showTaost("验证码不能为空");
            } else if (TextUtils.isEmpty(psd)) {
                appManager.showTaost("密码不能为空");
            } else if (!isPassword(psd)) {
                appManager.showTaost("请输入6至16位字母和数字组合密码");
            } else {
                // Only the encrypted password goes into the request parameters.
                String passwordNew = esbHttpUtils.rsaEncrypt(psd);
                Map<String, String> params = new HashMap<String, String>();
                params.put("MobilePhone", phone);
                params.put("ValidateCode", code);
                params.put("ValidateCodeID", validateCodeID);
                // UserRole is fixed at 1 for every registration from this screen.
                params.put("UserRole", "1");
                params.put("Password", passwordNew);
                params.put("RegisterSource", AppUtil.getAppChannel(NewsRegisterActivity.this));
                // ExtroInfo carries a fastjson object serialized to a string. For channel abc it
                // holds app_channelsid 1059 and app_feature abc_1059, while RegisterSource holds
                // the bare channel abc.
                com.alibaba.fastjson.JSONObject jsonExtra = new com.alibaba.fastjson.JSONObject();
                jsonExtra.put("app_channelsid", "1059");
                jsonExtra.put("app_feature", AppUtil.getAppChannel(NewsRegisterActivity.this)+"_1059");
                params.put("ExtroInfo", jsonExtra.toString());
                loadManager.show(NewsRegisterActivity.this);
                // On success the dialog is not dismissed here; isFirstUser dismisses it when its
                // reply comes. The failure path and the parse-error path dismiss it in this
                // callback.
                esbHttpUtils.checkKeyOrPostACChannel(NewsRegisterActivity.this, ESBApis.getApi().USER_REGISTER, params, new SystemProcessListenter() {
                    @Override
                    public void divisionSystemProcess(int requestStatus, String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            if (requestStatus == 0) {// 注册成功，开始登录。
                                String userName = jsonObject.getString("UserName");
                                String token = jsonObject.getString("Token");
                                String userId = jsonObject.getString("UserID"); // 用户Id
                                // The MD5 of the numeric user ID is stored as the open id, and the raw
                                // ID is kept alongside it as the user id.
                                String openUid = MD5Util.encode(userId);

                                appManager.saveLoginInfo(NewsRegisterActivity.this, openUid, token, userId, userName);
                                // Fire-and-forget: the listener ignores the reply, and toPage runs
                                // without waiting for it.
                                updateAppUserecord();
                                toPage();
                            } else {
                                loadManager.dismiss();
                                appManager.showTaost(jsonObject.getString("ResultMessage"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadManager.dismiss();
                        }

                    }
                });
            }
        } else {
            appManager.showTaost("请输入正确的手机号码");
        }
    }

    /**
     * The pattern is compiled on each call. Its two lookaheads reject text made only of digits or
     * only of ASCII letters, and the class allows 6 to 16 permitted characters. So abc123 passes,
     * 123456 and abcdef fail, and abc12 fails on length.
     */
    private boolean isPassword(String pass) {
        Pattern pattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z`~!@#$%^&*()+=|{}':;',\\\\[\\\\].<>/?~！_@#￥%……&*（）——+|{}【】‘；：”“’。，、？]{6,16}$");
        Matcher matcher = pattern.matcher(pass);
        return matcher.matches();
    }


    /**
     * Posts an empty parameter map through httpUtil rather than esbHttpUtils, with a no-op
     * listener and a null error listener.
     */
    final void updateAppUserecord() {
        HashMap<String, String> params = new HashMap<String, String>();
        SystemProcessListenter listenter = new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int requestStatus, String message) {
            }
        };

        httpUtil.httpPost(this, Apis.getApi().UPDATE_APP_USERE_CORD, params, listenter, null, false);
    }

    /**
     * Called after a successful registration and protected, so a subclass can change where it
     * navigates.
     */
    protected void toPage() {
        isFirstUser();
    }

    /**
     * Posts to IS_FIRST_USER_FOR_APP and routes by IsNewUser: true opens NewsMainActivity, false
     * opens MainActivity. The flag is saved under isFirst so that the error listener, which gets
     * no reply, can reuse the last saved value.
     */
    private void isFirstUser() {
        HashMap<String, String> params = new HashMap<String, String>();

        SystemProcessListenter listener = new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int requestStatus, String json) {
                try {
                    NewsRegisterActivity.this.loadManager.dismiss();
                    JSONObject reply = new JSONObject(json);
                    Boolean isFirst = reply.getBoolean("IsNewUser");
                    AppManager.savePreferencesBool("isFirst", isFirst);

                    if (isFirst) {
                        startActivity(new Intent(NewsRegisterActivity.this, NewsMainActivity.class));
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(NewsRegisterActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so all activities are closed whether or not the reply
                // parsed.
                closeAllActivity();
            }
        };
        SystemErrorListenter errorListener = new SystemErrorListenter() {
            @Override
            public void error(VolleyError error) {
                NewsRegisterActivity.this.loadManager.dismiss();
                // With no reply the stored flag decides; if none was stored yet,
                // getPreferencesBool's default decides.
                if (AppManager.getPreferencesBool("isFirst")) {
                    startActivity(new Intent(NewsRegisterActivity.this, NewsMainActivity.class));
                } else {
                    startActivity(new Intent(NewsRegisterActivity.this, MainActivity.class));
                }
                closeAllActivity();
            }
        };

        esbHttpUtils.httpPost(this, ESBApis.getApi().IS_FIRST_USER_FOR_APP, params,
                listener, errorListener);
    }

    /**
     * 初始化手机号码编辑框
     */
    private void initPhoneEdit() {
        phoneEditText.setMatchPattern(MOBILE);

        phoneEditText.setOnMatchedListener(new MatchableEditText.OnMatchedListener() {
            @Override
            public void onMatched(boolean isMatch) {
                // Fewer than 11 characters resets the field to idle with a clear icon and skips
                // the network. At 11 or more, a pattern match asks the server and a miss shows the
                // error state. For example, 1381234 stays idle, while 13812345678 triggers
                // requestValidatePhoneNo.
                if (phoneEditText.length() < 11) {
                    phoneEditText.updateStatus(MatchableEditText.Status.IDLE);
                    phoneEditText.updateRightDrawable(R.drawable.ppd_clean);
                } else {
                    if (isMatch) {
                        requestValidatePhoneNo(phoneEditText.getText().toString());
                    } else {
                        onPhoneNoNotMatched();
                    }
                }
            }
        });
    }

    /**
     * 请求API判断手机号码是否合法或是否注册过<br/>
     * onPhoneNoMatched表示为新用户<br/>
     * onPhoneNoNotMatched表示注册过或不合法
     */
    final void requestValidatePhoneNo(String phoneNo) {
        // Server Code 1 marks the number as free to register. Any other code toasts the server's
        // Message and marks the field as not matched.
        String url = String.format(API_VALIDATE_PHONE_NO, phoneNo);
        HttpUtil.getInstance().httpGet(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String code = jsonObject.getString("Code");
                    if ("1".equals(code)) {
                        onPhoneNoMatched();
                    } else {// 手机号码已注册过或不合法
                        AppManager.getInstance().showShortTaost(jsonObject.getString("Message"));
                        onPhoneNoNotMatched();
                    }
                } catch (JSONException e) {
                    // A reply that does not parse leaves the field's status as it was.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 手机号码可用
     */
    final void onPhoneNoMatched() {
        phoneEditText.updateStatus(MatchableEditText.Status.MATCHED);
        phoneEditText.updateRightDrawable(R.drawable.ppd_correct);
    }

    /**
     * 手机号码不合法或已注册过
     */
    final void onPhoneNoNotMatched() {
        phoneEditText.updateStatus(MatchableEditText.Status.NOT_MATCHED);
        phoneEditText.updateRightDrawable(R.drawable.ppd_error);
    }

    /**
     * 初始化密码输入框
     */
    private void initPwdEdit() {
        // This is the same expression isPassword compiles, so the icon agrees with userRegister's
        // check. A non-matching password shows idle with a clear icon, never an error icon.
        pwdEditText.setMatchPattern("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z" +
                "`~!@#$%^&*()+=|{}':;'," +
                "\\\\[\\\\].<>/?~！_@#￥%……&*（）——+|{}【】‘；：”“’。，、？" +
                "]{6,16}$");
        pwdEditText.setOnMatchedListener(new MatchableEditText.OnMatchedListener() {
            @Override
            public void onMatched(boolean isMatch) {
                if (isMatch) {
                    pwdEditText.updateStatus(MatchableEditText.Status.MATCHED);
                    pwdEditText.updateRightDrawable(R.drawable.ppd_correct);
                } else {
                    pwdEditText.updateStatus(MatchableEditText.Status.IDLE);
                    pwdEditText.updateRightDrawable(R.drawable.ppd_clean);
                }
            }
        });
    }
}
