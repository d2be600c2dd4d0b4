package com.daldetec.loan.v3.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.R;
import com.daldetec.loan.adapter.V3MonthAdapter;
import com.daldetec.loan.common.AmountManager;
import com.daldetec.loan.dialog.SecurityDialog;
import com.daldetec.loan.listenter.DelayedCallListenter;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.model.Rates;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.loan.v2.ui.WithdrawalsSuccesActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The withdraw screen (the progress screen's loan step, with the int extra "userStutas", and the
 * last step of WithdrawalsNavManager): an amount up to the usable one, a term from LISTING_RATES,
 * the fee and monthly repayment CALCULATEFEE gives, the SMS code when REQUIRE_MOBILE_VERIFY_CODE asks
 * for one (SEND_MOBILE_VWRIFY_CODE, SecurityDialog), then WITHDRAWAL_CASH and the receipt.
 */
public class V3WithdrawalsActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    private EditText amountEdit;
    private Spinner monthSpinner;
    private TextView usableText, rateText, repaymentText, feeText, arrivalText;
    /**
     * The first row, added in onCreate, stands for "no term chosen". Every check here treats a
     * getMonth() of 0 as that row.
     */
    private final List<Rates> rates = new ArrayList<Rates>();
    private int userStatus;
    private double usable;
    /**
     * Stays "" until SEND_MOBILE_VWRIFY_CODE answers, and withdraw sends it as it is, so it is ""
     * when no SMS code was asked for.
     */
    private String validateCodeId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_v3_activity_withdrawals);
        initTitileBar();
        // 0 when the extra is missing. The value is passed back unchanged as UserStatus on
        // WITHDRAWAL_CASH.
        userStatus = getIntent().getIntExtra("userStutas", 0);
        amountEdit = (EditText) findViewById(R.id.input_amount);
        monthSpinner = (Spinner) findViewById(R.id.month_spinner);
        usableText = (TextView) findViewById(R.id.withdrawals_amount_text);
        rateText = (TextView) findViewById(R.id.loan_rate);
        repaymentText = (TextView) findViewById(R.id.month_repayment);
        feeText = (TextView) findViewById(R.id.loan_fee);
        arrivalText = (TextView) findViewById(R.id.arrival_amount);
        // Added before the first adapter so the spinner has a selected item from the start.
        // calculateFee, submit and withdraw all read selectedRates() without waiting for
        // LISTING_RATES.
        rates.add(new Rates());
        showRates();
        monthSpinner.setOnItemSelectedListener(this);
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                calculateFee();
            }
        });
        findViewById(R.id.withdrawals_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // usable stays 0 until this answers, so until then submit turns down any positive amount
        // as over the limit.
        AmountManager.getInstance().getUserAmount(this, new AmountManager.AmountListenter() {
            @Override
            public void divisionSystemProcess(double usableAmount, double amount, double waittingPayAmount) {
                usable = usableAmount;
                usableText.setText(appManager.toIntegerStr(usableAmount) + "元");
                // Fills in the amount only if the user has typed nothing. setText fires
                // afterTextChanged, so this also starts calculateFee.
                if (TextUtils.isEmpty(amountEdit.getText())) {
                    amountEdit.setText(appManager.toIntegerStr(usableAmount));
                }
            }
        });
        loadRates();
    }

    @Override
    protected String getTag() {
        return "借款";
    }

    private void showRates() {
        monthSpinner.setAdapter(new V3MonthAdapter(this, rates, getString(R.string.ppd_ac_withdraw_spinner_adapter_title)));
    }

    private void loadRates() {
        // The terms from the gateway are appended after the placeholder row. A new adapter is set
        // so the spinner shows them. A non-zero code shows ResultMessage, and an unreadable answer
        // is only logged.
        esbHttpUtils.httpPost(this, ESBApis.getApi().LISTING_RATES, new HashMap<String, String>(), new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int code, String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (code == 0) {
                        rates.addAll(JSON.parseArray(json.getString("Content"), Rates.class));
                        showRates();
                    } else {
                        appManager.showTaost(json.getString("ResultMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private Rates selectedRates() {
        return (Rates) monthSpinner.getSelectedItem();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Rates selected = selectedRates();
        // Shows the rate as a percent with two decimals, e.g. 0.0125 → "1.25%". The placeholder
        // row shows nothing.
        rateText.setText(selected.getMonth() == 0 ? "" : String.format("%.2f%%", selected.rate * 100));
        calculateFee();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /** The fee, monthly repayment and arrival of the amount and term shown, as the gateway computes them. */
    private void calculateFee() {
        final String amount = amountEdit.getText().toString();
        // The selection is null while the spinner holds no item.
        final int month = selectedRates() == null ? 0 : selectedRates().getMonth();
        // No request is made for an empty amount or the placeholder term. The old fee texts stay
        // as they are.
        if (TextUtils.isEmpty(amount) || month == 0) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("Amount", amount);
        map.put("Month", String.valueOf(month));
        esbHttpUtils.httpPost(this, ESBApis.getApi().CALCULATEFEE, map, new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int code, String data) {
                // a late answer for an amount or term no longer shown is dropped
                if (code != 0 || !amount.equals(amountEdit.getText().toString()) || month != selectedRates().getMonth()) {
                    return;
                }
                try {
                    // Fee, repayment and arrival are shown as the strings the gateway sends, with
                    // 元 added. They are not parsed or rounded here.
                    JSONObject content = new JSONObject(data).getJSONObject("Content");
                    feeText.setText(content.getString("Fee") + "元");
                    repaymentText.setText(content.getString("MonthRepayment") + "元");
                    arrivalText.setText(content.getString("ArrivalAmount") + "元");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void submit() {
        final String amount = amountEdit.getText().toString();
        double value;
        try {
            // Text that does not parse counts as 0, so it gets the "enter an amount" toast. The
            // checks run in order: amount, usable limit, then term.
            value = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (value <= 0) {
            appManager.showTaost("请输入借款金额");
        } else if (value > usable) {
            appManager.showTaost("借款金额超出可用额度");
        } else if (selectedRates().getMonth() == 0) {
            appManager.showTaost(getString(R.string.ppd_ac_withdraw_spinner_adapter_title));
        } else {
            Map<String, String> map = new HashMap<String, String>();
            // The raw text is sent, not the parsed value, so "1000.0" goes out exactly as typed.
            map.put("Amount", amount);
            loadManager.show(this);
            // Content true means an SMS code is needed before withdrawing. False withdraws at once
            // with an empty code.
            esbHttpUtils.httpPost(this, ESBApis.getApi().REQUIRE_MOBILE_VERIFY_CODE, map, new SystemProcessListenter() {
                @Override
                public void divisionSystemProcess(int code, String data) {
                    // Dismissed before parsing, so the loading view closes on every answer that
                    // reaches the listener.
                    loadManager.dismiss();
                    try {
                        JSONObject json = new JSONObject(data);
                        if (code != 0) {
                            appManager.showTaost(json.getString("ResultMessage"));
                        } else if (json.getBoolean("Content")) {
                            sendCode();
                        } else {
                            withdraw("");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void sendCode() {
        loadManager.show(this);
        esbHttpUtils.httpPost(this, ESBApis.getApi().SEND_MOBILE_VWRIFY_CODE, new HashMap<String, String>(), new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int code, String data) {
                loadManager.dismiss();
                try {
                    JSONObject json = new JSONObject(data);
                    if (code != 0) {
                        appManager.showTaost(json.getString("ResultMessage"));
                        return;
                    }
                    // Kept for WITHDRAWAL_CASH, which needs both this id and the typed code.
                    // Content is the mobile number the dialog shows.
                    validateCodeId = json.getString("ValidateCodeID");
                    final SecurityDialog dialog = new SecurityDialog(V3WithdrawalsActivity.this);
                    dialog.setMobile(json.getString("Content"));
                    dialog.setCancelDelayedCallListenter(new DelayedCallListenter() {
                        @Override
                        public void delayedCall() {
                            dialog.dismiss();
                        }
                    });
                    dialog.setConfirmDelayedCallListenter(new DelayedCallListenter() {
                        @Override
                        public void delayedCall() {
                            dialog.dismiss();
                            // Only confirm withdraws. Cancel just closes the dialog, and a later
                            // submit asks for a new code.
                            withdraw(dialog.getcode());
                        }
                    });
                    dialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void withdraw(String validateCode) {
        // Amount and term are read again at send time. What is on screen now is what gets sent and
        // what the receipt shows.
        final String amount = amountEdit.getText().toString();
        final String months = String.valueOf(selectedRates().getMonth());
        Map<String, String> map = new HashMap<String, String>();
        map.put("Amount", amount);
        map.put("Month", months);
        map.put("ValidateCode", validateCode);
        map.put("ValidateCodeID", validateCodeId);
        map.put("UserStatus", String.valueOf(userStatus));
        loadManager.show(this);
        esbHttpUtils.httpPost(this, ESBApis.getApi().WITHDRAWAL_CASH, map, new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int code, String data) {
                loadManager.dismiss();
                try {
                    JSONObject json = new JSONObject(data);
                    if (code != 0) {
                        appManager.showTaost(json.getString("ResultMessage"));
                        return;
                    }
                    // The receipt gets the amount and term as sent, plus the repayment and arrival
                    // from this answer.
                    JSONObject content = json.getJSONObject("Content");
                    Intent intent = new Intent(V3WithdrawalsActivity.this, WithdrawalsSuccesActivity.class);
                    intent.putExtra("amount", amount);
                    intent.putExtra("months", months);
                    intent.putExtra("repayment", content.getString("MonthRepayment"));
                    intent.putExtra("arrival", content.getString("ArrivalAmount"));
                    startActivity(intent);
                    // Finished so that going back from the receipt does not return to this form.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
