package com.daldetec.loan.v3.ui;

import static com.daldetec.loan.LoanTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.daldetec.loan.LoanTestSupport;
import com.daldetec.loan.R;
import com.daldetec.loan.ui.ProtocolAcitivity;
import com.daldetec.maf.widget.MatchableEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.EsbGateway;
import stubs.StubServer;

/** The register's rules: the phone check, the SMS code and the password decide whether a register goes through. */
@RunWith(RobolectricTestRunner.class)
public class NewsRegisterActivityTest {
    private NewsRegisterActivity activity;

    @Before
    public void setUp() throws Exception {
        LoanTestSupport.start();
        activity = Robolectric.buildActivity(NewsRegisterActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private int registers() {
        // Counts the register requests the stub server has received. Tests compare it before and
        // after to prove nothing was sent.
        return StubServer.get().received(EsbGateway.HOST, "/Auth/RegisterService/RegisterByMobile").size();
    }

    @Test
    public void takenNumberIsFlaggedAndNotSent() throws Exception {
        type(R.id.register_mobile, "13800138000");
        // The taken-number check runs on its own after typing. Its toast shows the answer has
        // arrived, so the click below sees a checked number.
        await(() -> "该手机号码已注册".equals(ShadowToast.getTextOfLatestToast()));
        // Read after the check, so only register calls made from here on count.
        int before = registers();
        type(R.id.register_code, "123456");
        type(R.id.register_psd, "abc12345");
        activity.findViewById(R.id.register_btn).performClick();

        // At the button a taken number gets the same refusal as a malformed one.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals(before, registers());
    }

    @Test
    public void wrongCodeAndWeakPasswordsAreRefused() throws Exception {
        String phone = "13712340002";
        type(R.id.register_mobile, phone);
        // The send button acts only once the field's pattern has matched.
        await(((MatchableEditText) activity.findViewById(R.id.register_mobile))::isMatched);
        activity.findViewById(R.id.send_code_btn).performClick();
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())); // the screen has the code's id
        int before = registers();
        // All digits, all letters, and four characters: each breaks the 6-to-16 letters-and-digits
        // rule. The right code is retyped every round, so only the password can be at fault.
        for (String weak : new String[] {"123456", "abcdef", "ab12"}) {
            type(R.id.register_psd, weak);
            type(R.id.register_code, EsbGateway.install().lastCode(phone));
            activity.findViewById(R.id.register_btn).performClick();
            assertEquals("请输入6至16位字母和数字组合密码", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(before, registers());

        type(R.id.register_psd, "abc12345");
        // Whatever code was sent, this picks six digits that differ from it.
        type(R.id.register_code, EsbGateway.install().lastCode(phone).equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.register_btn).performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The wrong code creates no account and leaves the screen open.
        assertNull(EsbGateway.install().account(phone));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void agreementOpensFromTheAssets() throws Exception {
        activity.findViewById(R.id.register_protocol_1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The protocol screen picks its page from the intent action. This link sends "1".
        assertEquals("1", intent.getAction());
        ProtocolAcitivity page = Robolectric.buildActivity(ProtocolAcitivity.class, intent).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals("file:///android_asset/htm/service_protocol.html", url);
        // Opening the asset fails the test if the page is not shipped, not only if the URL is
        // wrong.
        page.getAssets().open(url.substring("file:///android_asset/".length())).close();
    }
}
