/*
 * Extends a successful raise submission: after the base handling, the shared PollingManager task
 * is started with this activity.
 */
package com.daldetec.loan.v3.ui;

import com.daldetec.loan.polling.PollingManager;

public class RaisedActivity extends RaisedBaseActivity {

	@Override
	protected void onRaisedResponseSuccess(String messge) {
		super.onRaisedResponseSuccess(messge);
		startPollingSchedule();
	}

	private void startPollingSchedule(){
		PollingManager.getInstance().startTask(this);
	}
}
