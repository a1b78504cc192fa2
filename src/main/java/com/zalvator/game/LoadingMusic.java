/*
 * Plays a looping music asset through one shared MediaPlayer while the game loads, with an on/off
 * switch stored in shared preferences. start creates the player, pause and resume toggle it, and
 * stop releases it. stop also sets sFinished, which nothing clears, so after it no method can
 * start music again in this process. The player methods are synchronized because they all share
 * sPlayer.
 */
package com.zalvator.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;

public final class LoadingMusic {

    private static final String TAG = "LoadingMusic";

    private static final String ASSET = "amrp/loading_music.mp3";

    private static final String PREFS = "amrp_settings";
    private static final String KEY_OFF = "loading_music_off";

    private static MediaPlayer sPlayer;
    private static boolean sFinished;

    private LoadingMusic() {}

    public static boolean isOff(Context ctx) {
        return prefs(ctx).getBoolean(KEY_OFF, false);
    }

    public static void setOff(Context ctx, boolean off) {
        prefs(ctx).edit().putBoolean(KEY_OFF, off).apply();
        // Turning music off only pauses it, so turning it back on resumes from the same position.
        if (off) pauseForGood();
        else startOrResume(ctx);
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static synchronized void pauseForGood() {
        if (sPlayer != null && sPlayer.isPlaying()) sPlayer.pause();
    }

    private static synchronized void startOrResume(Context ctx) {
        if (sFinished) return;
        if (sPlayer == null) {
            start(ctx);
        } else if (!sPlayer.isPlaying()) {
            sPlayer.start();
        }
    }

    public static synchronized void start(Context ctx) {
        // Does nothing if a player exists or loading has finished.
        if (sPlayer != null || sFinished) return;
        if (isOff(ctx)) {
            Log.i(TAG, "loading music off (launcher switch)");
            return;
        }
        MediaPlayer mp = null;
        try (AssetFileDescriptor fd = ctx.getAssets().openFd(ASSET)) {
            mp = new MediaPlayer();
            mp.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            // The offset and length pick out the track's bytes within the descriptor that openFd
            // returned.
            mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            mp.setLooping(true);
            mp.setVolume(0.6f, 0.6f);
            mp.prepare();
            mp.start();
            sPlayer = mp;
            Log.i(TAG, "loading music started");
        } catch (Exception e) {
            // On any failure, such as a missing asset, the partly built player is released and
            // sPlayer stays null, so a later call can try again.
            if (mp != null) mp.release();
            Log.i(TAG, "no loading music (" + e.getMessage() + ")");
        }
    }

    public static synchronized void pause() {
        if (sPlayer != null && sPlayer.isPlaying()) sPlayer.pause();
    }

    public static synchronized void resume(Context ctx) {
        if (sPlayer != null && !sFinished && !isOff(ctx)) sPlayer.start();
    }

    public static synchronized void stop() {
        sFinished = true;
        if (sPlayer == null) return;
        try {
            // stop can throw in some player states, so the error is ignored and release still
            // runs.
            sPlayer.stop();
        } catch (Exception ignored) {}
        sPlayer.release();
        sPlayer = null;
        Log.i(TAG, "loading music stopped");
    }
}
