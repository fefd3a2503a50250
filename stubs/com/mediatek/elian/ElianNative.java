// Stand-in for the device-side Wi-Fi smart-connection library (a native library on the phone
// that sends the Wi-Fi name and password to devices being set up). Nothing is sent: it keeps the
// last network given to StartSmartConnection, which tests read through the getters.
package com.mediatek.elian;

public class ElianNative {
    private static ElianNative instance;

    private String lastSsid;
    private String lastPassword;
    private String lastCustom;
    private byte lastAuthMode;
    private boolean sending;

    private ElianNative() {
    }

    public static boolean LoadLib() {
        return true;
    }

    public static synchronized ElianNative getInstence() {
        if (instance == null) {
            instance = new ElianNative();
        }
        return instance;
    }

    public synchronized void InitSmartConnection(String target, int sendV1, int sendV4) {
    }

    public synchronized void StartSmartConnection(String ssid, String password, String custom, byte authMode) {
        lastSsid = ssid;
        lastPassword = password;
        lastCustom = custom;
        lastAuthMode = authMode;
        sending = true;
    }

    public synchronized void StopSmartConnection() {
        sending = false;
    }

    /** For tests: the Wi-Fi name last sent, or null. */
    public synchronized String getLastSsid() {
        return lastSsid;
    }

    /** For tests: the Wi-Fi password last sent, or null. */
    public synchronized String getLastPassword() {
        return lastPassword;
    }

    /** For tests: the custom string last sent, or null. */
    public synchronized String getLastCustom() {
        return lastCustom;
    }

    /** For tests: the auth mode last sent. */
    public synchronized byte getLastAuthMode() {
        return lastAuthMode;
    }

    /** For tests: true between StartSmartConnection and StopSmartConnection. */
    public synchronized boolean isSending() {
        return sending;
    }
}
