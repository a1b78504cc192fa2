/*
 * Tests VoiceAudio against Robolectric's audio manager and recorder. Session and talk calls switch
 * the audio mode and communication device; a headset appearing drops communication mode and
 * removing it brings the mode back. After a talk release, the return to normal waits for the
 * hangover. Capture records from the voice communication source and passes PCM frames to the
 * native side. VoiceAudio works on its own handler thread, so each step is followed by settle
 * before its effect is read.
 */
package com.zalvator.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VoiceAudioTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager am = app.getSystemService(AudioManager.class);
    private final AudioDeviceInfo speaker =
            AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build();
    private VoiceAudio voice;

    @Before
    public void start() {
        // VoiceAudio keeps static state, so it is cleared before get builds the instance used by
        // this test.
        GameHost.resetAll(VoiceAudio.class);
        ShadowAudioManager sam = shadowOf(am);
        // Only the built-in speaker is present, the case in which communication mode is wanted.
        sam.setOutputDevices(Collections.singletonList(speaker));
        sam.setAvailableCommunicationDevices(Collections.singletonList(speaker));
        voice = VoiceAudio.get(app);
    }

    /** Waits until the voice thread has done what was posted to it. */
    private void settle() throws InterruptedException {
        Handler h = GameHost.field(voice, "h");
        CountDownLatch done = new CountDownLatch(1);
        // The handler runs tasks in order, so when this countDown runs, everything posted before
        // it has run; the 5-second limit keeps a stuck thread from hanging the test.
        h.post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void sessionUsesCommModeOnSpeakerOnlyAndGivesItBack() throws Exception {
        voice.session(true, VoiceAudioRules.COMM_SESSION, false, false, false);
        settle();
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, am.getCommunicationDevice().getType());

        AudioDeviceInfo headset =
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
        // Passing true fires the device callback, and the settle lets the voice thread react to
        // it.
        shadowOf(am).addOutputDevice(headset, true);
        settle();
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
        shadowOf(am).removeOutputDevice(headset, true);
        settle();
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());

        voice.session(false, VoiceAudioRules.COMM_SESSION, false, false, false);
        settle();
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());

        voice.session(true, VoiceAudioRules.COMM_SESSION, false, false, false);
        settle();
        // release puts the mode back to normal even while a session is on.
        voice.release();
        settle();
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
    }

    @Test
    public void talkEntersOnPressAndRestoresAfterTheHangover() throws Exception {
        // 1500 is the hangover in milliseconds that counts from the release.
        voice.talk(true, VoiceAudioRules.COMM_WHILE_TALKING, 1500, false, false);
        settle();
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        voice.talk(false, VoiceAudioRules.COMM_WHILE_TALKING, 1500, false, false);
        settle();
        // 1400 ms after the release the hangover has not yet run out, so the mode stays; at 1600
        // ms it has, and the mode is back to normal.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1400));
        settle();
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        settle();
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());

        // A session mode press leaves the mode as it is.
        voice.talk(true, VoiceAudioRules.COMM_SESSION, 1500, false, false);
        settle();
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
    }

    @Test
    public void captureRecordsForVoiceAndHandsPcmToTheEngine() throws Exception {
        // Capture passes frames to native methods, so the engine libraries must be loaded, and
        // their calls are what the log shows.
        GameHost.loadEngine(app);
        // The microphone's pace: 10 ms of sound a read.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                try { Thread.sleep(10); } catch (InterruptedException e) { return 0; }
                return size;
            }
        });
        long mark = GameHost.logMark();
        // 48000 per second gives 960 per 20 ms, the count the log is expected to show for each
        // frame.
        voice.capture(true, 48000, false, false);
        settle();
        AudioRecord rec = GameHost.field(voice, "rec");
        assertEquals(MediaRecorder.AudioSource.VOICE_COMMUNICATION, rec.getAudioSource());
        // 200 ms of 10 ms reads gives the capture loop time to pass several frames on before it is
        // stopped.
        Thread.sleep(200);
        voice.capture(false, 48000, false, false);
        settle();
        String engine = GameHost.logSince(mark);
        // The log is passed as the message, so a failing assert prints everything the engine
        // received.
        assertTrue(engine, engine.contains("nativeCaptureState 1\n"));
        assertTrue(engine, engine.contains("nativePcm 960\n"));
        assertTrue(engine, engine.contains("java capture: stopped"));
    }
}
