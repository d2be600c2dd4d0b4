package com.ixvivel.cloudinstalment.ui.more;

import android.content.Intent;
import android.view.View;

import com.cyvedor.util.StorageUtil;
import com.cyvedor.util.ToastUtil;
import com.ixvivel.cloudinstalment.R;
import com.ixvivel.cloudinstalment.model.VersionInfo;
import com.ixvivel.cloudinstalment.service.UpdateService;

/**
 * Settings' update prompt: OK downloads the offered version, as the main screen's prompt does.
 */
final class UpdateClickListener implements View.OnClickListener {
	final SettingsActivity activity;
	private final VersionInfo versionInfo;

	UpdateClickListener(SettingsActivity activity, VersionInfo versionInfo) {
		this.activity = activity;
		this.versionInfo = versionInfo;
	}

	@Override
	public final void onClick(View v) {
		// Only the OK button acts; any other view in the prompt does nothing here.
		if (v.getId() == R.id.dialog_prompt_btn_ok) {
			// Without mounted external storage, no download starts and the user gets a toast
			// instead.
			if (StorageUtil.isExternalStorageMounted()) {
				Intent intent = new Intent(activity.getApplicationContext(), UpdateService.class);
				intent.putExtra("requestUrl", versionInfo.getDownloadUrl());
				// The APK goes to the app's cacheDir, under the name the server gave.
				intent.putExtra("savePath", activity.app.cacheDir);
				intent.putExtra("saveName", versionInfo.getApkName());
				intent.putExtra("apkSize", versionInfo.getSize());
				activity.startService(intent);
			} else {
				ToastUtil.showLong(activity.getApplicationContext(), "升级失败，内存卡不可用");
			}
		}
	}
}
