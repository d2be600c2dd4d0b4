/*
 * Settings screen. It reads three notification flags from PreferenceStore ("notified",
 * "openSound", "openVibrate", each defaulting to true), shows them in check boxes and attaches a
 * change listener to each box. handleClick opens the about page in a web view. It also posts a
 * signed version check unless an update service is already running. showContent parses the reply
 * and compares it with the installed version code, offering an update dialog when the server's
 * code is higher.
 */
package com.ixvivel.cloudinstalment.ui.more;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvedor.util.AnimationUtil;
import com.cyvedor.util.AppUtils;
import com.cyvedor.util.PreferenceStore;
import com.cyvedor.util.PromptDialog;
import com.cyvedor.util.ToastUtil;
import com.ixvivel.lib.http.request.RequestParams;
import com.ixvivel.cloudinstalment.BaseActivity;
import com.ixvivel.cloudinstalment.R;
import com.ixvivel.cloudinstalment.model.VersionInfo;
import com.ixvivel.cloudinstalment.parser.VersionParser;
import com.ixvivel.cloudinstalment.ui.WebActivity;

import java.util.List;

public class SettingsActivity extends BaseActivity {
	private TextView versionText;

	/**
	 * Package-visible so NotifyCheckedListener can read the box and toggle the two rows.
	 */
	CheckBox msgNoticeBox;
	private CheckBox soundBox;
	private CheckBox vibrateBox;

	private TextView line1;
	private TextView line2;
	
	LinearLayout soundLayout;
	LinearLayout vibrateLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_setting_layout);

		initViews();
	}

	@Override
	protected final void updateTitle() {
		titleView.setText("\u7cfb\u7edf\u8bbe\u7f6e");
	}
	
	@Override
	protected final void initData() {
	
	}

	@Override
	protected final void initViews() {
		findViewById(R.id.activity_settings_layout_aboutus).setOnClickListener(this);

		versionText = (TextView) findViewById(R.id.activity_settings_tv_version);
		findViewById(R.id.activity_settings_layout_check_update).setOnClickListener(this);

		msgNoticeBox = (CheckBox) findViewById(R.id.activity_settings_checkbox_msgnotice);
		soundBox = (CheckBox) findViewById(R.id.activity_settings_checkbox_msgnotice_sound);
		vibrateBox = (CheckBox) findViewById(R.id.activity_settings_checkbox_msgnotice_vibrate);
		
		soundLayout = (LinearLayout) findViewById(R.id.activity_setting_layout_msgnotice_sound);
		vibrateLayout = (LinearLayout) findViewById(R.id.activity_setting_layout_msgnotice_vibarte);
		
		line1 = (TextView) findViewById(R.id.activity_setting_line1);
		line2 = (TextView) findViewById(R.id.activity_setting_line2);

		// All three flags default to true, so on a fresh install every notification option shows
		// as on.
		boolean msgNoticeEnable = PreferenceStore.getInstance(getApplicationContext()).getBoolean(
				"notified", true);

		boolean soundEnable = PreferenceStore.getInstance(getApplicationContext()).getBoolean(
				"openSound", true);
		// The boxes are set before any listener is attached, so these setChecked calls do not
		// write preferences back.
		soundBox.setChecked(soundEnable);
		boolean vibrateEnable = PreferenceStore.getInstance(getApplicationContext()).getBoolean(
				"openVibrate", true);
		vibrateBox.setChecked(vibrateEnable);
		// line1 and line2 follow the master switch here; NotifyCheckedListener toggles only the
		// sound and vibrate rows.
		if (msgNoticeEnable) {
			msgNoticeBox.setChecked(true);
			soundLayout.setVisibility(View.VISIBLE);
			vibrateLayout.setVisibility(View.VISIBLE);
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
		} else {
			msgNoticeBox.setChecked(false);
			soundLayout.setVisibility(View.GONE);
			vibrateLayout.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		}
		msgNoticeBox.setOnCheckedChangeListener(new NotifyCheckedListener(this));
		soundBox.setOnCheckedChangeListener(new SoundCheckedListener(this));
		vibrateBox.setOnCheckedChangeListener(new VibrateSwitchListener(this));
		// The label shows the numeric version code, the same value later compared with the
		// server's.
		String version = "\u68c0\u67e5\u66f4\u65b0(当前版本" + AppUtils.getVersionCode(this) +")";
		versionText.setText(version);
	}

	@Override
	protected final void handleClick(int viewId) {
		super.handleClick(viewId);
		if (viewId == R.id.activity_settings_layout_aboutus) {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", "http://m.appsite.example/about");
			startActivity(intent);
			AnimationUtil.slideInFromLeft(this);
		} else if (viewId == R.id.activity_settings_layout_check_update) {
			// pendingRequests[0] is set before the request is posted, so repeated taps while it is
			// true send nothing.
			if (!pendingRequests[0]) {
				// getRunningServices(Integer.MAX_VALUE) asks for every running service the
				// platform will report, and each is matched by class name against this package's
				// ".service.UpdateService".
				ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				List<RunningServiceInfo> serviceList = activityManager
						.getRunningServices(Integer.MAX_VALUE);
				// skip the check while the update service is already downloading
				if (serviceList.size() > 0) {

					for (int i = 0; i < serviceList.size(); i++) {
						if ((getPackageName() + ".service.UpdateService").equals(serviceList.get(i).service
								.getClassName())) {
							ToastUtil.showLong(getApplicationContext(), "正在下载新版本");
							return;
						}
					}
				}
				pendingRequests[0] = true;
				showLoading();
				RequestParams params = buildSignedParams();
				params.put("app", "shop_apk");
				// The user id is added only for a logged-in user.
				if (app.loggedIn) {
					params.put("uid", app.user.id);
				}
				apiClient.post("http://m.appsite.example/mobile/index/checkversion", params, responseCallback, 0);
			}
		}
	}

	@Override
	protected final void showContent(int request,  String result) {
		super.showContent(request, result);
		switch (request) {
		case 0:
			try {
				VersionParser.getInstance();
				final VersionInfo versionInfo = VersionParser.parse(result);
				// The comparison is numeric. With installed code 9 and server code "10",
				// Integer.compare gives -1 and the dialog appears; equal or lower gives the
				// up-to-date toast.
				String vc = String.valueOf(AppUtils.getVersionCode(this));
				int compared = Integer.compare(Integer.parseInt(vc), Integer.parseInt(versionInfo.getVersionCode()));

				if (compared < 0) {
					PromptDialog.showDialogWithButton(this, "发现新版本"
							+ versionInfo.getVersionCode() + "，是否更新？", "是", "否",
									new UpdateClickListener(this, versionInfo));
				} else {
					ToastUtil.showLong(this, "当前已是最新版本");
				}
			} catch (Exception ex) {
				// Any exception, including a NumberFormatException from a non-numeric server code,
				// ends in this failure toast.
				ToastUtil.showShort(getApplicationContext(), "\u5347\u7ea7\u4fe1\u606f\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
				ex.printStackTrace();
			}
			break;
		}
	}

	@Override
	protected final void showError(int request,  String result) {
		// Every failed request shows the same failure toast, whatever the request code.
		ToastUtil.showShort(getApplicationContext(), "\u5347\u7ea7\u4fe1\u606f\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
	}
}
