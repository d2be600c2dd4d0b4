package com.daldetec.loan.v3.ui;

import android.content.Intent;
import android.view.View;

import com.android.volley.VolleyError;
import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.R;
import com.daldetec.loan.listenter.SystemErrorListenter;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.ui.LoginActivity;
import com.daldetec.maf.common.AppManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The login of the new-user flow (the register screen's login link): "forgot password" opens the
 * new-user reset, and a successful login routes the way register and reset do.
 */
public class NewsLoginActivity extends LoginActivity {

    @Override
    public void onBtnClick(View view) {
        if (view.getId() == R.id.forgot_textview) {
            startActivity(new Intent(this, NewsResetPwdActivity.class));
        } else {
            super.onBtnClick(view);
        }
    }

    @Override
    protected void toPage() {
        SystemProcessListenter listener = new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int requestStatus, String json) {
                try {
                    boolean isFirst = new JSONObject(json).getBoolean("IsNewUser");
                    // The flag is stored so the error path can fall back on the last answer.
                    AppManager.savePreferencesBool("isFirst", isFirst);
                    toMain(isFirst);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This is called after toMain, so the next main screen is started before the stack
                // closes.
                closeAllActivity();
            }
        };
        SystemErrorListenter errorListener = new SystemErrorListenter() {
            @Override
            public void error(VolleyError error) {
                // Without the server's answer the last stored flag decides.
                toMain(AppManager.getPreferencesBool("isFirst"));
                closeAllActivity();
            }
        };
        // The request takes no parameters.
        esbHttpUtils.httpPost(this, ESBApis.getApi().IS_FIRST_USER_FOR_APP, new HashMap<String, String>(),
                listener, errorListener);
    }

    private void toMain(boolean isFirst) {
        startActivity(new Intent(this, isFirst ? NewsMainActivity.class : MainActivity.class));
    }
}
