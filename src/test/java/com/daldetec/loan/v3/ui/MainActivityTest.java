package com.daldetec.loan.v3.ui;

import static com.daldetec.loan.LoanTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daldetec.loan.LoanTestSupport;
import com.daldetec.loan.R;
import com.daldetec.loan.ui.LoginActivity;
import com.daldetec.loan.v2.ui.MarriageActivity;
import com.daldetec.loan.v2.ui.RealNameAuthenticationActivity;
import com.daldetec.loan.v2.ui.SelectCityActivity;
import com.daldetec.maf.common.AppManager;
import com.daldetec.maf.utils.CacheUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.EsbGateway;

/** The main screen's home and account tabs against the gateway's state of the user. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private EsbGateway.Account account;

    @Before
    public void setUp() throws Exception {
        LoanTestSupport.start();
        LoanTestSupport.keys();
        account = EsbGateway.install().addAccount("1361234" + (System.nanoTime() % 10000 + 10000), "abc12345");
        LoanTestSupport.logIn(account);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsAmountsAndDueRepaymentAccountShowsTheUser() throws Exception {
        // Usable 3000 shows as main_user_amount and account_maxamount. The total of 5000 shows as
        // "5000元", and the waiting 1200 as account_amount.
        account.data.put("Amount", new JSONObject().put("CurrentUsableAmount", 3000).put("CurrentAmount", 5000)
                .put("WaittingPayAmount", 1200));
        // A negative RepaymentDays means overdue: -3 shows "已逾期天数" and "3天".
        account.data.put("Repayment", new JSONObject().put("IsHasWaitingPaymentAmount", 1).put("RepaymentDays", -3)
                .put("RepaymentMoney", "1200.00"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        await(() -> "5000元".equals(text(main, R.id.max_amount)) && "1200.00".equals(text(main, R.id.repayment_amount)));
        // Lets delayed main-looper work run before the other fields are read.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("3000", text(main, R.id.main_user_amount));
        assertEquals(View.VISIBLE, main.findViewById(R.id.repayment_layout).getVisibility());
        assertEquals("已逾期天数", text(main, R.id.repayment_date_text));
        assertEquals("3天", text(main, R.id.repayment_date));
        // due in 5 days, then repaid: the label comes back, then the row goes
        account.data.put("Repayment", new JSONObject().put("IsHasWaitingPaymentAmount", 1).put("RepaymentDays", 5)
                .put("RepaymentMoney", "1200.00"));
        // Pausing and resuming makes the screen ask for the repayment again.
        controller.pause().resume();
        await(() -> "5天".equals(text(main, R.id.repayment_date)));
        assertEquals("距还款日", text(main, R.id.repayment_date_text));
        // IsHasWaitingPaymentAmount of 0 hides the repayment row.
        account.data.put("Repayment", new JSONObject().put("IsHasWaitingPaymentAmount", 0));
        controller.pause().resume();
        await(() -> main.findViewById(R.id.repayment_layout).getVisibility() == View.GONE);

        main.findViewById(R.id.main_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> account.userName.equals(text(main, R.id.account_mobile)) && "1200".equals(text(main, R.id.account_amount)));
        assertEquals("Hi,", text(main, R.id.account_name));
        assertEquals("3000", text(main, R.id.account_maxamount));

        // AppManager.toMain arrives with CLEAR_TOP at the single-top screen: the home tab again
        controller.newIntent(new Intent(main, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        shadowOf(Looper.getMainLooper()).idle();
        // main_raised being shown proves the home tab's content is back, not only its button.
        assertTrue(((RadioButton) main.findViewById(R.id.main_home)).isChecked());
        assertTrue(main.findViewById(R.id.main_raised).isShown());
    }

    @Test
    public void borrowGoesThroughCityMarriageAndIdBeforeEvaluation() throws Exception {
        account.data.put("Amount", new JSONObject().put("CurrentUsableAmount", 3000).put("CurrentAmount", 3000)
                .put("WaittingPayAmount", 0));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Each missing item sends the borrow button to its own screen, in this order. With all
        // three saved, it opens RaisedActivity.
        Class<?>[] steps = {SelectCityActivity.class, MarriageActivity.class, RealNameAuthenticationActivity.class,
                RaisedActivity.class};
        // One item fewer than the steps, because nothing is saved after the evaluation opens.
        String[] saved = {"City", "Marriage", "Identity"};
        for (int i = 0; i < steps.length; i++) {
            // The test takes -1 to mean not yet loaded after cleanData.
            await(() -> CacheUtils.getInstance().getCacheInt("hasId") != -1);
            controller.get().findViewById(R.id.main_raised).performClick();
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(steps[i].getName(), next.getComponent().getClassName());
            if (i == 2) { // withdraw without the ID opens the same screen and goes no further
                // Waits until the amount shows and the loading dialog has closed, so the
                // withdrawal click meets a loaded screen.
                await(() -> "3000元".equals(text(controller.get(), R.id.max_amount))
                        && !ShadowDialog.getLatestDialog().isShowing());
                controller.get().findViewById(R.id.main_withdrawals).performClick();
                assertEquals(steps[i].getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
            if (i < saved.length) {
                // An empty object is enough for the item to count as saved. The cache is cleared
                // so the resume asks again instead of reading old flags.
                account.data.put(saved[i], new JSONObject());
                CacheUtils.getInstance().cleanData();
                controller.pause().resume();
            }
        }
        // Once logged out, the borrow button opens the login screen.
        AppManager.getInstance().exitLogin();
        controller.get().findViewById(R.id.main_raised).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
