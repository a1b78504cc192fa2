/*
 * Keeps the app process alive with a foreground service that shows a silent, ongoing notification,
 * and holds a CPU wake lock only while the app reports that it is in the background. Callers use
 * the static start, stop and setBackground methods. onCreate sets sInstance and onDestroy clears
 * it, so start can skip a second launch and setBackground can reach the running instance.
 * sBackground is static and outlives any one instance, so it can be set before the service exists
 * and is applied when onStartCommand runs. The notification channel must exist before the
 * notification is posted, so onStartCommand creates it first.
 */
package com.zalvator.game;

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

import com.zalvator.launcher.util.Lang;

public class KeepAliveService extends Service {

    private static final String TAG = "AMRP-KeepAlive";
    private static final String CHANNEL = "amrp_connection";
    private static final int NOTIFICATION_ID = 7301;
    /**
     * Wake lock timeout of 30 × 60 × 1000 = 1,800,000 ms, so the lock lets go by itself if the app
     * is never brought back to the foreground.
     */
    private static final long WAKE_MS = 30 * 60 * 1000L;

    /**
     * Running instance, or null when no service is alive.
     */
    private static KeepAliveService sInstance;

    private static boolean sBackground;

    private PowerManager.WakeLock mWakeLock;

    public static void start(Context context) {
        // Returns early once onCreate has run, so repeated calls do not send more start intents.
        if (sInstance != null) return;
        try {
            ContextCompat.startForegroundService(context,
                    new Intent(context, KeepAliveService.class));
        } catch (Exception e) {
            // A refused start is logged and never thrown to the caller.
            Log.w(TAG, "start refused: " + e);
        }
    }

    public static void stop(Context context) {
        try {
            context.stopService(new Intent(context, KeepAliveService.class));
        } catch (Exception e) {
            Log.w(TAG, "stop: " + e);
        }
    }

    public static void setBackground(boolean background) {
        sBackground = background;
        // When no instance is running, the flag is only stored and is applied later by
        // onStartCommand.
        if (sInstance != null) sInstance.applyWakeLock();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Lang before attaching, so the getString calls for channel
        // and notification texts go through the wrapped context.
        super.attachBaseContext(Lang.wrap(newBase));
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
            Notification n = buildNotification();
            // Type 0 on older releases; from API 34 the service declares the special-use
            // foreground type.
            int type = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                type = ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE;
            }
            ServiceCompat.startForeground(this, NOTIFICATION_ID, n, type);
        } catch (Exception e) {
            Log.w(TAG, "startForeground refused: " + e);
            // If going foreground fails, the service stops itself and returns before any wake lock
            // is taken.
            stopSelf();
            return START_NOT_STICKY;
        }
        applyWakeLock();
        Log.i(TAG, "running");
        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releaseWakeLock();
        // Clears the static field only if it still points to this instance.
        if (sInstance == this) sInstance = null;
        Log.i(TAG, "stopped");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Holds a CPU wake lock only while the app is in the background.
    private void applyWakeLock() {
        if (sBackground) {
            if (mWakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                if (pm == null) return;
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "amrp:keepalive");
                // Non-reference-counted, so each acquire restarts the 30-minute timeout and a
                // single release frees the lock.
                mWakeLock.setReferenceCounted(false);
            }
            mWakeLock.acquire(WAKE_MS);
        } else {
            releaseWakeLock();
        }
    }

    private void releaseWakeLock() {
        // Checks isHeld because the timeout may already have released the lock.
        if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
    }

    private void createChannel() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Returns early if the channel exists, so its name, importance and sound settings are
        // applied only on first creation.
        if (nm == null || nm.getNotificationChannel(CHANNEL) != null) return;
        NotificationChannel ch = new NotificationChannel(CHANNEL,
                getString(R.string.keepalive_channel),
                NotificationManager.IMPORTANCE_LOW);
        ch.setDescription(getString(R.string.keepalive_channel_desc));
        ch.setShowBadge(false);
        ch.setSound(null, null);
        nm.createNotificationChannel(ch);
    }

    private Notification buildNotification() {
        Intent open = new Intent(this, SAMP.class);
        // Tapping the notification opens SAMP, reusing an instance already at the top.
        open.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_stat_amrp)
                .setContentTitle(getString(R.string.keepalive_title))
                .setContentText(getString(R.string.keepalive_text))
                .setContentIntent(pi)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setSilent(true)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
                .build();
    }
}
