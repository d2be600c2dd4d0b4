/*
 * A title-less dialog that shows an amount and two buttons whose labels and actions depend on the
 * state passed to setData. In state 1, confirm opens RaisedActivity and cancel goes to
 * toUserInfoListener. In state 2, confirm invokes the listener and cancel opens RaisedActivity.
 * Other states leave the buttons without handlers. The amount is always shown with a "￥" prefix.
 */
package com.daldetec.loan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.daldetec.loan.R;
import com.daldetec.loan.listenter.DelayedCallListenter;
import com.daldetec.loan.ui.UserInfoActivity;
import com.daldetec.loan.v3.ui.RaisedActivity;
import com.daldetec.maf.common.AppManager;

public class PushDialog extends Dialog {

    private TextView amountText;
    private Button cancelBtn;
    private Button confirmBtn;
    Context mContext;
    DelayedCallListenter listenter;

    /**
     * Consulted only by toUserInfoListener at click time; it holds the last value passed to
     * setData.
     */
    int manuakkyStatus;

    public PushDialog(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public PushDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        init();
    }

    protected PushDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    private void init() {
        // The feature must be requested before setContentView; requesting it afterwards makes the
        // platform throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ppd_v3_push_dialog);
        amountText = (TextView) findViewById(R.id.amount_text);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);

    }

    public void setData(int state, String amount, DelayedCallListenter listenter, int manuakkyStatus) {
        this.listenter = listenter;
        this.manuakkyStatus = manuakkyStatus;

        // For example, setData(2, "500", l, 1) gives a confirm button that calls l and a cancel
        // button that opens RaisedActivity, with "￥500" shown.
        switch (state) {
            case 1:
                if (cancelBtn != null) {
                    confirmBtn.setText("继续绑定");
                    confirmBtn.setOnClickListener(toRaisedListener);
                    cancelBtn.setText("人工提额");
                    cancelBtn.setOnClickListener(toUserInfoListener);
                }
                break;
            case 2:
                if (confirmBtn != null) {
                    confirmBtn.setText("立即借款");
                    confirmBtn.setOnClickListener(toWithdrawalsListener);
                    cancelBtn.setText("继续绑定");
                    cancelBtn.setOnClickListener(toRaisedListener);
                }
                break;

            default:
                break;

        }
        // The amount is inserted as given, with no number formatting; "1200.5" shows as "￥1200.5".
        amountText.setText(String.format("￥%s", amount));

    }

    /**
     * Field initializers run before the constructor body, so these listeners already exist when
     * setData assigns them.
     */
    View.OnClickListener toWithdrawalsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listenter != null) {
                listenter.delayedCall();
            }
        }
    };

    View.OnClickListener toRaisedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The activity is started from the dialog's context, and the dialog itself stays open.
            mContext.startActivity(new Intent(mContext, RaisedActivity.class));
        }
    };

    View.OnClickListener toUserInfoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only statuses 1 and 4 open UserInfoActivity; any other value shows a toast and stays
            // on the dialog.
            if (manuakkyStatus == 1 || manuakkyStatus == 4) {
                //跳到人工提额界面
                mContext.startActivity(new Intent(mContext, UserInfoActivity.class));
            } else {
                AppManager.getInstance().showTaost("您已经做过人工审核，请耐心等待");
            }
        }
    };
}
