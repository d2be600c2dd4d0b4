package com.ixvivel.cloudinstalment;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.cyvedor.util.PreferenceStore;

import org.robolectric.RuntimeEnvironment;

import stubs.HostApi;

/**
 * The host app as a phone has it: stand-in server up, external storage mounted, the manifest's
 * permissions granted.
 */
final class HostApp {

    static CloudApplication start() throws Exception {
        // The wait is at most 400 rounds of 50 ms, 20 s, and after that the test goes on anyway.
        for (int i = 0; i < 400 && requesting(); i++) {
            Thread.sleep(50); // an earlier test's requests end first, or they reach this test's server counts
        }
        // singletons kept in this JVM with the last test's context: made again for this one
        java.lang.reflect.Field store = PreferenceStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        // With the field null, the next getInstance call makes a store on this test's context.
        store.set(null, null);
        java.lang.reflect.Field weChat = com.ixvivel.cloudinstalment.wxapi.WXApiManager.class.getDeclaredField("instance");
        weChat.setAccessible(true);
        weChat.set(null, null);
        HostApi.start();
        com.cyvedor.util.PromptDialog.dismissDialog();
        // The app reads and writes external storage only when it is mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        CloudApplication app = (CloudApplication) RuntimeEnvironment.getApplication();
        // the app was made before the reset, through the last test's store: its login state again
        app.loggedIn = PreferenceStore.getInstance(app).getBoolean("userIsLogin", false);
        // Every permission the manifest asks for is granted, so the app's runtime permission
        // checks pass.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        return app;
    }

    /**
     * The analytics client keeps its tracker (context, queue, upload timer) in statics made on first
     * use in this JVM: a test that follows events makes a fresh one for its own app.
     */
    static void freshAnalytics(CloudApplication app) throws Exception {
        com.talrezo.analytics.DeviceInfoCollector.init(app, "YOUR_APP_KEY");
        // Tracker.create is not public, so it is reached by reflection, and its result replaces
        // the static tracker.
        java.lang.reflect.Method create = Class.forName("com.talrezo.analytics.Tracker")
                .getDeclaredMethod("create", android.content.Context.class);
        create.setAccessible(true);
        java.lang.reflect.Field tracker = com.talrezo.analytics.EventTracker.class.getDeclaredField("tracker");
        tracker.setAccessible(true);
        tracker.set(null, create.invoke(null, app));
    }

    /** what the analytics client holds but has not uploaded: its cache file and pending events */
    static String pendingEvents(CloudApplication app) throws Exception {
        java.io.File cache = new java.io.File(app.getFilesDir(), "alifenxi_predata");
        // The cache file comes first, then the saved event_info, and the result is empty when
        // there is neither.
        return (cache.exists() ? new String(java.nio.file.Files.readAllBytes(cache.toPath()), "UTF-8") : "")
                + app.getSharedPreferences("talrezo_analytics", 0).getString("event_info", "");
    }

    /** the state a login leaves: the user the screens read and sign with */
    static void signIn(CloudApplication app, String id, String name) {
        // Unlike HomeTest.logIn, this writes no preferences and sends no broadcast, so only this
        // process sees the login.
        app.user = new com.ixvivel.cloudinstalment.model.User();
        app.user.id = id;
        app.user.name = name;
        app.loggedIn = true;
    }

    /**
     * lets the app's requests answer and the main thread run what they post: a second, then on while
     * the app's HTTP client or image loader has a request on its way (a slow machine), 20 s at most
     */
    static void settle() throws InterruptedException {
        int quiet = 0;
        // The loop runs at least 20 rounds (1 s), then until 5 idle rounds in a row (250 ms), and
        // stops after 400 rounds (20 s).
        for (int i = 0; i < 400 && (i < 20 || quiet < 5); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Any busy round starts the quiet count again from zero.
            quiet = requesting() ? 0 : quiet + 1;
            Thread.sleep(50);
        }
        // This runs what the last answers posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** whether the app's HTTP client or image loader has a request on its way */
    private static boolean requesting() {
        return busy(com.ixvivel.lib.http.ApiClient.class, "executor")
                || busy(com.ixvivel.lib.image.ImageRequest.class, "FETCHERS");
    }

    private static boolean busy(Class<?> owner, String pool) {
        try {
            java.lang.reflect.Field field = owner.getDeclaredField(pool);
            field.setAccessible(true);
            java.util.concurrent.ThreadPoolExecutor threads = (java.util.concurrent.ThreadPoolExecutor) field.get(null);
            // A running task or a queued one both count as a request on its way.
            return threads.getActiveCount() > 0 || !threads.getQueue().isEmpty();
        } catch (ReflectiveOperationException e) {
            // A renamed or missing pool fails the test rather than reading as idle.
            throw new IllegalStateException(e);
        }
    }
}
