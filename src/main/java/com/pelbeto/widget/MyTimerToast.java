/*
 * Keeps a Toast on screen by showing it again every second, until the caller flags success or the
 * set duration runs out, and then closes it one second later. setParams must come first, to create
 * the Toast and store the duration in milliseconds. shows starts the once-a-second timer, whose
 * task posts message codes to a Handler that does all the Toast work. Callers end the cycle by
 * setting isSuccess or by calling hideToast; the timer sets isTimeOut itself.
 */
package com.pelbeto.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ShowToast")
public class MyTimerToast {
    private android.widget.Toast myToast;
    public Timer timeOutTimer;
    private int TimerOut;
    public boolean isTimeOut = false;
    public boolean isSuccess = false;
    private Timer delayTimer;

    public void setParams(Context context, String message, int duration) {
        TimerOut = duration;
        // Only the first call creates the Toast. Later calls update the duration but keep the
        // earlier message and context.
        if (myToast == null) {
            myToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        }
        Log.i("duration", "du" + duration);
    }

    public void shows() {
        excuteTimeOutTimer();
    }

    private void excuteTimeOutTimer() {
        // Cancelling first means only one tick timer runs if shows is called again. Neither
        // isTimeOut nor isSuccess is reset here.
        if (timeOutTimer != null) {
            timeOutTimer.cancel();
        }
        timeOutTimer = new Timer();
        Log.i("duration", "excuteTimeOutTimer");
        TimerTask mTask = new TimerTask() {

            @Override
            public void run() {
                // Example with a duration of 3000: the ticks at 0, 1, 2 and 3 s leave 2000, 1000,
                // 0 and -1000, and each one shows the Toast again. The 3 s tick sets isTimeOut, so
                // the 4 s tick sends failure code 0. Ticks continue until message 2 cancels the
                // timer.
                TimerOut = TimerOut - 1000;

                if (myToast != null) {
                    if (isTimeOut) {
                        mHandler.sendEmptyMessage(0);
                    } else if (isSuccess) {
                        mHandler.sendEmptyMessage(3);
                    } else {
                        mHandler.sendEmptyMessage(1);
                    }
                }
                if (TimerOut < 0) {
                    isTimeOut = true;
                }
            }
        };
        timeOutTimer.schedule(mTask, 0, 1000);
    }

    /**
     * Built when the object is constructed, on that thread's Looper, so Toast calls run there
     * rather than on the Timer thread. Codes: 0 sets a fixed text and then closes after a delay, 1
     * shows the Toast, 2 closes it and stops the ticking, and 3 closes after a delay.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    myToast.setText("设置失败");
                    excuteDelayTimer();
                    break;
                case 1:
                    myToast.show();
                    break;
                case 2:
                    myToast.cancel();
                    if (timeOutTimer != null) {
                        timeOutTimer.cancel();
                        timeOutTimer = null;
                    }
                    break;
                case 3:
                    excuteDelayTimer();
                    break;
            }
            return false;
        }
    });

    /**
     * Sends the cancel message once, one second later. Each call starts a new Timer, which ends
     * once it has sent.
     */
    private void excuteDelayTimer() {
        final Timer timer = new Timer();
        delayTimer = timer;
        TimerTask mTask = new TimerTask() {

            @Override
            public void run() {

                mHandler.sendEmptyMessage(2);
                timer.cancel();

            }
        };
        delayTimer.schedule(mTask, 1000);
    }

    public interface onChangeTextListener {
        public void changeText(String message);
    }

    private onChangeTextListener textListener = new onChangeTextListener() {

        @Override
        public void changeText(String message) {
        }
    };

    /**
     * Needs setParams to have run first, since myToast is null until then.
     */
    public void setText(String message) {
        myToast.setText(message);
    }

    public void hideToast() {
        excuteDelayTimer();
    }

    public void setOnChangeTextListener(onChangeTextListener listener) {
        textListener = listener;
    }
}
