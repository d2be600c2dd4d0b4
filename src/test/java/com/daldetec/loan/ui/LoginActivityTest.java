package com.daldetec.loan.ui;

import static com.daldetec.loan.LoanTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.daldetec.loan.LoanTestSupport;
import com.daldetec.loan.R;
import com.daldetec.maf.common.AppManager;
import com.daldetec.maf.utils.PreferencesUtils;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.EsbGateway;
import stubs.StubServer;

/** The login screen against the stand-in ESB gateway (key exchange, RSA password, signed headers). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Application app;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // keys() is not called here, so the login itself must run the key exchange.
        app = LoanTestSupport.start();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void login(String name, String password) {
        ((EditText) activity.findViewById(R.id.name_edit_text)).setText(name);
        ((EditText) activity.findViewById(R.id.psd_edit_text)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void seededAccountLogsInAndTheTokenIsStored() throws Exception {
        login("13800138000", "abc12345");
        await(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertTrue(AppManager.getInstance().isLogin(app));
        EsbGateway gateway = EsbGateway.install();
        // The stored token must resolve back to the very same account object on the gateway.
        assertSame(gateway.account("13800138000"), gateway.accountOfToken(PreferencesUtils.getString(app, "token")));
        assertEquals("10001", PreferencesUtils.getString(app, "userid"));
        // the keys came from the key exchange, and the password travelled encrypted
        assertTrue(PreferencesUtils.getInt(app, "KeyVersion") > 0);
        List<StubServer.Request> logins = StubServer.get().received(EsbGateway.HOST, "/Auth/AuthService/Login");
        // The server's record spans earlier tests, so only the last Login request belongs to this
        // one.
        String sent = new JSONObject(logins.get(logins.size() - 1).bodyText()).getString("Password");
        assertNotEquals("abc12345", sent);
    }

    /** what a login sends: the key exchange, then the login (an earlier test's screens may still be asking) */
    private static int loginRequests() {
        return StubServer.get().received(EsbGateway.HOST, "/ESB/ClientCryptoKeyService/").size()
                + StubServer.get().received(EsbGateway.HOST, "/Auth/AuthService/Login").size();
    }

    @Test
    public void emptyFieldIsStoppedBeforeAnyRequest() throws Exception {
        // A baseline rather than zero, since earlier tests' requests stay in the record.
        int before = loginRequests();
        login("", "abc12345");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        login("13800138000", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        // This gives a wrongly sent request time to arrive. One slower than 200 ms would go
        // unseen.
        Thread.sleep(200);
        assertEquals(before, loginRequests());
        assertFalse(activity.isFinishing());
    }
}
