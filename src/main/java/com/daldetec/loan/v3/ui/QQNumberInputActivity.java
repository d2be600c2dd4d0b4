/*
 * Hosts only the QQ number input dialog: a successful entry sets RESULT_OK without closing the
 * screen, and the activity finishes once the dialog is dismissed.
 */
package com.daldetec.loan.v3.ui;

import android.os.Bundle;

import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.loan.v3.fragment.dialog.QQNumberInputDialog;

public class QQNumberInputActivity extends BaseActivity implements QQNumberInputDialog.DialogCallback {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QQNumberInputDialog.show(getSupportFragmentManager());
    }

    @Override
    public void onDismiss() {
        finish();
    }

    @Override
    public void onSuccess() {
        setResult(RESULT_OK);
    }
}
