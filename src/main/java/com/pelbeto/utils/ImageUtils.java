package com.pelbeto.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelbeto.global.MyApp;

public class ImageUtils {

    /**
     * The drawable resource decoded at 1/sample of its size (sample 1: full size).
     */
    public static Bitmap getBitmap(int resId, int sample) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The decoder rounds inSampleSize down to a power of two, so 3 decodes like 2. Values
        // below 1 act as 1.
        options.inSampleSize = sample;
        return BitmapFactory.decodeResource(MyApp.app.getResources(), resId, options);
    }
}
