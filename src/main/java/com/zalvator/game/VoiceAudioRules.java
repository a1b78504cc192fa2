package com.zalvator.game;

/**
 * Pure decision logic for the voice plumbing. No android.* imports - testable anywhere.
 */
public final class VoiceAudioRules {
    private VoiceAudioRules() {}

    /** android/media/MediaRecorder.AudioSource values we name or branch on. */
    public static final int SOURCE_DEFAULT = 0;
    public static final int SOURCE_MIC = 1;
    public static final int SOURCE_CAMCORDER = 5;
    public static final int SOURCE_VOICE_RECOGNITION = 6;
    public static final int SOURCE_VOICE_COMMUNICATION = 7;
    public static final int SOURCE_UNPROCESSED = 9;
    public static final int SOURCE_VOICE_PERFORMANCE = 10;

    public static String sourceName(int source) {
        switch (source) {
            case SOURCE_DEFAULT:             return "DEFAULT";
            case SOURCE_MIC:                 return "MIC";
            case SOURCE_CAMCORDER:           return "CAMCORDER";
            case SOURCE_VOICE_RECOGNITION:   return "VOICE_RECOGNITION";
            case SOURCE_VOICE_COMMUNICATION: return "VOICE_COMMUNICATION";
            case SOURCE_UNPROCESSED:         return "UNPROCESSED";
            case SOURCE_VOICE_PERFORMANCE:   return "VOICE_PERFORMANCE";
            // Unknown sources are shown by their number.
            default:                         return "source" + source;
        }
    }

    /**
     * True when the recording goes through the voice-processing path, where
     * the phone's echo canceller uses the speaker as its echo reference.
     */
    public static boolean isVoicePath(int source) {
        // Only VOICE_COMMUNICATION counts. MIC, DEFAULT and UNPROCESSED do not.
        return source == SOURCE_VOICE_COMMUNICATION;
    }

    /** Output device types (android/media/AudioDeviceInfo) that don't echo into the mic. */
    public static boolean isPrivateOutput(int deviceType) {
        // Any type not listed, including the built-in speaker and earpiece, counts as echoing into
        // the mic.
        switch (deviceType) {
            case 3:  // TYPE_WIRED_HEADSET
            case 4:  // TYPE_WIRED_HEADPHONES
            case 7:  // TYPE_BLUETOOTH_SCO
            case 8:  // TYPE_BLUETOOTH_A2DP
            case 11: // TYPE_USB_DEVICE
            case 12: // TYPE_USB_ACCESSORY
            case 22: // TYPE_USB_HEADSET
            case 23: // TYPE_HEARING_AID
            case 26: // TYPE_BLE_HEADSET
            case 27: // TYPE_BLE_SPEAKER
            case 30: // TYPE_BLE_BROADCAST
                return true;
            default:
                return false;
        }
    }

    /**
     * Names are used for logs only. Unknown types show as "type" followed by the number.
     */
    public static String deviceName(int t) {
        switch (t) {
            case 1:  return "earpiece";
            case 2:  return "speaker";
            case 3:  return "wired-headset";
            case 4:  return "wired-headphones";
            case 7:  return "bt-sco";
            case 8:  return "bt-a2dp";
            case 11: return "usb-device";
            case 12: return "usb-accessory";
            case 15: return "builtin-mic";
            case 18: return "telephony";
            case 22: return "usb-headset";
            case 23: return "hearing-aid";
            case 26: return "ble-headset";
            case 27: return "ble-speaker";
            case 30: return "ble-broadcast";
            default: return "type" + t;
        }
    }

    /** The first private (echo-free) type in the list, or -1. */
    public static int firstPrivateOutput(int[] outputTypes) {
        // A null list has no private output. -1 is never a device type.
        if (outputTypes == null) return -1;
        for (int t : outputTypes) if (isPrivateOutput(t)) return t;
        return -1;
    }

    // comm_mode values
    public static final int COMM_NEVER = 0;
    public static final int COMM_WHILE_TALKING = 1;
    public static final int COMM_SESSION = 2;

    /**
     * Enter comm mode only when the configured mode wants it AND sound
     * would go out of the phone speaker (private outputs never echo).
     */
    public static boolean wantsCommMode(int commMode, int[] outputTypes) {
        // COMM_NEVER and unknown values never want comm mode. A null list counts as speaker
        // output.
        if (commMode != COMM_WHILE_TALKING && commMode != COMM_SESSION) return false;
        return firstPrivateOutput(outputTypes) < 0;
    }

    /** Restore the previous audio mode after the hangover? Session mode stays. */
    public static boolean restoresAfterPress(int commMode) {
        // Only COMM_WHILE_TALKING restores. COMM_SESSION keeps the mode until session(false).
        return commMode == COMM_WHILE_TALKING;
    }

    /**
     * The call volume to set, or -1 to leave it untouched: a volume below 40%
     * of the maximum is raised to about 70%; 40% and above, or out-of-range
     * values, are left alone.
     */
    public static int callVolumeToSet(int current, int max) {
        if (max <= 0 || current < 0) return -1;
        // This is an integer test for current/max >= 0.4. With max 15, current 6 gives 60 >= 60
        // and is left alone, while current 5 gives 50 < 60 and is raised.
        if (current * 10 >= max * 4) return -1;
        // Adding 5 rounds to the nearest step: max 15 gives 110/10 = 11, and max 5 gives 40/10 =
        // 4. Math.max means the volume is never lowered.
        return Math.max(current, (max * 7 + 5) / 10);
    }

    /** Restore hangover clamp: never negative, at most 60 s. */
    public static int clampHangover(int ms) {
        // This keeps the postDelayed delay within 0..60000 ms.
        if (ms < 0) return 0;
        return Math.min(ms, 60000);
    }
}
