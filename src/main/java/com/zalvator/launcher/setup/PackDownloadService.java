package com.zalvator.launcher.setup;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

import com.zalvator.game.R;

/**
 * Keeps the process in the foreground while the resource pack downloads, so the
 * download is not stopped when the user leaves the app.
 *
 * The service does nothing but hold a foreground notification with progress and a
 * timed partial wake lock; the download itself runs elsewhere.
 */
public class PackDownloadService extends Service {

    private static final String TAG = "AMRP-PackService";

    private static final String CHANNEL = "amrp_pack";
    private static final int NOTIFICATION_ID = 7302;
    /**
     * Three hours.
     */
    private static final long WAKE_MS = 3 * 60 * 60 * 1000L;
    private static final long NOTIFY_EVERY_MS = 2000L;
    /**
     * Set in onCreate and cleared in onDestroy. While set, the service counts as running.
     */
    private static PackDownloadService sInstance;

    private PowerManager.WakeLock mWakeLock;
    private long lastNotify;

    /** Starts the service unless it is already running. */
    static void start(Context context) {
        // An already running instance is in the foreground. Starting again would only rerun
        // onStartCommand and re-arm the wake lock.
        if (sInstance != null) return;
        try {
            // A foreground-service start obliges the service to call startForeground promptly,
            // which onStartCommand does.
            ContextCompat.startForegroundService(context, new Intent(context, PackDownloadService.class));
        } catch (Exception e) {
            // Starting can be refused; this is only logged.
            Log.w(TAG, "start refused: " + e);
        }
    }

    /** Stops the service. Safe to call when it is not running. */
    static void stop(Context context) {
        try {
            context.stopService(new Intent(context, PackDownloadService.class));
        } catch (Exception e) {
            Log.w(TAG, "stop: " + e);
        }
    }

    /** Pushes progress to the notification. A no-op unless the service is actually running. */
    static void progress(long bytesDone, long bytesTotal) {
        // Reading the field once keeps a concurrent onDestroy from nulling it between the check
        // and the call.
        PackDownloadService s = sInstance;
        if (s != null) s.update(bytesDone, bytesTotal);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            createChannel();
            Notification n = buildNotification(0, 0);
            // From API 34 a foreground service has to declare its type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ServiceCompat.startForeground(this, NOTIFICATION_ID, n,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                ServiceCompat.startForeground(this, NOTIFICATION_ID, n, 0);
            }
        } catch (Exception e) {
            // Without foreground status the service is of no use; stop it.
            Log.w(TAG, "startForeground refused: " + e);
            stopSelf();
            // Not sticky: after its process is killed the system does not recreate the service.
            return START_NOT_STICKY;
        }
        // The lock is not reference counted, so each start re-arms the single three-hour timeout
        // instead of stacking holds.
        acquireWakeLock();
        Log.i(TAG, "running");
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The timed lock may already have expired, so it is released only while held.
        if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
        // A newer instance may already have set the field. Only this instance's own reference is
        // cleared.
        if (sInstance == this) sInstance = null;
        Log.i(TAG, "stopped");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // ---- internals ---------------------------------------------------------

    private void acquireWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm == null) return;
        if (mWakeLock == null) {
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "amrp:pack");
            mWakeLock.setReferenceCounted(false);
        }
        // Timed, so a lock that is never released cannot keep the CPU awake indefinitely.
        mWakeLock.acquire(WAKE_MS);
    }

    private void update(long done, long total) {
        long now = System.currentTimeMillis();
        // lastNotify starts at 0, so the first update always posts. Later updates post at most
        // once every two seconds.
        if (now - lastNotify < NOTIFY_EVERY_MS) return;
        lastNotify = now;
        try {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) nm.notify(NOTIFICATION_ID, buildNotification(done, total));
        } catch (Exception e) {
            Log.w(TAG, "notify: " + e);
        }
    }

    private void createChannel() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        // An existing channel is kept as is, so later name or importance changes here do not reach
        // it.
        if (nm.getNotificationChannel(CHANNEL) != null) return;
        // IMPORTANCE_LOW: no sound and no heads-up.
        NotificationChannel ch = new NotificationChannel(CHANNEL,
                getString(R.string.pack_notif_channel), NotificationManager.IMPORTANCE_LOW);
        ch.setDescription(getString(R.string.pack_notif_channel_desc));
        ch.setShowBadge(false);
        ch.setSound(null, null);
        nm.createNotificationChannel(ch);
    }

    private Notification buildNotification(long done, long total) {
        NotificationCompat.Builder b = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_stat_amrp)
                .setContentTitle(getString(R.string.pack_notif_title))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setSilent(true)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                // Show the notification immediately instead of deferring it.
                .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);

        // With no launch intent the notification has no tap action.
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (open != null) {
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_IMMUTABLE is required for PendingIntents from API 31.
            b.setContentIntent(PendingIntent.getActivity(this, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        if (total > 0) {
            // Progress is in tenths of a percent. For example, 300 MiB of 600 MiB gives 500.
            b.setProgress(1000, (int) (1000 * done / total), false);
            // Shifting by 20 converts bytes to whole MiB, truncating. 157286400 bytes gives 150.
            b.setContentText(getString(R.string.pack_notif_text, (int) (done >> 20), (int) (total >> 20)));
        } else {
            // With an unknown total the bar is indeterminate, as in the first notification.
            b.setProgress(0, 0, true);
        }
        return b.build();
    }
}
