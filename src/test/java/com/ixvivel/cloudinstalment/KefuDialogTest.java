package com.ixvivel.cloudinstalment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.ixvivel.cloudinstalment.ui.TabPersonCenterActivity;
import com.ixvivel.cloudinstalment.ui.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The customer-service dialog of the base screens, its three ways and their tracking. */
@RunWith(RobolectricTestRunner.class)
public class KefuDialogTest {
    private CloudApplication app;
    private TabPersonCenterActivity screen;

    @Before
    public void setUp() throws Exception {
        app = HostApp.start();
        // The person-centre screen stands in for the base screens, and its right title icon opens
        // the dialog.
        screen = Robolectric.buildActivity(TabPersonCenterActivity.class).setup().get();
    }

    /** leaves no pending event to the tests that follow the analytics client */
    @After
    public void tearDown() {
        app.getSharedPreferences("talrezo_analytics", 0).edit().clear().commit();
        // The analytics client keeps events both in its preferences and in this cache file, so
        // both are cleared.
        app.deleteFile("alifenxi_predata");
    }

    private Dialog open() {
        screen.findViewById(R.id.title_iv_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void eachButtonClosesTheDialogOpensItsWayAndIsTracked() throws Exception {
        // A fresh tracker writes its events to this app's files, where pendingEvents reads them.
        HostApp.freshAnalytics(app);
        open().findViewById(R.id.dialog_message_asktype_weixin).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://m.shop.example/help", web.getStringExtra("url"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        open().findViewById(R.id.dialog_message_asktype_telphone).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        open().findViewById(R.id.dialog_message_asktype_tieba).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("url").startsWith("http://tieba.baidu.com/f?kw="));

        String events = HostApp.pendingEvents(app);
        // The wait is up to 100 rounds of 50 ms, 5 s. Events keep their order, so once the last
        // one, tieba, is there, the others are too.
        for (int i = 0; i < 100 && !events.contains("\"tieba\":-3"); i++) { // the tracker's thread keeps them in order
            Thread.sleep(50);
            events = HostApp.pendingEvents(app);
        }
        // Each way is logged under kefu with its own code: wx -2, phone -4, tieba -3.
        assertTrue(events, events.contains("{\"kefu\":{") && events.contains("\"wx\":-2")
                && events.contains("\"phone\":-4") && events.contains("\"tieba\":-3"));
    }

    @Test
    public void tapOutsideClosesAndTheContentKeepsItOpen() {
        Dialog dialog = open();
        // A tap on the content is taken by the content and does not reach the outer layout that
        // closes the dialog.
        dialog.findViewById(R.id.dialog_message_content_layout).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_message_layout).performClick();
        assertFalse(dialog.isShowing());
        // the title icon opens it again
        assertTrue(open() == dialog);
    }
}
