/*
 * Keeps the personal-center badge on MainTabActivity in step with two stored strings,
 * "personal_article" and "personal_activity". Each broadcast re-reads both from PreferenceStore
 * and shows the badge layout if either string is non-empty.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.cyvedor.util.PreferenceStore;

/**
 * 显示个人中心消息Badge的广播接收者
 */
final class MainTabBadgeReceiver extends BroadcastReceiver {
    final MainTabActivity outer;

    MainTabBadgeReceiver(MainTabActivity mainTabActivity) {
        super();
        outer = mainTabActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String article = PreferenceStore.getInstance(outer.getApplicationContext()).getString("personal_article", null);
        String activity = PreferenceStore.getInstance(outer.getApplicationContext()).getString("personal_activity", null);
        if (TextUtils.isEmpty(article) && TextUtils.isEmpty(activity)) { // 都为空则隐藏个人中心红点提示
            // Both values are null or empty here. INVISIBLE hides the badge but still reserves its
            // space, unlike GONE.
            outer.newPersonCenterLayout.setVisibility(View.INVISIBLE);
        } else {
            outer.newPersonCenterLayout.setVisibility(View.VISIBLE);
        }
    }
}
