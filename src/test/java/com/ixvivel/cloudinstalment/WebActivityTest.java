package com.ixvivel.cloudinstalment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyvedor.util.PreferenceStore;
import com.ixvivel.cloudinstalment.share.QQShareActivity;
import com.ixvivel.cloudinstalment.ui.MainTabActivity;
import com.ixvivel.cloudinstalment.ui.WebActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsPromptResult;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** The in-app browser: signed pages, the jky:// bridge, the login handoff, apk links, image upload. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebShadows.MediaScanner.class)
public class WebActivityTest {
    private CloudApplication app;
    private WebActivity page;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        app = HostApp.start();
        // The page opens on a portal URL. Its first load is expected to carry a signature.
        page = Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class).putExtra("url", "http://m.portal.example/event")).setup().get();
        web = page.findViewById(R.id.act_webview);
    }

    /**
     * Hands a URL to the page's WebViewClient as a followed link would. Only the side effects are
     * checked, not the return value.
     */
    private void follow(String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, url);
    }

    /**
     * A package with just a name is enough for the app to see that client as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void theBridgeSharesAndSwitchesTabs() throws Exception {
        String first = shadowOf(web).getLastLoadedUrl();
        assertTrue(first, first.startsWith("http://m.portal.example/event?") && first.contains("signature="));

        follow("jky://share/qq/" + URLEncoder.encode("http://m.portal.example/p/1", "UTF-8"));
        assertEquals("too few segments", "似乎缺点什么",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_tv_msg)).getText().toString());

        // With the package present and both segments given, the bridge starts QQShareActivity with
        // shareFlag 0 and the app's default share icon.
        install("com.tencent.mobileqq");
        follow("jky://share/qq/" + URLEncoder.encode("http://m.portal.example/p/1", "UTF-8") + "/" + URLEncoder.encode("好物", "UTF-8"));
        Intent qq = shadowOf(app).getNextStartedActivity();
        assertEquals(QQShareActivity.class.getName(), qq.getComponent().getClassName());
        assertEquals(0, qq.getIntExtra("shareFlag", -1));
        assertEquals("http://m.portal.example/p/1", qq.getStringExtra("url"));
        assertEquals("好物", qq.getStringExtra("description"));
        assertEquals("http://images.portal.example/app/img/shareicon.png", qq.getStringExtra("imageUrl"));
        Activity share = Robolectric.buildActivity(QQShareActivity.class, qq).create().get();
        // The share screen forwards to the client for a result, and an OK result finishes it.
        Intent toQQ = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals("handed to the QQ client", "com.tencent.mobileqq", toQQ.getPackage());
        assertEquals("好物", toQQ.getStringExtra("summary"));
        shadowOf(share).receiveResult(toQQ, Activity.RESULT_OK, null);
        assertTrue(share.isFinishing());

        install("com.tencent.mm");
        follow("jky://share/cof/" + URLEncoder.encode("ftp://x", "UTF-8") + "/" + URLEncoder.encode("好物", "UTF-8"));
        Intent weChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", weChat.getPackage());
        assertEquals(1, weChat.getIntExtra("scene", -1));
        assertEquals("http://m.portal.example/", weChat.getStringExtra("url"));

        // The portal's login URL is not loaded. It starts the login screen with action 1 for a
        // result.
        follow("http://m.portal.example/login");
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(1, login.getIntExtra("action", 0));
        web.loadUrl(first); // on a phone a javascript: URL leaves the page where it is
        // After an OK login, the page reloads its signed URL with openid=2 appended, followed by
        // fresh parameters.
        shadowOf(page).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue("reloaded signed", shadowOf(web).getLastLoadedUrl().startsWith(first + "&openid=2&"));

        // A MainTabActivity has to exist for tab_pos to switch it. "three" selects index 2, and
        // the web page finishes.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        follow("jky://tab_pos/three");
        assertEquals(2, main.getTabHost().getCurrentTab());
        assertTrue(page.isFinishing());
    }

    @Test
    public void anEncrystrPageHandsTheUserOver() throws Exception {
        // encrystr carries AES/ECB/PKCS5 ciphertext of "id_name", Base64 without line breaks. URL
        // encoding keeps any +, / and = intact in the query.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("CloudInstalment1".getBytes(), "AES"));
        String handoff = Base64.encodeToString(cipher.doFinal("10001_demo".getBytes("UTF-8")), Base64.NO_WRAP);
        follow("http://m.portal.example/home?update=login&encrystr=" + URLEncoder.encode(handoff, "UTF-8"));
        // The text before the underscore becomes userId and the rest userName. app.user is set as
        // well.
        assertEquals("10001", PreferenceStore.getInstance(app).getString("userId", ""));
        assertEquals("demo", PreferenceStore.getInstance(app).getString("userName", ""));
        assertEquals("10001", app.user.id);
    }

    @Test
    public void anApkLinkAsksBeforeTheSystemDownloadsIt() {
        // The arguments are url, user agent, content disposition, mime type and length. Nothing is
        // fetched until the user agrees.
        shadowOf(web).getDownloadListener().onDownloadStart("http://m.portal.example/app.apk", "", "", "", 1);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted to the main looper, so idle() runs it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://m.portal.example/app.apk", view.getDataString());
    }

    @Test
    public void thePageUploadsAChosenImage() throws Exception {
        // "jky" is the name the page's script calls. The id 3 comes back as the first argument of
        // show_img.
        WebActivity.JavaScriptInterfaceUpload jky = (WebActivity.JavaScriptInterfaceUpload) shadowOf(web).getJavascriptInterface("jky");
        jky.ajaxFileUpload(3);
        shadowOf(Looper.getMainLooper()).idle();
        Intent choose = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, choose.getAction());
        File image = new File(app.getCacheDir(), "paper.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(page).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        HostApp.settle();
        // The image goes up in the "papers" part. The returned address reaches the page through
        // show_img with the same id, 3.
        StubServer.Request papers = last("/weixin/home/upload_user_papers");
        assertTrue(papers.files.get("papers").length > 0);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript: show_img('3','http://m.portal.example/uploads/papers-"));
    }

    @Test
    public void thePortalAloneIsLocatedAndAPromptOrAPickEndsCleanly() throws Exception {
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<String> answers = new ArrayList<>();
        // Only the portal's origin gets location. Other hosts are refused, and neither answer is
        // retained.
        for (String origin : new String[] {"http://m.portal.example/", "http://m.shop.example/"}) {
            chrome.onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> answers.add(o + " " + allow + " " + retain));
        }
        assertEquals(List.of("http://m.portal.example/ true false", "http://m.shop.example/ false false"), answers);
        JsPromptResult prompt = ShadowJsPromptResult.newInstance();
        chrome.onJsPrompt(web, "http://m.portal.example/event", "您的称呼？", "", prompt);
        // BACK on the prompt dialog cancels the JsPromptResult, so the page's prompt() gets an
        // answer.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("BACK ends the prompt", shadowOf(prompt).wasCancelled());

        ((WebActivity.JavaScriptInterfaceUpload) shadowOf(web).getJavascriptInterface("jky")).ajaxFileUpload(3);
        shadowOf(Looper.getMainLooper()).idle();
        Intent choose = shadowOf(app).getNextStartedActivity();
        // A Downloads document Uri names no file path, so the upload is abandoned with a failure
        // toast.
        shadowOf(page).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(WebShadows.Downloads.document(app)));
        assertEquals("a picture from Downloads", "操作失败,请重试...", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Gives the last request the stub server got for that path on the portal host. With none,
     * get() throws IndexOutOfBoundsException.
     */
    static StubServer.Request last(String path) {
        java.util.List<StubServer.Request> got = StubServer.get().received("m.portal.example", path);
        return got.get(got.size() - 1);
    }
}
