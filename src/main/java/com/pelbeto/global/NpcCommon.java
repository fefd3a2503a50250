package com.pelbeto.global;

/**
 * Values shared by the whole app.
 */
public class NpcCommon {
    /**
     * The active user's id; null while no account is active.
     */
    public static String mThreeNum;
}
