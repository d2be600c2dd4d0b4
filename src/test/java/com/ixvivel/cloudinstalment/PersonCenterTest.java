package com.ixvivel.cloudinstalment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyvedor.util.PreferenceStore;
import com.cyvedor.util.PromptDialog;
import com.ixvivel.cloudinstalment.ui.MainTabActivity;
import com.ixvivel.cloudinstalment.ui.WebActivity;
import com.ixvivel.cloudinstalment.ui.account.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/** The person centre of a logged-in user, its rows, and logout. */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterTest {
    private CloudApplication app;
    private MainTabActivity main;

    @Before
    public void setUp() throws Exception {
        app = HostApp.start();
        // PromptDialog is reached statically, so one left showing from an earlier test is
        // dismissed first.
        PromptDialog.dismissDialog();
        // Clears the request log so the counts below see only this test's requests.
        StubServer.get().clearReceived();
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        HostApp.settle();
    }

    private Activity openPersonCentre() {
        MainTabActivity.tabRadioGroup.check(R.id.activity_main_tab_rb_personcenter);
        return main.getLocalActivityManager().getCurrentActivity();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUserAndOrderCountAndAsksTheServerOnce() throws Exception {
        // The centre is shown twice with a tab switch between. The server is still asked for the
        // status only once (see the getstatus check).
        HomeTest.logIn(app);
        Activity centre = openPersonCentre();
        MainTabActivity.tabRadioGroup.check(R.id.activity_main_tab_rb_index);
        openPersonCentre();
        HostApp.settle();
        assertEquals("个人中心", text(centre, R.id.title_tv_text));
        assertEquals("demo\n信用等级A", text(centre, R.id.activity_tab_personcenter_tv_userlogin));
        assertEquals("3", text(centre, R.id.activity_tab_personcenter_tv_order));
        assertEquals(1, StubServer.get().received("m.shop.example", "/mobile/issue/getstatus").size());
        assertEquals("端午活动进行中", text(centre, R.id.activity_tab_personcenter_tv_activity));

        centre.findViewById(R.id.activity_tab_personcenter_layout_activity).performClick();
        assertEquals("http://m.shop.example/member/home/activities",
                shadowOf(centre).getNextStartedActivity().getStringExtra("url"));
        HostApp.settle();
        // Opening the activity row also reports it read, with key "activity", and hides its new
        // icon.
        assertEquals("activity", StubServer.get().received("m.shop.example", "/mobile/issue/setread").get(0).param("key"));
        assertEquals(View.GONE, centre.findViewById(R.id.activity_tab_personcenter_iv_activity_new).getVisibility());

        centre.findViewById(R.id.activity_tab_personcenter_layout_order).performClick();
        assertEquals("http://m.shop.example/weixin/home/yjj_list", shadowOf(centre).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void logoutClearsTheLoginUnderEveryName() throws Exception {
        HomeTest.logIn(app);
        PreferenceStore prefs = PreferenceStore.getInstance(app);
        // Set beforehand so that logout clearing the alias flag can be seen.
        prefs.putBoolean("setAliasSuccess10001", true);
        Activity centre = openPersonCentre();
        HostApp.settle();
        assertEquals("3", text(centre, R.id.activity_tab_personcenter_tv_order));
        centre.findViewById(R.id.activity_tab_personcenter_tv_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();

        assertEquals("未登录，请点击登录", text(centre, R.id.activity_tab_personcenter_tv_userlogin));
        assertEquals("", text(centre, R.id.activity_tab_personcenter_tv_order));
        assertEquals(View.GONE, centre.findViewById(R.id.activity_tab_personcenter_tv_logout).getVisibility());
        assertFalse(app.loggedIn);
        assertFalse(prefs.getBoolean("userIsLogin", true));
        assertEquals("", prefs.getString("userId", null));
        assertFalse(prefs.getBoolean("setAliasSuccess10001", true));
        // The cookie wipe is a broadcast. All sent broadcasts are scanned, since others may come
        // after it.
        boolean cookiesWiped = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            cookiesWiped |= "intent_webview_clear_cookIe".equals(sent.getAction());
        }
        assertTrue(cookiesWiped);
        // the second tab asks for a login again
        MainTabActivity.tabRadioGroup.check(R.id.activity_main_tab_rb_second);
        assertEquals(LoginActivity.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRowThatNeedsLoginContinuesAfterIt() throws Exception {
        // Logged out, the order row asks for a login with action 1 instead of opening.
        Activity centre = openPersonCentre();
        centre.findViewById(R.id.activity_tab_personcenter_layout_order).performClick();
        Intent login = shadowOf(centre).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("action", 0));
        // Logs in, then hands RESULT_OK back by hand. The row's page then opens without a second
        // tap.
        HomeTest.logIn(app);
        shadowOf(centre).receiveResult(login, Activity.RESULT_OK, null);
        Intent page = shadowOf(centre).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://m.shop.example/weixin/home/yjj_list", page.getStringExtra("url"));
    }
}
