/*
 * Turns an update broadcast into a yes/no prompt. The VersionInfo is read from the "version_data"
 * extra, and the user's choice goes to an UpdateDialogClickListener that holds this receiver and
 * that VersionInfo.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvedor.util.PromptDialog;
import com.ixvivel.cloudinstalment.model.VersionInfo;

final class MainTabUpdateReceiver extends BroadcastReceiver {
    final MainTabActivity outer;

    MainTabUpdateReceiver(MainTabActivity activity) {
        super();
        outer = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The broadcast must carry this extra, because a null VersionInfo throws when
        // getVersionCode is called on the next line.
        VersionInfo versionInfo = (VersionInfo) intent.getSerializableExtra("version_data");
        PromptDialog.showDialogWithButton(outer, "发现新版本" + versionInfo.getVersionCode() + "，是否更新？", "是", "否", new UpdateDialogClickListener(this, versionInfo));
    }
}
