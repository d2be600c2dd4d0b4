/*
 * A title-less dialog that shows a mobile number and an input for a code. It cannot be closed by
 * touching outside. Each constructor calls init, which binds the views and routes both buttons to
 * onClick. onClick only invokes whichever DelayedCallListenter is registered, without dismissing
 * the dialog. Callers read the entered code with getcode.
 */
package com.daldetec.loan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daldetec.loan.R;
import com.daldetec.loan.listenter.DelayedCallListenter;
import com.daldetec.maf.common.AppManager;
import com.daldetec.maf.common.http.HttpUtil;

public class SecurityDialog extends Dialog implements View.OnClickListener {
    private TextView mobileText;
    private EditText codeEditText;
    private Button cancelBtn;
    private Button confirmBtn;

    private DelayedCallListenter cancelDelayedCallListenter;
    private DelayedCallListenter confirmDelayedCallListenter;

    private AppManager appManager = AppManager.getInstance();
    private HttpUtil httpUtil = HttpUtil.getInstance();
    private Context context;

    public SecurityDialog(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SecurityDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        init();
    }

    protected SecurityDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        init();
    }

    private void init() {
        // This must come before setContentView; requesting the feature afterwards makes the
        // platform throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only outside touches are blocked; the back key still cancels the dialog, since
        // cancelability is left at its default.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.ppd_v3_security_dialog);
        mobileText = (TextView) findViewById(R.id.mobile_text);
        codeEditText = (EditText) findViewById(R.id.withhold_code);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

    }

    /**
     * Relies on init having bound mobileText, which every constructor does.
     */
    public void setMobile(String mobile) {
        mobileText.setText(mobile);
    }


    /**
     * Listeners are looked up at click time; if none is registered for a button, the tap does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_btn) {
            if (cancelDelayedCallListenter != null) {
                cancelDelayedCallListenter.delayedCall();
            }
        } else if (id == R.id.confirm_btn) {
            if (confirmDelayedCallListenter != null) {
                confirmDelayedCallListenter.delayedCall();
            }
        }
    }


    /**
     * Setters may be called before or after show, since onClick reads the fields on each tap.
     */
    public void setCancelDelayedCallListenter(DelayedCallListenter cancelDelayedCallListenter) {
        this.cancelDelayedCallListenter = cancelDelayedCallListenter;
    }

    public void setConfirmDelayedCallListenter(DelayedCallListenter confirmDelayedCallListenter) {
        this.confirmDelayedCallListenter = confirmDelayedCallListenter;
    }

    /**
     * Returns the field's current text unchanged: possibly empty, with no trimming or validation.
     */
    public String getcode() {
        return codeEditText.getText().toString();
    }
}
