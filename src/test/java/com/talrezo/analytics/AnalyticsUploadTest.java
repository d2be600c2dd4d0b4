package com.talrezo.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Analytics: events are queued, cached in batches and uploaded to Config.serverUrl. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadTest {
    private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
    private HttpServer server;
    private Tracker tracker;
    private int status = 200;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The body is Base64 (MIME variant, line breaks allowed) of gzip of the JSON text. The
        // handler queues the decoded text and answers with the chosen status and no body.
        server.createContext("/mobileTrackCompress/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            byte[] zipped = Base64.getMimeDecoder().decode(body);
            received.add(new String(new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes(),
                    StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        // Config.serverUrl is static, so each test points it at its own server.
        Config.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/mobileTrackCompress/";
        Application app = RuntimeEnvironment.getApplication();
        // Lets DeviceInfoCollector read device details. The second test refuses this again on the
        // telephony service.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        DeviceInfoCollector.init(app, "test-token");
        // the tracker made at first use in this JVM holds an earlier test's app, its cache and pending events
        tracker = Tracker.create(app);
        java.lang.reflect.Field field = EventTracker.class.getDeclaredField("tracker");
        field.setAccessible(true);
        field.set(null, tracker);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static File cache() {
        // The batch file lives in the files dir of Tracker.appContext, the app last given to
        // Tracker.create.
        return new File(Tracker.appContext.getFilesDir(), "alifenxi_predata");
    }

    /** waits for the tracker's thread to write the batch (the file is there before its bytes) */
    private static void awaitCache() throws InterruptedException {
        // Waits up to 200 × 20 ms, about 4 s.
        for (int i = 0; i < 200 && cache().length() == 0; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void trackedEventsAreCachedAndUploaded() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "home");
        EventTracker.track("index", params);
        EventTracker.track("kefu", new HashMap<>());
        awaitCache();
        assertTrue(cache().exists());

        // a refused upload keeps the batch for the next round
        status = 500;
        // Calling run() instead of start() does the upload on the test thread.
        new UploadThread(tracker).run();
        // The server still got the batch. Only the 500 answer keeps the file.
        assertTrue(received.poll(5, TimeUnit.SECONDS).contains("\"kefu\""));
        assertTrue(cache().exists());

        status = 200;
        new UploadThread(tracker).run();
        JSONObject payload = new JSONObject(received.poll(5, TimeUnit.SECONDS));
        assertEquals("test-token", payload.getJSONObject("device").getString("token"));
        // Both events arrive in order, each keyed by its event name.
        assertEquals(2, payload.getJSONArray("event").length());
        assertEquals("home", payload.getJSONArray("event").getJSONObject(0).getJSONObject("index").getString("page"));
        // A 200 answer deletes the batch file.
        assertFalse(cache().exists());
        assertFalse(SdkUtils.upload(null));
    }

    @Test
    public void eventsAreCachedWhenThePhoneRefusesItsDeviceId() throws Exception {
        // Even when the device id can't be read, events are still written to the cache.
        shadowOf(Tracker.appContext.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        EventTracker.track("index", new HashMap<>());
        EventTracker.track("kefu", new HashMap<>());
        awaitCache();
        assertTrue(new String(java.nio.file.Files.readAllBytes(cache().toPath()), StandardCharsets.UTF_8).contains("\"kefu\""));
    }
}
