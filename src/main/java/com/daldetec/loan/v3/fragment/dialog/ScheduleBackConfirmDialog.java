/*
 * Reuses ConfirmDialog unchanged except for the two button captions, which come from
 * schedule-specific string resources; it is shown through ConfirmDialog.showDialog with this
 * class.
 */
package com.daldetec.loan.v3.fragment.dialog;

import com.daldetec.loan.R;

public class ScheduleBackConfirmDialog extends ConfirmDialog {

    @Override
    public CharSequence getPositiveBtnTitle() {
        return getString(R.string.ppd_dialog_schedule_btn_positive);
    }

    @Override
    public CharSequence getNegativeBtnTitle() {
        return getString(R.string.ppd_dialog_schedule_btn_negative);
    }
}
