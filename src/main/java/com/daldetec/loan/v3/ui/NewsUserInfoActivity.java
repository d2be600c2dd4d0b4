/*
 * Extends the user-info screen: creation also clears leftover notifications, and toPage closes all
 * activities, opens MainActivity, and stores false under isFirst for later fallbacks.
 */
package com.daldetec.loan.v3.ui;

import android.content.Intent;
import android.os.Bundle;

import com.daldetec.loan.polling.PollingCoreService;
import com.daldetec.loan.ui.UserInfoActivity;
import com.daldetec.maf.common.AppManager;

public class NewsUserInfoActivity extends UserInfoActivity {

    @Override protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 清除残留的通知
        PollingCoreService.clearNotify(this);
    }

    @Override protected void toPage () {
        closeAllActivity();
        startActivity(new Intent(this, MainActivity.class));
        AppManager.savePreferencesBool("isFirst", false);
    }
}
