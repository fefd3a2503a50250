// Stand-in for the camera vendor's P2P SDK: the video renderer. A plain black view that draws no video; it keeps
// the picture's place (its ratio, portrait or landscape) and passes a tap to its screen.
package com.p2p.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class P2PView extends View {
    /** Picture type and scale, as the device reports them when it accepts the call. */
    public static int type;
    public static int scale;

    private int screenWidth;
    private int screenHeight;
    private boolean isWide = true;
    private boolean isLand = false;

    public P2PView(Context context) {
        this(context, null);
    }

    public P2PView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setClickable(true);
    }

    /** 7: a 16:9 picture, else 4:3. */
    void setDeviceType(int deviceType) {
        isWide = deviceType == 7;
        invalidate();
    }

    void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    void setLand(boolean land) {
        isLand = land;
    }

    /** Leaves full screen: the picture is laid out at its normal size again. */
    public void halfScreen() {
        requestLayout();
        invalidate();
    }

    /** Reads the screen's orientation again and lays the picture out for it. */
    public void updateScreenOrientation() {
        isLand = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        requestLayout();
        invalidate();
    }

    /** The view's height (the screen's, before the view is laid out). */
    public int getmHeight() {
        int h = getHeight();
        return h > 0 ? h : screenHeight;
    }

    /** Where the picture ends, from the view's top: the picture is as wide as the view, at its top. */
    public int getStartBottonm() {
        int w = getWidth() > 0 ? getWidth() : screenWidth;
        if (isLand) return getmHeight();
        int h = isWide ? w * 9 / 16 : w * 3 / 4;
        return Math.min(h, getmHeight());
    }

    @Override
    public boolean performClick() {
        super.performClick();
        Context context = getContext();
        while (!(context instanceof BaseMonitorActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof BaseMonitorActivity) {
            ((BaseMonitorActivity) context).onP2PViewSingleTap();
        }
        return true;
    }
}
