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
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** H16: the web tabs: signed pages, login redirect, tel/sms, JS dialogs, file chooser, cookie wipe, BACK. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WebShadows.MediaScanner.class, WebShadows.FileChooser.class})
public class TabsTest {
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
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.shop.example/goods/7");
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith("http://m.shop.example/goods/7?") && page.contains("signature="));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000");
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sms:10086");
        assertEquals("smsto:10086", shadowOf(app).getNextStartedActivity().getDataString());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.shop.example/login");
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(1, login.getIntExtra("action", 0));
        web.loadUrl(page); // on a phone a javascript: URL leaves the page where it is
        shadowOf((Activity) second).receiveResult(login, Activity.RESULT_OK, null);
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

        chrome.onShowFileChooser(web, uris -> answers.add(String.valueOf(uris[0])), new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.dialog_select_file_btn_start).performClick();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(app).getNextStartedActivity().getAction());
        try (FileOutputStream out = new FileOutputStream(second.outputFile)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf((Activity) second).receiveResult(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
        assertTrue(answers.get(1), answers.get(1).startsWith("file://" + app.cacheDir + "upload_image_cache/"));

        CookieManager.getInstance().setCookie("http://m.shop.example/", "jky_id=1");
        app.sendBroadcast(new Intent("intent_webview_clear_cookIe"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CookieManager.getInstance().getCookie("http://m.shop.example/"));

        shadowOf(web).setCanGoBack(true);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(ShadowDialog.getLatestDialog() == picker);
    }

    @Test
    public void theThirdTabOpensSignedAndReloadsForANewLogin() throws Exception {
        CloudApplication app = HostApp.start();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        MainTabActivity.tabRadioGroup.check(R.id.activity_main_tab_rb_third);
        TabThirdActivity third = (TabThirdActivity) main.getLocalActivityManager().getCurrentActivity();
        String page = shadowOf(web(third)).getLastLoadedUrl();
        assertTrue(page, page.contains("signature=") && page.contains("ident=&"));

        HostApp.signIn(app, "10001", "demo");
        MainTabActivity.tabRadioGroup.check(R.id.activity_main_tab_rb_index);
        MainTabActivity.tabRadioGroup.check(R.id.activity_main_tab_rb_third);
        page = shadowOf(web(third)).getLastLoadedUrl();
        assertTrue(page, page.contains("ident=" + com.cyvedor.util.codec.Encoder.encode("10001")));
    }
}
