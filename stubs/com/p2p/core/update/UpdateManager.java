// Small working replacement for the update service of the camera vendor's P2P SDK: it asks an update server on this
// machine (HTTP, the address in the system property "update.server", by default http://127.0.0.1:8765) for the
// newest version and downloads its APK. The server is the folder stubs/update-server: latest.txt (first line the
// version, the rest its description in HTML) and app.apk, served on loopback by e.g.
// python3 -m http.server --bind 127.0.0.1 8765 --directory stubs/update-server (or the JDK's com.sun.net.httpserver).
package com.p2p.core.update;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.p2p.core.utils.MyUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {
    /** Messages to downloadApk's handler. */
    private static final int HANDLE_MSG_DOWNING = 17;
    private static final int HANDLE_MSG_DOWN_SUCCESS = 18;
    private static final int HANDLE_MSG_DOWN_FAULT = 19;

    private static final int TIMEOUT = 5000;

    private static UpdateManager manager = null;

    private volatile boolean isDowning = false;

    /** The newest version on the server and its description (HTML). */
    public static class UpdateInfo {
        public final String version;
        public final String description;

        public UpdateInfo(String version, String description) {
            this.version = version;
            this.description = description;
        }
    }

    public static synchronized UpdateManager getInstance() {
        if (manager == null) {
            manager = new UpdateManager();
        }
        return manager;
    }

    /** The update server's address, e.g. http://127.0.0.1:8765. */
    private static String getServerUrl() {
        return System.getProperty("update.server", "http://127.0.0.1:8765");
    }

    /**
     * Asks the server for its newest version (blocks: call it off the main thread). The version and its
     * description when it is newer than MyUtils.getVersion(); null when it is not, or the server can't be had.
     */
    public UpdateInfo checkUpdate() {
        HttpURLConnection connection = null;
        try {
            connection = open("latest.txt");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            String text = bytes.toString("UTF-8");
            int end = text.indexOf('\n');
            String version = (end == -1 ? text : text.substring(0, end)).trim();
            String description = end == -1 ? "" : text.substring(end + 1).trim();
            if (compareVersion(version, MyUtils.getVersion()) <= 0) return null;
            return new UpdateInfo(version, description);
        } catch (IOException e) {
            return null;
        } catch (NumberFormatException e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    public boolean getIsDowning() {
        return isDowning;
    }

    /**
     * Downloads the server's APK to <external storage>/<dir>/<fileName> (blocks: call it off the main thread).
     * The handler gets 17 with arg1 = percent done as it goes, then 18 when the file is whole or 19 when it failed.
     */
    public void downloadApk(Handler handler, String dir, String fileName) {
        isDowning = true;
        HttpURLConnection connection = null;
        int progress = 0;
        try {
            File folder = new File(Environment.getExternalStorageDirectory(), dir);
            folder.mkdirs();
            File file = new File(folder, fileName);
            connection = open("app.apk");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            long length = connection.getContentLength();
            long done = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (length > 0 && (int) (done * 100 / length) != progress) {
                        progress = (int) (done * 100 / length);
                        send(handler, HANDLE_MSG_DOWNING, progress);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            isDowning = false;
            send(handler, HANDLE_MSG_DOWN_SUCCESS, 100);
        } catch (IOException e) {
            isDowning = false;
            send(handler, HANDLE_MSG_DOWN_FAULT, progress);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** Below 0 when a is older than b, 0 when the same, above 0 when newer ("00.97.01.02" form). */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int y = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (x != y) return x < y ? -1 : 1;
        }
        return 0;
    }

    private HttpURLConnection open(String name) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getServerUrl() + "/" + name).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    private void send(Handler handler, int what, int arg1) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        handler.sendMessage(msg);
    }
}
