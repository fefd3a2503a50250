package com.pelbeto.listener;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of views laid out side by side. Its callers only read its height (GallaryMonitorAdapter
 * sizes each screenshot from it).
 */
public class HorizontalListView extends LinearLayout {

    public HorizontalListView(Context context) {
        super(context);
        // Always horizontal.
        setOrientation(HORIZONTAL);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so it overrides any orientation set in XML.
        setOrientation(HORIZONTAL);
    }
}
