package com.ixvivel.cloudinstalment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.cyvedor.util.PreferenceStore;
import com.daldetec.loan.DaldeTecApplication;
import com.ixvivel.cloudinstalment.ui.LoadingLaunchActivity;
import com.ixvivel.cloudinstalment.ui.MainTabActivity;
import com.ixvivel.cloudinstalment.ui.TabIndexActivity;
import com.ixvivel.download.transfer.ApiMessage;
import com.ixvivel.download.transfer.ApiResponse;
import com.ixvivel.lib.http.ApiClient;
import com.ixvivel.lib.http.request.RequestParams;
import com.ixvivel.lib.http.request.ResponseCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** H1: the app starts from its launcher and reaches the main tabs; the rules the start rests on. */
@RunWith(RobolectricTestRunner.class)
public class HostStartTest {
    private CloudApplication app;

    @Before
    public void setUp() throws Exception {
        app = HostApp.start();
    }

    @Test
    public void splashLeadsToTheFourTabsWithTheServersHomeData() throws Exception {
        assertNotNull("loan SDK initialised", DaldeTecApplication.getInstance());
        assertNotNull(app.deviceId);
        Activity splash = Robolectric.buildActivity(LoadingLaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        HostApp.settle();
        assertEquals(4, main.getTabHost().getTabWidget().getTabCount());
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(home instanceof TabIndexActivity);
        assertEquals("示例金融", ((TextView) home.findViewById(R.id.title_tv_text)).getText().toString());
        // the signed home request was accepted and its texts shown and kept for offline use
        assertEquals("最高可借5000元，最快当天到账",
                ((TextView) home.findViewById(R.id.activity_tab_index_tv_borrow_info)).getText().toString());
        assertEquals("http://m.shop.example/weixin/home/sale", PreferenceStore.getInstance(app).getString("secondUrl", null));
    }

    @Test
    public void savedLoginIsRestoredAndClearedOnLogout() {
        PreferenceStore prefs = PreferenceStore.getInstance(app);
        prefs.putBoolean("userIsLogin", true);
        prefs.putString("userId", "10001");
        prefs.putString("userName", "demo");
        prefs.putString("userLevel", "A");
        app.onCreate();
        assertTrue(app.loggedIn);
        assertEquals("10001", app.user.title);
        assertEquals("A", app.user.linkUrl);

        app.clearUserData();
        assertFalse(app.loggedIn);
        assertFalse(prefs.getBoolean("userIsLogin", true));
        assertEquals("", prefs.getString("userId", null));
    }

    @Test
    public void signatureIsCheckedForTheSignedUser() throws Exception {
        TabIndexActivity screen = Robolectric.buildActivity(TabIndexActivity.class).setup().get();
        List<Object> answers = new ArrayList<>();
        ResponseCallback<ApiResponse> callback = new ResponseCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                answers.add(response.code + " " + response.body);
            }

            @Override
            public void onError(int requestId, ApiMessage message) {
                answers.add(requestId + " error " + message.code);
            }
        };
        ApiClient client = screen.apiClient;
        client.post("http://m.installment.example/mobile/index/", screen.buildSignedParams(), callback, 7);
        // signed as a logged-in user it is not
        app.loggedIn = true;
        app.user = new com.ixvivel.cloudinstalment.model.ListItem();
        app.user.title = "10001";
        app.user.subtitle = "somebody else";
        client.post("http://m.installment.example/mobile/index/", screen.buildSignedParams(), callback, 8);
        awaitAnswers(answers, 2);
        assertTrue(answers.toString(), find(answers, "7 ").contains("\"code\":200"));
        assertTrue(find(answers, "8 ").contains("\"code\":400"));

        // a request without a signature is refused; no network is error kind 2 under the request id
        client.post("http://m.installment.example/mobile/index/", new RequestParams(), callback, 9);
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        client.post("http://m.installment.example/mobile/index/", screen.buildSignedParams(), callback, 3);
        awaitAnswers(answers, 4);
        assertTrue(find(answers, "9 ").contains("\"code\":400"));
        assertEquals("3 error 2", find(answers, "3 "));
    }

    private static String find(List<Object> answers, String prefix) {
        for (Object a : answers) {
            if (a.toString().startsWith(prefix)) {
                return a.toString();
            }
        }
        return "";
    }

    private static void awaitAnswers(List<Object> answers, int count) throws InterruptedException {
        for (int i = 0; i < 100 && answers.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
