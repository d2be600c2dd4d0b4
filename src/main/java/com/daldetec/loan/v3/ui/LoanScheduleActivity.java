package com.daldetec.loan.v3.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daldetec.loan.DaldeTecApplication;
import com.daldetec.loan.R;
import com.daldetec.loan.adapter.ScheduleAdapter;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.loan.v3.fragment.dialog.ConfirmDialog;
import com.daldetec.loan.v3.fragment.dialog.ScheduleBackConfirmDialog;
import com.daldetec.maf.utils.ToastUtils;

import java.util.ArrayList;

/**
 * A loan schedule: the list of steps a subclass loads with requestData, a reload row after a failed
 * request, and the warning asked before leaving (stay is positive, leave negative).
 */
public abstract class LoanScheduleActivity extends BaseActivity implements ConfirmDialog.OnButtonsClickCallback {

    private ScheduleAdapter mAdapter;
    private View mReloadView;

    @Override
    protected String getTag() {
        return DaldeTecApplication.getInstance().getString(R.string.ppd_loan_schedule_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_activity_loan_schedule);
        initTitileBar();
        ListView list = (ListView) findViewById(R.id.schedule_list);
        list.setAdapter(mAdapter = new ScheduleAdapter(this));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Every row must be a ScheduleAdapter.ActionStep, or the cast throws; the click goes
            // to that step with the row's view.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ScheduleAdapter.ActionStep) mAdapter.getItem(position)).onClick(view);
            }
        });
        mReloadView = findViewById(R.id.pro_reload);
        mReloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
    }

    /**
     * The reload row calls this again, so it must cope with running more than once.
     */
    abstract void requestData();

    void showLoading() {
        loadManager.show(this);
    }

    void dismissLoading() {
        loadManager.dismiss();
    }

    /**
     * This hides the reload row only; the loader stays until dismissLoading is called.
     */
    void onRequestFinished() {
        mReloadView.setVisibility(View.GONE);
    }

    /**
     * The error path dismisses the loader, offers the reload row, then shows msg.
     */
    void onRequestError(String msg) {
        dismissLoading();
        mReloadView.setVisibility(View.VISIBLE);
        ToastUtils.getStance(this).showShortToast(msg);
    }

    void updateStepsData(ArrayList<ScheduleAdapter.Step> steps) {
        mAdapter.update(steps);
    }

    void showBackWarningDialog() {
        ConfirmDialog.showDialog(getSupportFragmentManager(), ScheduleBackConfirmDialog.class,
                getString(R.string.ppd_dialog_schedule_title));
    }

    /**
     * Positive means stay: only the dialog closes.
     */
    @Override
    public void onPositiveBtnClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    /**
     * Negative means leave: the dialog closes before the activity finishes.
     */
    @Override
    public void onNegativeBtnClick(DialogFragment dialog) {
        dialog.dismiss();
        finish();
    }
}
