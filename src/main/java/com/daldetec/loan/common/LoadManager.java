/*
 * Singleton, reference-counted loading dialog. Each show increments loadCount, and only the step
 * from 0 to 1 opens a ProgressDialog. Each dismiss decrements the count and closes the dialog at
 * 0, so concurrent requests share one dialog that closes after the last one ends. A show from a
 * different Context resets the count.
 */
package com.daldetec.loan.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.daldetec.loan.DaldeTecApplication;
import com.daldetec.loan.R;
import com.daldetec.maf.common.AppManager;

public class LoadManager {

    private Context mContext;
    private ProgressDialog progressDialog;
    static LoadManager instance;
    private Handler mHandler = new Handler(DaldeTecApplication.getInstance().getMainLooper());
    int loadCount = 0;

    public static LoadManager getInstance() {
        if (instance == null) {
            instance = new LoadManager();
        }
        return instance;
    }

    public void show(Context context) {
        if (mContext != null) {
            // For example, with a count of 2 from screen A, a show from screen B resets to 0 and
            // then counts 1. If A's dialog is still showing, it is kept and no new dialog is made.
            if (!mContext.equals(context)) {
                AppManager.getInstance().setLog("LoadManager", "重置");
                loadCount = 0;
            }
            mContext = context;
        } else {
            mContext = context;
        }
        // A negative count left when dismiss threw before resetting is clamped to 0, so the next
        // show still opens the dialog.
        if (loadCount < 0) {
            loadCount = 0;
        }

        loadCount++;
        if (loadCount == 1) {
            try {
                if (progressDialog == null || !progressDialog.isShowing()) {
                    progressDialog = new ProgressDialog(context, R.style.ppd_loading_dialog);
                    progressDialog.setMessage("加载中...");
                    progressDialog.setCanceledOnTouchOutside(false);
                    // The user can close the dialog with back but not by touching outside it.
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // After the user closes the dialog the count is 0. A later dismiss
                            // takes it to -1, and dismiss then resets it to 0.
                            loadCount = 0;
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void dismiss() {
        loadCount--;
        // Two shows and then one dismiss give 2 → 1, so the dialog stays open. The second dismiss
        // reaches 0 and closes it.
        if (loadCount <= 0) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                loadCount = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
