package com.ixvivel.cloudinstalment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyvedor.util.PreferenceStore;
import com.ixvivel.cloudinstalment.service.UpdateService;
import com.ixvivel.cloudinstalment.ui.TabPersonCenterActivity;
import com.ixvivel.cloudinstalment.ui.more.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings' switches, the about page and the manual update check that starts the download. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Vibrate and sound are read with a default of true, so a false read shows each click wrote
     * its preference.
     */
    @Test
    public void switchesAboutAndTheServersVersionOffered() throws Exception {
        CloudApplication app = HostApp.start();
        TabPersonCenterActivity centre = Robolectric.buildActivity(TabPersonCenterActivity.class).setup().get();
        centre.findViewById(R.id.activity_tab_personcenter_layout_setting).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup().get();
        PreferenceStore prefs = PreferenceStore.getInstance(app);

        settings.findViewById(R.id.activity_settings_checkbox_msgnotice_vibrate).performClick();
        settings.findViewById(R.id.activity_settings_checkbox_msgnotice_sound).performClick();
        assertFalse(prefs.getBoolean("openVibrate", true));
        assertFalse(prefs.getBoolean("openSound", true));
        // The master notice switch goes last; turning it off hides the vibrate and sound row.
        settings.findViewById(R.id.activity_settings_checkbox_msgnotice).performClick();
        assertFalse(prefs.getBoolean("notified", true));
        assertEquals(View.GONE, settings.findViewById(R.id.activity_setting_layout_msgnotice_vibarte).getVisibility());

        settings.findViewById(R.id.activity_settings_layout_aboutus).performClick();
        assertEquals("http://m.appsite.example/about", shadowOf(settings).getNextStartedActivity().getStringExtra("url"));

        // an installed code of more digits than the server's is the newer one
        android.content.pm.PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // 10 is above the server's 2 (the version the offer names below), so the check only shows
        // the toast and opens no dialog.
        installed.versionCode = 10;
        settings.findViewById(R.id.activity_settings_layout_check_update).performClick();
        HostApp.settle();
        assertEquals("当前已是最新版本", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // 1 is below the server's 2, so the next check offers the update.
        installed.versionCode = 1;

        settings.findViewById(R.id.activity_settings_layout_check_update).performClick();
        HostApp.settle();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本2，是否更新？", ((TextView) offer.findViewById(R.id.dialog_prompt_tv_msg)).getText().toString());
        // OK starts UpdateService with the server's URL, save name and size; 196608 is 192 × 1024
        // bytes.
        offer.findViewById(R.id.dialog_prompt_btn_ok).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://m.appsite.example/download/cloudinstalment_1.1.apk", download.getStringExtra("requestUrl"));
        assertEquals("cloudinstalment_1.1.apk", download.getStringExtra("saveName"));
        assertEquals(196608, download.getIntExtra("apkSize", 0));
    }
}
