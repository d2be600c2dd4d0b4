package com.ixvivel.cloudinstalment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvedor.util.PreferenceStore;
import com.ixvivel.cloudinstalment.ui.MainTabActivity;
import com.ixvivel.cloudinstalment.ui.TabSecondActivity;
import com.ixvivel.cloudinstalment.ui.account.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The main tabs: the second needs a login, BACK asks before quitting, the person-centre badge. */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest {
    private CloudApplication app;
    private MainTabActivity main;

    @Before
    public void setUp() throws Exception {
        // Every test starts from a fresh app with the tabs built and settled.
        app = HostApp.start();
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        HostApp.settle();
    }

    @Test
    public void secondTabAsksForLoginWhenLoggedOut() {
        MainTabActivity.tabRadioGroup.check(R.id.activity_main_tab_rb_second);
        // The cast picks the shadowOf(Activity) overload.
        Intent login = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Asking for a login does not move the tabs off tab 0.
        assertEquals(0, main.getTabHost().getCurrentTab());

        // Only the flag and the user id are set, with no server login; that is enough for the
        // second tab.
        app.loggedIn = true;
        app.user = new com.ixvivel.cloudinstalment.model.User();
        app.user.id = "10001";
        // Checking third first makes checking second fire a change again.
        MainTabActivity.tabRadioGroup.check(R.id.activity_main_tab_rb_third);
        MainTabActivity.tabRadioGroup.check(R.id.activity_main_tab_rb_second);
        assertEquals(1, main.getTabHost().getCurrentTab());
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof TabSecondActivity);
    }

    @Test
    public void backAsksThenQuitsAndClosesTheTabs() throws Exception {
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        // BACK opens a prompt instead of finishing.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("确定要退出应用吗?",
                ((TextView) prompt.findViewById(R.id.dialog_prompt_tv_msg)).getText().toString());
        assertFalse(main.isFinishing());

        prompt.findViewById(R.id.dialog_prompt_btn_ok).performClick();
        HostApp.settle();
        assertTrue(main.isFinishing());
        // The tab screens finish as well as the main screen.
        assertTrue("tab screens get the finish-all broadcast", home.isFinishing());
        // The default is true, so only a stored false passes.
        assertFalse(PreferenceStore.getInstance(app).getBoolean("act_lived", true));
    }

    @Test
    public void personCentreBadgeFollowsItsMessages() throws Exception {
        View badge = main.findViewById(R.id.activity_main_tab_layout_new_personcenter);
        PreferenceStore.getInstance(app).putString("personal_article", "2");
        main.sendBroadcast(new Intent("intent_action_newmsg"));
        HostApp.settle();
        // One non-empty count is enough to show the badge.
        assertEquals(View.VISIBLE, badge.getVisibility());
        PreferenceStore.getInstance(app).putString("personal_article", "");
        PreferenceStore.getInstance(app).putString("personal_activity", "");
        main.sendBroadcast(new Intent("intent_action_newmsg"));
        HostApp.settle();
        // The badge hides only when both article and activity are empty. It becomes INVISIBLE, not
        // GONE.
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }
}
