package com.ixvivel.cloudinstalment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvedor.util.PreferenceStore;
import com.cyvedor.util.PromptDialog;
import com.ixvivel.cloudinstalment.service.CheckNewVersionService;
import com.ixvivel.cloudinstalment.service.UpdateService;
import com.ixvivel.cloudinstalment.ui.LoadingLaunchActivity;
import com.ixvivel.cloudinstalment.ui.MainTabActivity;

import java.io.File;
import java.util.Collections;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The splash's version check, the update prompt and the APK download with its notification. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private CloudApplication app;

    @Before
    public void setUp() throws Exception {
        app = HostApp.start();
        // Clears any prompt left by an earlier test, so the dialog read later is this test's own.
        PromptDialog.dismissDialog();
        Activity splash = Robolectric.buildActivity(LoadingLaunchActivity.class).setup().get();
        // Advances the main looper's clock by 3 seconds so the splash's delayed start of the next
        // screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Robolectric.buildActivity(MainTabActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        HostApp.settle();
    }

    /** runs the service of this type that the app started, as the system does */
    static <T extends android.app.Service> T run(CloudApplication app, Class<T> type) {
        Intent started;
        // Skips services of other types. If none of this type was started, getNextStartedService()
        // gives null and the loop throws NullPointerException.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!type.getName().equals(started.getComponent().getClassName()));
        // Flags 0 and startId 1, as for a first start.
        return Robolectric.buildService(type, started).create().startCommand(0, 1).get();
    }

    @Test
    public void anOfferedUpdateDownloadsWithANotificationReaching100() throws Exception {
        CheckNewVersionService check = run(app, CheckNewVersionService.class);
        HostApp.settle();
        // The check stores its time under "lastUpdateTime". A value within the last minute means
        // this run wrote it.
        assertTrue(System.currentTimeMillis() - PreferenceStore.getInstance(app).getLong("lastUpdateTime", 0L) < 60000);
        assertTrue(shadowOf(check).isStoppedBySelf());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本2，是否更新？", ((TextView) prompt.findViewById(R.id.dialog_prompt_tv_msg)).getText().toString());
        prompt.findViewById(R.id.dialog_prompt_btn_ok).performClick();

        UpdateService update = run(app, UpdateService.class);
        File apk = new File(app.cacheDir, "cloudinstalment_1.1.apk");
        // Allows up to 100 settle rounds. The download ends by stopping itself, so the loop leaves
        // as soon as it has.
        for (int i = 0; i < 100 && !shadowOf(update).isStoppedBySelf(); i++) {
            HostApp.settle();
        }
        assertTrue(shadowOf(update).isStoppedBySelf());
        // 196608 is 3 × 65536 bytes. The last byte, at index 196607, must match the pattern i * 31
        // + 7 cut to a byte.
        assertEquals(196608, apk.length());
        assertEquals((byte) (196607 * 31 + 7), java.nio.file.Files.readAllBytes(apk.toPath())[196607]);
        NotificationManager notifications = (NotificationManager) app.getSystemService(NotificationManager.class);
        // Notification 1001 is the download's. Its RemoteViews are inflated to read the percent
        // text.
        View shown = shadowOf(notifications).getNotification(1001).contentView.apply(app, null);
        assertEquals("100%", ((TextView) shown.findViewById(R.id.notificationPercent)).getText().toString());
        java.lang.reflect.Field timer = UpdateService.class.getDeclaredField("timer");
        timer.setAccessible(true);
        // A Timer throws IllegalStateException on schedule() once cancelled. Scheduling a no-op
        // task is how the test sees the progress timer stopped.
        try {
            ((Timer) timer.get(update)).schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            throw new AssertionError("the progress timer still runs");
        } catch (IllegalStateException stopped) {
            // cancelled at the end of the download
        }
    }

    @Test
    public void noOfferOfAVersionOlderByItsNumbers() throws Exception {
        // As strings, "1.9" would sort after "1.10". By numbers, 9 is less than 10, so 1.9 is
        // older and must not be offered.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10";
        java.lang.reflect.Field state = stubs.HostApi.class.getDeclaredField("state");
        state.setAccessible(true);
        ((org.json.JSONObject) state.get(null)).getJSONObject("version").put("versionname", "1.9");
        CheckNewVersionService check = run(app, CheckNewVersionService.class);
        HostApp.settle();
        assertTrue(shadowOf(check).isStoppedBySelf());
        // No broadcast with the new-version action means no prompt was offered.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse("intent_new_version_update".equals(sent.getAction()));
        }
    }

    @Test
    public void noOfferWhileAnUpdateIsDownloading() throws Exception {
        // Reporting UpdateService as running makes the check stop itself without offering
        // anything.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, UpdateService.class);
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        CheckNewVersionService check = run(app, CheckNewVersionService.class);
        HostApp.settle();
        assertTrue(shadowOf(check).isStoppedBySelf());
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse("intent_new_version_update".equals(sent.getAction()));
        }
    }
}
