/*
 * Drives LoadingScreen through Robolectric's main looper: the progress bar's timed steps and
 * fade-out, starting the video by firing the TextureView's surface listener, the music label that
 * mutes the video, the status line, and hiding when the native screen is ready. Each test builds a
 * fresh Activity and screen after resetting LoadingMusic through GameHost, so a music-off choice
 * from one test is not seen by the next. Private fields such as mainLayout and video are read with
 * GameHost.field, since the screen exposes only its behaviour.
 */
package com.zalvator.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.TextureView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvator.game.GameHost;
import com.zalvator.game.LoadingMusic;
import com.zalvator.game.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoadingScreenTest {

    private Activity activity;
    private LoadingScreen screen;

    @Before
    public void start() {
        GameHost.resetAll(LoadingMusic.class);
        GameHost.playableMedia();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = new LoadingScreen(activity);
    }

    private View layout() {
        return GameHost.field(screen, "mainLayout");
    }

    /**
     * The surface never becomes available by itself here, so the listener is called by hand with a
     * 1280x720 texture, and the looper is idled so any work the screen posts runs before its
     * player is returned.
     */
    private MediaPlayer playVideo() {
        TextureView video = layout().findViewById(R.id.loadingVideo);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 1280, 720);
        ShadowLooper.idleMainLooper();
        return GameHost.field(screen, "video");
    }

    @Test
    public void progressStepsThenFadesOutAndHides() {
        ProgressBar bar = activity.findViewById(R.id.progressBar2);
        // The first step lands by 500 ms and each later one 900 ms apart: 1 at 500 ms, 2 at 1400
        // ms, and 98 more steps (88,200 ms) reach 100.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(1, bar.getProgress());
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertEquals(2, bar.getProgress());
        ShadowLooper.idleMainLooper(98 * 900, TimeUnit.MILLISECONDS);
        assertEquals(100, bar.getProgress());
        // At 100 the layout is still shown; one more 900 ms tick plus the 1000 ms fade is needed
        // before it becomes GONE.
        assertEquals(View.VISIBLE, layout().getVisibility());
        ShadowLooper.idleMainLooper(900 + 1000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, layout().getVisibility());
    }

    @Test
    public void videoShowsMusicLabelThatSwitchesMusicAndMutesVideo() {
        MediaPlayer video = playVideo();
        assertTrue(video.isPlaying());
        TextView music = activity.findViewById(R.id.loadingMusic);
        // Once the video plays, the music label appears and the static background is hidden.
        assertEquals(View.VISIBLE, music.getVisibility());
        assertEquals("MUSIC ON", music.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingBg).getVisibility());
        // With music on the video plays at volume 0.12; turning music off drops it to 0 and saves
        // the choice so LoadingMusic.isOff reports it.
        assertEquals(0.12f, shadowOf(video).getLeftVolume(), 0.001f);

        music.performClick();
        assertEquals("MUSIC OFF", music.getText().toString());
        assertTrue(LoadingMusic.isOff(activity));
        assertEquals(0f, shadowOf(video).getLeftVolume(), 0.001f);
        music.performClick();
        assertEquals("MUSIC ON", music.getText().toString());

        // Pause and resume act on the same player the screen holds.
        screen.pauseVideo();
        assertEquals(false, video.isPlaying());
        screen.resumeVideo();
        assertTrue(video.isPlaying());
    }

    @Test
    public void statusShowsOnlyOverTheVideo() {
        TextView status = activity.findViewById(R.id.loadingStatus);
        // Before any video the status stays hidden even with text set; over the video it shows,
        // and empty text with true hides it again.
        screen.setStatus("Connecting", false);
        assertEquals(View.GONE, status.getVisibility());
        playVideo();
        screen.setStatus("Connecting", false);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("Connecting", status.getText().toString());
        screen.setStatus("", true);
        assertEquals(View.GONE, status.getVisibility());
    }

    @Test
    public void screenReadyHidesAtOnceOnlyWithoutVideo() {
        // With no video playing, the native-ready call hides the layout at once.
        screen.onNativeScreenReady();
        assertEquals(View.GONE, layout().getVisibility());

        // A new screen over the same activity, so this half starts with the layout visible and a
        // video running.
        screen = new LoadingScreen(activity);
        MediaPlayer video = playVideo();
        screen.onNativeScreenReady();
        assertEquals(View.VISIBLE, layout().getVisibility());
        // The video failing then hides the screen, the engine being ready.
        shadowOf(video).invokeErrorListener(1, 0);
        assertEquals(View.GONE, layout().getVisibility());
    }
}
