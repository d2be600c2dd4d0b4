package com.daldetec.loan.ui;

/**
 * Password reset ("forgot password" of the login screen). Its form and calls come with the reset
 * job; after a successful reset toPage runs, which subclasses override to go elsewhere.
 */
public class ResetPwdActivity extends BaseActivity {

	protected void toPage() {
		finish();
	}
}
