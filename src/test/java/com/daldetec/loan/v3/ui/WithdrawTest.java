package com.daldetec.loan.v3.ui;

import static com.daldetec.loan.LoanTestSupport.await;
import static com.daldetec.loan.LoanTestSupport.photograph;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldetec.loan.LoanTestSupport;
import com.daldetec.loan.R;
import com.daldetec.loan.dialog.SecurityDialog;
import com.daldetec.loan.v2.ui.BindBankCardACtivity;
import com.daldetec.loan.v2.ui.UploadIDCardActivity;
import com.daldetec.loan.v2.ui.WithdrawalsSuccesActivity;
import com.daldetec.maf.utils.CacheUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.EsbGateway;
import stubs.StubServer;

/**
 * Withdrawing from the main screen goes through the bank card and the ID photos to the receipt;
 * the home tab then shows the month due, which the balance repays.
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
    private EsbGateway gateway;
    private EsbGateway.Account account;

    @Before
    public void setUp() throws Exception {
        // Setup runs before the keys and the gateway stub, so each test starts from a fresh
        // application and a fresh gateway.
        LoanTestSupport.start();
        LoanTestSupport.keys();
        gateway = EsbGateway.install();
        // A fresh eleven-digit number starting with 132 on each run, from 10000000 plus the
        // nanoTime remainder, so no two runs share an account.
        account = gateway.addAccount("132" + (10000000 + System.nanoTime() % 90000000), "abc12345");
        LoanTestSupport.logIn(account);
        // Identity and an amount of 3000 mark the account as evaluated, so withdrawing asks only
        // for the card and the photos.
        account.data.put("City", new JSONObject());
        account.data.put("Marriage", "1");
        account.data.put("Identity", new JSONObject().put("RealName", "张三").put("IdNumber", "11010519491231002X"));
        // the evaluation gave this amount
        account.data.put("Amount", new JSONObject().put("CurrentUsableAmount", 3000).put("CurrentAmount", 3000)
                .put("WaittingPayAmount", 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** taps withdraw on the home tab and returns the screen it opens */
    private static Intent withdraw(MainActivity main) throws InterruptedException {
        // The tap waits until the home tab has loaded the account (hasId and the 3000 limit), so
        // it acts on the loaded state, not the defaults.
        await(() -> CacheUtils.getInstance().getCacheInt("hasId") == 1 && "3000元".equals(text(main, R.id.max_amount)));
        main.findViewById(R.id.main_withdrawals).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aPhotoStillOver200KbAtTheLowestQualityIsKept() throws Exception {
        // 1500 by 1500 opaque random pixels barely compress as JPEG. The fixed seed keeps the size
        // the same on every run.
        int side = 1500;
        int[] noise = new int[side * side];
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = 0xFF000000 | random.nextInt();
        }
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(noise, side, side,
                android.graphics.Bitmap.Config.ARGB_8888);
        java.io.File file = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "photoBytes1.jpg");
        UploadIDCardActivity.compressBmpToFile(photo, file);
        // The file still exceeds 200 KB yet is written, so the quality loop stops at its floor
        // instead of failing.
        assertTrue(file.length() / 1024 > 200);
    }

    @Test
    public void cardPhotosAndWithdrawalEndOnTheReceiptAndTheHomeTabShowsTheDue() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = withdraw(home.get());
        // With no card in the account, the first withdrawal opens card binding.
        assertEquals(BindBankCardACtivity.class.getName(), next.getComponent().getClassName());

        // a bank from the list, the SMS code the gateway sent, bound
        BindBankCardACtivity bind = Robolectric.buildActivity(BindBankCardACtivity.class, next).setup().get();
        Spinner banks = (Spinner) bind.findViewById(R.id.bank_spinner);
        // The bank list and the real name arrive asynchronously; selecting before both are there
        // would be lost.
        await(() -> banks.getCount() == 4 && "张三".equals(text(bind, R.id.real_name)));
        // Position 3 of the gateway's four banks is the one asserted as the bound card's BankName
        // below.
        banks.setSelection(3);
        ((EditText) bind.findViewById(R.id.bank_number)).setText("6225880100001234");
        ((EditText) bind.findViewById(R.id.bank_mobile)).setText(account.userName);
        bind.findViewById(R.id.send_code_btn).performClick();
        // The toast means the gateway has issued the code, so lastCode reads this request's code.
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) bind.findViewById(R.id.bank_mobile_code)).setText(gateway.lastCode(account.userName));
        bind.findViewById(R.id.submit_btn).performClick();
        await(bind::isFinishing);
        assertEquals("招商银行", ((JSONArray) account.data.get("Cards")).getJSONObject(0).getString("BankName"));

        // the three photos through the camera, uploaded to the legacy gateway, then the next step
        home.pause().resume();
        next = withdraw(home.get());
        assertEquals(UploadIDCardActivity.class.getName(), next.getComponent().getClassName());
        UploadIDCardActivity photos = Robolectric.buildActivity(UploadIDCardActivity.class, next).setup().get();
        photos.findViewById(R.id.submit_btn).performClick();
        // Submitting before all three photos stays on the screen with this toast and uploads
        // nothing.
        assertEquals("照片拍摄未完成，请拍摄完3张再上传", ShadowToast.getTextOfLatestToast());
        for (int id : new int[] {R.id.upload_idcard_positive, R.id.upload_idcard_rear, R.id.upload_idcard_mix}) {
            photograph(photos, photos.findViewById(id));
        }
        photos.findViewById(R.id.submit_btn).performClick();
        await(photos::isFinishing);
        StubServer.Request upload = StubServer.get().received("open.m.lender.example", "/api/userauth/uploadidcardphotos").get(0);
        assertEquals(3, upload.files.size());
        next = shadowOf(photos).getNextStartedActivity();
        assertEquals(V3WithdrawalsActivity.class.getName(), next.getComponent().getClassName());

        // amount, term, the gateway's fee and repayment, the SMS code, the withdrawal
        V3WithdrawalsActivity form = Robolectric.buildActivity(V3WithdrawalsActivity.class, next).setup().get();
        Spinner months = (Spinner) form.findViewById(R.id.month_spinner);
        // Five terms loaded, and the amount field prefilled with the whole usable 3000.
        await(() -> months.getCount() == 5 && "3000".equals(text(form, R.id.input_amount)));
        ((EditText) form.findViewById(R.id.input_amount)).setText("1200");
        months.setSelection(2);
        // Idling delivers the text and selection listeners before waiting on the gateway's
        // calculation.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> "418.00元".equals(text(form, R.id.month_repayment)));
        // 24.00 is 2% of 1200, and the arrival 1176.00 is 1200 minus that fee.
        assertEquals("24.00元", text(form, R.id.loan_fee));
        assertEquals("1176.00元", text(form, R.id.arrival_amount));
        form.findViewById(R.id.withdrawals_btn).performClick();
        // The withdrawal asks for an SMS code in a SecurityDialog before it is sent.
        await(() -> ShadowDialog.getLatestDialog() instanceof SecurityDialog);
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.withhold_code)).setText(gateway.lastCode(account.userName));
        code.findViewById(R.id.confirm_btn).performClick();
        await(form::isFinishing);
        Intent receipt = shadowOf(form).getNextStartedActivity();
        assertEquals(WithdrawalsSuccesActivity.class.getName(), receipt.getComponent().getClassName());

        Activity success = Robolectric.buildActivity(WithdrawalsSuccesActivity.class, receipt).setup().get();
        assertEquals("1200元", text(success, R.id.succes_amount));
        // Spinner position 2 is the 3-month term.
        assertEquals("3期", text(success, R.id.succes_months));
        assertEquals("418.00", text(success, R.id.succes_repayment));
        assertEquals("1176.00", text(success, R.id.succes_arrival));
        // The card number shows its first 8 and last 4 digits and arrives after the other fields.
        await(() -> "62258801****1234".equals(text(success, R.id.succes_bank_number)));
        success.findViewById(R.id.back_btn).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(success).getNextStartedActivity().getComponent().getClassName());

        home.pause().resume();
        await(() -> "418.00".equals(text(home.get(), R.id.repayment_amount)));
        assertTrue(home.get().findViewById(R.id.repayment_layout).isShown());
        // the amount has its own answer, which may come after the repayment's, and counts up over a second
        await(() -> {
            // Each poll advances the main looper 100 ms so the count-up animation moves forward.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            return "1800".equals(text(home.get(), R.id.main_user_amount));
        });
        // 3000 minus the 1200 just borrowed leaves 1800.
        assertEquals("1800", text(home.get(), R.id.main_user_amount)); // what is left to borrow

        // the due month repaid from the balance clears it
        account.data.put("Balance", 500.0);
        // The balance is set before the repayment screen opens, so the screen reads 500.
        home.get().findViewById(R.id.repayment_layout).performClick();
        RepaymentActivity repay = Robolectric.buildActivity(RepaymentActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        await(() -> "418.00".equals(text(repay, R.id.repayment_money)));
        repay.findViewById(R.id.nav_repayment_btn).performClick();
        RepaymentActivityTest.repaid(repay);
        // 500 minus the 418 month due leaves 82.
        assertEquals(82.0, (Double) account.data.get("Balance"), 0.001);
        assertEquals(0, ((JSONObject) account.data.get("Repayment")).getInt("IsHasWaitingPaymentAmount"));
    }
}
