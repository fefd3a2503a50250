// Stand-in for the pinch-zoom image library's PinchImageView: named as a field type only.
package com.lib.PinchImageView;

import android.content.Context;
import android.widget.ImageView;

/**
 * A plain ImageView here, without the library's pinch zoom.
 */
public class PinchImageView extends ImageView {

    public PinchImageView(Context context) {
        super(context);
    }
}
