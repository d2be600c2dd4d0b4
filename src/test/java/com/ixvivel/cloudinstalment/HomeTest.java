package com.ixvivel.cloudinstalment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvedor.util.PreferenceStore;
import com.cyvedor.view.WaderScrollLayout;
import com.cyvedor.zxing.CaptureActivity;
import com.ixvivel.cloudinstalment.model.User;
import com.ixvivel.cloudinstalment.ui.MainTabActivity;
import com.ixvivel.cloudinstalment.ui.WebActivity;
import com.ixvivel.cloudinstalment.ui.account.LoginActivity;
import com.ixvivel.cloudinstalment.ui.more.MessageDialogActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/** The home tab with the server's data, its banners, tiles, cards, messages and scan icon. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private CloudApplication app;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        // The singletons are reset before anything reads the store, and the analytics tracker is
        // made before the home screen can send events to it.
        app = HostApp.start();
        HostApp.freshAnalytics(app);
        home = openHome();
    }

    /**
     * Each call builds a new main screen, so the home request is made again and answers from the
     * stub's state, the saved index_key and the network state as they are now.
     */
    private Activity openHome() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        HostApp.settle();
        Activity tab = main.getLocalActivityManager().getCurrentActivity();
        shadowOf(tab).setParent(main); // what the framework gives a tab's activity, Robolectric's shadow hides
        return tab;
    }

    /** the login as LoginActivity saves it, with its broadcast */
    static void logIn(CloudApplication app) throws Exception {
        app.user = new User();
        app.user.id = "10001";
        app.user.name = "demo";
        app.user.creditLevel = "A";
        app.loggedIn = true;
        PreferenceStore prefs = PreferenceStore.getInstance(app);
        prefs.putString("userType", "official");
        prefs.putString("userId", "10001");
        prefs.putString("userName", "demo");
        prefs.putString("userLevel", "A");
        prefs.putBoolean("userIsLogin", true);
        // Receivers read the stored login, so the preferences are written before the broadcast
        // goes out.
        app.sendBroadcast(new Intent("intent_action_relogin"));
        // This lets the requests the broadcast starts answer before the caller goes on.
        HostApp.settle();
    }

    private Intent next() {
        // Robolectric hands each started intent out once and returns null when none is left, so
        // every call takes the next screen opened.
        return shadowOf(home).getNextStartedActivity();
    }

    private static void assertOpens(Intent intent, Class<?> screen, String url) {
        // A null intent fails here with a NullPointerException rather than an assertion message.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
    }

    private ViewGroup tiles() {
        // The tiles have no id of their own, so their container is reached as the parent of the
        // layout_more view.
        return (ViewGroup) home.findViewById(R.id.activity_tab_index_layout_more).getParent();
    }

    @Test
    public void showsTheServersTextsBannersAndTiles() {
        assertEquals("按时还款，信用更高", text(R.id.activity_tab_index_tv_payback_info));
        assertEquals("新人专享活动进行中", text(R.id.activity_tab_index_tv_activity_info));
        WaderScrollLayout banners = home.findViewById(R.id.activity_tab_index_wader_scroll);
        assertEquals(2, banners.getChildCount());
        assertTrue(((ImageView) banners.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        assertEquals(2, tiles().getChildCount());
        // The server's index_key is kept, and the next home request sends it back as ikey.
        assertEquals(1, PreferenceStore.getInstance(app).getInt("index_key", -1));
    }

    @Test
    public void bannersScrollByThemselvesAndOpenTheirPageOrLoginFirst() throws Exception {
        WaderScrollLayout banners = home.findViewById(R.id.activity_tab_index_wader_scroll);
        // A tap opens the banner shown at that moment, and the first banner needs no login.
        tap(banners);
        assertOpens(next(), WebActivity.class, "http://m.shop.example/activity/newcomer");
        // Six seconds of main-looper time let the layout move on by itself to the second banner,
        // which asks for a login first.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(6, java.util.concurrent.TimeUnit.SECONDS);
        tap(banners);
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // logged in, the login screen answers OK and the banner's page opens
        logIn(app);
        // Robolectric matches the result to the login intent just taken, and the screen then opens
        // the banner's page.
        shadowOf(home).receiveResult(login, Activity.RESULT_OK, null);
        assertOpens(next(), WebActivity.class, "http://m.shop.example/member/home/coupon");
    }

    private static void tap(View view) {
        // A down and an up at (10, 10) in the view's own coordinates make the pair a touch handler
        // reads as a tap.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void aTileTapClearsItsNewMarkForGoodAndTheCacheServesOffline() throws Exception {
        View tile = newTile();
        assertNotNull("the server marks tile 11 new", tile);
        tile.performClick();
        assertOpens(next(), WebActivity.class, "http://m.shop.example/weixin/home/jianzhi_center");
        // The default of 1 makes a missing key fail, so only a stored 0 passes as a cleared mark.
        assertEquals(0, PreferenceStore.getInstance(app).getInt("index_has_new11", 1));
        assertNull(newTile());

        // the client's index_key is current: the server leaves the tiles out, they come from the cache
        home = openHome();
        List<StubServer.Request> asked = StubServer.get().received("m.installment.example", "/mobile/index/");
        // The "1" is the index_key that the first home answer saved.
        assertEquals("1", asked.get(asked.size() - 1).param("ikey"));
        assertEquals(2, tiles().getChildCount());
        assertNull(newTile());
        // This lets the image loader answer, so the cached tiles' icons take a size.
        HostApp.settle();
        assertTrue("tiles kept show", tiles().getChildAt(0).findViewById(R.id.activity_tab_index_more_imageview).getHeight() > 0);

        // offline: banners, tiles and texts are rebuilt from what was kept
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home = openHome();
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.activity_tab_index_wader_scroll)).getChildCount());
        assertEquals(2, tiles().getChildCount());
        assertEquals("最高可借5000元，最快当天到账", text(R.id.activity_tab_index_tv_borrow_info));
    }

    @Test
    public void homeDataWithoutBannersKeepsTheSavedOnesAndTakesTheRest() throws Exception {
        // The stub server's data sits in a private static JSON object, and the changes made to it
        // here are what the next home request answers with.
        java.lang.reflect.Field state = stubs.HostApi.class.getDeclaredField("state");
        state.setAccessible(true);
        org.json.JSONObject index = ((org.json.JSONObject) state.get(null)).getJSONObject("index");
        index.remove("index_imgswipe");
        // A key above the saved 1 makes the answer count as new data.
        index.put("index_key", 2);
        home = openHome();
        assertEquals(2, PreferenceStore.getInstance(app).getInt("index_key", -1));
        // The answer carried no banners, so the two saved ones are still shown.
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.activity_tab_index_wader_scroll)).getChildCount());
        assertEquals(2, tiles().getChildCount());
    }

    /**
     * This returns the first tile whose new-count badge is visible, or null when none is.
     */
    private View newTile() {
        for (int i = 0; i < tiles().getChildCount(); i++) {
            if (tiles().getChildAt(i).findViewById(R.id.activity_tab_index_more_newnum).getVisibility() == View.VISIBLE) {
                return tiles().getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void cardsOpenTheLoanSdkThePaybackListAfterLoginAndTheActivityCentre() throws Exception {
        home.findViewById(R.id.activity_tab_index_layout_borrow).performClick();
        Intent loan = next();
        assertEquals("com.daldetec.loan.v3.ui.NewsRegisterActivity", loan.getComponent().getClassName());
        assertEquals(R.anim.left_slip_in, shadowOf(home).getPendingTransitionEnterAnimationResourceId());

        // The pause is wall-clock time, which idling the looper does not move, so each card tap
        // follows the last by more than 600 ms.
        Thread.sleep(600);
        home.findViewById(R.id.activity_tab_index_layout_payback).performClick();
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        logIn(app);
        shadowOf(home).receiveResult(login, Activity.RESULT_OK, null);
        assertOpens(next(), WebActivity.class, "http://m.installment.example/weixin/home/yjj_list");

        Thread.sleep(600);
        home.findViewById(R.id.activity_tab_index_layout_activity).performClick();
        assertOpens(next(), WebActivity.class, "http://jianzhi.installment.example/");
        HostApp.settle();
        // The tap also tells the server that the "index" issue is read, and the card's new icon
        // hides once that is sent.
        assertEquals("index", last("m.installment.example", "/mobile/issue/setread").param("key"));
        assertEquals(View.GONE, home.findViewById(R.id.activity_tab_index_iv_activity_new).getVisibility());

        Thread.sleep(600);
        home.findViewById(R.id.title_iv_left).performClick();
        assertEquals(CaptureActivity.class.getName(), next().getComponent().getClassName());
    }

    private static StubServer.Request last(String host, String path) {
        // An empty list throws IndexOutOfBoundsException here, so a request that was never made
        // fails the test.
        List<StubServer.Request> asked = StubServer.get().received(host, path);
        return asked.get(asked.size() - 1);
    }

    @Test
    public void messageDialogListsOpensMarksReadAndClears() throws Exception {
        logIn(app);
        home.findViewById(R.id.title_iv_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView first = dialog.findViewById(R.id.dialog_message_tv_msg1);
        assertEquals("您的借款申请已通过审核", first.getText().toString());
        // The stub's list fills the third row and leaves the fourth row hidden.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_message_tv_msg3).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_message_tv_msg4).getVisibility());
        assertTrue(isNew(dialog, R.id.dialog_message_tv_msg2));

        first.performClick();
        assertOpens(next(), WebActivity.class, "http://m.lender.example/mobile/index/pushdetail?pid=501");
        // Opening a message clears its new flag at once, before any server answer.
        assertFalse(isNew(dialog, R.id.dialog_message_tv_msg1));

        dialog.findViewById(R.id.dialog_message_title_iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_more_tv_read).performClick();
        // The read-all request answers first, and only then does the second row lose its flag.
        HostApp.settle();
        assertFalse(isNew(dialog, R.id.dialog_message_tv_msg2));
        // the next list, as after a new login, is read on the server too
        reloginAndReopen(dialog);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_message_tv_msg3).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_message_tv_msg4).getVisibility());
        assertFalse(isNew(dialog, R.id.dialog_message_tv_msg2));

        dialog.findViewById(R.id.dialog_message_title_iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_more_tv_clear).performClick();
        HostApp.settle();
        // After a clear the first row hides, so no message is left to show.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_message_tv_msg1).getVisibility());
        reloginAndReopen(dialog);
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_message_tv_msg1).getVisibility());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.dialog_message_asktype_telphone).performClick();
        // The phone button dials and also closes the dialog.
        assertEquals("tel:4000000000", next().getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aStoredPushMessageIsShownAtStartAndLeadsOn() throws Exception {
        PreferenceStore prefs = PreferenceStore.getInstance(app);
        // A stored push message is a JSON object with type, detail and, for type 2, a link.
        prefs.putString("unread_msg", "{\"type\":2,\"detail\":\"本月账单已出\",\"link\":\"http://m.shop.example/bill\"}");
        home = openHome();
        // The intent that the home start sent is built into the message screen.
        Activity message = Robolectric.buildActivity(MessageDialogActivity.class, next()).setup().get();
        assertEquals("本月账单已出", ((TextView) message.findViewById(R.id.dialog_prompt_tv_msg)).getText().toString());
        // The message is taken out of the store as soon as it is shown, so it appears only once.
        assertEquals("", prefs.getString("unread_msg", null));
        assertEquals("查看", ((TextView) message.findViewById(R.id.dialog_prompt_btn_ok)).getText().toString());
        assertEquals("取消", ((TextView) message.findViewById(R.id.dialog_prompt_btn_cancel)).getText().toString());
        message.findViewById(R.id.dialog_prompt_btn_ok).performClick();
        assertOpens(next(), WebActivity.class, "http://m.shop.example/bill");

        // type 1 opens the home messages
        prefs.putString("unread_msg", "{\"type\":1,\"detail\":\"您有新消息\"}");
        home = openHome();
        message = Robolectric.buildActivity(MessageDialogActivity.class, next()).setup().get();
        // Type 1 has its own OK label and no page to open.
        assertEquals("确定", ((TextView) message.findViewById(R.id.dialog_prompt_btn_ok)).getText().toString());
        message.findViewById(R.id.dialog_prompt_btn_ok).performClick();
        assertTrue(message.isFinishing());
        // The home message dialog opens after the prompt has finished, once 300 ms of looper time
        // pass.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.dialog_message_tv_msg1));
    }

    /** a new login reloads the list; the dialog shows it when opened again */
    private void reloginAndReopen(Dialog dialog) throws Exception {
        app.sendBroadcast(new Intent("intent_action_relogin"));
        HostApp.settle();
        // A tap on the outer layout closes the dialog, and the title icon then opens it again with
        // the reloaded list.
        dialog.findViewById(R.id.dialog_message_layout).performClick();
        assertFalse(dialog.isShowing());
        home.findViewById(R.id.title_iv_right).performClick();
    }

    private boolean isNew(Dialog dialog, int id) {
        android.graphics.drawable.Drawable flag = ((TextView) dialog.findViewById(id)).getCompoundDrawables()[0];
        // Drawables loaded from one resource share a ConstantState, so an equal state means the
        // new flag is shown. A row with no left drawable throws here.
        return flag.getConstantState() == home.getResources().getDrawable(R.drawable.ic_msg_flag_new).getConstantState();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
