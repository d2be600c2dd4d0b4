/*
 * Touch feedback for a view. init installs a listener that shrinks the view to 95% around its
 * centre on down and grows it back on up. If the finger lifts inside the view's bounds, it calls
 * the DelayedCallViewListenter 150 ms later, matching the animation length. Callbacks are limited
 * to one per second per instance through timeOffset. The listener consumes every event, so the
 * view's own click handling is not reached.
 */
package com.daldetec.loan.common;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.daldetec.loan.listenter.DelayedCallViewListenter;

/**
 * 缩放动画
 */
public class CheckAnimation {

    static float start = 1, end = 0.95F;

    /**
     * Created without a looper, so it binds to the thread that first loads the class, and delayed
     * calls run there.
     */
    static Handler mHandler = new Handler();

    /**
     * Time of the last delivered callback. It starts at 0, so the first tap always passes.
     */
    long timeOffset = 0;

    public void init(View view, DelayedCallViewListenter listenter) {
        view.setOnTouchListener(onTouchListener);
        this.listenter = listenter;

        initAnimation();
    }

    private void initAnimation() {

        downAnimationSet = initDownAnima();

    }

    /**
     * Static and shared by all instances: each init replaces it with an identical new set, which
     * ACTION_DOWN on any view then uses.
     */
    static AnimationSet downAnimationSet;

    private AnimationSet initDownAnima() {

        AnimationSet set = new AnimationSet(true);

        // fillAfter holds the view at 95% after the down animation ends, until the up animation
        // replaces it.
        set.setFillAfter(true);
        set.setDuration(150);

        set.addAnimation(new ScaleAnimation(start, end, start, end, ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F));

        return set;

    }

    public AnimationSet initUpAnima() {

        AnimationSet set = new AnimationSet(true);

        set.setFillAfter(true);
        set.setDuration(150);

        set.addAnimation(new ScaleAnimation(end, start, end, start, ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F));

        return set;

    }

    DelayedCallViewListenter listenter;

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(final View view, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_UP:

                    view.startAnimation(initUpAnima());

                    float x = event.getX();
                    float y = event.getY();

                    // Coordinates are relative to the view. With width 200, a lift at x = -5 only
                    // restores the scale and gives no callback.
                    if (x >= 0 && x <= view.getWidth() && y >= 0 && y <= view.getHeight()) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checked when the delayed task runs, not at touch time. Two taps
                                // 800 ms apart give one callback.
                                if (System.currentTimeMillis() - timeOffset > 1000 && listenter != null) {
                                    listenter.delayedCall(view);
                                    timeOffset = System.currentTimeMillis();
                                }
                            }
                        }, 150L);
                    }

                    break;
                case MotionEvent.ACTION_DOWN:
                    view.startAnimation(downAnimationSet);

                    break;
            }
            return true;
        }
    };
}
