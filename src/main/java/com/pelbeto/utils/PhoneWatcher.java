/*
 * Registers a broadcast receiver for phone state changes between startWatcher and stopWatcher, and
 * passes only the ringing state on to the one listener set. The isWatching flag keeps the two
 * calls paired, so repeated starts or stops register or unregister the receiver at most once.
 */
package com.pelbeto.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

/**
 * Watches the phone's state while started and tells its listener when a call comes in (the phone
 * rings).
 */
public class PhoneWatcher {
    private Context mContext;
    private OnCommingCallListener onCommingCallListener;
    private boolean isWatching = false;

    public PhoneWatcher(Context context) {
        mContext = context;
    }

    public void setOnCommingCallListener(OnCommingCallListener onCommingCallListener) {
        this.onCommingCallListener = onCommingCallListener;
    }

    public void startWatcher() {
        if (isWatching) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        mContext.registerReceiver(mReceiver, filter);
        isWatching = true;
    }

    public void stopWatcher() {
        if (isWatching) {
            isWatching = false;
            // Guarded by the flag because unregistering a receiver that is not registered throws
            // IllegalArgumentException.
            mContext.unregisterReceiver(mReceiver);
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // Idle, offhook and a missing extra are ignored. With no listener set, a ring is
            // dropped.
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) && onCommingCallListener != null) {
                onCommingCallListener.onCommingCall();
            }
        }
    };

    public interface OnCommingCallListener {
        void onCommingCall();
    }
}
