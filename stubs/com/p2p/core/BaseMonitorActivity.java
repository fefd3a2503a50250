// Stand-in for the camera vendor's P2P SDK: the base of the live view screen. It holds the renderer (pView), the
// microphone switch (no device: nothing is sent), the Home key and the screenshot of the current picture.
package com.p2p.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class BaseMonitorActivity extends BaseCoreActivity {
    public P2PView pView;
    public boolean isFullScreen = false;
    private boolean isLand = false;

    public void setIsLand(boolean isLand) {
        this.isLand = isLand;
        if (pView != null) pView.setLand(isLand);
    }

    /** Sets the picture's ratio for the device type (7: 16:9, else 4:3). */
    public void initP2PView(int type) {
        if (pView != null) {
            pView.setDeviceType(type);
            pView.setLand(isLand);
        }
    }

    /** The screen's size, in which pView places the picture. */
    public void initScaleView(Context context, int width, int height) {
        if (pView != null) pView.setScreenSize(width, height);
    }

    /** true: the phone's microphone is not sent to the device; false: talking. */
    public void setMute(boolean mute) {
    }

    /**
     * Saves pView's current picture as screenshot/<callId>_<yyyy_MM_dd_HH_mm_ss>.jpg in external storage, then
     * calls onCaptureScreenResult(saved, prepoint). callId: the device of this call, the screen's extra "callId".
     */
    public void captureScreen(int prepoint) {
        boolean isSuccess = false;
        if (pView != null) {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(pView.getWidth(), 1), Math.max(pView.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            pView.draw(new Canvas(bitmap));
            File dir = new File(Environment.getExternalStorageDirectory(), "screenshot");
            dir.mkdirs();
            String name = getIntent().getStringExtra("callId") + "_"
                    + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date()) + ".jpg";
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(new File(dir, name));
                isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                isSuccess = false;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        isSuccess = false;
                    }
                }
            }
            bitmap.recycle();
        }
        onCaptureScreenResult(isSuccess, prepoint);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        onHomePressed();
    }

    /** The user left the screen with the Home key. */
    public void onHomePressed() {
    }

    /** A tap on pView. */
    protected abstract void onP2PViewSingleTap();

    protected abstract void onCaptureScreenResult(boolean isSuccess, int prepoint);
}
