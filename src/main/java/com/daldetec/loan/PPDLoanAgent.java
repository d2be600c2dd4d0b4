package com.daldetec.loan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.daldetec.loan.ESB.ESBHttpUtils;
import com.daldetec.loan.listenter.DelayedCallListenter;
import com.daldetec.loan.polling.PollingCoreService;
import com.daldetec.loan.polling.PollingManager;
import com.daldetec.loan.v3.ui.MainActivity;
import com.daldetec.loan.v3.ui.NewsMainActivity;
import com.daldetec.loan.v3.ui.NewsRegisterActivity;
import com.daldetec.maf.common.AppManager;
import com.daldetec.maf.common.http.HttpUtil;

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

	/** the host's splash screen was created: the legacy gateway's keys and clock, which live in memory only */
	public void onLaunchCreate(Activity activity) {
		// Nothing waits for the init reply here, so the listener is empty.
		HttpUtil.getInstance().initApp(activity, new DelayedCallListenter() {
			@Override
			public void delayedCall() {
			}
		});
	}

	/** the host's splash screen is showing: the ESB gateway's keys, as checkKeyOrPost fetches them */
	public void onLaunchResume(Activity activity) {
		// Fetched only when no key is held, so returning to the splash screen doesn't fetch again.
		if (TextUtils.isEmpty(ESBHttpUtils.getInstance().clientPrivateKey)) {
			ESBHttpUtils.getInstance().getClientCryptoKey(activity, null);
		}
	}

	/**
	 * opens the SDK's loan screens: register when logged out, else the main screen of a new user
	 * (the per-user "isFirst") or the normal one, and above it the progress once after a polling
	 * notification
	 */
	public void initLaunch(Activity activity) {
		// The logged-out path never reaches the progress page.
		if (!AppManager.getInstance().isLogin(activity)) {
			activity.startActivity(new Intent(activity, NewsRegisterActivity.class));
			return;
		}
		boolean isFirst = AppManager.getPreferencesBool("isFirst");
		activity.startActivity(new Intent(activity, isFirst ? NewsMainActivity.class : MainActivity.class));
		// Started after the main screen, so the progress page lands above it.
		PollingCoreService.toPageOneShot(activity);
	}

	/** the host's user logged out: as the account tab's logout, polling stopped and the login dropped */
	public void logout(Activity activity) {
		// Polling and its notifications end before the login is dropped, so nothing of the old
		// user is left showing.
		PollingManager.getInstance().stopTask(activity);
		PollingCoreService.clearNotifyAmountValue(activity);
		PollingCoreService.clearNotify(activity);
		AppManager.getInstance().exitLogin();
	}
}
