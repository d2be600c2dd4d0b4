package com.cyvedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose first row is an empty header: adapter item n is list row n + 1, and the header can't be
 * selected or clicked.
 */
public class WaderListView extends ListView {

    public WaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With isSelectable false the header takes no clicks or selection. Click positions still
        // count it, so item n arrives as n + 1.
        addHeaderView(new View(context), null, false);
    }
}
