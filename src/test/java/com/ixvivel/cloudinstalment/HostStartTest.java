package com.ixvivel.cloudinstalment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cyvedor.util.PreferenceStore;
import com.daldetec.loan.DaldeTecApplication;
import com.ixvivel.cloudinstalment.ui.LoadingLaunchActivity;
import com.ixvivel.cloudinstalment.ui.MainTabActivity;
import com.ixvivel.cloudinstalment.ui.TabIndexActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The app starts from its launcher and reaches the main tabs; the rules the start rests on. */
@RunWith(RobolectricTestRunner.class)
public class HostStartTest {
    private CloudApplication app;

    @Before
    public void setUp() throws Exception {
        app = HostApp.start();
    }

    @Test
    public void splashLeadsToTheFourTabsWithTheServersHomeData() throws Exception {
        // Starting the app also starts the loan SDK.
        assertNotNull("loan SDK initialised", DaldeTecApplication.getInstance());
        assertNotNull(app.deviceId);
        // no IMEI, and the MAC a current Android gives is a placeholder that names no device
        assertTrue(app.deviceId, app.deviceId.startsWith("id"));
        Activity splash = Robolectric.buildActivity(LoadingLaunchActivity.class).setup().get();
        // Nothing is started in the first two seconds, and the main tabs follow within the third.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The main screen is built from the intent the splash sent, so it gets whatever extras
        // that intent carries.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        HostApp.settle();
        assertEquals(4, main.getTabHost().getTabWidget().getTabCount());
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(home instanceof TabIndexActivity);
        assertEquals("示例金融", ((TextView) home.findViewById(R.id.title_tv_text)).getText().toString());
        // the signed home request was accepted and its texts shown and kept for offline use
        assertEquals("最高可借5000元，最快当天到账",
                ((TextView) home.findViewById(R.id.activity_tab_index_tv_borrow_info)).getText().toString());
        // The home data is kept in the preferences as well as shown.
        assertEquals("http://m.shop.example/weixin/home/sale", PreferenceStore.getInstance(app).getString("secondUrl", null));

        // a phone that refuses the IMEI (no phone state permission) gets an id all the same
        for (String kept : new String[] {"deviceIdCache", "preferences"}) {
            java.lang.reflect.Field field = com.cyvedor.util.DeviceIdentifier.class.getDeclaredField(kept);
            field.setAccessible(true);
            field.set(null, null);
        }
        // commit writes at once, so the next read does not find the old id.
        app.getSharedPreferences("sharedPreference", 0).edit().remove("deviceUID").commit();
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setReadPhoneStatePermission(false);
        assertTrue(com.cyvedor.util.DeviceIdentifier.getDeviceUid(app).startsWith("id"));
        // and the web screens' device info (DeviceInfo.getInstance) reads no id instead of failing
        java.lang.reflect.Field info = com.cyvedor.util.DeviceInfo.class.getDeclaredField("instance");
        info.setAccessible(true);
        // The instance is cleared, so the next call builds it again under the refused permission.
        info.set(null, null);
        assertNull(com.cyvedor.util.DeviceInfo.getInstance(app).deviceId);
    }

    @Test
    public void aLaterStartLeavesTheSplashToo() {
        // With is_first_use false, the start counts as a later one and still reaches the main tabs
        // within 3 s.
        PreferenceStore.getInstance(app).putBoolean("is_first_use", false);
        Activity splash = Robolectric.buildActivity(LoadingLaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(MainTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedLoginIsRestoredAndClearedOnLogout() {
        PreferenceStore prefs = PreferenceStore.getInstance(app);
        prefs.putBoolean("userIsLogin", true);
        prefs.putString("userId", "10001");
        prefs.putString("userName", "demo");
        prefs.putString("userLevel", "A");
        // onCreate is run again so that the saved login is read back.
        app.onCreate();
        assertTrue(app.loggedIn);
        assertEquals("10001", app.user.id);
        assertEquals("A", app.user.creditLevel);

        app.clearUserData();
        assertFalse(app.loggedIn);
        assertFalse(prefs.getBoolean("userIsLogin", true));
        // The saved id is emptied rather than removed.
        assertEquals("", prefs.getString("userId", null));
    }
}
