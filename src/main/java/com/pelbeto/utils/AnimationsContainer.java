/*
 * Cycles a fixed set of mipmap frames on an ImageView. The singleton makes a new
 * FramesSequenceAnimation on each call, and each one reposts its own Runnable every
 * SPLASH_FRAME_MS while it runs. start() posts the first frame, and stop() clears the flag and
 * removes any pending post. The index is never reset, so a restart carries on from the frame after
 * the last one shown.
 */
package com.pelbeto.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.pelbeto.R;

/**
 * Frame animations shown by swapping the image of an ImageView in turn.
 */
public class AnimationsContainer {
    /** The radar search frames, shown in turn. */
    private static final int[] SPLASH_FRAMES = {R.mipmap.radar_serch1, R.mipmap.radar_serch2};
    private static final int SPLASH_FRAME_MS = 400;

    private static AnimationsContainer container;

    private AnimationsContainer() {
    }

    public static synchronized AnimationsContainer getInstance() {
        if (container == null) {
            container = new AnimationsContainer();
        }
        return container;
    }

    /**
     * The radar search animation on that ImageView; it runs from start() to stop().
     */
    public FramesSequenceAnimation createSplashAnim(ImageView imageView) {
        return new FramesSequenceAnimation(imageView, SPLASH_FRAMES, SPLASH_FRAME_MS);
    }

    public class FramesSequenceAnimation {
        private final int[] frames;
        private final int delayMillis;
        private final ImageView imageView;
        /**
         * Bound to the main looper, so frames always change on the UI thread, whichever thread
         * calls start().
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int index = -1;
        private boolean isRunning = false;

        private final Runnable nextFrame = new Runnable() {
            @Override
            public void run() {
                // Ends the repost chain once stop() has cleared the flag.
                if (!isRunning) {
                    return;
                }
                // Wraps around. With two frames the index goes -1, 0, 1, 0, …, so the first start
                // shows frame 0.
                index = (index + 1) % frames.length;
                imageView.setImageResource(frames[index]);
                handler.postDelayed(this, delayMillis);
            }
        };

        FramesSequenceAnimation(ImageView imageView, int[] frames, int delayMillis) {
            this.imageView = imageView;
            this.frames = frames;
            this.delayMillis = delayMillis;
        }

        public synchronized void start() {
            // Without this guard, a second start() would post a second chain and double the frame
            // rate.
            if (isRunning) {
                return;
            }
            isRunning = true;
            handler.post(nextFrame);
        }

        public synchronized void stop() {
            isRunning = false;
            handler.removeCallbacks(nextFrame);
        }
    }
}
