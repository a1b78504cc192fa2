/*
 * Runs the whole SAMP activity under Robolectric, with engine libraries installed, media playable
 * and the picture server up. It then checks what the engine's callbacks do: the loading screen and
 * its progress, the keep-alive service start, documents reaching the native side, the leave reason
 * saved before finishing, and music and background state across pause and resume. Every callback
 * posts to the main looper, so each test idles the looper before it asserts.
 */
package com.zalvator.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ProgressBar;

import org.robolectric.RuntimeEnvironment;

import com.zalvator.launcher.session.LeaveReason;
import com.zalvator.launcher.util.GameData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SAMPTest {

    private ActivityController<SAMP> controller;
    private SAMP samp;

    @Before
    public void start() throws Exception {
        // These three classes keep static state across tests, so it is cleared before prepare and
        // setup build a fresh activity.
        GameHost.resetAll(LoadingMusic.class, KeepAliveService.class, GameData.class);
        GameHost.prepare(RuntimeEnvironment.getApplication());
        // setup runs create, start and resume, so onResume has already set the background flag to
        // false.
        controller = Robolectric.buildActivity(SAMP.class).setup();
        samp = controller.get();
    }

    @Test
    public void startShowsLoadingScreenAndOpensDocuments() throws Exception {
        ProgressBar bar = samp.findViewById(R.id.progressBar2);
        assertEquals(View.VISIBLE, ((View) bar.getParent()).getVisibility());
        // The test expects progress 3 after 500 ms plus two 900 ms steps, 2300 ms of looper time
        // in all.
        ShadowLooper.idleMainLooper(500 + 900 * 2, TimeUnit.MILLISECONDS);
        assertEquals(3, bar.getProgress());

        Intent service = shadowOf(samp.getApplication()).getNextStartedService();
        assertEquals(KeepAliveService.class.getName(), service.getComponent().getClassName());

        long mark = GameHost.logMark();
        // An open line, one field and a show line; once the looper runs them, the engine log is
        // expected to report the document open.
        samp.onServerLine("h|dlg".getBytes(StandardCharsets.US_ASCII));
        samp.onServerLine("h|=|id|12".getBytes(StandardCharsets.US_ASCII));
        samp.onServerLine("h|!".getBytes(StandardCharsets.US_ASCII));
        ShadowLooper.idleMainLooper();
        assertTrue(GameHost.logSince(mark).contains("nativeDocOpen true"));
    }

    @Test
    public void leaveSavesTheReasonAndCloses() {
        // onLeave only posts to the UI thread, so the save and finish happen when the looper is
        // idled.
        samp.onLeave(LeaveReason.KICK, 0, "afk");
        ShadowLooper.idleMainLooper();
        assertTrue(samp.isFinishing());
        // take reads back what onLeave saved; the until value 0 is passed but not checked.
        LeaveReason r = LeaveReason.take(samp);
        assertEquals(LeaveReason.KICK, r.kind);
        assertEquals("afk", r.reason);
    }

    @Test
    public void screenReadyHidesTheLoadingScreenAndEndsTheMusic() {
        // The news banner has to stay visible after the loading screen goes, as the single
        // matching view shows.
        samp.showNews("Breaking", 5);
        samp.onScreenReady();
        ShadowLooper.idleMainLooper();
        ArrayList<View> news = new ArrayList<>();
        samp.getWindow().getDecorView().findViewsWithText(news, "Breaking", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, news.size());
        assertEquals(View.GONE, ((View) samp.findViewById(R.id.progressBar2).getParent()).getVisibility());
        assertNull(GameHost.field(LoadingMusic.class, "sPlayer"));
    }

    @Test
    public void backgroundPausesMusicButASwitchedOffOneStaysPausedOnReturn() {
        MediaPlayer music = GameHost.field(LoadingMusic.class, "sPlayer");
        controller.pause();
        // The explicit Boolean type argument is needed because field is generic and the result is
        // unboxed for the assert.
        assertTrue(GameHost.<Boolean>field(KeepAliveService.class, "sBackground"));
        assertFalse(music.isPlaying());
        controller.resume();
        assertFalse(GameHost.<Boolean>field(KeepAliveService.class, "sBackground"));
        assertTrue(music.isPlaying());

        // With the switch off, the next resume leaves the same player paused.
        LoadingMusic.setOff(samp, true);
        controller.pause().resume();
        assertFalse(music.isPlaying());
    }
}
