package com.daldetec.loan.v3.ui;

import static com.daldetec.loan.LoanTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.daldetec.loan.LoanTestSupport;
import com.daldetec.loan.R;
import com.daldetec.loan.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.EsbGateway;

/** "Forgot password" of the login (the register screen's login link) resets the password with an SMS code; the new one logs in. */
@RunWith(RobolectricTestRunner.class)
public class NewsResetPwdActivityTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void forgotPasswordResetsAndTheNewPasswordLogsIn() throws Exception {
        LoanTestSupport.start();
        EsbGateway gateway = EsbGateway.install();
        String phone = "13612340020";
        // Marked as not new, so the new-user check sends the reset to MainActivity.
        gateway.addAccount(phone, "old12345").newUser = false;

        NewsRegisterActivity register = Robolectric.buildActivity(NewsRegisterActivity.class).setup().get();
        register.findViewById(R.id.tv_register_login_entrance).performClick();
        // Built from the intent the register's login link started, so the real navigation chain is
        // under test.
        NewsLoginActivity login = Robolectric.buildActivity(NewsLoginActivity.class,
                shadowOf(register).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.forgot_textview).performClick();
        Intent forgot = shadowOf(login).getNextStartedActivity();
        NewsResetPwdActivity reset = Robolectric.buildActivity(NewsResetPwdActivity.class, forgot).setup().get();
        type(reset, R.id.forgot_mobile, phone);
        reset.findViewById(R.id.send_code_btn).performClick();
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())); // the screen has the code's id
        type(reset, R.id.forgot_psd, "new12345");
        // A code guaranteed to differ from the one sent. The password must stay the old one.
        type(reset, R.id.forgot_code, gateway.lastCode(phone).equals("000000") ? "111111" : "000000");
        reset.findViewById(R.id.forgot_btn).performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("old12345", gateway.account(phone).password);

        type(reset, R.id.forgot_code, gateway.lastCode(phone));
        reset.findViewById(R.id.forgot_btn).performClick();
        await(() -> shadowOf(reset).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        // The reset closes every screen of the flow that led to it.
        assertTrue(reset.isFinishing() && login.isFinishing() && register.isFinishing());

        for (String password : new String[] {"old12345", "new12345"}) {
            // Clears the last round's toast so it cannot satisfy this round's wait.
            ShadowToast.reset();
            LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
            type(again, R.id.name_edit_text, phone);
            type(again, R.id.psd_edit_text, password);
            again.findViewById(R.id.login_btn).performClick();
            // Waits for either outcome. Only the new password may log in and finish the screen.
            await(() -> again.isFinishing() || "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(password.startsWith("new"), again.isFinishing());
        }
    }
}
