/*
 * Verifies a user's mobile number by posting it with the carrier service password, then finishing
 * the screen or asking for an SMS code. submit validates the fields and calls phoneNumberAuth with
 * type "0". If the reply asks for a code, handlerVerifyCode opens a SecurityDialog whose confirm
 * re-sends the request as type "1" with the returned token, website and code. A second chain runs
 * saveMobile, then getChinaMobileStatus polling, showDialog and submitChinaMobile, which polls
 * again. The chains share the dialog field, postCount and mHandler.
 */
package com.daldetec.loan.v2.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.R;
import com.daldetec.loan.dialog.SecurityDialog;
import com.daldetec.loan.listenter.DelayedCallListenter;
import com.daldetec.loan.listenter.SystemErrorListenter;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.loan.v3.fragment.dialog.MobileServiceSelectorDialog;
import com.daldetec.loan.v3.utils.EventAgent;
import com.daldetec.maf.utils.PreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MobileActivity extends BaseActivity {

    private EditText mobileText;
    private EditText mobilePwdText;
    private TextView mForgotPwdTips;
    /**
     * Subtype sent with the first request, which carries only phone and password.
     */
    private static final String PHONE_AUTH_TYPE_NORMAL = "0";
    /**
     * Subtype for the follow-up request that also carries Token, WebSite and ValidCode.
     */
    private static final String PHONE_AUTH_TYPE_VERIFY_CODE = "1";

    private Dialog mVerifyCodeInputDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_v2_activity_mobile);
        EventAgent.onEvent(this, "page_start_mobileAuth");
        mobileText = (EditText) findViewById(R.id.mobile_text);
        mobilePwdText = (EditText) findViewById(R.id.mobile_pwd_text);
        mForgotPwdTips= (TextView) findViewById(R.id.tips_forgot_pwd);
        // Html.fromHtml renders the markup in the string resource so the hint shows as styled text
        // rather than raw tags.
        mForgotPwdTips.setText(Html.fromHtml(getString(R.string.ppd_tips_forget_mobile_service_pwd)));
        mForgotPwdTips.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                callMobileServiceTel();
            }
        });
        initTitileBar();
        initCallBar();
    }

    @Override
    protected String getTag() {
        return "手机号认证";
    }

    /**
     * Click handler for the submit button; it takes a View parameter, as layout-declared onClick
     * handlers must.
     */
    public void onBtnClick(View view){
        submit();
    }

    /**
     * Shared by showDialog and handlerVerifyCode; each call replaces it, and the listeners read
     * this field when they run, not a captured local.
     */
    SecurityDialog dialog;
    /**
     * Created on the thread that builds the activity, so postDelayed polling callbacks run there.
     */
    Handler mHandler = new Handler();

    private void showDialog(final String token,final String  webSite){
        // Skips showing a dialog over an activity that is closing, since its window would be going
        // away.
        if(isFinishing()) return;
        dialog = new SecurityDialog(MobileActivity.this);
        dialog.setMobile(mobileText.getText().toString());
        dialog.setConfirmDelayedCallListenter(new DelayedCallListenter(){
            @Override
            public void delayedCall() {
                // Reads the entered code before dismiss, and passes it on even when empty.
                submitChinaMobile(token, webSite, dialog.getcode());
                dialog.dismiss();
            }
        });
        dialog.setCancelDelayedCallListenter(new DelayedCallListenter(){
            @Override
            public void delayedCall() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void submit(){
        EventAgent.onEvent(this, "click_save_mobileAuth");
        String mobile = mobileText.getText().toString();
        String pwd = mobilePwdText.getText().toString();
        // Needs exactly 11 digits starting with 1: "1" plus ten digits passes, while a 10-digit
        // entry or one starting with 2 shows the format toast.
        if(!mobile.matches("^1[0-9]{10}$")){
            appManager.showTaost("手机号码格式不正确");
            return;
        }
        if(TextUtils.isEmpty(pwd)){
            appManager.showTaost("服务密码不能为空");

            return;
        }
        phoneNumberAuthNormal(mobile, pwd);
    }

    private void phoneNumberAuthNormal(String phoneNumber, String pwd){
        phoneNumberAuth(PHONE_AUTH_TYPE_NORMAL, phoneNumber, pwd, null, null, null);
    }

    /**
     * Builds the form, shows the loader, and posts to PHONE_NUMBER_AUTH; the listener either
     * finishes the activity, opens the code dialog, or shows the server message.
     */
    final void phoneNumberAuth(final String type, final String phoneNumber, final String pwd, final String webSite, final String token, final String verifyCode){
        Map<String, String> map = new HashMap<String, String>();
        map.put("Subtype", type);
        map.put("MobilePhone", phoneNumber);
        map.put("ServicePassword", pwd);
        // Compares references, so the extra fields are added when a caller passes this same
        // constant, as handlerVerifyCode does.
        if(PHONE_AUTH_TYPE_VERIFY_CODE == type) {
            map.put("Token", token);
            map.put("WebSite", webSite);
            map.put("ValidCode", verifyCode);
        }
        loadManager.show(this);
        SystemProcessListenter authListener = new SystemProcessListenter(){
            @Override
            public void divisionSystemProcess(int result, String data) {
                try {
                    // Dismissed before parsing, so a JSONException below still leaves the loader
                    // closed.
                    loadManager.dismiss();
                    JSONObject object = new JSONObject(data);
                    String code = object.optString("ResultCode");
                    // Success needs both a zero transport result and this exact ResultCode; any
                    // other pairing falls through to the message toast.
                    if(result == 0 && "m-014-0001".equals(code)){
                        JSONObject content = object.optJSONObject("Content");
                        String website = content.getString("website");
                        String authToken = content.getString("token");
                        //1.需要手机验证码
                        String process_code = content.optString("process_code");
                        // Any process_code other than "1", including an empty one from optString,
                        // counts as finished verification.
                        if(!"1".equals(process_code)){
                            EventAgent.onEvent(MobileActivity.this, "save_success_mobileAuth");
                            appManager.showTaost(object.getString("ResultMessage"));
                            finish();
                            return;
                        }
                        // After opening the dialog, control still reaches the toast below, so the
                        // server message shows alongside it.
                        handlerVerifyCode(phoneNumber, pwd, website, authToken, process_code);
                    }
                    appManager.showTaost(object.getString("ResultMessage"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
        SystemErrorListenter systemErrorListenter = new SystemErrorListenter() {
            @Override
            public void error(VolleyError error) {
                loadManager.dismiss();
                appManager.showTaost(error.getMessage());
            }
        };
        esbHttpUtils.httpPostMobileDetailAndJDAuth(this, ESBApis.getApi().PHONE_NUMBER_AUTH, map, authListener,systemErrorListenter,60);
    }

    /**
     * The confirm listener re-calls phoneNumberAuth with type "1", so a wrong code leads to
     * another server reply handled by the same listener.
     */
    final void handlerVerifyCode(final String phoneNumber, final String pwd, final String webSite, final String token, final String verifyCode){
        if(isFinishing()) return;
        dialog = new SecurityDialog(MobileActivity.this);
        dialog.setMobile(mobileText.getText().toString());
        dialog.setConfirmDelayedCallListenter(new DelayedCallListenter(){
            @Override
            public void delayedCall() {
                // An empty code keeps the dialog open with a hint instead of sending a request.
                if(TextUtils.isEmpty(dialog.getcode())) {
                    appManager.showShortTaost("请输入验证码");
                    return;
                }else{
                    phoneNumberAuth(PHONE_AUTH_TYPE_VERIFY_CODE, phoneNumber, pwd, webSite, token, dialog.getcode());
                    dialog.dismiss();
                }
            }
        });
        dialog.setCancelDelayedCallListenter(new DelayedCallListenter(){
            @Override
            public void delayedCall() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void dismissVerifyCodeInputDialog(){
        if(mVerifyCodeInputDialog != null){
            mVerifyCodeInputDialog.dismiss();
            mVerifyCodeInputDialog =null;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog before the activity is torn down.
        dismissVerifyCodeInputDialog();
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    private void saveMobile(final String mobile, final String pwd){
        postCount = 0;
        Map<String, String> map = new HashMap<String, String>();
        map.put("MobilePhone", mobile);
        map.put("ServicePassword", pwd);
        map.put("UserId", PreferencesUtils.getString(this, "userid"));
        loadManager.show(this);
        esbHttpUtils.httpPost(this, ESBApis.getApi().MOBILE_LOGIN, map, new SystemProcessListenter() {

            @Override
            public void divisionSystemProcess(int result, String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    if (result == 0) {
                        String token = object.getString("Token");
                        String webSite = object.getString("WebSite");
                        // The loader stays visible here because getChinaMobileStatus keeps polling
                        // under it.
                        getChinaMobileStatus(token, webSite, mobile, pwd);
                    } else {
                        loadManager.dismiss();
                        appManager.showTaost(object
                                .getString("ResultMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Maximum number of status requests per polling run.
     */
    int restart = 13;
    /**
     * Status requests made in the current run; incremented before each request and reset at the
     * start of each run.
     */
    int postCount = 0;
    /**
     * Delay between status polls, in milliseconds.
     */
    int restartTimeMillis = 3000;

    /**
     * Posts to MOBILE_STATUS and acts on Flag: 1 opens the code dialog, 3 shows the message, 2 and
     * 4 show it and finish, anything else polls again.
     */
    final void getChinaMobileStatus(final String token, final String webSite,final String mobile,final String pwd) {
        // Counted before the request, so the limit check sees this attempt: with restart at 13 a
        // run makes at most 13 requests, with 12 waits of 3000 ms, about 36 s.
        postCount++;
        Map<String, String> map = new HashMap<String, String>();
        map.put("Token", token);
        map.put("WebSite", webSite);
        map.put("MobilePhone", mobile);
        map.put("ServicePassword", pwd);
        map.put("UserId", PreferencesUtils.getString(this, "userid"));
        esbHttpUtils.httpPost(this, ESBApis.getApi().MOBILE_STATUS, map, new SystemProcessListenter() {

            @Override
            public void divisionSystemProcess(int result, String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    if (result == 0) {
                        switch (object.getInt("Flag")) {
                            case 1:
                                loadManager.dismiss();
                                // The loader is dismissed first so the code dialog is not covered
                                // by it.
                                showDialog(token, webSite);
                                break;
                            case 3:
                                appManager.showTaost(object
                                        .getString("ResultMessage"));
                                loadManager.dismiss();
                                break;
                            case 2:
                            case 4:
                                loadManager.dismiss();
                                appManager.showTaost(object.getString("ResultMessage"));
                                finish();
                                break;

                            default:
                                // Poll again until the retry limit is reached
                                if(postCount >= restart){
                                    appManager.showTaost("网络请求异常，请稍后重试!");
                                    loadManager.dismiss();
                                    return;
                                }
                                // Posted through mHandler rather than called directly, so each
                                // retry waits restartTimeMillis before the next request.
                                mHandler.postDelayed(new Runnable(){
                                    public void run() {
                                        getChinaMobileStatus(token, webSite, mobile, pwd);
                                    };
                                }, restartTimeMillis);
                                break;
                        }
                    } else {
                        loadManager.dismiss();
                        appManager.showTaost(object
                                .getString("ResultMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the code with the login token and website to MOBILE_SUBMIT; on success it polls status
     * again to learn the outcome.
     */
    final void submitChinaMobile(final String token, final String webSite, final String code) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("Token", token);
        map.put("WebSite", webSite);
        map.put("ValidCode", code);
        // Mobile and password are re-read from the fields now, so the polling below uses whatever
        // they hold at submit time.
        final String mobile = mobileText.getText().toString();
        final String pwd = mobilePwdText.getText().toString();
        loadManager.show(this);
        esbHttpUtils.httpPost(this, ESBApis.getApi().MOBILE_SUBMIT, map, new SystemProcessListenter() {

            @Override
            public void divisionSystemProcess(int result, String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    if (result == 0) {
                        // Resets the counter so polling after submission gets its own 13 attempts,
                        // not the remainder of the earlier run.
                        postCount = 0;
                        getChinaMobileStatus(token, webSite, mobile, pwd);

                    } else {
                        loadManager.dismiss();
                        appManager.showTaost(object
                                .getString("ResultMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    final void callMobileServiceTel(){
        // Opens a selector dialog through the fragment manager; reached from the
        // forgotten-password hint.
        MobileServiceSelectorDialog.showDialog(getSupportFragmentManager());
    }
}
