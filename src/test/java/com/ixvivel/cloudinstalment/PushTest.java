package com.ixvivel.cloudinstalment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cyvedor.util.AppUtils;
import com.cyvedor.util.PreferenceStore;
import com.ixvivel.cloudinstalment.model.ListItem;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

/** H20: JPush alias and tags set through the push stand-in, stored, and retried on 6002. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private CloudApplication app;
    private PreferenceStore prefs;

    @Before
    public void setUp() throws Exception {
        app = HostApp.start();
        prefs = PreferenceStore.getInstance(app);
        app.loggedIn = true;
        app.user = new ListItem();
        app.user.title = "10001";
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void tagsTenSecondsAfterStartAndAliasAtLoginAreStored() {
        String tag = "tag" + AppUtils.getVersionCode(app);
        idleFor(9);
        assertFalse(prefs.getBoolean("setTagSuccess" + app.userTagId, false));
        idleFor(1);
        assertTrue(prefs.getBoolean("setTagSuccess" + app.userTagId, false));
        assertEquals(tag, prefs.getString("settagversion", null));

        app.notifyUserLogin();
        idleFor(0);
        assertTrue(prefs.getBoolean("setAliasSuccess10001", false));
    }

    @Test
    public void timeoutIsRetriedAfterAMinuteOnlyWithNetwork() {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class));
        NetworkInfo connected = ((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).getActiveNetworkInfo();

        // 6002 while the network stays down: dropped
        network.setActiveNetworkInfo(null);
        app.notifyUserLogin();
        idleFor(61);
        network.setActiveNetworkInfo(connected);
        idleFor(61);
        assertFalse(prefs.getBoolean("setAliasSuccess10001", false));

        // 6002, network back when the answer comes: tried again a minute later
        network.setActiveNetworkInfo(null);
        app.notifyUserLogin();
        shadowOf(Looper.getMainLooper()).runOneTask();
        network.setActiveNetworkInfo(connected);
        idleFor(59);
        assertFalse(prefs.getBoolean("setAliasSuccess10001", false));
        idleFor(1);
        assertTrue(prefs.getBoolean("setAliasSuccess10001", false));
    }
}
