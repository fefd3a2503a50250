package com.pelbeto.global;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;

import com.pelbeto.R;
import com.pelbeto.activity.ForwardActivity;
import com.pelbeto.entity.Account;
import com.p2p.core.P2PHandler;

public class MyApp extends Application {
    public static MyApp app;
    /** Screen height and width in pixels. */
    public static int SCREENHIGHT;
    public static int SCREENWIGHT;
    /** Height of the bottom popups, as a fraction of the screen height. */
    public static float PopUpHight = 0.5f;

    private static final String CHANNEL_ID = "pelbeto";
    /** The ongoing notification while the app is in the background. */
    public static final int NOTIFICATION_ID = 1;
    /** The APK download notification. */
    public static final int DOWN_NOTIFICATION_ID = 2;
    /**
     * The screens' receivers take the device's answers and the app's own broadcasts only from
     * apps that hold this signature permission: this app.
     */
    public static final String BROADCAST_PERMISSION = "com.pelbeto.permission.APP_BROADCAST";

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because P2PListener and FList reach the database and resources through
        // MyApp.app.
        app = this;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Read once at start, in the orientation of that moment.
        SCREENHIGHT = dm.heightPixels;
        SCREENWIGHT = dm.widthPixels;
        Account account = AccountPersist.getInstance().getActiveAccountInfo(this);
        // Set before p2pInit, so alarms that arrive early are saved under the stored user.
        NpcCommon.mThreeNum = account == null ? null : account.three_number;
        P2PHandler.getInstance().p2pInit(this, new P2PListener());
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String getAppName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    @SuppressWarnings("deprecation")
    private Notification.Builder newBuilder() {
        // From Android 8 a notification must name a channel. It is created once and reused, and
        // IMPORTANCE_LOW makes no sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getNotificationManager();
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getAppName(),
                        NotificationManager.IMPORTANCE_LOW));
            }
            return new Notification.Builder(this, CHANNEL_ID);
        }
        return new Notification.Builder(this);
    }

    /**
     * Returns to the app through ForwardActivity: the open screens, or the home when it was closed.
     */
    private PendingIntent getLaunchPendingIntent() {
        Intent intent = new Intent(this, ForwardActivity.class);
        // Needed to start an activity from outside an activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists from API 23, and Android 12 requires a mutability flag for
            // apps targeting it.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses and refreshes the same
        // PendingIntent.
        return PendingIntent.getActivity(this, 0, intent, flags);
    }

    private int getAppIcon() {
        int icon = getApplicationInfo().icon;
        // 0 means no icon is declared; a notification needs a valid small icon, hence the system
        // default.
        return icon != 0 ? icon : android.R.drawable.sym_def_app_icon;
    }

    /**
     * The ongoing notification shown while the app is in the background; a tap brings it back.
     */
    public void showNotification() {
        Notification.Builder builder = newBuilder()
                .setSmallIcon(getAppIcon())
                .setContentTitle(getAppName())
                .setOngoing(true)
                .setContentIntent(getLaunchPendingIntent());
        getNotificationManager().notify(NOTIFICATION_ID, builder.build());
    }

    public void hideNotification() {
        getNotificationManager().cancel(NOTIFICATION_ID);
    }

    /**
     * The APK download notification: what 17 downloading, with progress in percent; 19 failed.
     */
    public void showDownNotification(int what, int progress) {
        Notification.Builder builder = newBuilder().setContentTitle(getAppName());
        // Any value other than 19 is treated as progress.
        if (what == 19) {
            // On failure the notification can be dismissed and is cleared on tap.
            builder.setSmallIcon(android.R.drawable.stat_notify_error)
                    .setContentText(getString(R.string.down_fault))
                    .setOngoing(false)
                    .setAutoCancel(true);
        } else {
            builder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentText(getString(R.string.start_down) + " " + progress + "%")
                    .setProgress(100, progress, false)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true);
        }
        getNotificationManager().notify(DOWN_NOTIFICATION_ID, builder.build());
    }

    public void hideDownNotification() {
        getNotificationManager().cancel(DOWN_NOTIFICATION_ID);
    }
}
