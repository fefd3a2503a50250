/*
 * Copies one file off the main thread and reports the outcome back through a Handler.
 * doInBackground streams params[0] into params[1] in 8 KB chunks and returns a result code.
 * onPostExecute then posts that code to the handler given at construction, along with the preset
 * point. The handler and the preset point are fixed for each instance, and an AsyncTask runs only
 * once, so each copy needs a new task.
 */
package com.pelbeto.Asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a screenshot (params[0]) to a preset point's picture (params[1]), then sends the handler
 * a message: arg1 the preset point, what the result (1 copied, 0 no screenshot to copy, -1 the copy
 * failed).
 */
public class CopyImgaShootTask extends AsyncTask<String, Void, Integer> {
    private Handler handler;
    /**
     * Passed back unchanged as arg1, so the handler can tell which point the picture belongs to.
     */
    private int prepoint;

    public CopyImgaShootTask(Handler handler, int prepoint) {
        this.handler = handler;
        this.prepoint = prepoint;
    }

    @Override
    protected Integer doInBackground(String... params) {
        File src = new File(params[0]);
        File dst = new File(params[1]);
        // A missing path, or a path that names a directory, returns 0 before anything at the
        // destination is touched.
        if (!src.isFile()) {
            return 0;
        }
        File dir = dst.getParentFile();
        // The result of mkdirs is not checked. If the folder cannot be made, the FileOutputStream
        // below throws and the task returns -1.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // FileOutputStream truncates any existing file at dst, so an older picture for the
            // same point is replaced.
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 only at end of stream and may fill less than the buffer, so only len
            // bytes are written each time.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The finally block still runs after this return and closes both streams.
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Called for each stream. A failure to close is only logged, so it cannot change the result
     * already chosen in doInBackground.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Runs on the main thread. obtainMessage binds the message to this handler, so sendMessage
        // delivers it there.
        Message msg = handler.obtainMessage();
        msg.what = result;
        msg.arg1 = prepoint;
        handler.sendMessage(msg);
    }
}
