package com.pelbeto;

/**
 * State of the current P2P call, shared by the monitor screen and the app's P2P listener
 * (global.P2PListener), which keeps the viewer count, the video mode and the device type.
 */
public class P2PConnect {
    /**
     * These fields are static, so there is one call state for the whole process. Each setter
     * overwrites it with the value as given.
     */
    private static boolean playing = false;
    private static int current_state = 0;// 0 idle, 1 calling, 2 ready
    private static String current_call_id = "";
    private static int number = 0;// viewers of the device
    private static int mode = 5;// 7 HD, 5 SD, 6 LD
    /**
     * This stays 0 until setCurrentDeviceType is called.
     */
    private static int currentDeviceType = 0;

    public static void setPlaying(boolean isPlaying) {
        playing = isPlaying;
    }

    public static void setCurrent_state(int state) {
        current_state = state;
    }

    public static void setCurrent_call_id(String callId) {
        current_call_id = callId;
    }

    public static int getNumber() {
        return number;
    }

    public static void setNumber(int viewers) {
        number = viewers;
    }

    public static int getMode() {
        return mode;
    }

    public static void setMode(int videoMode) {
        // No range check is made: any int is stored, not only 5, 6 or 7.
        mode = videoMode;
    }

    public static int getCurrentDeviceType() {
        return currentDeviceType;
    }

    public static void setCurrentDeviceType(int type) {
        currentDeviceType = type;
    }
}
