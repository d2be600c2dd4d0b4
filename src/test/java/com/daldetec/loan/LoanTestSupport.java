package com.daldetec.loan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.ESB.ESBHttpUtils;
import com.daldetec.loan.common.ActivityManager;
import com.daldetec.loan.common.AmountManager;
import com.daldetec.loan.common.LoadManager;
import com.daldetec.loan.db.DaldeTecDBHelper;
import com.daldetec.loan.polling.PollingManager;
import com.daldetec.maf.common.AppManager;
import com.daldetec.maf.common.http.HttpUtil;
import com.daldetec.maf.utils.CacheUtils;
import com.daldetec.maf.utils.MD5Util;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.EsbGateway;
import stubs.LegacyGateway;

/** The loan SDK started afresh on this test's application, its roots on the stand-in gateways. */
public final class LoanTestSupport {

    /**
     * Robolectric gives every test a new Application, so each singleton's static instance is
     * nulled and rebuilt on it. Otherwise instances holding the previous test's application would
     * carry over.
     */
    public static Application start() throws Exception {
        // The roots are String fields, which the reset below leaves alone, so they keep these
        // values.
        ESBApis.api_Root = "http://" + EsbGateway.HOST;
        Apis.api_Root = "http://" + LegacyGateway.HOST;
        Class<?>[] singletons = {DaldeTecApplication.class, ESBApis.class, Apis.class, ESBHttpUtils.class,
                HttpUtil.class, AppManager.class, LoadManager.class, ActivityManager.class, DaldeTecDBHelper.class,
                CacheUtils.class, AmountManager.class, PollingManager.class};
        for (Class<?> type : singletons) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                // Only fields whose type is the class itself, the instance holders, are nulled. A
                // class whose instance field is typed as a supertype would keep its old instance.
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // This must come after the reset so the singletons are created on this test's application.
        DaldeTecApplication.init(app);
        // The tests call install() again to reach the gateway that holds the accounts and tokens.
        EsbGateway.install();
        LegacyGateway.install();
        return app;
    }

    /** Both gateways' keys, as the host's splash has them fetched (PPDLoanAgent.onLaunchCreate/onLaunchResume). */
    public static void keys() throws InterruptedException {
        // Each key fetch's callback adds one, so two means both answered. If either never calls
        // back, await fails after 20 s.
        java.util.concurrent.atomic.AtomicInteger keyed = new java.util.concurrent.atomic.AtomicInteger();
        HttpUtil.getInstance().initApp(DaldeTecApplication.getInstance(), keyed::incrementAndGet);
        ESBHttpUtils.getInstance().getClientCryptoKey(DaldeTecApplication.getInstance(), keyed::incrementAndGet);
        await(() -> keyed.get() == 2);
    }

    /** Logs this account in on the device, as a login screen does with the gateway's token. */
    public static void logIn(EsbGateway.Account account) {
        // The token comes from the gateway, so later requests with it resolve to this account.
        AppManager.getInstance().saveLoginInfo(DaldeTecApplication.getInstance(), MD5Util.encode(account.userId),
                EsbGateway.install().newToken(account), account.userId, account.userName);
    }

    /**
     * The camera: the button asks for a photo, which is taken (written as a JPEG into the EXTRA_OUTPUT
     * file) and returned. The device's media provider, which the framework asks to scan that file, answers
     * with the file itself.
     */
    public static void photograph(android.app.Activity activity, android.view.View button) throws Exception {
        android.content.pm.ProviderInfo media = new android.content.pm.ProviderInfo();
        media.authority = android.provider.MediaStore.AUTHORITY;
        // Registered under MediaStore's authority so the framework's scan request reaches
        // Media.call.
        org.robolectric.Robolectric.buildContentProvider(Media.class).create(media);
        button.performClick();
        // If the click started no activity for result, this is null and the next line fails.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        android.net.Uri output = request.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(320, 200, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        // The Uri's path is used as a file path, so EXTRA_OUTPUT must be a file: Uri.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(output.getPath())) {
            photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // There is no data intent: with EXTRA_OUTPUT the photo exists only in the file.
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, null);
    }

    public static class Media extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle scanned = new android.os.Bundle();
            scanned.putParcelable(android.content.Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(arg)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                String[] args, String order) {
            return null;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Runs the main looper (where Volley delivers) until the condition holds; fails after 20 s. */
    /**
     * Waits until each request this test's gateway client has sent was answered and handed to its screen.
     * The loading dialog is no sign of that: a request left from an earlier test closes it when it fails.
     */
    public static void awaitAnswers() throws Exception {
        java.lang.reflect.Field queue = ESBHttpUtils.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        // The private field is read by name, so renaming mRequestQueue breaks this.
        com.android.volley.RequestQueue requests = (com.android.volley.RequestQueue) queue.get(ESBHttpUtils.getInstance());
        await(() -> {
            // An array, because the lambda may only capture effectively final locals.
            int[] open = {0};
            requests.cancelAll(request -> { // counts the requests in flight, cancels none
                open[0]++;
                return false;
            });
            return open[0] == 0;
        });
    }

    /**
     * The looper is idled before each check. 1000 rounds with 20 ms sleeps make the 20 s limit,
     * plus the idling time.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met within 20 s");
    }
}
