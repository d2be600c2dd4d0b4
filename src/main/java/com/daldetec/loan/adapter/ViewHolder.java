/*
 * Caches child views per row in a SparseArray stored as the row's tag, so findViewById runs once
 * per id per row view.
 */
package com.daldetec.loan.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    public static <T extends View> T getView(View view, int resId) {
        // The row's tag must be unused or already this SparseArray, because any other tag object
        // fails the cast.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null)
        {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }

        View childView = viewHolder.get(resId);
        if (childView == null)
        {
            childView = view.findViewById(resId);
            viewHolder.put(resId, childView);
        }

        return (T) childView;
    }
}
