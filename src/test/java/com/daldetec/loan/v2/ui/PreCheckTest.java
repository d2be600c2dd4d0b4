package com.daldetec.loan.v2.ui;

import static com.daldetec.loan.LoanTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.daldetec.loan.LoanTestSupport;
import com.daldetec.loan.R;
import com.daldetec.loan.model.db.City;
import com.daldetec.loan.v3.ui.RaisedActivity;
import com.daldetec.maf.common.AppManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.EsbGateway;

/** The checks before an evaluation save city, marriage and identity at the gateways. */
@RunWith(RobolectricTestRunner.class)
public class PreCheckTest {
    private EsbGateway.Account account;

    @Before
    public void setUp() throws Exception {
        LoanTestSupport.start();
        LoanTestSupport.keys();
        // A new account per test. For a non-negative nanoTime the suffix runs 10000 to 19999.
        account = EsbGateway.install().addAccount("1351234" + (System.nanoTime() % 10000 + 10000), "abc12345");
        LoanTestSupport.logIn(account);
    }

    @Test
    public void cityIsChosenFromTheBundledDatabaseAndSaved() throws Exception {
        SelectCityActivity activity = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        Spinner province = (Spinner) activity.findViewById(R.id.select_city_sp_provice);
        // The province list starts on its first entry.
        assertEquals("北京市", province.getSelectedItem());
        province.setSelection(3);
        // The listener is called directly so the city list is rebuilt for province 3 before the
        // city spinner is set.
        activity.onItemSelected(province, null, 3, 3);
        Spinner city = (Spinner) activity.findViewById(R.id.select_city_sp_city);
        city.setSelection(1);
        assertEquals("深圳市", ((City) city.getSelectedItem()).getCityName());
        activity.findViewById(R.id.select_city_btn_next).performClick();
        await(activity::isFinishing);
        JSONObject saved = (JSONObject) account.data.get("City");
        // The saved ids are the database rows' ids, not the positions: province position 3 saves
        // "4", and city position 1 saves "5".
        assertEquals("4", saved.getString("provinceId"));
        assertEquals("5", saved.getString("cityId"));
    }

    @Test
    public void marriageNeedsAChoiceThenSavesIt() throws Exception {
        MarriageActivity activity = Robolectric.buildActivity(MarriageActivity.class).setup().get();
        // Without a choice only the toast shows, and nothing is sent.
        activity.onBtnClick(null);
        assertEquals("请选择婚姻状况", ShadowToast.getTextOfLatestToast());
        ((RadioButton) activity.findViewById(R.id.marriage_radio_1)).setChecked(true);
        ((RadioButton) activity.findViewById(R.id.marriage_radio_2)).setChecked(true);
        // The buttons are exclusive: checking 2 unchecks 1, so "2" is saved.
        assertFalse(((RadioButton) activity.findViewById(R.id.marriage_radio_1)).isChecked());
        activity.onBtnClick(null);
        await(activity::isFinishing);
        assertEquals("2", account.data.get("Marriage"));
        assertEquals("婚姻状况已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void realNameRefusesBadIdNumbersThenSavesAndOpensTheEvaluation() throws Exception {
        RealNameAuthenticationActivity activity = Robolectric.buildActivity(RealNameAuthenticationActivity.class)
                .setup().get();
        type(activity, R.id.real_name, "张三");
        type(activity, R.id.real_email, "zhang@example.com");
        ((Spinner) activity.findViewById(R.id.cultures_spinner)).setSelection(4);
        // Fourteen digits fail the local format check.
        type(activity, R.id.real_IDCard, "11010519491231");
        activity.onBtnClick(null);
        assertEquals("身份证格式不符合", ShadowToast.getTextOfLatestToast());
        // Eighteen digits pass the format check, but the number is refused as invalid. The toast
        // comes only after the looper runs, and no identity is saved.
        type(activity, R.id.real_IDCard, "110105194912310021");
        activity.onBtnClick(null);
        await(() -> "身份证号码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(account.data.containsKey("Identity"));

        type(activity, R.id.real_IDCard, "11010519491231002X");
        activity.onBtnClick(null);
        await(activity::isFinishing);
        JSONObject identity = (JSONObject) account.data.get("Identity");
        assertEquals("张三", identity.getString("RealName"));
        assertEquals("11010519491231002X", identity.getString("IdNumber"));
        // Culture spinner position 4 is saved as Educationid "4".
        assertEquals("4", identity.getString("Educationid"));
        assertEquals(RaisedActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the time on the form and the failed tries went to the legacy gateway
        await(() -> account.data.containsKey("WriteTime"));
        // errornum counts the two refused tries.
        assertEquals("2", ((JSONObject) account.data.get("WriteTime")).getString("errornum"));
        assertTrue(AppManager.getInstance().isLogin(activity));
        // and the next visit counts from 0 again
        assertEquals(0, Robolectric.buildActivity(RealNameAuthenticationActivity.class).setup().get().errornum);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
