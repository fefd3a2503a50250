// Stand-in for the pinch-zoom image library's PinchImageViewPagerAdapter: named as a field type only.
package com.lib.PinchImageView;

import android.support.v4.view.PagerAdapter;

public abstract class PinchImageViewPagerAdapter extends PagerAdapter {
}
