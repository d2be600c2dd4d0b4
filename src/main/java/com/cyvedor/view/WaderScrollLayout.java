package com.cyvedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal paged layout: each child fills one screen; a swipe or {@link #snapToScreen(int)} moves to a
 * neighbouring screen, a tap reports the current one. Screens are kept within the children it has.
 */
public class WaderScrollLayout extends ViewGroup {

    /** Called when a move to a screen starts, with that screen's index. */
    public interface OnScrollToScreen {
        void doAction(int whichScreen);
    }

    public interface OnTouchDown {
        void doAction();
    }

    public interface OnTouchUp {
        void doAction();
    }

    /** Called on a tap, with the index of the screen shown. */
    public interface OnClick {
        void doAction(int whichScreen);
    }

    private final Scroller scroller;
    private final int touchSlop;
    private int curScreen;
    private float downX;
    private float lastX;
    private boolean dragging;

    private OnScrollToScreen onScrollToScreen;
    private OnTouchDown onTouchDown;
    private OnTouchUp onTouchUp;
    private OnClick onClick;

    public WaderScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScrollToScreen(OnScrollToScreen listener) {
        onScrollToScreen = listener;
    }

    public void setOnTouchDown(OnTouchDown listener) {
        onTouchDown = listener;
    }

    public void setOnTouchUp(OnTouchUp listener) {
        onTouchUp = listener;
    }

    public void setOnClick(OnClick listener) {
        onClick = listener;
    }

    /** Shows a screen at once, without animation or callback. */
    public void setCurScreen(int screen) {
        scroller.abortAnimation();
        curScreen = clamp(screen);
        // Before the first layout getWidth() is 0; onLayout repeats this scroll once the width is
        // known.
        scrollTo(curScreen * getWidth(), 0);
    }

    /** Scrolls to a screen, kept within the existing ones, and reports it to OnScrollToScreen. */
    public void snapToScreen(int screen) {
        int target = clamp(screen);
        // Width 1080, target 2, scrolled to 1500: dx = 2160 - 1500 = 660.
        int dx = target * getWidth() - getScrollX();
        if (dx != 0) {
            // 2 ms per pixel, capped at 600 ms: 660 px takes 600 ms, 200 px takes 400 ms.
            scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 600));
            invalidate();
        }
        // Set and reported even when dx is 0, so a drag that springs back still calls
        // OnScrollToScreen.
        curScreen = target;
        if (onScrollToScreen != null) {
            onScrollToScreen.doAction(target);
        }
    }

    /**
     * Keeps the index in 0..childCount-1. With no children, min gives -1 and max makes it 0.
     */
    private int clamp(int screen) {
        return Math.max(0, Math.min(screen, getChildCount() - 1));
    }

    @Override
    public void computeScroll() {
        // Runs during drawing. While the Scroller runs, each frame moves one step and asks for the
        // next.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child gets exactly the layout's own size, one screen each.
        int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i starts i widths to the right: with width 1080, child 2 spans 2160..3240.
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Skipped while a snap runs, so a relayout doesn't cut the animation short. Otherwise the
        // current screen is realigned to a new width.
        if (scroller.isFinished()) {
            scrollTo(curScreen * width, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                lastX = x;
                dragging = false;
                if (onTouchDown != null) {
                    onTouchDown.doAction();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement within the touch slop still counts as a tap.
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    dragging = true;
                    scroller.abortAnimation();
                    // From here on, the parent can no longer take over the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // The content follows the finger: moving from x 100 to x 70 scrolls 30 px to
                    // the right.
                    scrollBy((int) (lastX - x), 0);
                }
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // touch-up listeners run first, so a move's OnScrollToScreen comes after them
                if (onTouchUp != null) {
                    onTouchUp.doAction();
                }
                if (dragging) {
                    float moved = downX - x;
                    // A page turns only after a drag of over a fifth of the width: with width
                    // 1080, over 216 px. A shorter drag snaps back.
                    int step = moved > getWidth() / 5 ? 1 : moved < -getWidth() / 5 ? -1 : 0;
                    snapToScreen(curScreen + step);
                } else if (ev.getAction() == MotionEvent.ACTION_UP && onClick != null) {
                    onClick.doAction(curScreen);
                }
                dragging = false;
                break;
            default:
                break;
        }
        // Every event is consumed, so MOVE and UP keep arriving after DOWN.
        return true;
    }
}
