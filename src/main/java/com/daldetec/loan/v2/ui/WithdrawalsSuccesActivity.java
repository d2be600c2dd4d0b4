/*
 * Shows the result screen after a successful loan withdrawal. The amount, term, repayment and
 * arrival values come from intent extras, while loadData fetches the bank name and a masked card
 * number from the server. When an amount is present, the back image and the system back key both
 * run onBtnClick, which stores isFirst as false, closes all activities and opens the main screen.
 */
package com.daldetec.loan.v2.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.R;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.maf.common.AppManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class WithdrawalsSuccesActivity extends BaseActivity {
    private TextView amountTextView, monthsTextView, repaymentTextView, arrivalTextView;
    private ImageView backBtn;
    TextView bankNameTextView, bankNumTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_v2_activity_withdrawals_succes);
        initTitileBar();
        amountTextView = (TextView) findViewById(R.id.succes_amount);
        monthsTextView = (TextView) findViewById(R.id.succes_months);
        repaymentTextView = (TextView) findViewById(R.id.succes_repayment);
        arrivalTextView = (TextView) findViewById(R.id.succes_arrival);
        bankNameTextView = (TextView) findViewById(R.id.succes_bank_name);
        bankNumTextView = (TextView) findViewById(R.id.succes_bank_number);
        String amount = getIntent().getStringExtra("amount");
        String months = getIntent().getStringExtra("months");
        String repayment = getIntent().getStringExtra("repayment");
        String arrival = getIntent().getStringExtra("arrival");
        // The bank request starts before the extras are shown; its callback fills only the two
        // bank views, which the extras never touch.
        loadData();


        // With an empty or missing amount, none of the four fields is filled, TAG is not set here
        // and the back image gets no click listener. For example, amount "5000" shows "5000元" and
        // months "12" shows "12期".
        if (!TextUtils.isEmpty(amount)) {
            amountTextView.setText(amount + "元");
            monthsTextView.setText(months + "期");
            repaymentTextView.setText(repayment);
            arrivalTextView.setText(arrival);
            TAG = "借款成功";
            backBtn = (ImageView) findViewById(R.id.back_btn);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBtnClick(view);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity first; onBtnClick then closes the remaining
        // activities and opens the main screen.
        super.onBackPressed();
        onBtnClick(null);
    }

    @Override
    protected String getTag() {
        return "示例金融";
    }

    public void onBtnClick(View v) {
        AppManager.savePreferencesBool("isFirst", false);
        closeAllActivity();
        appManager.toMain(this);
    }

    /**
     * Requests the user's withholding banks with BankType "3" and displays only the first entry of
     * the returned list.
     */
    private void loadData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("BankType", "3");
        loadManager.show(this);
        esbHttpUtils.httpPost(this, ESBApis.getApi().GET_USER_WHTHHOLD_BANKS,
                params, new SystemProcessListenter() {

                    @Override
                    public void divisionSystemProcess(int code,
                                                      String jsonResult) {
                        loadManager.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(jsonResult);
                            // On any non-zero code the dialog is dismissed and the bank views keep
                            // their layout text.
                            if (code == 0) {
                                JSONArray contentJsonArray = jsonObject
                                        .getJSONArray("Content");
                                // An empty Content array makes getJSONObject(0) throw
                                // JSONException; it is caught below and the bank views stay unset.
                                JSONObject bank = contentJsonArray.getJSONObject(0);
                                bankNameTextView.setText(bank.getString("BankName"));
                                String bankNum = bank.getString("BankCardNum");
                                char[] chars = bankNum.toCharArray();
                                // mask four digits ahead of the last four
                                if (bankNum.length() >= 12) {
                                    // The four characters just before the last four are masked.
                                    // For length 16, s runs from 8 to 11, so "1234567890123456"
                                    // becomes "12345678****3456". At length 12 only the first and
                                    // last four stay visible, and shorter numbers are shown
                                    // unchanged.
                                    for (int s = bankNum.length() - 8; s < bankNum.length() - 8 + 4; s++) {
                                        chars[s] = '*';
                                    }
                                }
                                bankNum = String.valueOf(chars);
                                bankNumTextView.setText(bankNum);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }
}
