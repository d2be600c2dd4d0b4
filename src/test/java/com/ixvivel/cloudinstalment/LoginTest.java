package com.ixvivel.cloudinstalment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvedor.util.PreferenceStore;
import com.ixvivel.cloudinstalment.ui.MainTabActivity;
import com.ixvivel.cloudinstalment.ui.TabSecondActivity;
import com.ixvivel.cloudinstalment.ui.WebActivity;
import com.ixvivel.cloudinstalment.ui.account.LoginActivity;
import com.ixvivel.cloudinstalment.wxapi.WXEntryActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.HostApi;
import stubs.StubServer;
import stubs.WeChatService;

/** Password login, role choice, registration through the web page, WeChat sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Each test gets this from HostApp.start(), and the tests here expect it to start logged out.
     */
    private CloudApplication app;

    @Before
    public void setUp() throws Exception {
        app = HostApp.start();
    }

    /**
     * Fills both fields and taps the submit view. settle() runs before returning, so callers can
     * assert on the outcome of the login request.
     */
    static void logIn(Activity login, String account, String password) throws Exception {
        ((EditText) login.findViewById(R.id.activity_login_etv_account)).setText(account);
        ((EditText) login.findViewById(R.id.activity_login_etv_pwd)).setText(password);
        login.findViewById(R.id.activity_login_tv_justdoit).performClick();
        HostApp.settle();
    }

    @Test
    public void theSecondTabAsksForALoginWhoseStateEveryScreenReads() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The tab group is reached through a static field, not through main.
        MainTabActivity.tabRadioGroup.check(R.id.activity_main_tab_rb_second);
        // While logged out, choosing the second tab starts LoginActivity instead. That intent is
        // then replayed into a real LoginActivity.
        Intent ask = shadowOf((Activity) main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ask).setup().get();
        logIn(login, "demo@example.com", "demo123");

        assertTrue(login.isFinishing());
        assertTrue(app.loggedIn);
        PreferenceStore prefs = PreferenceStore.getInstance(app);
        assertTrue("what CloudApplication restores", prefs.getBoolean("userIsLogin", false));
        assertEquals("10001", prefs.getString("userId", ""));
        assertEquals("demo", prefs.getString("userName", ""));
        assertEquals("A", prefs.getString("userLevel", ""));

        // RadioGroup.check() fires no change for the id already checked. Moving to the index tab
        // first makes the second tab be chosen again, now logged in.
        MainTabActivity.tabRadioGroup.check(R.id.activity_main_tab_rb_index);
        MainTabActivity.tabRadioGroup.check(R.id.activity_main_tab_rb_second);
        TabSecondActivity second = (TabSecondActivity) main.getLocalActivityManager().getCurrentActivity();
        String page = shadowOf((WebView) second.findViewById(R.id.act_webview)).getLastLoadedUrl();
        // The page URL carries the user id only in its Encoder.encode form, so the encoded forms
        // are compared.
        assertTrue(page, page.contains("ident=" + com.cyvedor.util.codec.Encoder.encode("10001")));

        // the account is kept for the next login screen, the password is not
        assertEquals("", prefs.getString("userPassword", null));
        // A LoginActivity with no intent fills the account from what the last login stored.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("demo@example.com", ((EditText) next.findViewById(R.id.activity_login_etv_account)).getText().toString());
        assertEquals("", ((EditText) next.findViewById(R.id.activity_login_etv_pwd)).getText().toString());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The password here is not empty, so the toast can only come from the account rule.
        logIn(login, "", "x");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        logIn(login, "demo@example.com", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        // The toast is the server's message, and the screen stays open while logged out.
        logIn(login, "demo@example.com", "wrong");
        assertEquals("the server's message", "账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(app.loggedIn);
    }

    @Test
    public void aFreshAccountChoosesItsRoleAndTheAskingScreenGetsOk() throws Exception {
        // Action 1 marks a login asked for by another screen, which expects RESULT_OK back.
        Intent ask = new Intent(app, LoginActivity.class).putExtra("action", 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ask).setup().get();
        logIn(login, "fresher@example.com", "fresh123");
        // A fresh account is not logged in until the role dialog is confirmed.
        assertFalse(app.loggedIn);
        // After OK, role 1 is both stored as userIdcard and on the server's user 10002.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();
        HostApp.settle();

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        assertEquals(1, PreferenceStore.getInstance(app).getInt("userIdcard", 0));
        assertEquals(1, HostApi.user("10002").getInt("role"));
    }

    @Test
    public void theRegistrationPageHandsTheNewAccountBackToLogIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The title's right icon opens the registration page in WebActivity.
        login.findViewById(R.id.title_iv_right).performClick();
        Intent open = shadowOf(login).getNextStartedActivity();
        assertEquals("http://m.service.example/reg", open.getStringExtra("url"));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, open).setup().get();

        // the page's form, as the user sends it
        HttpURLConnection form = (HttpURLConnection) new URL("http://m.service.example/reg").openConnection();
        // Redirects are not followed, so the Location target can be handed to the WebViewClient
        // the way the WebView would meet it.
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        form.getOutputStream().write("email=new%40example.com&password=new123".getBytes("UTF-8"));
        String next = form.getHeaderField("Location");
        WebView web = page.findViewById(R.id.act_webview);
        // Loading that target ends the page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
        assertTrue(page.isFinishing());

        // Robolectric does not pass results between activities, so the page's result is forwarded
        // by hand.
        shadowOf(login).receiveResult(open, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        HostApp.settle();
        // Cancel on the dialog that follows still leaves the new account logged in.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_cancel).performClick();
        HostApp.settle();
        assertTrue(app.loggedIn);
        assertEquals("new@example.com", PreferenceStore.getInstance(app).getString("userAccount", ""));
        assertEquals("new", app.user.name);
    }

    /** the user taps the WeChat row, and WeChat (the client stand-in) answers as the user chooses */
    private Intent weChatAnswer(LoginActivity login, String openid) throws Exception {
        login.findViewById(R.id.activity_login_layout_weixin).performClick();
        // The authorisation request is started on the application, so it is read from
        // shadowOf(app).
        Intent auth = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", auth.getPackage());
        assertEquals("snsapi_userinfo", auth.getStringExtra("scope"));
        // A null openid answers as a user who cancels.
        WeChatService.answer(app, auth, openid);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void weChatSignInLogsTheWeChatUserInAndALaterLoginGoesOnWithTheGrant() throws Exception {
        LoginActivity without = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The WeChat row stays hidden until com.tencent.mm is installed.
        assertEquals(View.GONE, without.findViewById(R.id.activity_login_layout_weixin).getVisibility());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Cancelling finishes both the login and the entry screen without a login.
        WXEntryActivity cancelled = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(login, null)).setup().get();
        assertTrue(login.isFinishing());
        assertTrue(cancelled.isFinishing());
        assertFalse(app.loggedIn);

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(login, "o_wx_10086")).setup();
        HostApp.settle();
        assertTrue(app.loggedIn);
        PreferenceStore prefs = PreferenceStore.getInstance(app);
        assertEquals("weixin", prefs.getString("userType", ""));
        assertEquals("小云", prefs.getString("wxNickName", ""));
        assertTrue(prefs.getBoolean("userIsLogin", false));
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        MainTabActivity.tabRadioGroup.check(R.id.activity_main_tab_rb_personcenter);
        HostApp.settle();
        Activity centre = main.getLocalActivityManager().getCurrentActivity();
        assertEquals("小云\n信用等级C", ((TextView) centre.findViewById(R.id.activity_tab_personcenter_tv_userlogin)).getText().toString());
        // The order count shown is the one for the WeChat user.
        assertEquals("signed as the host's WeChat user", "0",
                ((TextView) centre.findViewById(R.id.activity_tab_personcenter_tv_order)).getText().toString());
        // The avatar image is fetched exactly once.
        assertEquals(1, StubServer.get().received("images.portal.example", "/img/96x96/8e24aa.png").size());

        // logged out, the WeChat row offers the saved grant; going on with it logs the same user in
        app.clearUserData();
        Intent ask = new Intent(app, LoginActivity.class).putExtra("action", 1);
        // The same steps run twice: first with the saved grant, then after HostApi.start() has
        // dropped it.
        for (boolean grantKept : new boolean[] {true, false}) {
            if (!grantKept) {
                HostApi.start(); // the stand-in begins again from its seed: the grant is gone
            }
            ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, ask).setup();
            LoginActivity again = screen.get();
            again.findViewById(R.id.activity_login_layout_weixin).performClick();
            // OK on the dialog offering the saved grant starts WXEntryActivity with
            // afterGetNickName.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();
            Intent goOn = shadowOf(again).getNextStartedActivity();
            assertTrue(goOn.getBooleanExtra("afterGetNickName", false));
            // The login screen is paused while the entry runs and resumed after. This keeps
            // Android's order of onActivityResult before onResume.
            screen.pause();
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, goOn).setup().get();
            HostApp.settle();
            // Only the result code is passed; the data is null.
            shadowOf(again).receiveResult(goOn, shadowOf(entry).getResultCode(), null);
            screen.resume();
            assertEquals(grantKept, app.loggedIn);
            assertEquals(grantKept, again.isFinishing());
            if (grantKept) {
                assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
                assertEquals("小云", app.user.name);
                // Logs out so the next round starts logged out.
                app.clearUserData();
            } else {
                // A rejected grant shows the server's error and leaves the screen open.
                assertEquals("invalid refresh_token", ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
