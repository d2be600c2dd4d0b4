package com.ixvivel.cloudinstalment;

import static com.daldetec.loan.LoanTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.daldetec.loan.ESB.ESBHttpUtils;
import com.daldetec.loan.LoanTestSupport;
import com.daldetec.loan.R.id;
import com.daldetec.loan.polling.FakeInitActivity;
import com.daldetec.loan.polling.PollingManager;
import com.daldetec.loan.v3.ui.MainActivity;
import com.daldetec.loan.v3.ui.NewsMainActivity;
import com.daldetec.loan.v3.ui.NewsRegisterActivity;
import com.daldetec.loan.v3.ui.ProgressActivity;
import com.daldetec.maf.common.AppManager;
import com.daldetec.maf.utils.PreferencesUtils;
import com.daldetec.maf.widget.MatchableEditText;
import com.daldetec.module.watchdog.ScheduleDaemonService;
import com.ixvivel.cloudinstalment.ui.LoadingLaunchActivity;
import com.ixvivel.cloudinstalment.ui.MainTabActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.EsbGateway;

/** The loan SDK as the host starts it, from the borrow card of the home tab. */
@RunWith(RobolectricTestRunner.class)
public class BorrowCardTest {
    private CloudApplication app;
    private MainTabActivity tabs;
    private EsbGateway gateway;

    @Before
    public void setUp() throws Exception {
        app = HostApp.start();
        LoanTestSupport.start();
        gateway = EsbGateway.install();
        Activity splash = Robolectric.buildActivity(LoadingLaunchActivity.class).setup().get();
        // The splash forwards to the tabs after its delay; 3 seconds covers it.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        tabs = Robolectric.buildActivity(MainTabActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        HostApp.settle();
    }

    /** taps the borrow card and returns the screen it opens */
    private Intent borrow() throws InterruptedException {
        // Selecting the index tab may restart screens; those starts are drained below.
        MainTabActivity.tabRadioGroup.check(R.id.activity_main_tab_rb_index);
        Thread.sleep(600); // the card takes one tap in 500 ms
        // Drains the queue so the intent returned is the one the borrow tap started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // earlier screens
        }
        tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.activity_tab_index_layout_borrow)
                .performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void newPhoneRegistersLandsOnNewUserMainAndLogsOutToRegister() throws Exception {
        // the splash keyed both gateways
        await(() -> !TextUtils.isEmpty(AppManager.getInstance().appprivateKey)
                && !TextUtils.isEmpty(ESBHttpUtils.getInstance().clientPrivateKey));
        Intent open = borrow();
        assertEquals(NewsRegisterActivity.class.getName(), screen(open));

        String phone = "13712340001";
        NewsRegisterActivity register = Robolectric.buildActivity(NewsRegisterActivity.class, open).setup().get();
        ((EditText) register.findViewById(id.register_mobile)).setText(phone);
        ((EditText) register.findViewById(id.register_psd)).setText("pass1234");
        // The send button is tapped only after the mobile field has matched its pattern.
        await(((MatchableEditText) register.findViewById(id.register_mobile))::isMatched);
        register.findViewById(id.send_code_btn).performClick();
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())); // the screen has the code's id
        ((EditText) register.findViewById(id.register_code)).setText(gateway.lastCode(phone));
        register.findViewById(id.register_btn).performClick();
        await(() -> shadowOf(register).peekNextStartedActivity() != null);

        Intent landing = shadowOf(register).getNextStartedActivity();
        assertEquals(NewsMainActivity.class.getName(), screen(landing));
        assertTrue(register.isFinishing());
        EsbGateway.Account account = gateway.account(phone);
        assertEquals("pass1234", account.password);
        // Registration stores the new user's id where the SDK reads the login.
        assertEquals(account.userId, PreferencesUtils.getString(app, "userid"));
        // A newly registered user is marked first-time, which routes to the new-user main screen.
        assertTrue(AppManager.getPreferencesBool("isFirst"));

        // NewsMainActivity is a MainActivity, so the same ids and account tab apply.
        MainActivity main = Robolectric.buildActivity(NewsMainActivity.class, landing).setup().get();
        main.findViewById(id.main_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView mobile = (TextView) main.findViewById(id.account_mobile);
        await(() -> phone.equals(mobile.getText().toString()));
        // A new user has no evaluated amount, so the account tab shows 0.
        await(() -> "0".equals(((TextView) main.findViewById(id.account_maxamount)).getText().toString()));

        main.findViewById(id.exit_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NewsRegisterActivity.class.getName(), screen(shadowOf(main).getNextStartedActivity()));
        assertTrue(main.isFinishing());
        assertFalse(AppManager.getInstance().isLogin(app));
        // After logging out, the borrow card leads to registration again.
        assertEquals(NewsRegisterActivity.class.getName(), screen(borrow()));
    }

    @Test
    public void loggedInUserReachesTheMainScreenOfItsKindAndProgressAfterANotification() throws Exception {
        EsbGateway.Account account = gateway.account("13800138000");
        LoanTestSupport.logIn(account);
        // A logged-in user who is not first-time gets the regular main screen.
        assertEquals(MainActivity.class.getName(), screen(borrow()));

        AppManager.savePreferencesBool("isFirst", true);
        assertEquals(NewsMainActivity.class.getName(), screen(borrow()));

        // the polling's notification stored its amount: its tap opens the progress over the main screen, once
        AppManager.savePreferencesBool("isFirst", false);
        PreferencesUtils.putInt(app, "polling_amount_" + account.userId, 8000);
        // The stored polling amount makes the launch open progress first, then the main screen.
        Activity fake = Robolectric.buildActivity(FakeInitActivity.class).setup().get();
        assertEquals(ProgressActivity.class.getName(), screen(shadowOf(fake).getNextStartedActivity()));
        assertEquals(MainActivity.class.getName(), screen(shadowOf(fake).getNextStartedActivity()));
        // The amount is removed once used, so later taps open only the main screen.
        assertEquals(-1, PreferencesUtils.getInt(app, "polling_amount_" + account.userId, -1));
        assertEquals(MainActivity.class.getName(), screen(borrow()));
        // Nothing else was started by that tap.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void hostLogoutLogsTheLoanUserOutAndStopsPolling() throws Exception {
        LoanTestSupport.logIn(gateway.account("13800138000"));
        // Polling runs so the logout can be seen stopping it.
        PollingManager.getInstance().startTask(app);
        // The host must show a logged-in user for its person tab to offer logout.
        app.loggedIn = true;
        app.user = new com.ixvivel.cloudinstalment.model.User();
        app.user.id = "10001";
        app.user.name = "demo";
        MainTabActivity.tabRadioGroup.check(R.id.activity_main_tab_rb_personcenter);
        HostApp.settle();
        Activity person = tabs.getLocalActivityManager().getCurrentActivity();
        person.findViewById(R.id.activity_tab_personcenter_tv_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();

        assertFalse(AppManager.getInstance().isLogin(app));
        // Host logout stops the watchdog daemon along with the loan login.
        assertEquals(ScheduleDaemonService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(NewsRegisterActivity.class.getName(), screen(borrow()));
    }
}
