package com.ixvivel.cloudinstalment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixvivel.cloudinstalment.ui.MainTabActivity;
import com.ixvivel.cloudinstalment.ui.TabSecondActivity;
import com.ixvivel.cloudinstalment.ui.TabThirdActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** The web tabs: signed pages, login redirect, tel/sms, JS dialogs, file chooser, cookie wipe, BACK, page uploads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WebShadows.MediaScanner.class, WebShadows.FileChooser.class})
public class TabsTest {
    // Callback results in arrival order: the first test expects the confirm's at index 0 and the
    // file chooser's at 1.
    private final List<String> answers = new ArrayList<>();

    private static WebView web(Activity tab) {
        return tab.findViewById(R.id.act_webview);
    }

    @Test
    public void theSecondTabSignsItsPagesAndServesThem() throws Exception {
        CloudApplication app = HostApp.start();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        HostApp.signIn(app, "10001", "demo");
        MainTabActivity.tabRadioGroup.check(R.id.activity_main_tab_rb_second);
        TabSecondActivity second = (TabSecondActivity) main.getLocalActivityManager().getCurrentActivity();
        WebView web = web(second);
        // A link on the shop host is reloaded with a signature in its query.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.shop.example/goods/7");
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith("http://m.shop.example/goods/7?") && page.contains("signature="));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000");
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sms:10086");
        // An sms: link opens with its scheme changed to smsto:.
        assertEquals("smsto:10086", shadowOf(app).getNextStartedActivity().getDataString());

        // The shop's login page opens LoginActivity with action 1 in place of loading it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.shop.example/login");
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(1, login.getIntExtra("action", 0));
        web.loadUrl(page); // on a phone a javascript: URL leaves the page where it is
        shadowOf((Activity) second).receiveResult(login, Activity.RESULT_OK, null);
        // The page already has a '?', so what the reload adds starts with '&'.
        assertTrue("reloaded signed", shadowOf(web).getLastLoadedUrl().startsWith(page + "&openid=2&"));

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onJsConfirm(web, page, "确定购买？", new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                answers.add("answered");
            }
        }));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("answered"), answers);

        chrome.onShowFileChooser(web, uris -> answers.add(String.valueOf(uris[0])), accepting("image/*"));
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.dialog_select_file_btn_start).performClick();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(app).getNextStartedActivity().getAction());
        // The tab reads the photo from its outputFile, so a 20×20 PNG is written there as a camera
        // would.
        try (FileOutputStream out = new FileOutputStream(second.outputFile)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf((Activity) second).receiveResult(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
        assertTrue(answers.get(1), answers.get(1).startsWith("file://" + app.cacheDir + "upload_image_cache/"));

        CookieManager.getInstance().setCookie("http://m.shop.example/", "jky_id=1");
        // The action must match the receiver's exactly, case included.
        app.sendBroadcast(new Intent("intent_webview_clear_cookIe"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CookieManager.getInstance().getCookie("http://m.shop.example/"));

        // With history, BACK goes back in the page; the picker still being the latest dialog shows
        // no other dialog opened.
        shadowOf(web).setCanGoBack(true);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(ShadowDialog.getLatestDialog() == picker);
    }

    // Only the accept type is read here; the rest are left empty.
    private static WebChromeClient.FileChooserParams accepting(String type) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void eachWebTabsPageGetsAVideoAndUploadsAnIdPhotoAndARecording() throws Exception {
        CloudApplication app = HostApp.start();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        HostApp.signIn(app, "10001", "demo");
        MainTabActivity.tabRadioGroup.check(R.id.activity_main_tab_rb_second);
        pageUploads(app, main.getLocalActivityManager().getCurrentActivity(), "/mobile/chason/upvideofile");
        MainTabActivity.tabRadioGroup.check(R.id.activity_main_tab_rb_third);
        pageUploads(app, main.getLocalActivityManager().getCurrentActivity(), "/mobile/media/upvideofile");
    }

    /**
     * A web tab's page asks through its file input for a video, picked from the phone; then through
     * jky for an ID photo (taken with the camera) and a recording, uploaded to the stand-in server
     * (videoPath: the tab's video upload). What the page got back, for the start to print.
     */
    static String pageUploads(CloudApplication app, Activity tab, String videoPath) throws Exception {
        WebView web = web(tab);
        // Drains the intents of earlier screens so the next one read is the picker's.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // earlier screens
        }
        List<Uri> chosen = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen.add(uris[0]), accepting("video/*"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_file_btn_select).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        File video = new File(app.getCacheDir(), "clip.mp4");
        // Any small file does; the page gets its Uri back unchanged.
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(tab).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertEquals("the page has the video as it is", List.of(Uri.fromFile(video)), chosen);

        Object jky = shadowOf(web).getJavascriptInterface("jky");
        // 3 is the slot the page gave; it comes back as the first argument of show_img.
        jky.getClass().getMethod("ajaxFileUpload", int.class).invoke(jky, 3);
        Intent choose = shadowOf(app).getNextStartedActivity();
        // The chooser's first initial intent is the camera; the photo must be written where its
        // EXTRA_OUTPUT points.
        Intent camera = (Intent) choose.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with no data: the photo is taken from that output file.
        shadowOf(tab).receiveResult(choose, Activity.RESULT_OK, null);
        HostApp.settle();
        String photo = shadowOf(web).getLastLoadedUrl();
        assertTrue(photo, photo.startsWith("javascript: show_img('3','http://m.shop.example/uploads/papers-"));

        // The first argument is shown on the recording screen; the second goes with the upload as
        // encrystring.
        jky.getClass().getMethod("ajaxVideoUpload", String.class, String.class).invoke(jky, "请读出：1234", "v9Xq");
        Intent record = shadowOf(app).getNextStartedActivity();
        assertEquals("请读出：1234", record.getStringExtra("show_msg"));
        shadowOf(tab).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("filepath", video.getPath()));
        HostApp.settle();
        List<StubServer.Request> got = StubServer.get().received("m.shop.example", videoPath);
        // Earlier uploads to the same path are also recorded, so only the last one is checked.
        assertEquals("v9Xq", got.get(got.size() - 1).param("encrystring"));
        assertEquals("javascript: upsuccess()", shadowOf(web).getLastLoadedUrl());
        return "file input: " + chosen + ", " + photo + ", " + got.get(got.size() - 1).files.keySet() + " → upsuccess()";
    }

    @Test
    public void theShopAloneGetsSignedLinksAndLocationAndAPickWithNoImageFailsGently() throws Exception {
        CloudApplication app = HostApp.start();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        HostApp.signIn(app, "10001", "demo");
        Uri download = WebShadows.Downloads.document(app);
        // As on a phone, an unreadable picture decodes to nothing instead of a blank bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone, a missing picture decodes to nothing
        for (int tab : new int[] {R.id.activity_main_tab_rb_second, R.id.activity_main_tab_rb_third}) {
            MainTabActivity.tabRadioGroup.check(tab);
            Activity page = main.getLocalActivityManager().getCurrentActivity();
            WebView web = web(page);
            // "m.shop.example.org" begins with "m.shop.example", so this fails if the host check
            // is a prefix match; the link must load unsigned.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.shop.example.org/goods/7");
            assertEquals("another host's link", "http://m.shop.example.org/goods/7", shadowOf(web).getLastLoadedUrl());

            WebChromeClient chrome = shadowOf(web).getWebChromeClient();
            List<String> located = new ArrayList<>();
            for (String origin : new String[] {"http://m.shop.example/", "http://m.shop.example.org/"}) {
                // Location is allowed only for the shop's origin and never kept for later.
                chrome.onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> located.add(o + " " + allow + " " + retain));
            }
            assertEquals(List.of("http://m.shop.example/ true false", "http://m.shop.example.org/ false false"), located);

            chrome.onShowFileChooser(web, uris -> answers.add(String.valueOf(uris)), accepting("image/*"));
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_file_btn_select).performClick();
            shadowOf(page).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(download));
            assertEquals("a picture from Downloads", "操作失败,请重试...", ShadowToast.getTextOfLatestToast());

            // Cleared so the next check can't pass on the toast from the Downloads pick.
            ShadowToast.reset();
            chrome.onShowFileChooser(web, uris -> answers.add(String.valueOf(uris)), accepting("image/*"));
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_file_btn_start).performClick();
            // The camera wrote no file and sent no data, so nothing can be decoded.
            shadowOf(page).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, null);
            assertEquals("the camera saved no picture", "操作失败,请重试...", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void theThirdTabOpensSignedAndReloadsForANewLogin() throws Exception {
        CloudApplication app = HostApp.start();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        MainTabActivity.tabRadioGroup.check(R.id.activity_main_tab_rb_third);
        TabThirdActivity third = (TabThirdActivity) main.getLocalActivityManager().getCurrentActivity();
        String page = shadowOf(web(third)).getLastLoadedUrl();
        // With nobody logged in the ident parameter is empty.
        assertTrue(page, page.contains("signature=") && page.contains("ident=&"));

        HostApp.signIn(app, "10001", "demo");
        // RadioGroup.check ignores the id already checked, so the index tab goes first to make the
        // third tab reload for the new login.
        MainTabActivity.tabRadioGroup.check(R.id.activity_main_tab_rb_index);
        MainTabActivity.tabRadioGroup.check(R.id.activity_main_tab_rb_third);
        page = shadowOf(web(third)).getLastLoadedUrl();
        // After the login the ident carries the encoded user id.
        assertTrue(page, page.contains("ident=" + com.cyvedor.util.codec.Encoder.encode("10001")));
    }
}
