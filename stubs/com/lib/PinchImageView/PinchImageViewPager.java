// Stand-in for the pinch-zoom image library's PinchImageViewPager: named as a field type only.
package com.lib.PinchImageView;

import android.content.Context;
import android.support.v4.view.ViewPager;

public class PinchImageViewPager extends ViewPager {

    public PinchImageViewPager(Context context) {
        super(context);
    }
}
