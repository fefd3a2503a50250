// Stand-in for the camera vendor's P2P SDK: its media player, which records the live view to a file. No video
// reaches this stand-in, so a recording is the file itself, created at the start and kept when it lasted long enough.
package com.p2p.core;

import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

public class MediaPlayer {
    /** A recording shorter than this holds nothing. */
    private static final long MIN_RECORD_TIME = 1000;

    private static MediaPlayer manager = null;

    private String avFilePath;
    private File recordFile;
    private long recordStartTime;

    public static synchronized MediaPlayer getInstance() {
        if (manager == null) {
            manager = new MediaPlayer();
        }
        return manager;
    }

    /** The SDK's start-up of its stream keys; the stand-in has no encrypted stream. */
    public void des_password() {
    }

    /** Where the next recording goes. */
    public void setAVFilePath(String path) {
        avFilePath = path;
    }

    /** Creates the recording's file at the path set by setAVFilePath: 1 when recording, else 0. */
    public int startRecoder() {
        if (avFilePath == null) return 0;
        File file = new File(avFilePath);
        File dir = file.getParentFile();
        if (dir != null) dir.mkdirs();
        try {
            if (!file.exists() && !file.createNewFile()) return 0;
        } catch (IOException e) {
            return 0;
        }
        recordFile = file;
        recordStartTime = SystemClock.elapsedRealtime();
        return 1;
    }

    /** Ends the recording: 0 when it was too short to hold anything (its file is removed), else 1. */
    public int stopRecoder() {
        if (recordFile == null) return 0;
        File file = recordFile;
        recordFile = null;
        if (SystemClock.elapsedRealtime() - recordStartTime < MIN_RECORD_TIME) {
            file.delete();
            return 0;
        }
        return 1;
    }
}
