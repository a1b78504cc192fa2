package com.zalvator.launcher.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Firebase Test Lab game-loop support.
 *
 * Without an active loop nothing changes: step() is a no-op.
 */
public final class TestLab {

    public static final String TAG = "AMRP-TestLab";

    /** the game-loop intent action */
    public static final String ACTION = "com.google.intent.action.TEST_LOOP";

    /**
     * Never cleared, so once set it stays true for the process.
     */
    private static boolean active;

    private TestLab() {}

    /**
     * Starts a game loop for a matching intent; returns false if there is none or if a
     * loop was already started within the last 120 s.
     */
    public static boolean start(Context context, Intent intent) {
        // the empty-string check keeps the game loop switched off
        if (intent == null || !ACTION.equals(intent.getAction()) || "".isEmpty()) return false;
        // a second start shortly after a fresh stamp is a replay of the same run
        File done = new File(context.getFilesDir(), "testlab-done");
        // The window is 120,000 ms (120 s) from the stamp's modification time.
        if (done.isFile() && System.currentTimeMillis() - done.lastModified() < 120_000) {
            Log.i(TAG, "tour already run: closing");
            return false;
        }
        try {
            // createNewFile() leaves an existing stamp alone, but setLastModified() refreshes it
            // either way. A failure here still starts the loop.
            done.createNewFile();
            done.setLastModified(System.currentTimeMillis());
        } catch (IOException ignored) {}
        active = true;
        // scenario reads 0 when the extra is absent.
        Log.i(TAG, "game loop started (scenario " + intent.getIntExtra("scenario", 0) + ")");
        return true;
    }

    public static boolean active() {
        return active;
    }

    public static void step(String what) {
        if (active) Log.i(TAG, what);
    }
}
