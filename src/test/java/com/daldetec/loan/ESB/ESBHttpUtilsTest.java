package com.daldetec.loan.ESB;

import static com.daldetec.loan.LoanTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.VolleyError;
import com.daldetec.loan.LoanTestSupport;
import com.daldetec.maf.common.AppManager;
import com.daldetec.maf.utils.PreferencesUtils;

import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The ESB client's key exchange and signing, and the gateway's refusals it handles. */
@RunWith(RobolectricTestRunner.class)
public class ESBHttpUtilsTest {
    private Application app;
    private ESBHttpUtils esb;

    @Before
    public void setUp() throws Exception {
        app = LoanTestSupport.start();
        esb = ESBHttpUtils.getInstance();
    }

    private Map<String, String> login(String password) {
        Map<String, String> map = new HashMap<>();
        map.put("UserName", "13800138000");
        map.put("Password", password);
        return map;
    }

    @Test
    public void keysAreExchangedAndARefusedSignFetchesNewOnes() throws Exception {
        AtomicInteger result = new AtomicInteger(-1);
        esb.checkKeyOrPost(app, ESBApis.getApi().LOGIN, login("abc12345"), (state, json) -> result.set(state));
        await(() -> result.get() == 0);
        assertEquals(0, result.get());
        int version = PreferencesUtils.getInt(app, "KeyVersion");
        // After the first exchange, a positive key version is stored.
        assertTrue(version > 0);

        // a client key the gateway did not hand out: the request is refused, its error listener hears it
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A fresh 1024-bit RSA key that the gateway never issued, so its signature check fails.
        generator.initialize(1024);
        esb.clientPrivateKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
        AtomicReference<VolleyError> refused = new AtomicReference<>();
        result.set(-1);
        // The password goes out encrypted with rsaEncrypt, as in a real login.
        esb.httpPost(app, ESBApis.getApi().LOGIN, login(esb.rsaEncrypt("abc12345")),
                (state, json) -> result.set(state), refused::set);
        // Waits for both the refusal and the raised key version, whichever comes first.
        await(() -> refused.get() != null && PreferencesUtils.getInt(app, "KeyVersion") > version);
        assertEquals("SRV-BRQ-INVALIDSIGN", refused.get().networkResponse.headers.get("X-PPD-CODE"));
        // The success listener never ran for the refused call.
        assertEquals(-1, result.get());

        // the client fetched new keys; the same call, signed again, goes through
        assertNotEquals(version, PreferencesUtils.getInt(app, "KeyVersion"));
        esb.httpPost(app, ESBApis.getApi().LOGIN, login(esb.rsaEncrypt("abc12345")),
                (state, json) -> result.set(state), refused::set);
        await(() -> result.get() == 0);
        assertEquals(0, result.get());
    }

    @Test
    public void anAnswerWithoutTheTimestampHeaderKeepsTheClockOffset() throws Exception {
        // a 200 answer that carries no X-PPD-TIMESTAMP (the register screen's phone check)
        AtomicReference<Object> answered = new AtomicReference<>();
        esb.httpPost(app, "http://ac.loanapp.example/registercheck?value=1", new HashMap<String, String>(), 20,
                answered::set, answered::set);
        await(() -> answered.get() != null);
        // Only a JSONObject means the success listener got the answer; an error would be another
        // type.
        assertTrue(answered.get() instanceof org.json.JSONObject);

        // the gateway still takes the next request's timestamp
        AtomicInteger result = new AtomicInteger(-1);
        // The clock offset kept from earlier answers must still give a timestamp the gateway
        // accepts.
        esb.checkKeyOrPost(app, ESBApis.getApi().LOGIN, login("abc12345"), (state, json) -> result.set(state));
        await(() -> result.get() == 0);
        assertEquals(0, result.get());
    }

    @Test
    public void aTokenTheGatewayDoesNotKnowLogsOut() throws Exception {
        AtomicInteger result = new AtomicInteger(-1);
        esb.checkKeyOrPost(app, ESBApis.getApi().LOGIN, login("abc12345"), (state, json) -> result.set(state));
        await(() -> result.get() == 0);
        // The gateway does not know this token.
        AppManager.getInstance().saveLoginInfo(app, "openid", "expired-token", "10001", "");
        assertTrue(AppManager.getInstance().isLogin(app));

        // The listener would set 9; it must never run for this call.
        esb.httpPost(app, ESBApis.getApi().IS_FIRST_USER_FOR_APP, new HashMap<String, String>(),
                (state, json) -> result.set(9));
        await(() -> !AppManager.getInstance().isLogin(app));
        assertFalse(AppManager.getInstance().isLogin(app));
        assertEquals("登录信息已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        // Still 0 from the login: the refused call reached only the logout and the expiry toast.
        assertEquals(0, result.get());
    }
}
