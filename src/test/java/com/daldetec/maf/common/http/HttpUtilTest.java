package com.daldetec.maf.common.http;

import static com.daldetec.loan.LoanTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.daldetec.loan.Apis;
import com.daldetec.loan.LoanTestSupport;
import com.daldetec.maf.common.AppManager;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.EsbGateway;

/** The legacy gateway client: keys from INIT_APP sign each post; the code/token envelope. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Test
    public void signedPostIsRecordedAndAnUnknownTokenLogsOut() throws Exception {
        Application app = LoanTestSupport.start();
        // One shared client, so the keys from initApp sign every later post.
        HttpUtil http = HttpUtil.getInstance();
        AtomicInteger ready = new AtomicInteger();
        // initApp calls back once the INIT_APP keys are stored; the counter proves a single call.
        http.initApp(app, ready::incrementAndGet);
        await(() -> ready.get() == 1);
        assertNotNull(AppManager.getInstance().appprivateKey);

        EsbGateway.Account account = EsbGateway.install().account("13800138000");
        String token = EsbGateway.install().newToken(account);
        // A token the gateway issued, so the post below passes its token check.
        AppManager.getInstance().saveLoginInfo(app, "openid", token, account.userId, "");
        AtomicInteger state = new AtomicInteger(-1);
        http.httpPost(app, Apis.getApi().UPDATE_APP_USERE_CORD, new HashMap<String, String>(),
                (code, content) -> state.set(code), null, false);
        await(() -> state.get() != -1);
        // Code 1 is the envelope's success; the gateway also recorded the device id of the signed
        // call.
        assertEquals(1, state.get());
        assertNotNull(((JSONObject) account.data.get("LastLogin")).getString("deviceid"));

        // A token the gateway never issued is treated as expired: the client logs out and toasts.
        AppManager.getInstance().saveLoginInfo(app, "openid", "expired-token", account.userId, "");
        http.httpPost(app, Apis.getApi().UPDATE_APP_USERE_CORD, new HashMap<String, String>(),
                (code, content) -> state.set(code), null, false);
        // state still holds 1 from the first post, so the wait is on the logout instead.
        await(() -> !AppManager.getInstance().isLogin(app));
        assertFalse(AppManager.getInstance().isLogin(app));
        assertEquals("登录信息已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
