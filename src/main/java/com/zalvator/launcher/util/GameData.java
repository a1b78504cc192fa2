package com.zalvator.launcher.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Where the game data and the copied game libraries live.
 */
public final class GameData {

    public static final int LAYOUT_VERSION = 1;
    public static final String MARKER = "amrp_setup.txt";

    private static final String TAG = "GameData";

    private static String storageDir;
    private static String libDir;

    private GameData() {}

    /** ensures storage/lib paths are computed; cheap enough to call repeatedly */
    public static synchronized void init(Context context) {
        // Paths are computed once and then kept for the life of the process, so later calls never
        // recompute them, even when external storage becomes available afterwards.
        if (storageDir != null) return;
        // Falls back to the given context when it has no application context yet.
        Context app = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;

        File ext = app.getExternalFilesDir(null);
        if (ext == null) {
            // no external storage available: fall back to internal storage
            ext = new File(app.getFilesDir(), "game");
        }
        // The trailing '/' lets callers append a file name directly, as loadNativeLibraries() does
        // with libDir + lib.
        storageDir = ext.getAbsolutePath() + "/";

        // The libraries always go to internal storage, even when the game data is on external
        // storage.
        libDir = new File(app.getFilesDir(), "gtasa-lib").getAbsolutePath() + "/";
    }

    /** game data root (with trailing '/') */
    public static String storageDir(Context context) {
        init(context);
        return storageDir;
    }

    /** filesDir/gtasa-lib/ (with trailing '/'), where the game libs are copied */
    public static String libDir(Context context) {
        init(context);
        return libDir;
    }

    /** Variants that do not initialize: null if init() never ran. */
    public static String storageDirOrNull() {
        return storageDir;
    }

    public static String libDirOrNull() {
        return libDir;
    }

    /** the setup marker file inside the storage dir */
    public static File markerFile(Context context) {
        return new File(storageDir(context), MARKER);
    }

    /**
     * Contents of {@link #MARKER} (at most 4096 bytes), or "" if it does not exist
     * or cannot be read.
     */
    public static String readMarker(Context context) {
        File marker = markerFile(context);
        if (!marker.isFile()) return "";
        try (FileInputStream in = new FileInputStream(marker)) {
            // The buffer is capped at 4096 bytes, and only what the first read() returns is
            // decoded. An empty marker gives a zero-length buffer, a read of 0 and so "".
            byte[] b = new byte[(int) Math.min(marker.length(), 4096)];
            int n = in.read(b);
            return n <= 0 ? "" : new String(b, 0, n, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** the game libs to load, in order */
    public static final String[] GAME_LIBS = {
            "libc++_shared.so",
            "libopenal.so",
            "libVendor_mpg123.so",
            "libGame.so",
    };

    /**
     * Loads the game libs from the lib dir via System.load, then libsamp.so.
     */
    public static void loadNativeLibraries() {
        // This method takes no Context, so it cannot run init() itself. A caller must have used
        // one of the Context methods first.
        if (libDir == null) {
            throw new IllegalStateException("GameData.init() was not called");
        }
        // Libraries load in GAME_LIBS order. The first System.load that fails throws
        // UnsatisfiedLinkError and skips the rest, including samp.
        for (String lib : GAME_LIBS) {
            String path = libDir + lib;
            // record every load so the log shows which one was attempted
            Log.i(TAG, "loading " + path);
            System.load(path);
        }
        // Unlike the game libs, samp is resolved by name from the app's own native library path,
        // not from libDir.
        System.loadLibrary("samp");
    }
}
