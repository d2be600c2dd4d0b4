package com.ixvivel.cloudinstalment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvivel.cloudinstalment.ui.WebActivity;
import com.ixvivel.cloudinstalment.ui.more.RecordActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** A page asks for a video: the clip is recorded (2 s at least), can be retaken and is uploaded. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    private static void recordFor(RecordActivity screen, int seconds) {
        screen.findViewById(R.id.activity_record_shoot).performClick();
        // Records 500 ms past the given seconds: 1 gives 1500 ms, under the 2 s minimum, and 3
        // gives 3500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 500));
        screen.findViewById(R.id.activity_record_shoot).performClick();
    }

    @Test
    public void aClipUnderTwoSecondsIsRefusedALongerOneRetakenAndUploaded() throws Exception {
        CloudApplication app = HostApp.start();
        // Registers camera 0 so the record screen has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        WebActivity page = Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class).putExtra("url", "http://m.portal.example/auth")).setup().get();
        WebView web = page.findViewById(R.id.act_webview);
        ((WebActivity.JavaScriptInterfaceUpload) shadowOf(web).getJavascriptInterface("jky")).ajaxVideoUpload("请读出：1234");
        // The interface's start of the record screen runs on the main looper, so it idles before
        // reading the started intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent ask = shadowOf(page).getNextStartedActivity();
        RecordActivity screen = Robolectric.buildActivity(RecordActivity.class, ask).setup().get();
        assertEquals("请读出：1234", ((TextView) screen.findViewById(R.id.activity_record_show_msg)).getText().toString());

        recordFor(screen, 1);
        assertEquals("视频录制时间太短", ShadowToast.getTextOfLatestToast());
        // After a refused clip, OK stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.activity_record_ok).getVisibility());

        recordFor(screen, 3);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_record_ok).getVisibility());
        // Cancel, wait, then shoot again is a retake. Afterwards the cancel view shows the retake
        // label.
        screen.findViewById(R.id.activity_record_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        screen.findViewById(R.id.activity_record_shoot).performClick();
        assertEquals("重 拍", ((TextView) screen.findViewById(R.id.activity_record_cancel)).getText().toString());
        screen.findViewById(R.id.activity_record_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String clip = shadowOf(screen).getResultIntent().getStringExtra("filepath");
        // The result must name a file that exists.
        assertTrue(clip, new File(clip).isFile());
        // Forwarded by hand, since Robolectric does not deliver results between activities.
        shadowOf(page).receiveResult(ask, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        HostApp.settle();
        // The clip is uploaded as the fileToUpload part.
        assertTrue(WebActivityTest.last("/mobile/media/upvideofile").files.containsKey("fileToUpload"));
        assertEquals("视频上传成功", ShadowToast.getTextOfLatestToast());
        // The page learns of the upload through upsuccess() with the uploaded file's URL.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript: upsuccess('http://m.portal.example/uploads/"));
    }
}
