package com.cyvedor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** The paged banner layout, the message list's header and the clip recorder's length rules. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    private WaderScrollLayout threeScreens() {
        WaderScrollLayout layout = new WaderScrollLayout(context, null);
        for (int i = 0; i < 3; i++) {
            layout.addView(new View(context));
        }
        new FrameLayout(context).addView(layout);
        // Each screen is 100 px wide, so screen n starts at x = 100·n.
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 50);
        layout.setOnScrollToScreen(screen -> events.add("screen " + screen));
        layout.setOnTouchDown(() -> events.add("down"));
        layout.setOnTouchUp(() -> events.add("up"));
        layout.setOnClick(screen -> events.add("click " + screen));
        return layout;
    }

    private static void touch(View view, int action, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
    }

    @Test
    public void snapToScreenStaysWithinTheScreensAndReportsTheOneReached() {
        WaderScrollLayout layout = threeScreens();
        layout.snapToScreen(-1);
        layout.snapToScreen(2);
        layout.snapToScreen(3);
        // -1 clamps to 0 and 3 clamps to 2. Every call reports, even when the screen reached is
        // unchanged.
        assertEquals(List.of("screen 0", "screen 2", "screen 2"), events);
    }

    @Test
    public void aSwipeMovesOneScreenAndATapReportsTheScreenShown() {
        WaderScrollLayout layout = threeScreens();
        layout.setCurScreen(1);
        // A 60 px drag to the left from screen 1 moves to screen 2. Down and up are reported
        // before the screen change.
        touch(layout, MotionEvent.ACTION_DOWN, 80);
        touch(layout, MotionEvent.ACTION_MOVE, 50);
        touch(layout, MotionEvent.ACTION_UP, 20);
        // Down and up at the same x are a tap, reported as a click on the screen shown (2).
        touch(layout, MotionEvent.ACTION_DOWN, 50);
        touch(layout, MotionEvent.ACTION_UP, 50);
        assertEquals(List.of("down", "up", "screen 2", "down", "up", "click 2"), events);
    }

    @Test
    public void theListHeaderIsRowZeroAndNoItem() {
        WaderListView list = new WaderListView(context, null);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, List.of("first", "second")));
        // Row 0 is the header, so it is disabled and the adapter's items start at row 1.
        assertFalse(list.getAdapter().isEnabled(0));
        assertEquals("first", list.getItemAtPosition(1));
    }

    @Test
    public void aClipCountsItsSecondsAndEndsItselfAtTheLongest() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        MovieRecorderView view = new MovieRecorderView(context, null);
        view.setFilePath(context.getCacheDir() + "/video/");

        view.record(() -> events.add("finished"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // stop() ends the clip without calling its listener: only one "finished" is logged at the
        // end.
        view.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // 1.5 s of recording counts 1 whole second; the idle time after stop() adds nothing.
        assertEquals(1, view.getTimeCount());
        assertTrue(view.getmVecordFile().isFile());

        view.record(() -> events.add("finished"));
        // Left running, the clip stops itself at MAX_SECONDS and calls its listener once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(MovieRecorderView.MAX_SECONDS + 5));
        assertEquals(MovieRecorderView.MAX_SECONDS, view.getTimeCount());
        assertEquals(List.of("finished"), events);
    }
}
