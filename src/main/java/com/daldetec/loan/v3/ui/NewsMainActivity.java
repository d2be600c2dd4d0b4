package com.daldetec.loan.v3.ui;

import com.daldetec.loan.ui.BaseActivity;

/**
 * The main screen of a new user (IS_FIRST_USER_FOR_APP says IsNewUser); its content comes with the
 * main-screen job.
 */
public class NewsMainActivity extends BaseActivity {
}
