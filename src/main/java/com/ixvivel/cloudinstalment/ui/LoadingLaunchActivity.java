/*
 * A splash screen that shows a loading layout, runs the bundled SDKs' launch hooks, and after
 * three seconds hands off to the main tab screen. The delay goes through a static handler that
 * holds only a weak reference, so a pending message does not keep a closed activity alive. That
 * handler also starts the new-version check service when two days have passed since the stored
 * "lastUpdateTime" and a network is available. Back presses are swallowed while the splash is
 * shown.
 */
package com.ixvivel.cloudinstalment.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.cyvedor.util.AnimationUtil;
import com.cyvedor.util.NetworkState;
import com.cyvedor.util.PreferenceStore;
import com.stat.agent.Analytics;
import com.talrezo.analytics.DeviceInfoCollector;
import com.ixvivel.cloudinstalment.R;
import com.ixvivel.cloudinstalment.service.CheckNewVersionService;
import com.daldetec.loan.PPDLoanAgent;

import java.lang.ref.WeakReference;

public class LoadingLaunchActivity extends Activity {
	private LaunchHandler launchHandler;

	public LoadingLaunchActivity() {
		launchHandler = new LaunchHandler(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading_layout);
		PPDLoanAgent.getInstance().onLaunchCreate(this);
		DeviceInfoCollector.init(this, "YOUR_APP_KEY");

		// Both branches post the same 3000 ms message, so the first-use flag does not change the
		// flow.
		if (PreferenceStore.getInstance(this).getBoolean(
				"is_first_use", true)) {
			launchHandler.sendEmptyMessageDelayed(0, 3000);
		} else {
			launchHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		PPDLoanAgent.getInstance().onLaunchResume(this);
		Analytics.onResume(this);
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		Analytics.onPause(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private static final class LaunchHandler extends Handler {
		private final WeakReference<LoadingLaunchActivity> activityRef;

		public LaunchHandler(LoadingLaunchActivity activity) {
			activityRef = new WeakReference<LoadingLaunchActivity>(activity);
		}

		@Override
		public final void handleMessage(Message msg) {
			LoadingLaunchActivity activity = activityRef.get();
			// The hand-off is skipped if the activity has been collected or is already finishing.
			if (activity != null && !activity.isFinishing()) {
				activity.startActivity(new Intent(activity, MainTabActivity.class));
				activity.finish();
				AnimationUtil.slideInFromLeft(activity);
				long lastUpdateTime = PreferenceStore.getInstance(activity).getLong(
						"lastUpdateTime", 0L);
				// 距上次检查更新已满两天时再检查新版本
				if ((System.currentTimeMillis() - lastUpdateTime) >= 2 * 24 * 60 * 60 * 1000) {
					if (NetworkState.getInstance(activity.getApplicationContext()).isAvailable()) {
						activity.startService(new Intent(activity, CheckNewVersionService.class));
					}
				}
			}
		}
	}
}
