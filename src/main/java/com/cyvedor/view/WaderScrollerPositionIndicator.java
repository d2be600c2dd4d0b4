package com.cyvedor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page marks, centred: one per screen of a {@link WaderScrollLayout}, the current one drawn with the
 * selected image.
 */
public class WaderScrollerPositionIndicator extends View {

    private Drawable unselected;
    private Drawable selected;
    private int num;
    private int position;

    public WaderScrollerPositionIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageRes(int unselectedRes, int selectedRes) {
        unselected = getResources().getDrawable(unselectedRes);
        selected = getResources().getDrawable(selectedRes);
        requestLayout();
        invalidate();
    }

    public void setNum(int num) {
        this.num = num;
        requestLayout();
        invalidate();
    }

    public void setNowPosition(int position) {
        this.position = position;
        invalidate();
    }

    private int markSize() {
        int size = unselected == null ? -1 : unselected.getIntrinsicWidth();
        // Falls back to 8 dp when there is no image or it has no intrinsic width: at density 2, 16
        // px.
        return size > 0 ? size : (int) (8 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = markSize();
        // Room for num marks and num gaps, each one mark wide: 5 marks of 16 px need 160 px plus
        // padding.
        int width = num * size * 2 + getPaddingLeft() + getPaddingRight();
        int height = size + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (unselected == null || num <= 0) {
            return;
        }
        int size = markSize();
        // marks are one size apart
        int left = (getWidth() - (num * 2 - 1) * size) / 2;
        int top = (getHeight() - size) / 2;
        for (int i = 0; i < num; i++) {
            // A position outside 0..num-1 leaves every mark unselected.
            Drawable mark = i == position ? selected : unselected;
            mark.setBounds(left, top, left + size, top + size);
            mark.draw(canvas);
            left += size * 2;
        }
    }
}
