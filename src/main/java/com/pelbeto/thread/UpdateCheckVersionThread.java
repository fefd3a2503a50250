package com.pelbeto.thread;

import android.os.Handler;
import android.os.Message;

import com.p2p.core.update.UpdateManager;

/**
 * Asks the update server for a newer version of the app. The handler gets 17 when there is none
 * (or the server can't be had), 18 with obj = the update description (HTML) when there is.
 */
public class UpdateCheckVersionThread extends Thread {
    public static final int MSG_NO_UPDATE = 17;
    public static final int MSG_HAS_UPDATE = 18;

    private Handler handler;

    public UpdateCheckVersionThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // checkUpdate runs on this worker thread. Only the result reaches the handler's thread,
        // through the message.
        UpdateManager.UpdateInfo info = UpdateManager.getInstance().checkUpdate();
        Message msg = handler.obtainMessage();
        // A null answer covers both "no newer version" and "server not reached"; the handler
        // cannot tell them apart.
        if (info == null) {
            msg.what = MSG_NO_UPDATE;
        } else {
            msg.what = MSG_HAS_UPDATE;
            msg.obj = info.description;
        }
        handler.sendMessage(msg);
    }
}
