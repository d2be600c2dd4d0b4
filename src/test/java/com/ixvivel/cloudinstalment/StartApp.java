package com.ixvivel.cloudinstalment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixvivel.cloudinstalment.service.CheckNewVersionService;
import com.ixvivel.cloudinstalment.service.UpdateService;
import com.ixvivel.cloudinstalment.ui.LoadingLaunchActivity;
import com.ixvivel.cloudinstalment.ui.MainTabActivity;
import com.ixvivel.cloudinstalment.ui.account.LoginActivity;
import com.ixvivel.cloudinstalment.ui.more.MessageDialogActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.HostApi;
import stubs.StubServer;

/**
 * The start (README): runs the app as a phone does, with the stand-in server of stubs/ up and the
 * code's hosts pointed at it by the hosts file (-Djdk.net.hosts.file). Launches the splash, follows
 * it to the main tabs, prints each screen's class and visible texts and saves a PNG of each under
 * target/start/. Not a test: run it by name (mvn -B test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {WebShadows.MediaScanner.class, WebShadows.FileChooser.class})
public class StartApp {
    // Count of PNGs saved so far; it numbers each file so they sort in the order the screens
    // appeared.
    private int shots;

    @Test
    public void start() throws Exception {
        CloudApplication app = HostApp.start();
        com.daldetec.loan.LoanTestSupport.start(); // the loan SDK's gateway roots on the stand-ins
        // a push message comes while the app is closed: kept for the next start
        push(app, "{\"type\":0,\"detail\":\"您的额度已提升\",\"link\":\"\"}");

        Activity splash = Robolectric.buildActivity(LoadingLaunchActivity.class).setup().get();
        show(splash);
        // Advancing the main looper's clock 3 s runs what the splash posted with a delay, with no
        // real waiting; its start of the main tabs is read next.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // getNextStartedActivity takes the intent off the queue, so each one is read once.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        HostApp.settle();
        pushDialog(app); // the message kept shows now
        // the splash asked for the newest version: the system runs that service, the main screen offers it
        UpdateTest.run(app, CheckNewVersionService.class);
        HostApp.settle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        show("update offer", prompt.getWindow().getDecorView());
        prompt.findViewById(R.id.dialog_prompt_btn_ok).performClick();
        UpdateService update = UpdateTest.run(app, UpdateService.class);
        // The download is over when the service stops itself; at most 100 rounds, so a stalled
        // download can't hang the run.
        for (int i = 0; i < 100 && !shadowOf(update).isStoppedBySelf(); i++) {
            HostApp.settle();
        }
        // The notification's RemoteViews are inflated into a plain view so show() can print and
        // draw it.
        View notice = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class))
                .getNotification(1001).contentView.apply(app, null);
        show("update notification", notice);
        // Same save name as the offer's, under the app's cache directory.
        File apk = new File(app.cacheDir, "cloudinstalment_1.1.apk");
        System.out.println("update downloaded: " + apk + " (" + apk.length() + " bytes)");
        TabHost tabs = main.getTabHost();
        System.out.println("tabs: " + tabs.getTabWidget().getTabCount());
        show(main);
        RadioGroup group = MainTabActivity.tabRadioGroup;
        // the second tab asks for a login first; the third and the person centre open as they are
        for (int id : new int[] {R.id.activity_main_tab_rb_third, R.id.activity_main_tab_rb_personcenter}) {
            group.check(id);
            HostApp.settle();
            show(main);
        }
        group.check(R.id.activity_main_tab_rb_index);
        HostApp.settle();

        // the user opens and closes the home messages: each tap is an analytics event, uploaded
        // with the next round of the analytics client (90 s)
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        View tiles = (View) home.findViewById(R.id.activity_tab_index_layout_more).getParent();
        ((View) tiles.getParent().getParent()).scrollTo(0, tiles.getBottom()); // the tiles below the cards
        show(main);
        home.findViewById(R.id.title_iv_right).performClick();
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.title_iv_right).performClick();
        Thread.sleep(500);
        // Looper time, not real time: this runs the analytics client's 90 s round.
        shadowOf(Looper.getMainLooper()).idleFor(90, TimeUnit.SECONDS);
        // The upload reaches the server off the main thread: poll up to 100 × 100 ms, 10 s of real
        // time, until it is recorded.
        for (int i = 0; i < 100 && HostApi.analytics.isEmpty(); i++) {
            Thread.sleep(100);
        }
        System.out.println("analytics received by the stand-in server: " + HostApi.analytics);
        System.out.println("requests received by the stand-in server: " + StubServer.get().received().size());

        // the user logs in (as the login screen saves it); a push tells of a new message with the tabs
        // open: its dialog shows at once, the home data and push list reload, OK opens the home messages;
        // the user opens one, marks all read, clears
        shadowOf(home).setParent(main); // what the framework gives a tab's activity, Robolectric's shadow hides
        HomeTest.logIn(app);
        push(app, "{\"type\":1,\"detail\":\"您有一条新消息\",\"link\":\"\"}");
        pushDialog(app);
        HostApp.settle();
        // Lets delayed work from the push run on the looper's clock: the reloads counted below and
        // the dialog read after them.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        System.out.println("home data / push list requests so far (one each from the push): "
                + PushTest.requests("/mobile/index/") + " / " + PushTest.requests("/mobile/index/pushlists"));
        Dialog messages = ShadowDialog.getLatestDialog();
        show("home messages", messages.getWindow().getDecorView());
        messages.findViewById(R.id.dialog_message_tv_msg1).performClick();
        System.out.println("opened: " + shadowOf(home).getNextStartedActivity().getStringExtra("url"));
        // Both options sit in the menu behind the more icon, so the icon is tapped again before
        // each.
        for (int option : new int[] {R.id.dialog_message_more_tv_read, R.id.dialog_message_more_tv_clear}) {
            messages.findViewById(R.id.dialog_message_title_iv_more).performClick();
            ShadowDialog.getLatestDialog().findViewById(option).performClick();
            HostApp.settle();
            show("home messages", messages.getWindow().getDecorView());
        }
        messages.cancel();
        // a push with a link: its dialog offers to view it, which opens the page
        push(app, "{\"type\":2,\"detail\":\"本月账单已出\",\"link\":\"http://m.shop.example/bill\"}");
        pushDialog(app);
        // The link push starts its page through the application context, so the intent is read
        // from the app, not an activity.
        System.out.println("opened: " + shadowOf(app).getNextStartedActivity().getStringExtra("url"));

        // the person centre of the user, then logout
        group.check(R.id.activity_main_tab_rb_personcenter);
        HostApp.settle();
        show(main);
        Activity centre = main.getLocalActivityManager().getCurrentActivity();
        centre.findViewById(R.id.activity_tab_personcenter_tv_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();
        HostApp.settle();
        show(main);
        System.out.println("logged in: " + app.loggedIn + ", saved: "
                + com.cyvedor.util.PreferenceStore.getInstance(app).getBoolean("userIsLogin", true));
        // the logged-out user taps the home tab's borrow card: the loan SDK opens its register screen
        group.check(R.id.activity_main_tab_rb_index);
        // Drains the intents queued by earlier screens, so the next one read is the borrow card's.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // earlier screens
        }
        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.activity_tab_index_layout_borrow).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The SDK's screen is known only from the intent, so its class is loaded by name.
        show(Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class),
                opened).setup().get());
        // the second tab asks for a login: a wrong password, then the seeded account's; the tab then opens
        group.check(R.id.activity_main_tab_rb_second);
        // The login screen for the second tab is started by the main activity, so it is read from
        // there.
        Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf((Activity) main).getNextStartedActivity()).setup().get();
        show(login);
        for (String password : new String[] {"wrong", "demo123"}) {
            ((TextView) login.findViewById(R.id.activity_login_etv_account)).setText("demo@example.com");
            ((TextView) login.findViewById(R.id.activity_login_etv_pwd)).setText(password);
            login.findViewById(R.id.activity_login_tv_justdoit).performClick();
            HostApp.settle();
            // A finishing login screen means the login went through; otherwise its toast tells why
            // not.
            System.out.println("login with password " + password + ": "
                    + (login.isFinishing() ? "logged in" : ShadowToast.getTextOfLatestToast()));
        }
        // RadioGroup.check ignores the id already checked, so the index tab goes first to make the
        // second tab's check take effect.
        group.check(R.id.activity_main_tab_rb_index);
        group.check(R.id.activity_main_tab_rb_second);
        HostApp.settle();
        show(main);
        // in each web tab the page takes a video from its file input, then uploads an ID photo and a
        // recorded video through its jky bridge
        System.out.println("second tab's page: " + TabsTest.pageUploads(app,
                main.getLocalActivityManager().getCurrentActivity(), "/mobile/chason/upvideofile"));
        group.check(R.id.activity_main_tab_rb_third);
        System.out.println("third tab's page: " + TabsTest.pageUploads(app,
                main.getLocalActivityManager().getCurrentActivity(), "/mobile/media/upvideofile"));
        show(main);

        // with the WeChat client installed, the user logs out and signs in with WeChat (the client's
        // stand-in approves as its seeded user); the second tab opens. A later login goes on with the grant.
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        // Installing a package of this name is what makes the WeChat client count as present.
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // First pass: the client answers. Second pass: a grant is kept, and the login screen
        // offers to go on with it in a dialog.
        for (boolean again : new boolean[] {false, true}) {
            group.check(R.id.activity_main_tab_rb_personcenter);
            Activity person = main.getLocalActivityManager().getCurrentActivity();
            person.findViewById(R.id.activity_tab_personcenter_tv_logout).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();
            while (shadowOf(app).getNextStartedActivity() != null) {
                // earlier screens
            }
            group.check(R.id.activity_main_tab_rb_second);
            login = Robolectric.buildActivity(LoginActivity.class, shadowOf((Activity) main).getNextStartedActivity()).setup().get();
            login.findViewById(R.id.activity_login_layout_weixin).performClick();
            if (again) {
                show("WeChat grant offer", ShadowDialog.getLatestDialog().getWindow().getDecorView());
                ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();
            } else {
                show(login);
                stubs.WeChatService.answer(app, shadowOf(app).getNextStartedActivity(), "o_wx_10086");
            }
            // Both paths end with an intent for WXEntryActivity, which is built from it.
            Intent answer = shadowOf(app).getNextStartedActivity();
            Activity entry = Robolectric.buildActivity(com.ixvivel.cloudinstalment.wxapi.WXEntryActivity.class, answer).setup().get();
            HostApp.settle();
            // The entry activity's result code comes back to the login screen as the answer to its
            // request.
            shadowOf(login).receiveResult(answer, shadowOf(entry).getResultCode(), null);
            System.out.println((again ? "WeChat login with the saved grant: " : "WeChat login: ") + app.user.name
                    + ", " + com.cyvedor.util.PreferenceStore.getInstance(app).getString("userType", "")
                    + ", login screen closed: " + login.isFinishing());
            group.check(R.id.activity_main_tab_rb_personcenter);
            HostApp.settle();
            show(main);
            group.check(R.id.activity_main_tab_rb_second);
            HostApp.settle();
            show(main);
        }
    }

    /** the push stand-in delivers a message to the app's receiver */
    private static void push(CloudApplication app, String message) {
        System.out.println("push message: " + message);
        cn.jpush.android.api.JPushInterface.deliverMessage(app, message);
        // Runs the receiver's work queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the message dialog a push started shows; the user taps OK */
    private void pushDialog(CloudApplication app) throws Exception {
        // The push starts MessageDialogActivity through the application context.
        Intent started = shadowOf(app).getNextStartedActivity();
        Activity dialog = Robolectric.buildActivity(MessageDialogActivity.class, started).setup().get();
        show(dialog);
        dialog.findViewById(R.id.dialog_prompt_btn_ok).performClick();
    }

    private void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        // For the tab host the name adds the current tab, e.g. "MainTabActivity/TabThirdActivity".
        if (activity instanceof MainTabActivity) {
            name += "/" + ((MainTabActivity) activity).getLocalActivityManager().getCurrentActivity().getClass().getSimpleName();
        }
        show(name, activity.getWindow().getDecorView());
    }

    private void show(String name, View root) throws Exception {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("screen " + name + ":" + texts);
        // A view inflated off any window, such as the notification's, has no size; measuring and
        // laying out at the display's size gives every root a full-screen picture.
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The 3rd shot of "MainTabActivity/TabThirdActivity" becomes
        // "03-MainTabActivity-TabThirdActivity.png"; a '/' left in would be read as a directory.
        File file = new File("target/start", String.format("%02d-%s.png", ++shots, name.replace('/', '-')));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view's whole subtree is skipped, so only what the screen shows is printed;
        // empty texts are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
