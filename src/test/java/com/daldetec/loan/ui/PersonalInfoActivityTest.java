package com.daldetec.loan.ui;

import static com.daldetec.loan.LoanTestSupport.await;
import static com.daldetec.loan.LoanTestSupport.photograph;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.daldetec.loan.LoanTestSupport;
import com.daldetec.loan.R;
import com.daldetec.loan.v3.ui.MainActivity;
import com.daldetec.loan.v3.ui.V3WithdrawalsActivity;
import com.daldetec.maf.utils.CacheUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.EsbGateway;

/** A user whose face authentication is missing goes through the personal-info wizard to the withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {

    /**
     * item is the zero-based row in the dialog's list. Idling runs what the choice posts before
     * the next row is opened.
     */
    private static void choose(PersonalInfoActivity wizard, int row, int item) {
        wizard.findViewById(row).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void realNamePortraitAndOtherInfoLeadToTheWithdrawal() throws Exception {
        LoanTestSupport.start();
        LoanTestSupport.keys();
        // For a non-negative nanoTime the suffix runs 10000000 to 99999999, giving an 11-digit
        // number that an earlier test's account is unlikely to share.
        EsbGateway.Account account = EsbGateway.install().addAccount("130" + (10000000 + System.nanoTime() % 90000000), "abc12345");
        LoanTestSupport.logIn(account);
        // City, marriage, identity, amount and a bank card are on file. Only face authentication
        // is missing, which is what sends the withdrawal to the wizard.
        account.data.put("City", new JSONObject());
        account.data.put("Marriage", "1");
        account.data.put("Identity", new JSONObject());
        account.data.put("Amount", new JSONObject().put("CurrentUsableAmount", 3000).put("CurrentAmount", 3000)
                .put("WaittingPayAmount", 0));
        account.data.put("Cards", new JSONArray().put(new JSONObject().put("BankAccountId", "1")));
        account.data.put("FaceAuthStatus", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click must wait for both the hasId flag and the amount, or it acts on a screen still
        // loading.
        await(() -> CacheUtils.getInstance().getCacheInt("hasId") == 1
                && "3000元".equals(((TextView) main.findViewById(R.id.max_amount)).getText().toString()));
        main.findViewById(R.id.main_withdrawals).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalInfoActivity.class.getName(), open.getComponent().getClassName());
        // Built from the started intent, so the wizard gets whatever extras MainActivity put in
        // it.
        PersonalInfoActivity wizard = Robolectric.buildActivity(PersonalInfoActivity.class, open).setup().get();

        // 1: real name and ID number, authenticated
        assertFalse(wizard.findViewById(R.id.tv_personal_info_tab_line_portrait).isEnabled());
        ((EditText) wizard.findViewById(R.id.et_personal_info_real_name_text_name)).setText("张三");
        ((EditText) wizard.findViewById(R.id.et_personal_info_real_name_text_identity)).setText("11010519491231002X");
        // The portrait tab line becomes enabled only when this step succeeds.
        wizard.findViewById(R.id.btn_personal_info_real_name_next).performClick();
        await(() -> wizard.findViewById(R.id.tv_personal_info_tab_line_portrait).isEnabled());
        assertEquals("11010519491231002X", ((JSONObject) account.data.get("Identity")).getString("IdNumber"));

        // 2: the ID card's two sides, and a photo holding it after the hint; uploaded
        shadowOf(Looper.getMainLooper()).idle();
        TextView hand = (TextView) wizard.findViewById(R.id.tv_personal_info_portrait_upload_identity_card_hand_status);
        assertEquals("请上传", hand.getText().toString());
        // Front and back go straight to the camera. The hand photo first shows a hint dialog,
        // whose positive button starts it.
        photograph(wizard, wizard.findViewById(R.id.ll_personal_info_portrait_upload_identity_card_front));
        photograph(wizard, wizard.findViewById(R.id.ll_personal_info_portrait_upload_identity_card_back));
        wizard.findViewById(R.id.ll_personal_info_portrait_upload_identity_card_hand).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Found by its tag, so renaming the tag breaks this.
        DialogFragment hint = (DialogFragment) wizard.getSupportFragmentManager().findFragmentByTag("UploadIdCardHandHintDialog");
        photograph(wizard, hint.getDialog().findViewById(R.id.positive_btn));
        assertEquals("已上传", hand.getText().toString());
        wizard.findViewById(R.id.btn_personal_info_portrait_next).performClick();
        await(() -> wizard.findViewById(R.id.tv_personal_info_tab_line_other).isEnabled());
        assertTrue(account.data.containsKey("Photos"));

        // 3: e-mail, marital status, education, city; then the withdrawal
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) wizard.findViewById(R.id.et_personal_info_other_email)).setText("zhang@example.com");
        // Items are zero-based: marital item 2 saves Marriage "2", and degree item 4 saves
        // Educationid "4".
        choose(wizard, R.id.ll_personal_info_other_marital_status_choose, 2);
        choose(wizard, R.id.ll_personal_info_other_degree_choose, 4);
        // Province comes first because the city list depends on it. Province 3, city 1 is 深圳市,
        // saved as cityId "5".
        choose(wizard, R.id.ll_personal_info_other_province_choose, 3);
        choose(wizard, R.id.ll_personal_info_other_city_choose, 1);
        assertEquals("深圳市", ((TextView) wizard.findViewById(R.id.tv_personal_info_other_city)).getText().toString());
        wizard.findViewById(R.id.btn_personal_info_other_complete).performClick();
        await(wizard::isFinishing);
        assertEquals(V3WithdrawalsActivity.class.getName(),
                shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", account.data.get("Marriage"));
        assertEquals("5", ((JSONObject) account.data.get("City")).getString("cityId"));
        assertEquals("4", ((JSONObject) account.data.get("Identity")).getString("Educationid"));
        // Completing the wizard moves FaceAuthStatus from 0 to 1 at the gateway.
        assertEquals(1, account.data.get("FaceAuthStatus"));
    }
}
