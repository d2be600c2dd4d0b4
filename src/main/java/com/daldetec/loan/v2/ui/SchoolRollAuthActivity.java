package com.daldetec.loan.v2.ui;

import com.daldetec.loan.ui.BaseActivity;

/**
 * School-roll authorisation (the auth list's code 107); its form and call come with the
 * authorisations job.
 */
public class SchoolRollAuthActivity extends BaseActivity {
}
