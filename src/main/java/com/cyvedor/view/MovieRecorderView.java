package com.cyvedor.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;

/**
 * Camera preview that records a video clip into a folder and plays it back on the same surface. The seconds
 * recorded are counted; a recording stops by itself after {@link #MAX_SECONDS} and tells its listener.
 */
public class MovieRecorderView extends SurfaceView implements SurfaceHolder.Callback {

    public interface OnRecordFinishListener {
        void onRecordFinish();
    }

    public interface OnVideoReplayCompletion {
        void onVideoReplayCompletion();
    }

    /** Longest clip, in seconds. */
    static final int MAX_SECONDS = 10;

    private Camera camera;
    private int cameraId;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private String filePath;
    private File vecordFile;
    private int timeCount;
    private OnRecordFinishListener recordFinishListener;
    private OnVideoReplayCompletion replayCompletion;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Ticks once a second on the main thread while recording. With MAX_SECONDS 10, the tenth tick
     * stops the clip, so timeCount ends at 10.
     */
    private final Runnable secondTick = new Runnable() {
        @Override
        public void run() {
            timeCount++;
            if (timeCount < MAX_SECONDS) {
                handler.postDelayed(this, 1000);
            } else {
                // Stops first, so the listener finds the clip closed and the recorder released.
                stop();
                if (recordFinishListener != null) {
                    recordFinishListener.onRecordFinish();
                }
            }
        }
    };

    public MovieRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The recorder holds the camera, so it stops before the camera is released.
        stop();
        releasePlayer();
        releaseCamera();
    }

    /** Folder the clips are written to. */
    public void setFilePath(String dir) {
        filePath = dir;
    }

    public boolean canCamoroaChange() {
        return Camera.getNumberOfCameras() > 1;
    }

    /** Switches to the next camera; ignored while recording. */
    public void setCamoraChange() {
        // Switching during a recording would take the camera from the running recorder.
        if (recorder != null || !canCamoroaChange()) {
            return;
        }
        releaseCamera();
        // Wraps round: with two cameras the ids go 0, 1, 0, ...
        cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
        openCamera();
    }

    /** Starts recording a new clip; the listener hears when the longest clip is reached. */
    public void record(OnRecordFinishListener listener) {
        recordFinishListener = listener;
        timeCount = 0;
        try {
            File dir = new File(filePath);
            // The mkdirs result is ignored. A folder that can't be made makes createTempFile
            // throw, which the catch handles; so does a null path.
            dir.mkdirs();
            // Each recording gets a new uniquely named file, and earlier clips stay in the folder.
            vecordFile = File.createTempFile("video", ".mp4", dir);
            // Reopens the camera if a replay or an earlier failure released it.
            openCamera();
            // MediaRecorder.setCamera needs the camera unlocked from this process.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // MediaRecorder needs this order: sources, then output format, then encoders and
            // sizes, then prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoSize(640, 480);
            recorder.setVideoEncodingBitRate(1024 * 1024);
            // The stored clip carries this angle, so players rotate it by the sensor's
            // orientation.
            recorder.setOrientationHint(cameraInfo().orientation);
            recorder.setPreviewDisplay(getHolder().getSurface());
            recorder.setOutputFile(vecordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            // The first tick comes after one second, so timeCount counts whole seconds: stopping
            // at 3.5 s leaves 3.
            handler.postDelayed(secondTick, 1000);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // A failed start leaves recorder null, so stop() and setCamoraChange see no recording.
            releaseRecorder();
        }
    }

    /** Ends the recording, if one runs; the clip and its length stay. */
    public void stop() {
        // Removed first, so a pending tick can't call stop() or the listener again after a manual
        // stop.
        handler.removeCallbacks(secondTick);
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped before any frame was written
                e.printStackTrace();
            }
            // Released even when stop threw, so recorder is null after every stop.
            releaseRecorder();
        }
    }

    /** Seconds recorded by the last clip. */
    public int getTimeCount() {
        return timeCount;
    }

    public File getmVecordFile() {
        return vecordFile;
    }

    public String getVideoFilePath() {
        return vecordFile == null ? null : vecordFile.getAbsolutePath();
    }

    public void setVideoReplayCompletion(OnVideoReplayCompletion listener) {
        replayCompletion = listener;
    }

    /** Plays a clip in place of the preview; the replay listener hears when it ends or can't play. */
    public void playVideo(String path) {
        // The player and the camera preview share this surface, so the preview goes before the
        // player draws.
        releasePlayer();
        releaseCamera();
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (replayCompletion != null) {
                    replayCompletion.onVideoReplayCompletion();
                }
            }
        });
        try {
            player.setDataSource(path);
            player.setDisplay(getHolder());
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // A clip that can't play still reports completion, so the caller's replay state ends
            // either way.
            releasePlayer();
            if (replayCompletion != null) {
                replayCompletion.onVideoReplayCompletion();
            }
        }
    }

    /** Ends a replay and brings the camera preview back. */
    public void stopVideo() {
        if (player != null) {
            releasePlayer();
            // The preview comes back only when a replay existed.
            openCamera();
        }
    }

    private Camera.CameraInfo cameraInfo() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info;
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
            // the screen is upright: turn the preview by the sensor's angle, mirrored for a front camera
            Camera.CameraInfo info = cameraInfo();
            boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            // A front sensor at 270 gives (360 - 270) % 360 = 90. A back sensor at 90 stays 90.
            camera.setDisplayOrientation(front ? (360 - info.orientation) % 360 : info.orientation);
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // A half-opened camera is released, so camera is null and the next openCamera tries
            // again.
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
