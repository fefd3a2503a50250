package com.pelbeto.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;

import com.pelbeto.R;
import com.pelbeto.data.DataManager;
import com.pelbeto.data.DefenceAreaName;
import com.pelbeto.data.SharedPreferencesManager;
import com.pelbeto.global.MyApp;
import com.p2p.core.P2PHandler;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {
    private static final String TAG = "Utils";

    /** Screenshots: <external storage>/screenshot/<callId>_<yyyy_MM_dd_HH_mm_ss>.jpg */
    public static final String SCREENSHOT_DIR = "screenshot";
    /** Recordings: <external storage>/videorecode/<callId>_<yyyy_MM_dd_HH_mm_ss>.mp4 */
    public static final String VIDEO_RECODE_DIR = "videorecode";
    /** Preset point pictures: <external storage>/prepoint/<callId>_<point>.jpg */
    public static final String PREPOINT_DIR = "prepoint";
    /** The time part of screenshot and recording names. */
    public static final String FILE_TIME_FORMAT = "yyyy_MM_dd_HH_mm_ss";

    /*------------------------ 语言 ------------------------*/

    /**
     * Sets the locale of the app's resources: "zh" simplified Chinese, "zh-tw" traditional Chinese,
     * "en" English, any other code that language. One of the three app codes is also stored as the
     * chosen language (SharedPreferencesManager), which BaseActivity reapplies on resume.
     */
    public static void setLanguage(Context context, String language) {
        Locale locale;
        boolean isAppLanguage = true;
        if ("zh".equals(language)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if ("zh-tw".equals(language)) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if ("en".equals(language)) {
            locale = Locale.ENGLISH;
        } else {
            locale = new Locale(language);
            isAppLanguage = false;
        }
        // Only the three app codes are stored. Any other code changes the locale for now and
        // leaves the stored choice as it was.
        if (isAppLanguage && !language.equals(SharedPreferencesManager.getInstance().getLanguage(context))) {
            SharedPreferencesManager.getInstance().putLanguage(context, language);
        }
        // getFormatTellDate formats through Locale.getDefault(), so it follows this too. Resources
        // are updated separately below.
        Locale.setDefault(locale);
        applyLocale(context.getResources(), locale);
        Context app = context.getApplicationContext();
        // The application context may have its own Resources object. Updating it as well makes
        // strings read through MyApp.app follow the new language.
        if (app != null && app.getResources() != context.getResources()) {
            applyLocale(app.getResources(), locale);
        }
    }

    @SuppressWarnings("deprecation")
    private static void applyLocale(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        // Skips updateConfiguration when the locale is already in place.
        if (locale.equals(configuration.locale)) {
            return;
        }
        // Works on a copy so the live configuration is not changed in place before
        // updateConfiguration.
        Configuration newConfiguration = new Configuration(configuration);
        newConfiguration.setLocale(locale);
        resources.updateConfiguration(newConfiguration, resources.getDisplayMetrics());
    }

    /**
     * The app's language code, "zh", "zh-tw" or "en": the chosen one, else the one of the
     * resources' locale (Chinese of Taiwan, Hong Kong or Macau is "zh-tw", other Chinese "zh",
     * anything else "en"). DefenceAreaNameDB stores names under this code.
     */
    @SuppressWarnings("deprecation")
    public static String getLanguage(Context context) {
        String language = SharedPreferencesManager.getInstance().getLanguage(context);
        // Any stored value other than the empty string counts as a chosen language and wins over
        // the system locale.
        if (!language.equals("")) {
            return language;
        }
        Locale locale = context.getResources().getConfiguration().locale;
        if ("zh".equals(locale.getLanguage())) {
            String country = locale.getCountry();
            // zh-TW, zh-HK and zh-MO map to traditional Chinese. Other Chinese locales, for
            // example zh-SG, map to "zh".
            if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
                return "zh-tw";
            }
            return "zh";
        }
        return "en";
    }

    /*------------------------ 资源与格式 ------------------------*/

    /**
     * True when the device runs apiLevel or later.
     */
    public static boolean isSpecification(int apiLevel) {
        // For example, isSpecification(26) is true from Android 8.0 on.
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    public static String getStringForId(int id) {
        return MyApp.app.getResources().getString(id);
    }

    /**
     * The string resource with its format argument filled in.
     */
    public static String getFormatString(int id, String value) {
        // The resource should hold one format specifier such as %s. A second specifier throws
        // MissingFormatArgumentException.
        return String.format(getStringForId(id), value);
    }

    @SuppressWarnings("deprecation")
    public static int getColorByResouce(int id) {
        return MyApp.app.getResources().getColor(id);
    }

    /**
     * True when the text is one or more digits.
     */
    public static boolean isNumeric(String text) {
        // Empty text, signs, spaces or decimal points give false. Null text throws
        // NullPointerException.
        return text.matches("[0-9]+");
    }

    /**
     * True when the network asks for no password (no WEP, WPA, WPA2/3 in its capabilities).
     */
    public static boolean isWifiOpen(ScanResult result) {
        String capabilities = result.capabilities;
        // This is a substring test on the capabilities text. For example, "[WPA2-PSK-CCMP][ESS]"
        // is not open and "[ESS]" is.
        return !(capabilities.contains("WEP") || capabilities.contains("WPA") || capabilities.contains("PSK")
                || capabilities.contains("EAP") || capabilities.contains("SAE"));
    }

    /**
     * An alarm time (milliseconds since 1970, as text) as "yyyy-MM-dd HH:mm:ss"; any other text is
     * returned as it is.
     */
    public static String getFormatTellDate(Context context, String time) {
        try {
            long millis = Long.parseLong(time);
            // Shown in the default time zone. Text such as "12a" or "" fails parseLong and is
            // returned unchanged.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
        } catch (NumberFormatException e) {
            return time;
        }
    }

    /**
     * The label of an alarm type: types 1 and 6 are the defence area alarm; the others have no
     * label of their own and show their number.
     */
    public static String getAlarmType(int alarmType) {
        switch (alarmType) {
            case 1:
            case 6:
                return getStringForId(R.string.allarm_type1);
            default:
                return String.valueOf(alarmType);
        }
    }

    /*------------------------ 防区名称 ------------------------*/

    /**
     * "group item", as an alarm record shows where it came from.
     */
    public static String getAreaAndItemInfo(String groupName, String itemName) {
        return groupName + " " + itemName;
    }

    /**
     * The names of the device's group (0 remote control, 1 to 8 the areas) and of its item (0 to
     * 7), in the current language.
     */
    public static String getAreaAndItemInfo(int group, int item, String deviceId) {
        // Looked up on each call; nothing is cached here.
        DefenceAreaName name = DataManager.findDefenceAreaNameByGroup(MyApp.app, group, deviceId);
        return getAreaAndItemInfo(name.defenceAreaName, name.getItemName(item));
    }

    /**
     * The name of item (0 to 7) of the device's group, in the current language.
     */
    public static String getDefenceAreaItemNameByGroup(Context context, int group, String deviceId, int item) {
        DefenceAreaName name = DataManager.findDefenceAreaNameByGroup(context, group, deviceId);
        return name.getItemName(item);
    }

    /**
     * Stores default defence area names in that language for each group of each device that has
     * none in that language.
     */
    public static void insertDefenceName(String language, String[] deviceIds) {
        // One default insert per device. An empty array stores nothing.
        for (String deviceId : deviceIds) {
            DataManager.insertDefaultDefenceAreaName(MyApp.app, language, deviceId);
        }
    }

    /*------------------------ 截图、录像与预置点 ------------------------*/

    private static boolean isSdMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    @SuppressWarnings("deprecation")
    private static String getExternalPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    private static String getFileTime() {
        // Locale.US keeps the digits ASCII whatever the app language is, so file names sort by
        // time.
        return new SimpleDateFormat(FILE_TIME_FORMAT, Locale.US).format(new Date());
    }

    /**
     * The device's screenshots, newest first (the name holds the time). Type 1 and 2 give the same
     * list. The list is a new one that the caller may change.
     */
    public static List<String> getScreenShotImagePath(String callId, int type) {
        List<String> paths = new ArrayList<String>();
        File dir = new File(getExternalPath() + "/" + SCREENSHOT_DIR);
        final String prefix = callId + "_";
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // The "_" after callId stops one id from matching a longer one that starts with
                // it: "123" does not take "1234_....jpg".
                return file.isFile() && file.getName().startsWith(prefix) && file.getName().endsWith(".jpg");
            }
        });
        // listFiles gives null when the folder is missing or cannot be read; the result is then an
        // empty list.
        if (files == null) {
            return paths;
        }
        List<String> names = new ArrayList<String>();
        for (File file : files) {
            names.add(file.getName());
        }
        // Reverse name order is newest first, because every name has the same prefix followed by a
        // fixed-width yyyy_MM_dd_HH_mm_ss time.
        Collections.sort(names, Collections.reverseOrder());
        for (String name : names) {
            paths.add(dir.getPath() + "/" + name);
        }
        return paths;
    }

    public static boolean deleteScreenShotImage(String path) {
        // False when the file is missing or could not be removed.
        return new File(path).delete();
    }

    /**
     * Copies the picture into the system gallery.
     */
    @SuppressWarnings("deprecation")
    public static void saveImgToGallery(String path) {
        try {
            // Any failure is only logged; the caller gets no result either way.
            MediaStore.Images.Media.insertImage(MyApp.app.getContentResolver(), BitmapFactory.decodeFile(path),
                    new File(path).getName(), null);
        } catch (Exception e) {
            Log.e(TAG, "saveImgToGallery " + path + ": " + e);
        }
    }

    /**
     * The picture file of the device's preset point (0 to 4).
     */
    public static String getPrepointPath(String callId, int point) {
        // Built whether or not storage is mounted or the file exists.
        return getExternalPath() + "/" + PREPOINT_DIR + "/" + callId + "_" + point + ".jpg";
    }

    /**
     * Makes the recordings folder when external storage is mounted.
     */
    public static void createRecodeFile() {
        if (isSdMounted()) {
            File dir = new File(getExternalPath() + "/" + VIDEO_RECODE_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
    }

    /**
     * The file for a new recording of the device:
     * <external storage>/videorecode/<callId>_<yyyy_MM_dd_HH_mm_ss>.mp4; "noSD" when external storage
     * is not mounted.
     */
    public static String getVideoRecodeName(String callId) {
        if (!isSdMounted()) {
            // Callers must test for "noSD" before using the result as a path.
            return "noSD";
        }
        // The folder is made first so a file can be created in it.
        createRecodeFile();
        return getExternalPath() + "/" + VIDEO_RECODE_DIR + "/" + callId + "_" + getFileTime() + ".mp4";
    }

    /**
     * A preset point request to the device: type 0 go to, 1 set, 2 read, 3 delete; answered by the
     * RET_*PRESETMOTOROS broadcasts.
     */
    public static void setPrePoints(String callId, String password, int type, int point) {
        P2PHandler.getInstance().setPresetMotorPos(callId, password, type, point);
    }

    /**
     * The bits of a byte, lowest first: with isPrepoint one entry (1 set, 0 not) for each of the
     * five preset points, else all eight bits.
     */
    public static int[] getByteBinnery(byte data, boolean isPrepoint) {
        // With isPrepoint the upper three bits are dropped.
        int[] bits = new int[isPrepoint ? 5 : 8];
        for (int i = 0; i < bits.length; i++) {
            // The byte is sign-extended to int, but only bits 0 to 7 are read, so negative bytes
            // work. For example, (byte) 0x85 gives 1,0,1,0,0 for the five points.
            bits[i] = (data >> i) & 1;
        }
        return bits;
    }

    /*------------------------ 其它 ------------------------*/

    public static void sleepThread(long millis) {
        try {
            // An interrupt ends the sleep early and is only printed; the method returns normally.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the text to <external storage>/fileName, replacing what was there.
     */
    public static void writeFileSdcardFile(String fileName, String text) {
        FileOutputStream out = null;
        try {
            // Opening the stream truncates an existing file.
            out = new FileOutputStream(new File(getExternalPath(), fileName));
            // Always written as UTF-8, whatever the platform charset.
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // out stays null when the open failed, so close runs only on an opened stream.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A short vibration.
     */
    @SuppressWarnings("deprecation")
    public static void PhoneVibrator(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists from API 26. Older devices take vibrate(long). Both vibrate for
        // 100 ms.
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }
    }
}
