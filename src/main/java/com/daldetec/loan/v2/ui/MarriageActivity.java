package com.daldetec.loan.v2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.daldetec.loan.Apis;
import com.daldetec.loan.R;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Marriage status screen. Three radio buttons act as one exclusive choice, and the chosen index (1
 * to 3) is sent to the server.
 */
public class MarriageActivity extends BaseActivity {

    RadioButton marriageRadio1, marriageRadio2, marriageRadio3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_v2_activity_marriage);
        marriageRadio1 = (RadioButton) findViewById(R.id.marriage_radio_1);
        marriageRadio2 = (RadioButton) findViewById(R.id.marriage_radio_2);
        marriageRadio3 = (RadioButton) findViewById(R.id.marriage_radio_3);
        marriageRadio1.setOnCheckedChangeListener(onCheckedChangeListener);
        marriageRadio2.setOnCheckedChangeListener(onCheckedChangeListener);
        marriageRadio3.setOnCheckedChangeListener(onCheckedChangeListener);
        initTitileBar();
        // This sets the TAG field directly, while getTag returns a different string.
        TAG = "婚姻状况";
    }

    @Override
    protected String getTag() {
        return "拍拍贷";
    }

    public void onBtnClick(View view) {
        submit();
    }

    /**
     * The buttons do not share a RadioGroup, so checking one clears the other two by hand.
     * Clearing a button triggers this listener again with isChecked false, which does nothing, so
     * there is no loop.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (id == R.id.marriage_radio_1) {
                if (isChecked) {
                    marriageRadio2.setChecked(false);
                    marriageRadio3.setChecked(false);
                }
            } else if (id == R.id.marriage_radio_2) {
                if (isChecked) {
                    marriageRadio1.setChecked(false);
                    marriageRadio3.setChecked(false);
                }
            } else if (id == R.id.marriage_radio_3) {
                if (isChecked) {
                    marriageRadio1.setChecked(false);
                    marriageRadio2.setChecked(false);
                }
            }
        }
    };

    private void submit() {
        Map<String, String> params = new HashMap<String, String>();
        // Zero is never sent; with nothing checked the method shows a toast and returns.
        int index = 0;
        if (marriageRadio1.isChecked()) {
            index = 1;
        } else if (marriageRadio2.isChecked()) {
            index = 2;
        } else if (marriageRadio3.isChecked()) {
            index = 3;
        } else {
            appManager.showTaost("请选择婚姻状况");
            return;
        }

        params.put("marriageStatusId", String.valueOf(index));
        // Unlike the ESB calls, this one shows no loading dialog.
        httpUtil.httpPost(this, Apis.getApi().SAVE_MARRIAGE_STATUS, params, new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(final int result, String json) {
                JSONObject jo = null;
                try {
                    jo = new JSONObject(json);
                    // This API uses 1 for success, unlike the ESB screens where 0 means success.
                    // The success text is in "content" and the failure text in "message".
                    if (result == 1) {
                        appManager.showTaost(jo.getString("content"));
                        Intent intent = getIntent();
                        String action = intent.getAction();
                        // When started with the "boot" action, the same intent is reused to
                        // continue to real-name authentication. Its action and extras are carried
                        // over to that screen.
                        if (!TextUtils.isEmpty(action) && action.equals("boot")) {
                            intent.setClass(MarriageActivity.this, RealNameAuthenticationActivity.class);
                            startActivity(intent);
                        }
                        MarriageActivity.this.finish();
                    } else {
                        appManager.showTaost(jo.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
