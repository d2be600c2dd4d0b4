package com.ixvivel.cloudinstalment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixvivel.cloudinstalment.ui.LoadingLaunchActivity;
import com.ixvivel.cloudinstalment.ui.TabIndexActivity;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.HostApi;

/** An event the app tracks is queued, cached and uploaded to the analytics stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventTest {

    @Test
    public void homeClicksReachTheAnalyticsServer() throws Exception {
        CloudApplication app = HostApp.start();
        // The splash runs first, as the app does, before the analytics state is reset.
        Robolectric.buildActivity(LoadingLaunchActivity.class).setup();
        HostApp.freshAnalytics(app);
        // Drops anything the splash already uploaded so only the two clicks are counted.
        HostApi.analytics.clear();
        TabIndexActivity home = Robolectric.buildActivity(TabIndexActivity.class).setup().get();
        home.findViewById(R.id.activity_tab_index_layout_payback).performClick();
        // The sleeps let each click be queued on its own before the next.
        Thread.sleep(600);
        home.findViewById(R.id.title_iv_right).performClick();
        Thread.sleep(300);

        // At 89 seconds nothing has been sent; one more second reaches the 90-second upload round.
        shadowOf(Looper.getMainLooper()).idleFor(89, TimeUnit.SECONDS);
        Thread.sleep(300);
        assertTrue("nothing before the upload round", HostApi.analytics.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // the upload thread deletes the cache once the server has answered
        for (int i = 0; i < 100 && (HostApi.analytics.isEmpty() || !HostApp.pendingEvents(app).isEmpty()); i++) {
            Thread.sleep(50);
        }
        JSONObject batch = HostApi.analytics.get(0);
        assertEquals("YOUR_APP_KEY", batch.getJSONObject("device").getString("token"));
        // Events arrive in click order: payback first, then the right title button.
        assertEquals(1, batch.getJSONArray("event").getJSONObject(0).getJSONObject("index").getInt("paybackClick"));
        assertEquals(1, batch.getJSONArray("event").getJSONObject(1).getJSONObject("index").getInt("rightClick"));
        assertTrue(HostApp.pendingEvents(app).isEmpty());
    }
}
