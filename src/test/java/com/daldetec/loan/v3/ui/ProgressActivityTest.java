package com.daldetec.loan.v3.ui;

import static com.daldetec.loan.LoanTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.daldetec.loan.LoanTestSupport;
import com.daldetec.loan.R;
import com.daldetec.loan.adapter.ScheduleAdapter;
import com.daldetec.loan.ui.CompleteMoreInfoActivity;
import com.daldetec.loan.v2.ui.BindBankCardACtivity;
import com.daldetec.loan.v3.fragment.dialog.ScheduleBackConfirmDialog;
import com.daldetec.maf.common.AppManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.EsbGateway;

/** The loan progress of an evaluated user, its steps and where they lead. */
@RunWith(RobolectricTestRunner.class)
public class ProgressActivityTest {
    private EsbGateway.Account account;

    @Before
    public void setUp() throws Exception {
        LoanTestSupport.start();
        LoanTestSupport.keys();
        // A new number per run, so accounts from other tests do not collide.
        account = EsbGateway.install().addAccount("1341234" + (System.nanoTime() % 10000 + 10000), "abc12345");
        LoanTestSupport.logIn(account);
        // Step 0's date comes from here. The screen shows it as "03/05 14:07", without year or
        // seconds.
        account.data.put("EvaluateTime", "2024-03-05 14:07:09");
    }

    private void evaluated(double amount) throws Exception {
        account.data.put("Amount", new JSONObject().put("CurrentUsableAmount", amount).put("CurrentAmount", amount)
                .put("WaittingPayAmount", 0));
    }

    private static ListView steps(ProgressActivity progress) throws InterruptedException {
        ListView list = (ListView) progress.findViewById(R.id.schedule_list);
        // Rows exist only after the schedule has loaded.
        await(() -> list.getCount() > 0);
        // Nothing lays the list out in the test. Without measure and layout, getChildAt has no row
        // views to return. 2000 px fits all four rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static String title(ListView list, int row) {
        return ((ScheduleAdapter.Step) list.getItemAtPosition(row)).title;
    }

    @Test
    public void stepsFollowTheScheduleAndABoundCardOpensTheLoanStep() throws Exception {
        evaluated(5000);
        // The controller is kept so the screen can later be sent through stop and resume.
        ActivityController<ProgressActivity> controller = Robolectric.buildActivity(ProgressActivity.class).setup();
        ProgressActivity progress = controller.get();
        ListView list = steps(progress);
        assertEquals(4, list.getCount());
        assertEquals("额度评估完成", title(list, 0));
        assertEquals("03/05 14:07", ((TextView) list.getChildAt(0).findViewById(R.id.item_date)).getText().toString());
        assertEquals("绑定银行卡", title(list, 1));
        assertFalse(list.getAdapter().isEnabled(3)); // no card: the loan can't be confirmed
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(BindBankCardACtivity.class.getName(),
                shadowOf(progress).getNextStartedActivity().getComponent().getClassName());
        // Row 2 asks for more information.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(CompleteMoreInfoActivity.class.getName(),
                shadowOf(progress).getNextStartedActivity().getComponent().getClassName());

        // the card is bound: back on the screen its step is done and the loan step opens the withdrawal
        account.data.put("Cards", new JSONArray().put(new JSONObject().put("BankName", "招商银行")
                .put("BankCardNum", "6225880100001234").put("MobilePhone", account.userName).put("BankAccountId", "1")));
        // Stopping and resuming makes the screen reload, as on return from the card screen. The
        // same list object is then polled for the new title.
        controller.pause().stop().start().resume();
        await(() -> "已绑定银行卡".equals(title(list, 1)));
        // A bound card's step can no longer be clicked.
        assertFalse(list.getAdapter().isEnabled(1));
        assertTrue(list.getAdapter().isEnabled(3));
        list.performItemClick(list.getChildAt(3), 3, 3);
        await(() -> shadowOf(progress).peekNextStartedActivity() != null);
        Intent withdraw = shadowOf(progress).getNextStartedActivity();
        assertEquals(V3WithdrawalsActivity.class.getName(), withdraw.getComponent().getClassName());
        // The progress passes userStutas to the withdrawal.
        assertEquals(2, withdraw.getIntExtra("userStutas", 0));
    }

    @Test
    public void anAmountUnder100GoesToPersonalInfoAndANewUserIsWarnedBeforeLeaving() throws Exception {
        // 99.5 sits just under the 100 limit. The card below is bound, so row 3 is enabled.
        evaluated(99.5);
        // A card with only an account id counts as bound.
        account.data.put("Cards", new JSONArray().put(new JSONObject().put("BankAccountId", "1")));
        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class).setup().get();
        ListView list = steps(progress);
        list.performItemClick(list.getChildAt(3), 3, 3);
        await(() -> shadowOf(progress).peekNextStartedActivity() != null);
        assertEquals(NewsUserInfoActivity.class.getName(),
                shadowOf(progress).getNextStartedActivity().getComponent().getClassName());

        // With isFirst set, back warns instead of leaving at once.
        AppManager.savePreferencesBool("isFirst", true);
        progress.onBackPressed();
        // Showing a dialog fragment commits a posted transaction. Idling runs it before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isFinishing());
        // The warning is tagged with ConfirmDialog's class name. The next line checks its actual
        // type.
        DialogFragment warning = (DialogFragment) progress.getSupportFragmentManager()
                .findFragmentByTag(com.daldetec.loan.v3.fragment.dialog.ConfirmDialog.class.getName());
        assertTrue(warning instanceof ScheduleBackConfirmDialog);
        assertEquals("离开", ((TextView) warning.getDialog().findViewById(R.id.negative_btn)).getText().toString());
        // The "离开" button leaves, which finishes the screen.
        warning.getDialog().findViewById(R.id.negative_btn).performClick();
        assertTrue(progress.isFinishing());
    }
}
