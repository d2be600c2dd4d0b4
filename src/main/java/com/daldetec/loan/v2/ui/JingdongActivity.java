package com.daldetec.loan.v2.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.R;
import com.daldetec.loan.listenter.SystemErrorListenter;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen that collects a Jingdong account and password for authorization.
 */
public class JingdongActivity extends BaseActivity {

    EditText jdAccount, jdPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_v2_activity_jingdong);
        jdAccount = (EditText) findViewById(R.id.jd_account_text);
        jdPwd = (EditText) findViewById(R.id.jd_pwd_text);
        initTitileBar();
        initCallBar();
    }

    @Override
    protected String getTag() {
        return "京东认证";
    }

    /**
     * Every button on this screen submits, whatever its id.
     */
    public void onBtnClick(View view) {
        submit();
    }

    private void submit() {
        Map<String, String> params = new HashMap<String, String>();
        String account = jdAccount.getText().toString();
        String pwd = jdPwd.getText().toString();

        if (TextUtils.isEmpty(account)) {
            appManager.showTaost("账号不能为空");
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            appManager.showTaost("密码不能为空");
            return;
        }

        // Only the password is RSA-encrypted; the account name is sent as typed.
        String rsaPwd = esbHttpUtils.rsaEncrypt(pwd);

        params.put("UserName", account);
        params.put("Password", rsaPwd);
        loadManager.show(this);
        // The final argument is 60L, passed to the ESB helper; the meaning of its unit is not
        // defined in this class.
        esbHttpUtils.httpPostMobileDetailAndJDAuth(this, ESBApis.getApi().JD_AUTH, params, new SystemProcessListenter() {

            @Override
            public void divisionSystemProcess(final int result, String json) {
                loadManager.dismiss();
                JSONObject jo = null;
                try {
                    jo = new JSONObject(json);

                    // Zero means success here, matching the ESB convention used on the credit
                    // screen.
                    if (result == 0) {
                        finish();
                        appManager.showTaost(jo.getString("ResultMessage"));
                    } else {
                        appManager.showTaost(jo.getString("ResultMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new SystemErrorListenter() {
            @Override
            public void error(VolleyError error) {
                loadManager.dismiss();
                appManager.showTaost(error.getMessage());
            }
        }, 60L);
    }
}
