package com.daldetec.loan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.ESB.ESBHttpUtils;
import com.daldetec.loan.R;
import com.daldetec.loan.listenter.DelayedCallListenter;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.maf.common.AppManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Confirms a repayment withheld from the bank card: amount, card, fee and the SMS code, which the
 * gateway sends when the dialog shows (SEND_WITHHOLD_CODE); the buttons only forward to the listeners
 * (as SecurityDialog).
 */
public class WithholdDialog extends Dialog implements View.OnClickListener {
    private TextView amountText;
    private TextView numText;
    private TextView feeText;
    private EditText codeEditText;
    /**
     * This holds the value given to setFeeMoney. updateAmount changes neither this field nor the
     * fee text.
     */
    private String feeMoney = "";

    private DelayedCallListenter cancelDelayedCallListenter;
    private DelayedCallListenter confirmDelayedCallListenter;

    public WithholdDialog(Context context) {
        super(context);
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ppd_withhold_dialog);
        amountText = (TextView) findViewById(R.id.amount_text);
        numText = (TextView) findViewById(R.id.bank_number);
        feeText = (TextView) findViewById(R.id.fee_money_text);
        codeEditText = (EditText) findViewById(R.id.withhold_code);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);
    }

    public void setAmount(String amount) {
        amountText.setText(amount);
    }

    public void setNum(String num) {
        numText.setText(num);
    }

    public void setFeeMoney(String fee) {
        feeMoney = fee;
        feeText.setText(fee);
    }

    /** The amount withheld is the repayment and its fee. */
    public void updateAmount(String amount, String fee) {
        // Example: "100" and "1.5" give "101.50". The format uses the default locale. A value that
        // is not a number throws NumberFormatException.
        amountText.setText(String.format("%.2f", Double.parseDouble(amount) + Double.parseDouble(fee)));
    }

    public String getFeeMoney() {
        return feeMoney;
    }

    /** The SMS code as typed. */
    public String getBankCode() {
        return codeEditText.getText().toString();
    }

    @Override
    public void show() {
        // Every show sends a new code request with what the views hold at that moment. setNum and
        // the amount must be set before show.
        super.show();
        Map<String, String> map = new HashMap<String, String>();
        map.put("BankAccountId", numText.getText().toString());
        map.put("Amount", amountText.getText().toString());
        ESBHttpUtils.getInstance().httpPost(getContext(), ESBApis.getApi().SEND_WITHHOLD_CODE, map, new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int code, String json) {
                try {
                    // The message is shown whatever the code. A reply without ResultMessage is
                    // only logged.
                    AppManager.getInstance().showTaost(new JSONObject(json).getString("ResultMessage"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setCancelDelayedCallListenter(DelayedCallListenter listenter) {
        cancelDelayedCallListenter = listenter;
    }

    public void setConfirmDelayedCallListenter(DelayedCallListenter listenter) {
        confirmDelayedCallListenter = listenter;
    }

    @Override
    public void onClick(View v) {
        // Any view other than the confirm button counts as cancel. Neither button dismisses the
        // dialog; the listeners must do that.
        DelayedCallListenter listenter = v.getId() == R.id.confirm_btn ? confirmDelayedCallListenter
                : cancelDelayedCallListenter;
        if (listenter != null) {
            listenter.delayedCall();
        }
    }
}
