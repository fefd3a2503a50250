// Stand-in for the camera vendor's P2P SDK: its utilities. Only the version of the client, which the about screen
// shows and the update check compares with the server's.
package com.p2p.core.utils;

public class MyUtils {
    /** The client's version, in the form the about screen shows (the one it names as current). */
    private static final String VERSION = "00.97.01.02";

    public static String getVersion() {
        return VERSION;
    }
}
