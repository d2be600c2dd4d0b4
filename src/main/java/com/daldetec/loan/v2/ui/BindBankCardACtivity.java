/*
 * Collects a bank card number, a bank and a reserved mobile number, requests an SMS verification
 * code, then submits the binding over ESB. onCreate starts two requests: one for the bank list
 * that feeds the spinner, and one for the user's real name shown in a TextView. sendCode must
 * succeed before submit can run, because its response supplies the withholding bill number that
 * submit sends along with the typed code. On a successful bind the shared withdrawal navigation
 * state is marked bound and the activity finishes with RESULT_OK.
 */
package com.daldetec.loan.v2.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.R;
import com.daldetec.loan.adapter.BankAdapter;
import com.daldetec.loan.common.WithdrawalsNavManager;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.model.Bank;
import com.daldetec.loan.task.SendCodeTask;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.loan.v3.utils.EventAgent;
import com.daldetec.maf.common.AppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindBankCardACtivity extends BaseActivity {

    private EditText bankNumberText;
    Spinner bankSpinner;
    TextView nameTextView;
    private EditText bankMobileText;
    private EditText sendCodeText;
    private Button sendCodeBtn;
    BankAdapter adapter;
    SendCodeTask sendCodeTask;
    /**
     * Bill number from the last successful send-code response. It stays null until then, and
     * submit refuses to proceed without it.
     */
    String withholdBillNon;
    private int provinceID = -1;
    private int cityID = -1;
    private int faceCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventAgent.onEvent(this, "page_start_bindCard");
        setContentView(R.layout.ppd_v2_activity_bind_card);
        bankSpinner = (Spinner) findViewById(R.id.bank_spinner);
        nameTextView = (TextView) findViewById(R.id.real_name);
        // A one-item list holding a blank Bank shows in the spinner until loadBanks replaces it.
        // This adapter is not stored in the adapter field, so sendCode and submit still show the
        // choose-bank prompt until the real list arrives.
        List<Bank> bankList = new ArrayList<Bank>();
        bankList.add(new Bank());
        bankSpinner.setAdapter(new BankAdapter(this, bankList));
        bankNumberText = (EditText) findViewById(R.id.bank_number);
        bankMobileText = (EditText) findViewById(R.id.bank_mobile);
        sendCodeText = (EditText) findViewById(R.id.bank_mobile_code);
        sendCodeBtn = (Button) findViewById(R.id.send_code_btn);
        faceCount = AppManager.getPreferencesInt("faceCount", 0);
        initTitileBar();
        // The countdown task drives the send button, and sendCode checks its state before
        // requesting another code.
        sendCodeTask = new SendCodeTask(sendCodeBtn);
        loadBanks();
        getUserDetail();
    }

    @Override
    protected String getTag() {
        return "银行卡绑定";
    }

    /**
     * Dispatches on the clicked view's id; any other id is ignored.
     */
    public void onBtnClick(View view) {
        int id = view.getId();
        if (id == R.id.send_code_btn) {
            EventAgent.onEvent(this, "click_validationCode_bindCard");
            sendCode();
        } else if (id == R.id.submit_btn) {
            EventAgent.onEvent(this, "click_save_bindCard");
            submit();
        }
    }

    private void loadBanks() {
        HashMap<String, String> map = new HashMap<String, String>();
        loadManager.show(this);
        esbHttpUtils.httpPost(this, ESBApis.getApi().GET_BANK_LIST, map, new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int result, String backString) {
                // Dismissed before parsing so that a malformed response does not leave the loading
                // dialog showing.
                loadManager.dismiss();
                try {
                    JSONObject object = new JSONObject(backString);
                    // A blank Bank goes at position 0 again, ahead of the server's list from the
                    // Content field, so index 0 stays the placeholder entry. A JSON error or a
                    // non-zero result leaves the placeholder adapter in place and adapter null.
                    if (result == 0) {
                        List<Bank> list = new ArrayList<Bank>();
                        list.add(new Bank());
                        list.addAll(JSON.parseArray(object.getString("Content"), Bank.class));
                        adapter = new BankAdapter(BindBankCardACtivity.this, list);
                        bankSpinner.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void submit() {
        Map<String, String> map = new HashMap<String, String>();
        String bankcard = bankNumberText.getText().toString();
        if (adapter == null) {
            appManager.showTaost("请选择银行");
            return;
        }
        String str_bankid = ((Bank)adapter.getItem(bankSpinner.getSelectedItemPosition())).getId();
        String mobile = bankMobileText.getText().toString();
        String code = sendCodeText.getText().toString();
        // Checks run in order and only the first failure is reported. The mobile pattern needs
        // exactly 11 digits starting with 1: 13800138000 passes, while 1380013800 (10 digits) and
        // 23800138000 fail.
        if (TextUtils.isEmpty(bankcard)) {
            appManager.showTaost("银行卡号不能为空");
        } else if(TextUtils.isEmpty(str_bankid)){
            appManager.showTaost("请选择银行");
        } else if(TextUtils.isEmpty(mobile) ){
            appManager.showTaost("手机号码不能为空");
        } else if(!mobile.matches("^1[0-9]{10}$")){
            appManager.showTaost("手机号码格式错误");
        } else if(TextUtils.isEmpty(code)){
            appManager.showTaost("验证码不能为空");
        } else if(TextUtils.isEmpty(withholdBillNon)){
            appManager.showTaost("验证码错误，请重新发送");
        } else {
            map.put("BankCardNum", bankcard);
            map.put("BankId", str_bankid);
            map.put("BankBranchId", "0");
            map.put("MobilePhone", mobile);
            map.put("ValidateCode", code);
            map.put("WithholdBillNo", withholdBillNon + "");
            map.put("Requestor", "03");
            loadManager.show(this);
            esbHttpUtils.httpPost(this, ESBApis.getApi().BIND_USER_BANK_CARD, map, new SystemProcessListenter() {
                @Override
                public void divisionSystemProcess(int result, String backString) {
                    loadManager.dismiss();
                    try {
                        JSONObject object = new JSONObject(backString);
                        if (result == 0) {
                            EventAgent.onEvent(BindBankCardACtivity.this, "save_success_bindCard");
                            appManager.showTaost(object.getString("ResultMessage"));
                            // Records the bound state in the shared WithdrawalsNavManager, then
                            // returns RESULT_OK to the caller and closes.
                            WithdrawalsNavManager.getInstance().setBankBindStatus(WithdrawalsNavManager.BANK_BOUND);//绑卡成功
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            appManager.showTaost(object.getString("ResultMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    private void getUserDetail() {
        HashMap<String, String> map = new HashMap<String, String>();
        loadManager.show(this);
        esbHttpUtils.httpPost(this, ESBApis.getApi().USER_DETAI_BYID, map, new SystemProcessListenter() {

            @Override
            public void divisionSystemProcess(int result, String backString) {
                loadManager.dismiss();
                try {
                    JSONObject object = new JSONObject(backString);
                    // Fills the name label from Content.realname. On failure the toast reads the
                    // "message" key.
                    if (result == 0) {
                        JSONObject contentObject = object.getJSONObject("Content");
                        nameTextView.setText(contentObject.getString("realname"));
                    } else {
                        appManager.showTaost(object.getString("message"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void sendCode() {
        // Does nothing unless sendCodeTask.getState() is true, so clicks while it reports false
        // are ignored.
        if (sendCodeTask.getState()) {
            Map<String, String> map = new HashMap<String, String>();
            String bankcard = bankNumberText.getText().toString();
            if (adapter == null) {
                appManager.showTaost("请选择银行");
                return;
            }
            String str_bankid = ((Bank)adapter.getItem(bankSpinner.getSelectedItemPosition())).getId();
            String mobile = bankMobileText.getText().toString();
            // Same checks as submit, minus the verification code and bill number. Here an empty
            // mobile fails the pattern and reports a format error rather than an empty-field
            // error.
            if (TextUtils.isEmpty(bankcard)) {
                appManager.showTaost("银行卡号不能为空");
            } else if(TextUtils.isEmpty(str_bankid)){
                appManager.showTaost("请选择银行");
            } else if(!mobile.matches("^1[0-9]{10}$")){
                appManager.showTaost("手机号码格式错误");
            } else {
                map.put("BankCardNum", bankcard);
                map.put("BankId", str_bankid);
                map.put("MobilePhone", mobile);
                map.put("Requestor", "04");
                loadManager.show(this);
                esbHttpUtils.httpPost(this, ESBApis.getApi().SEND_BIND_BANK_CODE, map, new SystemProcessListenter() {
                    @Override
                    public void divisionSystemProcess(int result, String backString) {
                        loadManager.dismiss();
                        try {
                            JSONObject object = new JSONObject(backString);
                            // On success the countdown starts and Content is kept as the bill
                            // number that submit will send. A later resend overwrites it.
                            if (result == 0) {
                                sendCodeTask.start();
                                withholdBillNon = object.getString("Content");
                                appManager.showTaost(object.getString("ResultMessage"));
                            } else {
                                appManager.showTaost(object.getString("ResultMessage"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }


}
