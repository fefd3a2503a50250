/*
 * Reads and writes three app settings in one private preferences file through a lazily created
 * singleton; each getter falls back to a default when its key was never written, and each put
 * commits at once.
 */
package com.pelbeto.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: the chosen language, the first-start flag and the defence-name-changed flag.
 */
public class SharedPreferencesManager {
    public static final String SP_FILE_NAME = "pelbeto_settings";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_IS_FIRST_START = "isFirstStart";
    /**
     * The stored key keeps this exact spelling; renaming it would leave values saved under the old
     * key unread.
     */
    public static final String KEY_IS_CHANGE_DEFENCE_NAME = "isChanegDefenceName";

    private static SharedPreferencesManager manager;

    private SharedPreferencesManager() {
    }

    /**
     * synchronized so two threads that call this first at the same moment still get one shared
     * instance.
     */
    public static synchronized SharedPreferencesManager getInstance() {
        if (manager == null) {
            manager = new SharedPreferencesManager();
        }
        return manager;
    }

    /**
     * Opened by name on every call rather than held in a field; Android hands back the same
     * SharedPreferences object for the same file name.
     */
    private SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The chosen language code ("zh", "zh-tw" or "en"); "" when none was chosen.
     */
    public String getLanguage(Context context) {
        return getSp(context).getString(KEY_LANGUAGE, "");
    }

    public void putLanguage(Context context, String language) {
        // commit finishes the write to disk before it returns, unlike apply.
        getSp(context).edit().putString(KEY_LANGUAGE, language).commit();
    }

    /**
     * True until putIsFirstStart(context, false) is called.
     */
    public boolean getIsFirstStart(Context context) {
        return getSp(context).getBoolean(KEY_IS_FIRST_START, true);
    }

    public void putIsFirstStart(Context context, boolean isFirstStart) {
        getSp(context).edit().putBoolean(KEY_IS_FIRST_START, isFirstStart).commit();
    }

    public void putIsChanegDefenceName(Context context, boolean isChange) {
        getSp(context).edit().putBoolean(KEY_IS_CHANGE_DEFENCE_NAME, isChange).commit();
    }
}
