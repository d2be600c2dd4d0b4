package com.ixvivel.cloudinstalment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.cyvedor.util.AppUtils;
import com.cyvedor.util.PreferenceStore;
import com.ixvivel.cloudinstalment.model.User;
import com.ixvivel.cloudinstalment.ui.MainTabActivity;
import com.ixvivel.cloudinstalment.ui.more.MessageDialogActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

import stubs.StubServer;

/**
 * JPush alias and tags set through the push stand-in, stored, and retried on 6002; a
 * pushed message reaches the app's receiver and the user.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private CloudApplication app;
    private PreferenceStore prefs;

    @Before
    public void setUp() throws Exception {
        app = HostApp.start();
        prefs = PreferenceStore.getInstance(app);
        // With user 10001 logged in, the alias flag is named setAliasSuccess10001.
        app.loggedIn = true;
        app.user = new User();
        app.user.id = "10001";
    }

    /**
     * Advances the main looper's clock and runs every task that falls due.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void tagsTenSecondsAfterStartAndAliasAtLoginAreStored() {
        String tag = "tag" + AppUtils.getVersionCode(app);
        // Tags are set exactly ten seconds after start: not at 9 s, but at 10 s.
        idleFor(9);
        assertFalse(prefs.getBoolean("setTagSuccess" + app.userTagId, false));
        idleFor(1);
        assertTrue(prefs.getBoolean("setTagSuccess" + app.userTagId, false));
        assertEquals(tag, prefs.getString("settagversion", null));

        app.notifyUserLogin();
        // Runs the tasks already due without moving the clock.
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
        // Waiting 61 s both before and after the network returns brings no retry, because the
        // network was down when the answer came.
        idleFor(61);
        network.setActiveNetworkInfo(connected);
        idleFor(61);
        assertFalse(prefs.getBoolean("setAliasSuccess10001", false));

        // 6002, network back when the answer comes: tried again a minute later
        network.setActiveNetworkInfo(null);
        app.notifyUserLogin();
        // Only one task runs with the network down. The connection is back before the answer is
        // handled.
        shadowOf(Looper.getMainLooper()).runOneTask();
        network.setActiveNetworkInfo(connected);
        // The retry comes exactly 60 s later: not at 59 s, but at 60 s.
        idleFor(59);
        assertFalse(prefs.getBoolean("setAliasSuccess10001", false));
        idleFor(1);
        assertTrue(prefs.getBoolean("setAliasSuccess10001", false));
    }

    @Test
    public void aMessageWithTheAppClosedShowsAtTheNextStart() {
        String message = "{\"type\":0,\"detail\":\"额度已提升\",\"link\":\"\"}";
        JPushInterface.deliverMessage(app, message);
        idleFor(0);
        assertEquals(message, prefs.getString("unread_msg", null));
        // With no tabs open, the message is only stored and no screen starts.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The next start of the tabs shows the stored message.
        Robolectric.buildActivity(MainTabActivity.class).setup();
        assertShown(message);
    }

    @Test
    public void aMessageWithTheTabsOpenShowsAtOnceAndTheHomeReloads() throws Exception {
        HostApp.signIn(app, "10001", "demo");
        Robolectric.buildActivity(MainTabActivity.class).setup();
        HostApp.settle();
        // Counts are taken now, so the checks below compare only the increase.
        int index = requests("/mobile/index/");
        int pushes = requests("/mobile/index/pushlists");

        String message = "{\"type\":2,\"detail\":\"本月账单已出\",\"link\":\"http://m.shop.example/bill\"}";
        JPushInterface.deliverMessage(app, message);
        idleFor(0);
        assertShown(message);
        // Once shown, the message is no longer kept as unread.
        assertEquals("", prefs.getString("unread_msg", ""));
        HostApp.settle();
        assertEquals(index + 1, requests("/mobile/index/"));
        assertEquals(pushes + 1, requests("/mobile/index/pushlists"));
    }

    /** the message dialog (whose showing HomeTest follows) was started with the message */
    private void assertShown(String message) {
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(message, dialog.getStringExtra("extra"));
    }

    /** the stand-in server's requests for this path so far */
    static int requests(String path) {
        // Paths must match exactly, so "/mobile/index/" does not count "/mobile/index/pushlists".
        int count = 0;
        for (StubServer.Request request : StubServer.get().received()) {
            count += request.path.equals(path) ? 1 : 0;
        }
        return count;
    }
}
