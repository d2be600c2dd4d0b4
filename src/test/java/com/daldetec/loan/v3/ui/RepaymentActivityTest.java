package com.daldetec.loan.v3.ui;

import static com.daldetec.loan.LoanTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daldetec.loan.LoanTestSupport;
import com.daldetec.loan.R;
import com.daldetec.loan.dialog.WithholdDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.EsbGateway;

/** With the balance short of the month due, the bank card pays it (withhold, with its fee and SMS code). */
@RunWith(RobolectricTestRunner.class)
public class RepaymentActivityTest {
    private EsbGateway gateway;
    private EsbGateway.Account account;

    @Before
    public void setUp() throws Exception {
        LoanTestSupport.start();
        LoanTestSupport.keys();
        gateway = EsbGateway.install();
        // A new number per run, so accounts from other tests do not collide.
        account = gateway.addAccount("131" + (10000000 + System.nanoTime() % 90000000), "abc12345");
        LoanTestSupport.logIn(account);
        account.data.put("Amount", new JSONObject().put("CurrentUsableAmount", 1800).put("CurrentAmount", 3000)
                .put("WaittingPayAmount", 1254));
        account.data.put("Cards", new JSONArray().put(new JSONObject().put("BankName", "招商银行")
                .put("BankCardNum", "6225880100001234").put("MobilePhone", account.userName).put("BankAccountId", "77")));
    }

    /** closes the "还款成功" dialog; the screen reloads and shows nothing due */
    static void repaid(RepaymentActivity repay) throws InterruptedException {
        // The success dialog appears only after the repayment answer arrives.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "还款成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // The negative button closes the dialog, which makes the screen reload.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the posted reload before checking the layouts.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> repay.findViewById(R.id.no_repayment_layout).getVisibility() == View.VISIBLE
                && repay.findViewById(R.id.repayment_layout).getVisibility() == View.GONE);
    }

    @Test
    public void aShortBalanceRepaysTheDueMonthByWithholdFromTheCard() throws Exception {
        account.data.put("Loan", new JSONObject().put("LoanId", 42).put("Amount", 1200).put("Months", 3)
                .put("MonthRepayment", 418).put("Paid", 0)
                .put("WithdrawDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        // A balance of 10 is short of the 418 due, which sends the payment to the card.
        account.data.put("Balance", 10.0);
        RepaymentActivity repay = Robolectric.buildActivity(RepaymentActivity.class).setup().get();
        await(() -> repay.findViewById(R.id.repayment_layout).getVisibility() == View.VISIBLE);
        assertEquals("第1期待还款(总计3期)", ((TextView) repay.findViewById(R.id.wait_repayment_count)).getText().toString());
        repay.findViewById(R.id.nav_repayment_btn).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof WithholdDialog
                && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        WithholdDialog dialog = (WithholdDialog) ShadowDialog.getLatestDialog();
        // The fee arrives asynchronously. It is 0.5% of 418 = 2.09, and the amount shown is 418 +
        // 2.09 = 420.09.
        await(() -> "2.09".equals(((TextView) dialog.findViewById(R.id.fee_money_text)).getText().toString()));
        assertEquals("420.09", ((TextView) dialog.findViewById(R.id.amount_text)).getText().toString());
        ((EditText) dialog.findViewById(R.id.withhold_code)).setText(gateway.lastCode(account.userName));
        dialog.findViewById(R.id.confirm_btn).performClick();
        repaid(repay);
        // The balance is unchanged because the whole 418 came from the card.
        assertEquals(10.0, (Double) account.data.get("Balance"), 0.001); // 418 withheld, 418 repaid
        assertEquals(1, ((JSONObject) account.data.get("Loan")).getInt("Paid"));
        // Nothing is left waiting after the repayment.
        assertEquals(0, ((JSONObject) account.data.get("Repayment")).getInt("IsHasWaitingPaymentAmount"));
    }
}
