/*
 * Drives the phone's audio for voice chat: it switches into communication mode, checks which
 * recordings Android sees, attaches echo, noise and gain effects, and runs a java microphone
 * capture that streams PCM to the native engine. The public calls (session, talk, release,
 * capture) only post work to the handler thread, so the fields are read and written there; the
 * capture loop thread shares only rec and capRun. A session is opened first, and then each talk
 * press may enter comm mode and schedule a deferred recording check. Releasing a press schedules a
 * delayed restore. Results go back to the engine through the native callbacks: capture state, the
 * source of the non-java recording, and the silenced flag.
 */
package com.zalvator.game;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioRecordingConfiguration;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * Voice audio plumbing: communication mode, recording inspection, platform
 * effects and the java capture path. All work runs on one handler thread.
 */
public final class VoiceAudio {
    private static final String TAG = "AMRPVoice";
    private static VoiceAudio sInstance;
    /** Logs to logcat and into the engine log. */
    private static void log(String m) {
        // A Throwable from the native side, such as a link error, is swallowed, so logging never
        // fails the caller.
        Log.i(TAG, m);
        try { nativeLog("[sv:inf:android] : " + m); } catch (Throwable ignored) {}
    }

    // ---- comm mode ----
    private final AudioManager am;
    /**
     * Every piece of work, including the device callbacks, runs on this handler's looper, which
     * keeps the plain non-volatile fields consistent without locks.
     */
    private final Handler h;
    /**
     * This is one shared instance, so removeCallbacks(restoreRunnable) cancels exactly the pending
     * restore; a new lambda per call would not match and could not be removed.
     */
    private final Runnable restoreRunnable = this::leaveComm;
    /**
     * inComm means this class set MODE_IN_COMMUNICATION and must undo it; inspected is reset at
     * each session start so that the session's first press runs a check.
     */
    private boolean inComm, prevSpeaker, usedCommDevice, inSession, inspected;
    /**
     * This is kept so that a newer press, session(false) or release() can cancel a check that is
     * still pending.
     */
    private Runnable inspectRunnable;
    private int sessionCommMode;
    private boolean sessionVoiceOut;
    /**
     * It is non-null exactly while a callback is registered with the AudioManager.
     */
    private AudioDeviceCallback deviceCallback;
    /**
     * enterComm only stores a mode here after it has found MODE_NORMAL, and leaveComm writes it
     * back.
     */
    private int prevMode = AudioManager.MODE_NORMAL;

    private VoiceAudio(Context app) {
        am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        HandlerThread ht = new HandlerThread("amrp-voice-audio");
        ht.start();
        h = new Handler(ht.getLooper());
    }

    public static synchronized VoiceAudio get(Context app) {
        // The constructor only uses the application context to fetch the AudioManager, so the
        // Context passed in is not held.
        if (sInstance == null) sInstance = new VoiceAudio(app.getApplicationContext());
        return sInstance;
    }

    public void session(boolean on, int commMode, boolean wantProcessing,
                        boolean agcOn, boolean voicesOnCallStream) {
        h.post(() -> {
            try {
                if (on) {
                    // A repeated "on" is ignored, so a second call cannot re-enter comm mode or
                    // register a second device callback.
                    if (inSession) return;
                    inSession = true; inspected = false;
                    sessionCommMode = commMode;
                    sessionVoiceOut = voicesOnCallStream;
                    // Only COMM_SESSION acts at session start. COMM_WHILE_TALKING waits for
                    // talk(), and COMM_NEVER leaves the audio mode alone.
                    if (commMode == VoiceAudioRules.COMM_SESSION) {
                        h.removeCallbacks(restoreRunnable); // quick re-entry: keep comm mode
                        enterComm(commMode);
                        // The call volume is checked only when voices play on the call stream and
                        // the session holds comm mode.
                        if (voicesOnCallStream) checkCallVolume();
                        watchDevices(true);
                    }
                    log("session: on (comm_mode " + commMode
                            + (commMode == VoiceAudioRules.COMM_NEVER ? ": audio mode untouched" : "")
                            + ", voices on " + (voicesOnCallStream && commMode == VoiceAudioRules.COMM_SESSION
                                ? "the call stream" : "media") + ")");
                } else {
                    if (!inSession) return;
                    inSession = false;
                    watchDevices(false);
                    h.removeCallbacks(restoreRunnable);
                    if (inspectRunnable != null) h.removeCallbacks(inspectRunnable);
                    // leaveComm does nothing if enterComm had declined, for example with a headset
                    // attached or a call already running.
                    leaveComm();
                    log("session: off");
                }
            } catch (Throwable t) { log("session(" + on + ") failed: " + t); }
        });
    }

    // commMode: COMM_WHILE_TALKING enters comm mode on press and restores it
    // after the hangover; COMM_SESSION leaves comm mode to the session.
    public void talk(boolean pressed, int commMode, int hangoverMs, boolean wantProcessing, boolean agcOn) {
        h.post(() -> {
            try {
                if (pressed) {
                    // In COMM_SESSION the session already owns comm mode, so a press only affects
                    // the inspection.
                    if (commMode == VoiceAudioRules.COMM_WHILE_TALKING) {
                        h.removeCallbacks(restoreRunnable); // re-press cancels a pending restore
                        enterComm(commMode);
                    }
                    // In a session comm mode inspect once per session; otherwise
                    // every press re-inspects.
                    if (!inspected || commMode != VoiceAudioRules.COMM_SESSION) {
                        inspected = true;
                        // Cancelling first means that rapid presses leave only one pending check,
                        // based on the latest wantProcessing and agcOn values.
                        if (inspectRunnable != null) h.removeCallbacks(inspectRunnable);
                        inspectRunnable = () -> inspect(wantProcessing, agcOn);
                        // Deferred: the just-started recording has to register first.
                        h.postDelayed(inspectRunnable, INSPECT_DELAY_MS);
                    }
                } else if (inComm && VoiceAudioRules.restoresAfterPress(commMode)) {
                    // A release arms the restore only if this class actually entered comm mode,
                    // and it replaces any older pending restore.
                    h.removeCallbacks(restoreRunnable);
                    // For example, a hangover of 1500 ms restores 1.5 s after release unless a new
                    // press cancels it; -5 becomes 0 and 90000 becomes 60000.
                    h.postDelayed(restoreRunnable, VoiceAudioRules.clampHangover(hangoverMs));
                }
            } catch (Throwable t) { log("talk(" + pressed + ") failed: " + t); }
        });
    }

    /** No hangover: stop capture and leave the phone's call mode now. */
    public void release() {
        h.post(() -> {
            try {
                // Unlike session(false), this runs even when no session is marked active, and it
                // also stops the java capture and frees the effects.
                inSession = false;
                watchDevices(false);
                h.removeCallbacks(restoreRunnable);
                if (inspectRunnable != null) h.removeCallbacks(inspectRunnable);
                stopCapture();
                leaveComm();
                releaseFx();
            } catch (Throwable t) { log("release failed: " + t); }
        });
    }

    /**
     * Opens (on) or closes (off) the java capture path on the handler thread.
     */
    public void capture(boolean on, int sampleRate, boolean wantProcessing, boolean agcOn) {
        h.post(() -> {
            try {
                // Opening twice is a no-op because startCapture returns while capThread is set.
                if (on) startCapture(sampleRate, wantProcessing, agcOn);
                else stopCapture();
            } catch (Throwable t) {
                log("capture(" + on + ") failed: " + t);
                if (on) nativeCaptureStateSafe(-1); // never leave the engine waiting
            }
        });
    }

    // =====================================================================
    // comm mode
    // =====================================================================

    private int[] outputTypes() {
        // Only the device types are passed on, so the decision logic in VoiceAudioRules works on
        // plain ints.
        AudioDeviceInfo[] outs = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        int[] types = new int[outs.length];
        for (int i = 0; i < outs.length; i++) types[i] = outs[i].getType();
        return types;
    }

    private void enterComm(final int commMode) {
        // Re-entry is ignored so that prevMode and prevSpeaker keep the values from before the
        // first entry.
        if (inComm) return;
        int[] outs = outputTypes();
        // If any private output such as a headset is present, the sound does not reach the
        // microphone and comm mode is skipped.
        if (!VoiceAudioRules.wantsCommMode(commMode, outs)) {
            int priv = VoiceAudioRules.firstPrivateOutput(outs);
            log(priv >= 0
                    ? "comm mode: not needed, sound on " + VoiceAudioRules.deviceName(priv)
                      + " (no echo)"
                    : "comm mode: off (comm_mode=" + commMode + ")");
            return;
        }
        int prev = am.getMode();
        // A mode other than NORMAL, such as during a phone call, belongs to someone else, so it is
        // neither changed nor later restored.
        if (prev != AudioManager.MODE_NORMAL) {
            log("comm mode: phone already in mode " + prev + " (call?), left alone");
            return;
        }
        prevMode = prev;
        am.setMode(AudioManager.MODE_IN_COMMUNICATION);
        inComm = true;
        String route;
        // From Android 12 on, routing uses the communication-device API; older versions use the
        // deprecated speakerphone switch, whose previous state is saved for leaveComm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            usedCommDevice = false;
            // The first built-in speaker in the list is chosen, and usedCommDevice records whether
            // the route was accepted so that only a route this class set is cleared.
            for (AudioDeviceInfo d : am.getAvailableCommunicationDevices()) {
                if (d.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                    usedCommDevice = am.setCommunicationDevice(d);
                    break;
                }
            }
            AudioDeviceInfo cd = am.getCommunicationDevice();
            route = "speaker " + (usedCommDevice ? "set" : "NOT set")
                    + ", now " + (cd != null ? VoiceAudioRules.deviceName(cd.getType()) : "none");
        } else {
            //noinspection deprecation
            prevSpeaker = am.isSpeakerphoneOn();
            //noinspection deprecation
            am.setSpeakerphoneOn(true);
            //noinspection deprecation
            route = "speakerphone " + (am.isSpeakerphoneOn() ? "on" : "OFF");
        }
        log("comm mode: ON (MODE_IN_COMMUNICATION, mode now " + am.getMode() + ", " + route + ")");
    }

    private void leaveComm() {
        if (!inComm) return;
        // The finally block restores the mode and resets the flags even if undoing the route
        // throws, so inComm never stays true after a failed exit.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (usedCommDevice) am.clearCommunicationDevice();
            } else {
                //noinspection deprecation
                am.setSpeakerphoneOn(prevSpeaker);
            }
        } finally {
            am.setMode(prevMode);
            inComm = false;
            usedCommDevice = false;
        }
        log("comm mode: off, mode back to " + am.getMode());
    }

    /**
     * This is the delay between a press and the recording check, giving the newly started
     * recording time to show up in getActiveRecordingConfigurations.
     */
    private static final int INSPECT_DELAY_MS = 700;

    /**
     * In COMM_SESSION voices go out on the call stream: a call volume that is
     * too low is raised (see VoiceAudioRules.callVolumeToSet). This runs on
     * session start only, so the volume keys keep working afterwards.
     */
    private void checkCallVolume() {
        try {
            int max = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            int cur = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            // For example, with max 15 and current 5, 50 < 60 so the result is (105+5)/10 = 11;
            // with current 6, 60 >= 60 and -1 leaves it alone.
            int want = VoiceAudioRules.callVolumeToSet(cur, max);
            if (want >= 0) {
                // Flags 0 changes the level without showing the system volume UI.
                am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, want, 0);
                log("call volume: was " + cur + "/" + max + ", set to " + want
                        + " (the volume keys set it while talking)");
            } else {
                log("call volume: " + cur + "/" + max);
            }
        } catch (Throwable t) { log("call volume check failed: " + t); }
    }

    private void watchDevices(boolean on) {
        if (on) {
            // A second "on" keeps the existing registration.
            if (deviceCallback != null) return;
            deviceCallback = new AudioDeviceCallback() {
                @Override public void onAudioDevicesAdded(AudioDeviceInfo[] a) { onDevicesChanged("added"); }
                @Override public void onAudioDevicesRemoved(AudioDeviceInfo[] a) { onDevicesChanged("removed"); }
            };
            // Passing h makes the added and removed callbacks run on the same thread as all other
            // state changes.
            am.registerAudioDeviceCallback(deviceCallback, h);
        } else if (deviceCallback != null) {
            am.unregisterAudioDeviceCallback(deviceCallback);
            deviceCallback = null;
        }
    }

    private void onDevicesChanged(String what) {
        if (!inSession) return;
        // COMM_WHILE_TALKING is re-decided at each press instead, so device changes are ignored
        // there.
        if (sessionCommMode != VoiceAudioRules.COMM_SESSION) return; // only the session mode reacts
        boolean want = VoiceAudioRules.wantsCommMode(sessionCommMode, outputTypes());
        log("audio devices " + what + ": comm mode " + (want ? "wanted" : "not wanted")
            + ", now " + (inComm ? "on" : "off"));
        // For example, unplugging the only headset makes the speaker the output, so comm mode is
        // entered; plugging it back in leaves comm mode.
        if (want && !inComm) enterComm(sessionCommMode);
        else if (!want && inComm) leaveComm();
    }

    // =====================================================================
    // inspection
    // =====================================================================

    private static String names(List<AudioEffect.Descriptor> ds) {
        // A null or empty list prints as "none".
        if (ds == null || ds.isEmpty()) return "none";
        StringBuilder sb = new StringBuilder();
        for (AudioEffect.Descriptor d : ds) {
            if (sb.length() > 0) sb.append(',');
            String n = d.name != null ? d.name : "?";
            // Each entry is tagged by its effect type and cut to 28 characters, so a long
            // descriptor name cannot flood the log line.
            if (AudioEffect.EFFECT_TYPE_AEC.equals(d.type)) n = "AEC:" + n;
            else if (AudioEffect.EFFECT_TYPE_NS.equals(d.type)) n = "NS:" + n;
            else if (AudioEffect.EFFECT_TYPE_AGC.equals(d.type)) n = "AGC:" + n;
            sb.append(n.length() > 28 ? n.substring(0, 28) : n);
        }
        return sb.toString();
    }

    private void inspect(boolean wantProcessing, boolean agcOn) {
        // This lists every active recording Android reports, the java AudioRecord's and any other
        // client's.
        List<AudioRecordingConfiguration> cfgs = am.getActiveRecordingConfigurations();
        if (cfgs == null || cfgs.isEmpty()) {
            log("recording check: Android sees no active recording (not started yet, or microphone blocked)");
            return;
        }
        boolean anySilenced = false;
        for (AudioRecordingConfiguration c : cfgs) {
            int src = c.getClientAudioSource();
            int sess = c.getClientAudioSessionId();
            // A recording counts as java only while rec is open and its session id matches the one
            // saved in startCapture; every other recording is reported as bass.
            boolean isJava = rec != null && sess == javaSession;
            StringBuilder sb = new StringBuilder();
            sb.append("recording check (").append(isJava ? "java" : "bass").append("): source ")
                    .append(VoiceAudioRules.sourceName(src))
                    .append(", session ").append(sess)
                    .append(", ").append(c.getFormat().getSampleRate()).append(" Hz");
            AudioDeviceInfo dev = c.getAudioDevice();
            sb.append(", mic ").append(dev != null ? VoiceAudioRules.deviceName(dev.getType()) : "?");
            sb.append(", mode ").append(am.getMode());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (c.isClientSilenced()) { sb.append(", SILENCED"); anySilenced = true; }
            }
            log(sb.toString());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                log("recording check: platform effects [" + names(c.getEffects())
                        + "], app effects [" + names(c.getClientEffects()) + "]");
            }
            // The engine learns which source the non-java recording actually uses.
            if (!isJava) nativeBassSourceSafe(src);
            if (!VoiceAudioRules.isVoicePath(src))
                log("recording check: NOT the voice path: the phone's echo canceller is not fed with the speaker");
            // Effects are attached to the first qualifying recording session; sess > 0 skips
            // invalid ids, and an already equipped session is not re-attached.
            if (wantProcessing && sess > 0 && sess != fxSession) attachFx(sess, agcOn);
        }
        // The engine gets a single flag: true if any listed recording was silenced, which can only
        // be detected on Android 10 and later.
        nativeSilencedSafe(anySilenced);
    }

    // =====================================================================
    // explicit processing effects (engaged only when asked)
    // =====================================================================

    private AcousticEchoCanceler aec;
    private NoiseSuppressor ns;
    private AutomaticGainControl agcFx;

    private void attachFx(int sess, boolean agcOn) {
        // Moving to another session first frees the old effects, because each effect object is
        // bound to the session it was created on.
        if (sess != fxSession) {
            releaseFx();
            fxSession = sess;
        }
        String aecS = "unavailable", nsS = "unavailable", agcS = "unavailable";
        // Each effect has its own try block, so a failure in one still lets the others be set up,
        // and the log shows each outcome.
        try {
            if (AcousticEchoCanceler.isAvailable()) {
                if (aec == null) aec = AcousticEchoCanceler.create(sess);
                if (aec != null) { aec.setEnabled(true); aecS = aec.getEnabled() ? "ON" : "off"; }
                else aecS = "create failed";
            }
        } catch (Throwable t) { aecS = "error " + t.getClass().getSimpleName(); }
        try {
            if (NoiseSuppressor.isAvailable()) {
                if (ns == null) ns = NoiseSuppressor.create(sess);
                if (ns != null) { ns.setEnabled(true); nsS = ns.getEnabled() ? "ON" : "off"; }
                else nsS = "create failed";
            }
        } catch (Throwable t) { nsS = "error " + t.getClass().getSimpleName(); }
        try {
            if (AutomaticGainControl.isAvailable()) {
                if (agcFx == null) agcFx = AutomaticGainControl.create(sess);
                // AEC and NS are always enabled, while AGC follows agcOn; getEnabled reports what
                // the platform actually accepted.
                if (agcFx != null) { agcFx.setEnabled(agcOn); agcS = agcFx.getEnabled() ? "ON" : "off"; }
                else agcS = "create failed";
            }
        } catch (Throwable t) { agcS = "error " + t.getClass().getSimpleName(); }
        log("effects on session " + sess + ": AEC " + aecS + ", NS " + nsS + ", AGC " + agcS);
    }

    private void releaseFx() {
        if (aec != null) { try { aec.release(); } catch (Throwable ignored) {} aec = null; }
        if (ns != null) { try { ns.release(); } catch (Throwable ignored) {} ns = null; }
        if (agcFx != null) { try { agcFx.release(); } catch (Throwable ignored) {} agcFx = null; }
        // Zero marks "no effects attached", which the sess != fxSession checks rely on.
        fxSession = 0;
    }

    // =====================================================================
    // java capture path
    // =====================================================================

    private AudioRecord rec;
    /**
     * A non-null capThread means the capture path is open; startCapture and stopCapture both use
     * it as their guard.
     */
    private Thread capThread;
    /**
     * It is volatile because the handler thread clears it while the capture thread reads it on
     * each loop pass.
     */
    private volatile boolean capRun;
    private int fxSession, javaSession;

    private void startCapture(int sampleRate, boolean wantProcessing, boolean agcOn) {
        if (capThread != null) return;
        int min = AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // A value <= 0 is an error code, so the rate is reported as unsupported and the engine is
        // told the capture failed.
        if (min <= 0) { log("java capture: " + sampleRate + " Hz not supported (" + min + ")");
            nativeCaptureStateSafe(-1); return; }
        AudioRecord r;
        try {
            // The buffer is at least 200 ms of mono 16-bit audio: at 48000 Hz, 48000*2/5 = 19200
            // bytes, unless the platform minimum is larger.
            r = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                    sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(min, sampleRate * 2 / 5)); // 200 ms
        } catch (Throwable t) {
            log("java capture: AudioRecord failed: " + t);
            nativeCaptureStateSafe(-1); return;
        }
        if (r.getState() != AudioRecord.STATE_INITIALIZED) {
            r.release();
            log("java capture: AudioRecord not initialized");
            nativeCaptureStateSafe(-1); return;
        }
        javaSession = r.getAudioSessionId();
        // Effects are attached to the new session before recording starts, and every failure path
        // below frees them again.
        if (wantProcessing) attachFx(javaSession, agcOn);
        try {
            r.startRecording();
        } catch (Throwable t) {
            r.release();
            if (fxSession == javaSession) releaseFx();
            log("java capture: start failed: " + t);
            nativeCaptureStateSafe(-1); return;
        }
        // startRecording can return without error yet not record, for example when another app
        // holds the microphone, so the state is checked explicitly.
        if (r.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            r.release();
            if (fxSession == javaSession) releaseFx();
            log("java capture: microphone busy (not recording)");
            nativeCaptureStateSafe(-1); return;
        }
        rec = r;
        capRun = true;
        // For example, at 48000 Hz this is 480 samples * 2 = 960 bytes per read, and at 16000 Hz
        // it is 320 bytes.
        final int block = sampleRate / 100 * 2; // 10 ms mono S16
        capThread = new Thread(() -> {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            // The direct buffer is reused for every read and passed as is to nativePcm with the
            // count of valid bytes.
            ByteBuffer buf = ByteBuffer.allocateDirect(block).order(ByteOrder.nativeOrder());
            while (capRun) {
                buf.clear();
                // A read of 0 bytes just loops again, while a negative error code ends the thread.
                int n = r.read(buf, block, AudioRecord.READ_BLOCKING);
                if (n > 0) nativePcm(buf, n);
                else if (n < 0) { log("java capture: read error " + n); break; }
            }
        }, "amrp-voice-capture");
        capThread.start();
        // The engine gets 1 only after recording is confirmed and the reader is running; every
        // failure path sends -1 instead.
        nativeCaptureStateSafe(1);
        log("java capture: AudioRecord VOICE_COMMUNICATION " + r.getSampleRate()
                + " Hz, session " + javaSession + ", mode " + am.getMode()
                + " (open for the whole session)");
    }

    private void stopCapture() {
        if (capThread == null) return;
        // Clearing the flag and calling stop come before join, so the blocked read can return and
        // the loop can exit; join waits at most 500 ms before the record is released.
        capRun = false;
        try { rec.stop(); } catch (Throwable ignored) {}
        try { capThread.join(500); } catch (InterruptedException ignored) {}
        try { rec.release(); } catch (Throwable ignored) {}
        rec = null;
        capThread = null;
        // Effects are freed only if they belong to the java session, so effects attached to
        // another recording's session stay in place.
        if (fxSession == javaSession) releaseFx();
        javaSession = 0;
        log("java capture: stopped");
    }

    /**
     * These wrappers swallow any Throwable from the engine, so a native failure cannot break the
     * handler-thread work that calls them.
     */
    private static void nativeCaptureStateSafe(int st) {
        try { nativeCaptureState(st); } catch (Throwable ignored) {}
    }
    private static void nativeBassSourceSafe(int src) {
        try { nativeBassSource(src); } catch (Throwable ignored) {}
    }
    private static void nativeSilencedSafe(boolean s) {
        try { nativeSilenced(s); } catch (Throwable ignored) {}
    }

    // JNI: engine-side glue.
    static native void nativePcm(ByteBuffer pcm, int bytes);
    /**
     * Here it is called with 1 when capture runs and -1 when opening failed.
     */
    static native void nativeCaptureState(int state);
    static native void nativeBassSource(int source);
    static native void nativeSilenced(boolean silenced);
    static native void nativeLog(String msg);
}
