package com.ixvivel.cloudinstalment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixvivel.cloudinstalment.ui.TabPersonCenterActivity;
import com.ixvivel.cloudinstalment.ui.account.LoginActivity;
import com.ixvivel.cloudinstalment.ui.account.UpdatePsdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The password change checks the old password; the old one no longer logs in. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePasswordTest {

    /**
     * Fills the old, new and confirm fields and submits. HostApp.settle() runs before the caller
     * reads the toast, so the click's outcome is in place by then.
     */
    private static void change(Activity screen, String old, String password, String again) throws Exception {
        ((EditText) screen.findViewById(R.id.activity_login_etv_old_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.activity_login_etv_new_pwd)).setText(password);
        ((EditText) screen.findViewById(R.id.activity_login_etv_confirm_pwd)).setText(again);
        screen.findViewById(R.id.activity_login_tv_justdoit).performClick();
        HostApp.settle();
    }

    @Test
    public void theOldPasswordIsCheckedThenRefusedAfterTheChange() throws Exception {
        CloudApplication app = HostApp.start();
        HostApp.signIn(app, "10003", "mover");
        TabPersonCenterActivity centre = Robolectric.buildActivity(TabPersonCenterActivity.class).setup().get();
        centre.findViewById(R.id.activity_tab_personcenter_layout_update_psd).performClick();
        Intent open = shadowOf(centre).getNextStartedActivity();
        UpdatePsdActivity screen = Robolectric.buildActivity(UpdatePsdActivity.class, open).setup().get();

        // The new and confirm values differ, so this is refused even though the old password is
        // right.
        change(screen, "move123", "moved456", "moved789");
        assertEquals("确认密码与新密码不一致", ShadowToast.getTextOfLatestToast());
        // A wrong old password is refused and the screen stays open, so a later try on the same
        // screen can still succeed.
        change(screen, "guess", "moved456", "moved456");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Success ends the session. The screen finishes, the app is logged out, the stored flag is
        // cleared and the login screen is started.
        change(screen, "move123", "moved456", "moved456");
        assertEquals("修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertFalse(app.loggedIn);
        // the next start (CloudApplication reads userIsLogin) does not restore the login either
        assertFalse(com.cyvedor.util.PreferenceStore.getInstance(app).getBoolean("userIsLogin", true));
        Intent again = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, again).setup().get();
        // From here on the old password is refused and only the new one signs in.
        LoginTest.logIn(login, "mover@example.com", "move123");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        LoginTest.logIn(login, "mover@example.com", "moved456");
        assertTrue(app.loggedIn);
    }
}
