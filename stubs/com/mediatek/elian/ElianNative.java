// Stand-in for the device-side Wi-Fi smart-connection library (a native library on the phone
// that sends the Wi-Fi name and password to devices being set up). Nothing is sent.
package com.mediatek.elian;

public class ElianNative {
    private static ElianNative instance;

    private ElianNative() {
    }

    /**
     * Always true here, since no native library is loaded. The real class reports false when its
     * library cannot be loaded, so the failure path never runs against this class.
     */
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
    }

    public synchronized void StopSmartConnection() {
    }
}
