package com.daldetec.loan.v3.ui;

import static com.daldetec.loan.LoanTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldetec.loan.LoanTestSupport;
import com.daldetec.loan.R;
import com.daldetec.loan.dialog.SecurityDialog;
import com.daldetec.loan.model.ThirdPartAuth;
import com.daldetec.loan.ui.AreaChoiceActivity;
import com.daldetec.loan.ui.CompleteMoreInfoActivity;
import com.daldetec.loan.ui.ContactActivity;
import com.daldetec.loan.v2.ui.CreditActivity;
import com.daldetec.loan.v2.ui.JingdongActivity;
import com.daldetec.loan.v2.ui.MobileActivity;
import com.daldetec.loan.v2.ui.SchoolRollAuthActivity;
import com.daldetec.loan.v2.ui.TaobaoActivity;
import com.daldetec.loan.v2.ui.WebAuthorizeActivity;
import com.daldetec.loan.v3.fragment.dialog.MobileServiceSelectorDialog;
import com.daldetec.loan.v3.fragment.dialog.QQNumberInputDialog;
import com.daldetec.maf.utils.AppUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.CreditEndpoints;
import stubs.EsbGateway;

/** The third-party authorisations of the evaluation screen, each bound at the gateway. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartAuthTest {
    private Application app;
    private EsbGateway.Account account;

    @Before
    public void setUp() throws Exception {
        app = LoanTestSupport.start();
        LoanTestSupport.keys();
        // A new number per run, so bound items from other tests do not leak in.
        account = EsbGateway.install().addAccount("138" + (System.nanoTime() % 90000000 + 10000000), "abc12345");
        LoanTestSupport.logIn(account);
        // Clears toasts left by setup so the waits below cannot pass on an old one.
        ShadowToast.reset();
    }

    private boolean bound(String authId) {
        // Binds is absent until something is bound, so a missing map counts as nothing bound.
        return ((JSONObject) account.data.getOrDefault("Binds", new JSONObject())).has(authId);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static <T extends ThirdPartAuthListActivity> T list(Class<T> type) throws Exception {
        T activity = Robolectric.buildActivity(type).setup().get();
        // More than 12 rows means the authorisations have loaded.
        await(() -> activity.getListView().getAdapter().getCount() > 12);
        return activity;
    }

    /** The list position of an authorisation and the status it shows. */
    private static int position(ListView list, String authId) {
        // The list also holds rows that are not ThirdPartAuth, which this skips.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ThirdPartAuth && ((ThirdPartAuth) item).id.equals(authId)) {
                return i;
            }
        }
        // Fails with the id rather than clicking a wrong row.
        throw new AssertionError("no item " + authId);
    }

    private static String status(ListView list, String authId) {
        // Builds a fresh row from the adapter, so the status can be read without a layout.
        View row = list.getAdapter().getView(position(list, authId), null, list);
        return ((TextView) row.findViewById(R.id.item_auth_status)).getText().toString();
    }

    private static void click(ListView list, String authId) {
        int position = position(list, authId);
        // Passes no view, so the click is handled by position and id alone.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void eachItemOpensItsScreenABoundOneOnlySaysSo() throws Exception {
        // 104 is bound beforehand. Every other id must still say "去认证".
        account.data.put("Binds", new JSONObject().put("104", new JSONObject()));
        RaisedActivity raised = list(RaisedActivity.class);
        ListView list = raised.getListView();
        // Parallel arrays: the item ids[i] must open screens[i].
        String[] ids = {"0", "3", "4", "7", "101", "102", "103", "105", "106", "107", "108"};
        Class<?>[] screens = {WebAuthorizeActivity.class, WebAuthorizeActivity.class, WebAuthorizeActivity.class,
                WebAuthorizeActivity.class, WebAuthorizeActivity.class, CreditActivity.class, ContactActivity.class,
                TaobaoActivity.class, MobileActivity.class, SchoolRollAuthActivity.class, QQNumberInputActivity.class};
        for (int i = 0; i < ids.length; i++) {
            assertEquals("去认证", status(list, ids[i]));
            assertNotEquals(0, ((ThirdPartAuth) list.getItemAtPosition(position(list, ids[i]))).getIconResId());
            click(list, ids[i]);
            ShadowActivity.IntentForResult opened = shadowOf(raised).getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), opened.intent.getComponent().getClassName());
            // Every authorisation opens for a result with request code 288.
            assertEquals(288, opened.requestCode);
            // Web authorisations carry their id as the intent action. The others carry none.
            assertEquals(screens[i] == WebAuthorizeActivity.class ? ids[i] : null, opened.intent.getAction());
        }
        assertEquals("已认证", status(list, "104"));
        click(list, "104");
        // A bound item starts nothing and only shows the toast.
        assertEquals(null, shadowOf(raised).getNextStartedActivityForResult());
        assertEquals("功能已经绑定，无需再次认证", ShadowToast.getTextOfLatestToast());

        // the same list where the progress asks for more information; its button closes it
        CompleteMoreInfoActivity more = list(CompleteMoreInfoActivity.class);
        click(more.getListView(), "106");
        assertEquals(MobileActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        more.findViewById(R.id.btn_complete).performClick();
        assertTrue(more.isFinishing());
    }

    /** The browser's part: opens the page and gives where it sends the browser next. */
    private static String browse(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the Location header can be handed to the WebViewClient as
        // the browser would.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    @Test
    public void webAuthorisationsBindOnTheThirdPartysPage() throws Exception {
        WebAuthorizeActivity alipay = Robolectric.buildActivity(WebAuthorizeActivity.class, new Intent("0")).setup().get();
        WebView web = (WebView) alipay.findViewById(R.id.main_webview);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        String page = shadowOf(web).getLastLoadedUrl();
        // The page is opened with the login token at the end of its URL.
        assertTrue(page.endsWith("&token=" + com.daldetec.maf.utils.PreferencesUtils.getString(app, "token")));
        // The redirect target is intercepted rather than loaded, and it binds the authorisation.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, browse(page)));
        assertTrue(alipay.isFinishing());
        assertEquals(22, shadowOf(alipay).getResultCode());
        assertTrue(bound("0"));

        WebAuthorizeActivity zhima = Robolectric.buildActivity(WebAuthorizeActivity.class, new Intent("101")).setup().get();
        WebView zhimaWeb = (WebView) zhima.findViewById(R.id.main_webview);
        await(() -> shadowOf(zhimaWeb).getLastLoadedUrl() != null);
        String callback = browse(shadowOf(zhimaWeb).getLastLoadedUrl());
        // This return value is not checked. The screen finishes asynchronously, hence the wait.
        shadowOf(zhimaWeb).getWebViewClient().shouldOverrideUrlLoading(zhimaWeb, callback);
        await(zhima::isFinishing);
        assertTrue(bound("101"));
    }

    @Test
    public void creditReportTakesTheCaptchaOfTheImage() throws Exception {
        CreditActivity credit = Robolectric.buildActivity(CreditActivity.class).setup().get();
        ImageView image = (ImageView) credit.findViewById(R.id.credit_code_img);
        await(() -> image.getDrawable() != null);
        // Captchas are issued per device id.
        String device = AppUtil.getIMEI(credit);
        String shown = CreditEndpoints.captcha(device);
        type(credit, R.id.credit_name, "zhangsan");
        type(credit, R.id.credit_pwd, "secret1");
        type(credit, R.id.credit_card, "a1b2c3");
        // Always differs from the code shown. For example, "0042" becomes "0043" and "9999" wraps
        // to "0000".
        type(credit, R.id.credit_code, String.format("%04d", (Integer.parseInt(shown) + 1) % 10000));
        credit.findViewById(R.id.submit_btn).performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // a try uses the code up: the screen loads a new image
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The failed try used the code up. Waits until the new image has issued a new one.
        await(() -> CreditEndpoints.captcha(device) != null);
        type(credit, R.id.credit_code, CreditEndpoints.captcha(device));
        credit.findViewById(R.id.submit_btn).performClick();
        await(credit::isFinishing);
        assertEquals(22, shadowOf(credit).getResultCode());
        assertTrue(bound("102"));
    }

    @Test
    public void jdAndTaobaoAccountsAreSaved() throws Exception {
        JingdongActivity jd = Robolectric.buildActivity(JingdongActivity.class).setup().get();
        jd.onBtnClick(null);
        // An empty account is refused before any request is made.
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        type(jd, R.id.jd_account_text, "京东买家");
        type(jd, R.id.jd_pwd_text, "jdpass1");
        jd.onBtnClick(null);
        await(jd::isFinishing);
        // The JD account is stored under 104 with the name typed.
        assertEquals("京东买家", ((JSONObject) ((JSONObject) account.data.get("Binds")).get("104")).getString("UserName"));

        TaobaoActivity taobao = Robolectric.buildActivity(TaobaoActivity.class).setup().get();
        type(taobao, R.id.tb_account_text, "tbbuyer");
        type(taobao, R.id.tb_pwd_text, "tbpass1");
        taobao.onBtnClick(null);
        await(taobao::isFinishing);
        assertTrue(bound("105"));
        assertEquals("淘宝账号已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void jdAndMobileFailuresCloseTheLoadingAndSaySo() throws Exception {
        // the gateway's root on a port where nothing listens
        com.daldetec.loan.ESB.ESBApis.api_Root = "http://localhost:1";
        // The ESBApis instance field is cleared every time api_Root changes. The next call then
        // gets a newly made instance, not one made earlier.
        java.lang.reflect.Field api = com.daldetec.loan.ESB.ESBApis.class.getDeclaredField("instance");
        api.setAccessible(true);
        api.set(null, null);
        JingdongActivity jd = Robolectric.buildActivity(JingdongActivity.class).setup().get();
        type(jd, R.id.jd_account_text, "jdbuyer");
        type(jd, R.id.jd_pwd_text, "jdpass1");
        jd.onBtnClick(null);
        // The loading dialog shows at once, on the click itself.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> "网络请求异常，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        // The failure closes the loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // a gateway that answers with an error status (404 here) is a failure too
        com.daldetec.loan.ESB.ESBApis.api_Root = "http://" + EsbGateway.HOST + "/nowhere";
        api.set(null, null);
        ShadowToast.reset();
        jd.onBtnClick(null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> "网络请求异常，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowToast.reset();
        MobileActivity mobile = Robolectric.buildActivity(MobileActivity.class).setup().get();
        // The account's own number, so no SMS code is asked for.
        type(mobile, R.id.mobile_text, account.userName);
        type(mobile, R.id.mobile_pwd_text, "123456");
        mobile.onBtnClick(null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> "网络请求异常，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mobileAsksForTheSmsCodeWhenTheGatewaySaysSo() throws Exception {
        MobileActivity own = Robolectric.buildActivity(MobileActivity.class).setup().get();
        own.findViewById(R.id.tips_forgot_pwd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment hotlines = (DialogFragment) own.getSupportFragmentManager()
                .findFragmentByTag(MobileServiceSelectorDialog.class.getName());
        // The hotline list is the first child of the dialog's content view.
        ListView tels = (ListView) ((ViewGroup) hotlines.getDialog().findViewById(android.R.id.content)).getChildAt(0);
        tels.performItemClick(null, 1, 1);
        // Row 1 dials the first hotline.
        assertEquals("tel:10086", shadowOf(own).getNextStartedActivity().getDataString());
        tels.performItemClick(null, 0, 0); // the heading dials nothing
        assertEquals(null, shadowOf(own).getNextStartedActivity());
        type(own, R.id.mobile_text, account.userName);
        type(own, R.id.mobile_pwd_text, "123456");
        own.onBtnClick(null);
        await(own::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog() instanceof SecurityDialog);
        assertEquals("手机号认证成功", ShadowToast.getTextOfLatestToast());

        // A number other than the account's makes the gateway ask for an SMS code.
        String other = "13912345678";
        MobileActivity mobile = Robolectric.buildActivity(MobileActivity.class).setup().get();
        type(mobile, R.id.mobile_text, other);
        type(mobile, R.id.mobile_pwd_text, "123456");
        mobile.onBtnClick(null);
        await(() -> ShadowDialog.getLatestDialog() instanceof SecurityDialog);
        SecurityDialog code = (SecurityDialog) ShadowDialog.getLatestDialog();
        assertEquals("验证码已发送至" + other, ShadowToast.getTextOfLatestToast());
        ((EditText) code.findViewById(R.id.withhold_code)).setText(EsbGateway.install().lastCode(other));
        code.findViewById(R.id.confirm_btn).performClick();
        await(mobile::isFinishing);
        // The bound number is saved under 106.
        assertEquals(other, ((JSONObject) ((JSONObject) account.data.get("Binds")).get("106")).getString("MobilePhone"));
    }

    @Test
    public void qqNumberIsCheckedSavedAndTheListShowsItBound() throws Exception {
        RaisedActivity raised = list(RaisedActivity.class);
        click(raised.getListView(), "108");
        ShadowActivity.IntentForResult opened = shadowOf(raised).getNextStartedActivityForResult();
        QQNumberInputActivity qq = Robolectric.buildActivity(QQNumberInputActivity.class, opened.intent).setup().get();
        // The input dialog is a fragment shown by a posted commit. Idling lets the lookup find it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) qq.getSupportFragmentManager().findFragmentByTag(QQNumberInputDialog.TAG);
        ((EditText) dialog.getDialog().findViewById(R.id.qq_input)).setText("1234");
        dialog.getDialog().findViewById(R.id.positive_btn).performClick();
        // Fewer than 5 digits is refused at the dialog.
        assertEquals("QQ号码至少5位", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.getDialog().findViewById(R.id.qq_input)).setText("12345678");
        dialog.getDialog().findViewById(R.id.positive_btn).performClick();
        await(qq::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(qq).getResultCode());

        // Delivers the result as the system would. The list then shows 108 as bound.
        shadowOf(raised).receiveResult(opened.intent, Activity.RESULT_OK, null);
        await(() -> "已认证".equals(status(raised.getListView(), "108")));
    }

    @Test
    public void qqAnswerAfterTheScreenClosedIsLeftAlone() throws Exception {
        org.robolectric.android.controller.ActivityController<QQNumberInputActivity> qq =
                Robolectric.buildActivity(QQNumberInputActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) qq.get().getSupportFragmentManager().findFragmentByTag(QQNumberInputDialog.TAG);
        ((EditText) dialog.getDialog().findViewById(R.id.qq_input)).setText("12345678");
        dialog.getDialog().findViewById(R.id.positive_btn).performClick();
        // The screen is gone before the gateway answers.
        qq.pause().stop().destroy();
        // The bind still reaches the gateway.
        await(() -> bound("108"));
        // About a second for the late answer to reach the main thread and run. A crash there fails
        // the test.
        for (int i = 0; i < 50; i++) { // the answer reaches the main thread
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void schoolRollTakesAnAreaItsSchoolAndTheDegree() throws Exception {
        SchoolRollAuthActivity school = Robolectric.buildActivity(SchoolRollAuthActivity.class).setup().get();
        school.findViewById(R.id.tv_school_roll_school).performClick();
        // The school cannot be chosen before an area.
        assertEquals("请先选择地区", ShadowToast.getTextOfLatestToast());
        school.findViewById(R.id.tv_school_roll_area).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(school).getNextStartedActivityForResult();
        AreaChoiceActivity area = Robolectric.buildActivity(AreaChoiceActivity.class, chooser.intent).setup().get();
        ExpandableListView groups = (ExpandableListView) area.findViewById(R.id.elv_area_choise_group);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        await(() -> adapter.getGroupCount() > 0);
        int c = 0;
        // Walks the groups to the one indexed "C".
        while (!"C".equals(((com.daldetec.loan.adapter.StringGroupAdapter.StringGroup) adapter.getGroup(c)).letterIndex)) {
            c++;
        }
        // 重庆 is read chong
        assertEquals("重庆市", adapter.getChild(c, 0));
        // Clicking the row's view chooses it and closes the chooser.
        adapter.getChildView(c, 0, false, null, groups).performClick();
        assertTrue(area.isFinishing());
        // Hands the chooser's result back, as the system would.
        shadowOf(school).receiveResult(chooser.intent, Activity.RESULT_OK, shadowOf(area).getResultIntent());

        school.findViewById(R.id.tv_school_roll_school).performClick();
        // Item 0 is "西南大学" and degree item 4 is "本科", as the asserts below check.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        school.findViewById(R.id.tv_school_roll_degree).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        school.findViewById(R.id.btn_school_roll_auth).performClick();
        // The bind needs a real name first, and nothing is saved.
        await(() -> "请先完成实名认证".equals(ShadowToast.getTextOfLatestToast()));
        // Once a real name exists, the same click goes through.
        account.data.put("Identity", new JSONObject().put("RealName", "张三"));
        school.findViewById(R.id.btn_school_roll_auth).performClick();
        await(school::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(school).getResultCode());
        JSONObject saved = (JSONObject) ((JSONObject) account.data.get("Binds")).get("107");
        assertEquals("重庆市", saved.getString("Area"));
        assertEquals("西南大学", saved.getString("School"));
        assertEquals("本科", saved.getString("Degree"));
    }
}
