package com.daldetec.loan;

import android.app.Activity;
import android.app.Application;

/**
 * The loan SDK's entry for the host app.
 */
public final class PPDLoanAgent {

	private static final PPDLoanAgent instance = new PPDLoanAgent();

	public static PPDLoanAgent getInstance() {
		return instance;
	}

	/** called once from the host's Application: the SDK's screens and helpers read this context */
	public void initApplication(Application application) {
		DaldeTecApplication.init(application);
	}

	/** the host's splash screen was created */
	public void onLaunchCreate(Activity activity) {
	}

	/** the host's splash screen is showing */
	public void onLaunchResume(Activity activity) {
	}

	/** opens the SDK's loan screens */
	public void initLaunch(Activity activity) {
	}

	/** the host's user logged out */
	public void logout(Activity activity) {
	}
}
