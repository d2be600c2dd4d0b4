package com.cyvedor.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixvivel.cloudinstalment.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/** A QR code in a camera preview frame is decoded; a web address is opened, other text shown. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    private CaptureActivity activity;
    private Camera.Size size;

    @Before
    public void setUp() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Frames are built to the preview size that the shadow camera reports by default.
        size = Camera.open(0).getParameters().getPreviewSize();
        activity = Robolectric.setupActivity(CaptureActivity.class);
        SurfaceView preview = activity.findViewById(R.id.activity_capture_preview);
        activity.surfaceCreated(preview.getHolder());
    }

    /** An NV21 frame (grey plane, then colour) with the code drawn in its middle, or none. */
    private byte[] frame(String text) throws Exception {
        // NV21 is width·height grey bytes, then half that again for colour. For example, 640×480
        // gives 307200 + 153600 = 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // 255 makes the background white.
        Arrays.fill(data, (byte) 255);
        if (text != null) {
            // The code is drawn at 3/4 of the shorter edge and centred, so the quiet zone stays
            // white.
            int side = Math.min(size.width, size.height) * 3 / 4;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int left = (size.width - side) / 2;
            int top = (size.height - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) {
                        // Only the grey plane is drawn on; dark modules become 0.
                        data[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        }
        return data;
    }

    /** a frame with a code is decoded (the decoder's thread takes the frames in turn) into its text or the next screen */
    private void scan(String text) throws Exception {
        TextView result = activity.findViewById(R.id.activity_capture_tv_result);
        activity.onPreviewFrame(frame(text), null);
        // Polls for up to 1000 × 20 ms = 20 s. Idling the main looper lets the decoded result
        // reach the view. A frame without a code is not waited on.
        for (int i = 0; i < 1000 && text != null && !activity.isFinishing() && !text.contentEquals(result.getText()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aScannedWebAddressIsOpenedAndOtherTextShown() throws Exception {
        // A blank frame goes first, so the decoder must move on to the next frame.
        scan(null);
        scan("ORDER-20240101");
        assertEquals("ORDER-20240101", ((TextView) activity.findViewById(R.id.activity_capture_tv_result)).getText());
        // Plain text is only shown; no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        scan("http://m.shop.example/activity/promation");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://m.shop.example/activity/promation", opened.getDataString());
        // A web address is opened with ACTION_VIEW, and the capture screen finishes.
        assertTrue(activity.isFinishing());
    }
}
