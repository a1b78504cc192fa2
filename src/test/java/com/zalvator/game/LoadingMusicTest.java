/*
 * Tests LoadingMusic's static player: it loops during loading, the saved off switch pauses and
 * restarts it, activity pause and resume obey the switch, and stop is final, so later start,
 * switch or resume calls bring no player back. The player is read from the private static sPlayer.
 * Each test begins from reset statics and a shadow player that can prepare.
 */
package com.zalvator.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingMusicTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        GameHost.resetAll(LoadingMusic.class);
        // Without a media info provider the shadow player cannot prepare, so it would never report
        // playing.
        GameHost.playableMedia();
    }

    private static MediaPlayer player() {
        return GameHost.field(LoadingMusic.class, "sPlayer");
    }

    @Test
    public void playsLoopingSwitchPausesAndResumesStopIsFinal() {
        LoadingMusic.start(app);
        MediaPlayer p = player();
        assertTrue(p.isPlaying());
        assertTrue(p.isLooping());

        // The switch is stored in the amrp_settings preferences under loading_music_off, which the
        // next assert reads back.
        LoadingMusic.setOff(app, true);
        assertFalse(p.isPlaying());
        assertTrue(app.getSharedPreferences("amrp_settings", Context.MODE_PRIVATE)
                .getBoolean("loading_music_off", false));
        LoadingMusic.setOff(app, false);
        assertTrue(p.isPlaying());
        assertFalse(LoadingMusic.isOff(app));

        LoadingMusic.pause();
        assertFalse(p.isPlaying());
        LoadingMusic.resume(app);
        assertTrue(p.isPlaying());
        // With the switch off, a pause and resume pair must leave the player silent.
        LoadingMusic.setOff(app, true);
        LoadingMusic.pause();
        LoadingMusic.resume(app);
        assertFalse(p.isPlaying());
        LoadingMusic.setOff(app, false);

        LoadingMusic.stop();
        assertNull(player());
        // Once stopped, neither start, switching on nor resume creates a player, as the null below
        // checks.
        LoadingMusic.start(app);
        LoadingMusic.setOff(app, false);
        LoadingMusic.resume(app);
        assertNull(player());
    }

    @Test
    public void switchedOffStartsNothingAndOnStartsThePlayer() {
        // start reads the saved switch itself, so switching off first means no player is made;
        // switching on later creates and plays one.
        LoadingMusic.setOff(app, true);
        LoadingMusic.start(app);
        assertNull(player());
        LoadingMusic.setOff(app, false);
        assertTrue(player().isPlaying());
    }
}
