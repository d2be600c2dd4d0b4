package com.daldetec.loan.v3.ui;

import com.daldetec.loan.ui.BaseActivity;

/**
 * The withdraw screen (the progress screen's loan step, with the int extra "userStutas", and the
 * last step of WithdrawalsNavManager); its form and calls come with the withdraw job.
 */
public class V3WithdrawalsActivity extends BaseActivity {
}
