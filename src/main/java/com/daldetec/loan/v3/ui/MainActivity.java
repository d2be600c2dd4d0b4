package com.daldetec.loan.v3.ui;

import com.daldetec.loan.ui.BaseActivity;

/**
 * The SDK's main screen (AppManager.toMain); its tabs come with the main-screen job.
 */
public class MainActivity extends BaseActivity {
}
