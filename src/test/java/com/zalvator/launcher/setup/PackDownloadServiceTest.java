/*
 * Checks PackDownloadService, which runs the pack download as a foreground service: it shows a
 * progress notification on the "amrp_pack" channel that opens SAMP, holds a wake lock while alive,
 * and limits how often progress updates the notification. start and stop only send intents, so the
 * service itself is driven through a ServiceController.
 */
package com.zalvator.launcher.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.zalvator.game.GameHost;
import com.zalvator.game.R;
import com.zalvator.game.SAMP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PackDownloadServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        GameHost.resetAll(PackDownloadService.class);
    }

    @Test
    public void foregroundWithProgressUntilStopped() {
        // start only queues an intent; the service is then created and started through the
        // controller.
        PackDownloadService.start(app);
        assertEquals(PackDownloadService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        ServiceController<PackDownloadService> c =
                Robolectric.buildService(PackDownloadService.class).create().startCommand(0, 1);
        Notification n = shadowOf(c.get()).getLastForegroundNotification();
        assertEquals("amrp_pack", n.getChannelId());
        assertEquals(app.getString(R.string.pack_notif_title), n.extras.getString(Notification.EXTRA_TITLE));
        // The first notification has indeterminate progress, and the wake lock is held once the
        // service runs.
        assertTrue(n.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        assertEquals(SAMP.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // 300 MiB of 600 MiB: progress is scaled to a maximum of 1000, giving 500, and the text
        // shows whole megabytes.
        PackDownloadService.progress(300L << 20, 600L << 20);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification p = shadowOf(nm).getNotification(7302);
        assertEquals(500, p.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(1000, p.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals("300 / 600 MB", p.extras.getString(Notification.EXTRA_TEXT));
        // At most one update every two seconds.
        PackDownloadService.progress(400L << 20, 600L << 20);
        assertEquals("300 / 600 MB", shadowOf(nm).getNotification(7302).extras.getString(Notification.EXTRA_TEXT));

        // stop only sends the stop intent; destroying the service releases the wake lock.
        PackDownloadService.stop(app);
        assertEquals(PackDownloadService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        c.destroy();
        assertTrue(!ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
