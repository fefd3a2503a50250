package com.pelbeto.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts. A toast lasts the short or the long time of the system: show() takes the long one for
 * more than 2000 ms.
 */
public class T {

    private static int getDuration(int ms) {
        // For example, 2000 gives the short toast and 2001 the long one. The exact ms is not kept,
        // only which of the two.
        return ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }

    /**
     * Toast.makeText needs a thread with a Looper, normally the UI thread.
     */
    public static void show(Context context, int resId, int ms) {
        Toast.makeText(context, resId, getDuration(ms)).show();
    }

    public static void show(Context context, String text, int ms) {
        Toast.makeText(context, text, getDuration(ms)).show();
    }

    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
