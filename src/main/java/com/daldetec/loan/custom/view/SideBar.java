package com.daldetec.loan.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A vertical index of letters: touching or dragging over it reports the letter under the finger and
 * shows it in the given TextView until the finger lifts.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    /**
     * Drawing and touch both divide the height by the length of this array, so the rows stay
     * matched if it changes.
     */
    public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener mListener;
    private TextView mTextView;
    /**
     * -1 means no letter is chosen. It is reset on lift, so touching the same letter again reports
     * it again.
     */
    private int mChosen = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
        // 12 sp converted to pixels, so the letters follow the user's font scale.
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    public void setTextView(TextView textView) {
        mTextView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rows are equal in height: 540 px for 27 letters gives 20 px each.
        float rowHeight = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            float x = (getWidth() - mPaint.measureText(letters[i])) / 2;
            // drawText places the baseline at y, so each letter sits at the bottom of its row.
            canvas.drawText(letters[i], x, rowHeight * (i + 1), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: y = 65 on a 540 px bar gives 65 / 540 * 27 = 3.25, which becomes 3, "D". The
        // cast truncates toward zero, so a finger less than one row above the top still counts as
        // "A".
        int index = (int) (event.getY() / getHeight() * letters.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mChosen = -1;
            if (mTextView != null) {
                mTextView.setVisibility(View.INVISIBLE);
            }
        } else if (index != mChosen && index >= 0 && index < letters.length) {
            mChosen = index;
            if (mListener != null) {
                mListener.onTouchingLetterChanged(letters[index]);
            }
            if (mTextView != null) {
                mTextView.setText(letters[index]);
                mTextView.setVisibility(View.VISIBLE);
            }
        }
        // Returning true claims the whole gesture, so the move and up events keep arriving here.
        return true;
    }
}
