/*
 * Reuses the reset-password screen but replaces its next-screen step. After the reset, toPage asks
 * the server whether the account is new, stores the answer under isFirst, opens NewsMainActivity
 * for a new user or MainActivity otherwise, and closes all activities.
 */
package com.daldetec.loan.v3.ui;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.listenter.SystemErrorListenter;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.ui.ResetPwdActivity;
import com.daldetec.maf.common.AppManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class NewsResetPwdActivity extends ResetPwdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void toPage() {
        isFirstUser();
    }

    /**
     * Sends an empty parameter map. The reply's IsNewUser flag chooses the destination and is
     * saved so that later failures can fall back on it.
     */
    private void isFirstUser() {
        HashMap<String, String> params = new HashMap<String, String>();

        SystemProcessListenter listener = new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int requestStatus, String json) {
                try {
                    JSONObject reply = new JSONObject(json);
                    Boolean isFirst = reply.getBoolean("IsNewUser");
                    AppManager.savePreferencesBool("isFirst", isFirst);

                    if (isFirst) {
                        startActivity(new Intent(NewsResetPwdActivity.this, NewsMainActivity.class));
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(NewsResetPwdActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Without the flag the last stored one decides, as on a network error.
                    startActivity(new Intent(NewsResetPwdActivity.this,
                            AppManager.getPreferencesBool("isFirst") ? NewsMainActivity.class : MainActivity.class));
                }
                // Runs after the parsed branch and the fallback branch alike.
                closeAllActivity();
            }
        };
        // A network error brings no reply, so the last saved isFirst decides; the dialog is
        // dismissed and all activities close.
        SystemErrorListenter errorListener = new SystemErrorListenter() {
            @Override
            public void error(VolleyError error) {
                NewsResetPwdActivity.this.loadManager.dismiss();
                if (AppManager.getPreferencesBool("isFirst")) {
                    startActivity(new Intent(NewsResetPwdActivity.this, NewsMainActivity.class));
                } else {
                    startActivity(new Intent(NewsResetPwdActivity.this, MainActivity.class));
                }
                closeAllActivity();
            }
        };

        esbHttpUtils.httpPost(this,
                ESBApis.getApi().IS_FIRST_USER_FOR_APP, params, listener,
                errorListener);
    }
}
