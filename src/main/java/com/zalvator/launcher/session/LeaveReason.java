package com.zalvator.launcher.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvator.game.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * Why a session ended, for the wind-down screen.
 *
 * `kind` is one of the constants below; `reason` is optional free text that,
 * when present, is shown as is.
 */
public final class LeaveReason {

    public static final String KICK        = "kick";
    public static final String BAN         = "ban";
    public static final String TEMPBAN     = "tempban";
    public static final String RESTART     = "restart";
    public static final String CLOSED      = "closed";
    public static final String FULL        = "full";
    public static final String PASSWORD    = "password";
    public static final String BANNED      = "banned";
    public static final String SERVER_CRASH = "crash";
    public static final String GAME_CRASH  = "game_crash";
    /** Connection lost with no verdict from the server. */
    public static final String LOST        = "lost";

    public final String kind;

    /** Unix seconds; 0 = not timed. */
    public final long until;

    /** Free text, trimmed; empty when none was given. */
    public final String reason;

    public LeaveReason(String kind, long until, String reason) {
        // A null or empty kind becomes CLOSED, so the switches below never see null and such a
        // reason reads as a closed server.
        this.kind = kind != null && !kind.isEmpty() ? kind : CLOSED;
        // A negative value is clamped to 0, which reads as untimed.
        this.until = Math.max(0, until);
        // Null becomes "", so body() can test isEmpty() without a null check.
        this.reason = reason == null ? "" : reason.trim();
    }

    // ---- handoff: the game runs in another process ------------------------

    private static final String PREFS = "leave_reason";

    /** Persists the reason so the launcher can read it after the game process ends. */
    public static void save(Context c, LeaveReason r) {
        c.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("kind", r.kind)
                .putLong("until", r.until)
                .putString("reason", r.reason)
                .putLong("at", System.currentTimeMillis())
                .commit();                                    // the process dies next
    }

    /** Read-and-erase: the screen shows once; coming back must not replay it. */
    public static LeaveReason take(Context c) {
        SharedPreferences p = prefs(c);
        String kind = p.getString("kind", null);
        // Nothing was saved: nothing is erased and there is nothing to show.
        if (kind == null) return null;
        long at = p.getLong("at", 0);
        LeaveReason r = new LeaveReason(kind, p.getLong("until", 0), p.getString("reason", ""));
        // Erased before the age test, so a stale handoff is dropped for good and not just skipped.
        p.edit().clear().commit();
        // 24 h is 86,400,000 ms. A missing "at" reads as 0, so the handoff counts as stale.
        return System.currentTimeMillis() - at > 24L * 60 * 60 * 1000 ? null : r; // stale handoff
    }

    private static SharedPreferences prefs(Context c) {
        return c.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- what to show -----------------------------------------------------

    /** Still in effect, judged against the device clock. */
    public boolean isTimed() { return until > 0 && until * 1000L > System.currentTimeMillis(); }

    public String title(Context c) {
        switch (kind) {
            case KICK:       return c.getString(R.string.leave_title_kick);
            // A timed suspension is stated as suspended, with the date;
            // only an untimed ban is treated as permanent.
            case BAN:
            // BAN and BANNED share one rule. Only a date still in the future gets the suspension
            // title.
            case BANNED:     return isTimed() ? tempTitle(c) : c.getString(R.string.leave_title_ban);
            // A TEMPBAN that is untimed or already over gets the plain ban title.
            case TEMPBAN:    return isTimed() ? tempTitle(c) : c.getString(R.string.leave_title_ban);
            case RESTART:    return c.getString(R.string.leave_title_restart);
            case GAME_CRASH: return c.getString(R.string.leave_title_game_crash);
            default:         return c.getString(R.string.leave_title_closed);
        }
    }

    private String tempTitle(Context c) {
        // until is in seconds; Date takes milliseconds.
        return c.getString(R.string.leave_title_tempban,
                DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(new Date(until * 1000L)));
    }

    /** The explanation shown to the user. Server text wins when present. */
    public String body(Context c) {
        // Server text replaces the built-in text for every kind.
        if (!reason.isEmpty()) return reason;
        switch (kind) {
            case KICK:       return c.getString(R.string.leave_reason_kick);
            case BANNED:
            case TEMPBAN:
            case BAN:        return c.getString(R.string.leave_reason_banned);
            case RESTART:    return c.getString(R.string.leave_reason_restart);
            case LOST:       return c.getString(R.string.leave_reason_lost);
            case FULL:       return c.getString(R.string.leave_reason_full);
            case PASSWORD:   return c.getString(R.string.leave_reason_password);
            case GAME_CRASH: return c.getString(R.string.leave_reason_game_crash);
            // Covers CLOSED, SERVER_CRASH and any kind not listed.
            default:         return c.getString(R.string.leave_reason_closed);
        }
    }

    /** "2 j 14 h 30 min" — null when nothing to count down to. */
    public String remaining(Context c) {
        if (!isTimed()) return null;
        // Positive here, because isTimed() was checked first.
        long s = until - System.currentTimeMillis() / 1000;
        // Minutes round up. For example, s = 185,430 gives d = 2, h = 3, and 1,830 s leaves m =
        // 31, so the text is "2 j 3 h 31 min".
        long d = s / 86400, h = s % 86400 / 3600, m = (s % 3600 + 59) / 60;
        // 3,541 s or more past the hour rounds to 60 min, which is carried into the hours.
        if (m == 60) { m = 0; h++; }
        StringBuilder b = new StringBuilder();
        if (d > 0) b.append(d).append(" j ");
        // Hours are shown whenever days are, even "0 h".
        if (d > 0 || h > 0) b.append(h).append(" h ");
        // Minutes are always shown, so under a minute left reads "1 min".
        b.append(m).append(" min");
        return c.getString(R.string.leave_remaining, b.toString());
    }
}
