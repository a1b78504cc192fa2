/*
 * Tests the keep-alive service under Robolectric: its foreground notification and channel, a wake
 * lock held only while the game is in the background, the static start and stop helpers, and the
 * case where the foreground start is refused. KeepAliveService keeps its state in static fields,
 * so each test resets them first. In the first test the order matters: start is expected to do
 * nothing only while the built service is alive, and to send a start again once it has been
 * destroyed.
 */
package com.zalvator.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Static fields outlive a test in the same JVM; resetAll sets the non-final ones back to
        // false, zero or null so one test's background flag or running state cannot reach the
        // next.
        GameHost.resetAll(KeepAliveService.class);
    }

    @Test
    public void runsInForegroundWithWakeLockOnlyInBackground() {
        ServiceController<KeepAliveService> c =
                Robolectric.buildService(KeepAliveService.class).create().startCommand(0, 1);
        Notification n = shadowOf(c.get()).getLastForegroundNotification();
        assertEquals("amrp_connection", n.getChannelId());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(app.getString(R.string.keepalive_channel),
                nm.getNotificationChannel("amrp_connection").getName());
        assertEquals(app.getString(R.string.keepalive_title), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.keepalive_text), n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SAMP.class.getName(), open.getComponent().getClassName());
        // No wake lock exists yet, because nothing has set the background flag.
        assertNull(ShadowPowerManager.getLatestWakeLock());

        KeepAliveService.setBackground(true);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals("amrp:keepalive", shadowOf(lock).getTag());
        KeepAliveService.setBackground(false);
        assertFalse(lock.isHeld());

        // A running service is not started twice.
        KeepAliveService.start(app);
        // Null means start issued no startService call while this service is running.
        assertNull(shadowOf(app).getNextStartedService());

        KeepAliveService.setBackground(true);
        KeepAliveService.stop(app);
        assertEquals(KeepAliveService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the service must drop a lock still held from the setBackground(true) above;
        // after that, start sends a start command again.
        c.destroy();
        assertFalse(lock.isHeld());
        KeepAliveService.start(app);
        assertEquals(KeepAliveService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void backgroundSetBeforeStartTakesTheWakeLockOnStart() {
        // A background flag set while no service runs is kept and acted on when the service
        // starts.
        KeepAliveService.setBackground(true);
        Robolectric.buildService(KeepAliveService.class).create().startCommand(0, 1);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void refusedForegroundStopsTheService() {
        ServiceController<KeepAliveService> c = Robolectric.buildService(KeepAliveService.class).create();
        // The shadow throws from startForeground to simulate a refused foreground start; the test
        // expects the service to stop itself.
        shadowOf(c.get()).setThrowInStartForeground(new IllegalStateException("refused"));
        c.startCommand(0, 1);
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
    }
}
