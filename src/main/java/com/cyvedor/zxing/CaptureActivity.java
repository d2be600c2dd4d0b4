package com.cyvedor.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.ixvivel.cloudinstalment.R;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scans a QR code (or another code zxing reads) from the camera preview. A web address found is opened; any
 * other text is shown on the screen.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * A single thread decodes frames one at a time, and it alone uses the shared reader.
     */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SurfaceHolder holder;
    private boolean hasSurface;
    private Camera camera;
    private int frameWidth;
    private int frameHeight;
    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_layout);
        resultText = (TextView) findViewById(R.id.activity_capture_tv_result);
        holder = ((SurfaceView) findViewById(R.id.activity_capture_preview)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera needs both a resumed activity and a surface. surfaceCreated covers the case
        // where the surface comes later.
        if (hasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once the thread has stopped, results still posted find camera null after onPause and are
        // dropped.
        decoder.shutdownNow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        hasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        hasSurface = false;
        closeCamera();
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            // This turns only the displayed preview for a portrait screen. Frames given to the
            // decoder keep the sensor's layout.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // The size must match the bytes onPreviewFrame receives, since decode reads width ×
            // height luminance bytes.
            Camera.Size size = parameters.getPreviewSize();
            frameWidth = size.width;
            frameHeight = size.height;
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // One frame at a time: the next frame is requested only after this one decodes without
            // a code.
            camera.setOneShotPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            closeCamera();
            resultText.setText("无法打开相机");
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // Cleared before release, so no frame arrives from a released camera.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Decodes one preview frame (NV21) off the main thread; a frame without a code asks for the next one. */
    @Override
    public void onPreviewFrame(final byte[] data, Camera previewCamera) {
        // Copied now, because a reopened camera may change the fields before the decoder thread
        // runs.
        final int width = frameWidth;
        final int height = frameHeight;
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDecoded(text);
                    }
                });
            }
        });
    }

    private String decode(byte[] data, int width, int height) {
        try {
            // The whole frame, uncropped. Only the Y plane at the start of the NV21 data is read.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (NotFoundException e) {
            return null;
        } finally {
            // Reset after every frame, whether a code was found or not.
            reader.reset();
        }
    }

    private void onDecoded(String text) {
        // The camera closed while this frame was decoding, so the result is dropped.
        if (camera == null) {
            return;
        }
        if (text == null) {
            camera.setOneShotPreviewCallback(this);
        } else if (URLUtil.isNetworkUrl(text)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
            // Only http and https addresses are opened; other text is shown.
            finish();
        } else {
            // No new frame is requested after showing text, so scanning stops until the camera
            // reopens.
            resultText.setText(text);
        }
    }
}
