/*
 * Checks LeaveReason, which saves why the player left into the "leave_reason" shared preferences
 * and builds the title, body and remaining-time texts shown for it. A saved reason can be taken
 * once, and one stamped more than a day ago is discarded. Expiry times are epoch seconds, built
 * with inSeconds.
 */
package com.zalvator.launcher.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LeaveReasonTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Epoch seconds s from now; negative s gives a time already past.
     */
    private static long inSeconds(long s) {
        return System.currentTimeMillis() / 1000 + s;
    }

    @Test
    public void savedReasonIsTakenOnceAndGoesStaleAfterADay() {
        // The saved reason is trimmed, and take removes it, so the second take is null.
        LeaveReason.save(app, new LeaveReason(LeaveReason.KICK, 0, "  afk  "));
        LeaveReason r = LeaveReason.take(app);
        assertEquals(LeaveReason.KICK, r.kind);
        assertEquals("afk", r.reason);
        assertNull(LeaveReason.take(app));

        LeaveReason.save(app, new LeaveReason(null, -5, null));
        // Backdating the saved "at" stamp by 25 hours makes the record stale: take returns null
        // and keeps returning null.
        app.getSharedPreferences("leave_reason", Context.MODE_PRIVATE).edit()
                .putLong("at", System.currentTimeMillis() - 25L * 3600 * 1000).commit();
        assertNull(LeaveReason.take(app));
        assertNull(LeaveReason.take(app));
    }

    @Test
    public void titleAndBodyPerKind() {
        // A future expiry gives "Suspended until ...", a past one or a kind without an expiry
        // gives "You are banned", and an empty kind falls back to the lost-connection title.
        LeaveReason timed = new LeaveReason(LeaveReason.TEMPBAN, inSeconds(3600), "");
        assertTrue(timed.title(app).startsWith("Suspended until "));
        assertTrue(new LeaveReason(LeaveReason.BAN, inSeconds(3600), "").title(app).startsWith("Suspended"));
        assertEquals("You are banned", new LeaveReason(LeaveReason.TEMPBAN, inSeconds(-60), "").title(app));
        assertEquals("You are banned", new LeaveReason(LeaveReason.BANNED, 0, "").title(app));
        assertEquals("You were kicked", new LeaveReason(LeaveReason.KICK, 0, "").title(app));
        assertEquals("Connection closed", new LeaveReason(LeaveReason.LOST, 0, "").title(app));
        assertEquals("Connection closed", new LeaveReason("", 0, "").title(app));

        assertEquals("The connection to the server was lost.", new LeaveReason(LeaveReason.LOST, 0, "").body(app));
        assertEquals("Your account may not play on this server.", timed.body(app));
        assertEquals("The server closed the connection.", new LeaveReason(LeaveReason.SERVER_CRASH, 0, "").body(app));
        // A non-empty reason becomes the trimmed body; with an empty one the body comes from the
        // kind.
        assertEquals("Cheating", new LeaveReason(LeaveReason.BAN, 0, " Cheating ").body(app));
    }

    @Test
    public void remainingCountsDaysHoursAndRoundedUpMinutes() {
        // 185430 s is 2 days (172800) + 3 h (10800) + 1830 s, and 30.5 minutes round up to 31;
        // 7170 s is 1 h 59.5 min, which rounds up to 2 h 0 min; 30 s gives 1 min with days and
        // hours left out; expiry 0 gives null.
        assertEquals("Time remaining: 2 j 3 h 31 min",
                new LeaveReason(LeaveReason.TEMPBAN, inSeconds(185430), "").remaining(app));
        assertEquals("Time remaining: 2 h 0 min",
                new LeaveReason(LeaveReason.TEMPBAN, inSeconds(3600 + 3570), "").remaining(app));
        assertEquals("Time remaining: 1 min",
                new LeaveReason(LeaveReason.TEMPBAN, inSeconds(30), "").remaining(app));
        assertNull(new LeaveReason(LeaveReason.TEMPBAN, 0, "").remaining(app));
    }
}
