// Stand-in for the camera vendor's P2P SDK: the base screen of the SDK (a support-v4 FragmentActivity) that keeps
// the open screens by id and tells when the app goes to the background, comes back, or closes its last screen.
package com.p2p.core;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;

public abstract class BaseCoreActivity extends FragmentActivity {
    /** The open screens, keyed by getActivityInfo_2(). */
    public static HashMap<Integer, BaseCoreActivity> activity_stack = new HashMap<Integer, BaseCoreActivity>();

    // Counts over all screens of the app: started (visible) ones and created (not yet destroyed) ones.
    private static Application application;
    private static int startedCount = 0;
    private static int createdCount = 0;
    private static boolean isInBackground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new Application is a new run of the app: count from nothing again.
        if (application != getApplication()) {
            application = getApplication();
            activity_stack.clear();
            startedCount = 0;
            createdCount = 0;
            isInBackground = false;
        }
        createdCount++;
        activity_stack.put(getActivityInfo_2(), this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startedCount++;
        if (startedCount == 1 && isInBackground) {
            isInBackground = false;
            onGoFront();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (startedCount > 0) startedCount--;
        // No screen of the app is visible any more and this one is not closing: the app went to the background.
        if (startedCount == 0 && !isFinishing() && !isChangingConfigurations()) {
            isInBackground = true;
            onGoBack();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activity_stack.get(getActivityInfo_2()) == this) {
            activity_stack.remove(getActivityInfo_2());
        }
        if (createdCount > 0) createdCount--;
        if (createdCount == 0 && !isChangingConfigurations()) {
            onExit();
        }
    }

    /** The screen's id, the key of activity_stack. */
    public abstract int getActivityInfo_2();

    /** The app went to the background. */
    protected abstract void onGoBack();

    /** The app came back from the background. */
    protected abstract void onGoFront();

    /** The app's last screen closed. */
    protected abstract void onExit();
}
