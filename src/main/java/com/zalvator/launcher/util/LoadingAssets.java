package com.zalvator.launcher.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The loading-screen assets, copied out of the APK into the storage dir's amrp/ folder.
 */
public final class LoadingAssets {

    private static final String TAG = "LoadingAssets";

    /** loading-screen images under assets/amrp/ */
    static final String[] FILES = { "loading_logo.png", "loading_bg.png" };

    private LoadingAssets() {}

    /**
     * Copies the loading-screen images and the amrp/sounds assets to the storage dir.
     * Files that are already present and unchanged are skipped.
     */
    public static void install(Context context) {
        // GameData.storageDir() runs init() if needed.
        File dir = new File(GameData.storageDir(context), "amrp");
        // If the folder cannot be created, nothing is copied, sounds included.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
            return;
        }
        for (String name : FILES) {
            try {
                byte[] data = read(context, "amrp/" + name);
                File out = new File(dir, name);
                // Images are compared by size only, so a changed image of identical size is not
                // replaced.
                if (!out.isFile() || out.length() != data.length) {
                    // rewritten in place when missing or of a different size
                    try (OutputStream o = new FileOutputStream(out, /* append */ false)) {
                        o.write(data);
                    }
                }
            } catch (IOException e) {
                // A failure affects only this image; the next one is still tried.
                Log.w(TAG, name + ": " + e.getClass().getSimpleName());
            }
        }
        File sounds = new File(dir, "sounds");
        try {
            String[] names = context.getAssets().list("amrp/sounds");
            // A missing amrp/sounds asset folder lists as empty, so no sounds folder is created.
            if (names != null && names.length > 0
                    && (sounds.isDirectory() || sounds.mkdirs())) {
                // copied only when missing or when size or content differs
                for (String name : names) {
                    byte[] data = read(context, "amrp/sounds/" + name);
                    File out = new File(sounds, name);
                    // Thanks to the short-circuit, the existing file is read for the byte
                    // comparison only when its size already matches.
                    if (!out.isFile() || out.length() != data.length
                            || !Arrays.equals(Files.readAllBytes(out.toPath()), data)) {
                        try (OutputStream o = new FileOutputStream(out, /* append */ false)) {
                            o.write(data);
                        }
                    }
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "sounds: " + e.getClass().getSimpleName());
        }
    }

    /** reads a whole asset into memory */
    private static byte[] read(Context context, String asset) throws IOException {
        try (InputStream in = context.getAssets().open(asset)) {
            // Every asset gets a 1 MiB starting buffer, whatever its size.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(1 << 20);
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) bytes.write(buf, 0, n);
            return bytes.toByteArray();
        }
    }
}
