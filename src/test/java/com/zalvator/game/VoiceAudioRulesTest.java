/*
 * Plain JUnit checks of VoiceAudioRules' pure functions, without an Android runtime. They cover
 * when communication mode is wanted, which output counts as private, when the call volume is
 * raised, how the hangover is clamped, and the names given to sources and devices. Outputs are
 * passed as int arrays of device types.
 */
package com.zalvator.game;

import static com.zalvator.game.VoiceAudioRules.COMM_NEVER;
import static com.zalvator.game.VoiceAudioRules.COMM_SESSION;
import static com.zalvator.game.VoiceAudioRules.COMM_WHILE_TALKING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VoiceAudioRulesTest {

    @Test
    public void commModeOnlyWhenWantedAndSoundLeavesTheSpeaker() {
        int[] speaker = {1, 2};
        int[] withHeadset = {2, 3};
        // COMM_WHILE_TALKING wants the mode even with null outputs, COMM_SESSION only while sound
        // leaves the speaker, and an unknown mode value never does.
        assertTrue(VoiceAudioRules.wantsCommMode(COMM_SESSION, speaker));
        assertTrue(VoiceAudioRules.wantsCommMode(COMM_WHILE_TALKING, null));
        assertFalse(VoiceAudioRules.wantsCommMode(COMM_SESSION, withHeadset));
        assertFalse(VoiceAudioRules.wantsCommMode(COMM_NEVER, speaker));
        assertFalse(VoiceAudioRules.wantsCommMode(7, speaker));
        // firstPrivateOutput gives the first entry the rules treat as private, 3 for withHeadset,
        // and -1 when there is none.
        assertEquals(3, VoiceAudioRules.firstPrivateOutput(withHeadset));
        assertEquals(-1, VoiceAudioRules.firstPrivateOutput(speaker));
        assertTrue(VoiceAudioRules.restoresAfterPress(COMM_WHILE_TALKING));
        assertFalse(VoiceAudioRules.restoresAfterPress(COMM_SESSION));
    }

    @Test
    public void callVolumeRaisedBelowFortyPercentAndHangoverClamped() {
        // At a maximum of 15, 6 is 40% and is left alone (-1), while 5 is below it and is raised
        // to 11; at a maximum of 5, 0 becomes 4; a maximum of 0 or a negative current value gives
        // -1.
        assertEquals(-1, VoiceAudioRules.callVolumeToSet(6, 15));
        assertEquals(11, VoiceAudioRules.callVolumeToSet(5, 15));
        assertEquals(4, VoiceAudioRules.callVolumeToSet(0, 5));
        assertEquals(-1, VoiceAudioRules.callVolumeToSet(3, 0));
        assertEquals(-1, VoiceAudioRules.callVolumeToSet(-1, 15));
        // The hangover is bounded to 0 through 60000 ms; 800 lies inside the range and is returned
        // unchanged.
        assertEquals(0, VoiceAudioRules.clampHangover(-5));
        assertEquals(60000, VoiceAudioRules.clampHangover(90000));
        assertEquals(800, VoiceAudioRules.clampHangover(800));
    }

    @Test
    public void onlyVoiceCommunicationIsTheVoicePath() {
        assertTrue(VoiceAudioRules.isVoicePath(VoiceAudioRules.SOURCE_VOICE_COMMUNICATION));
        assertFalse(VoiceAudioRules.isVoicePath(VoiceAudioRules.SOURCE_MIC));
        // A known source gets its name, and any other value gets "source" or "type" followed by
        // the number.
        assertEquals("VOICE_COMMUNICATION", VoiceAudioRules.sourceName(7));
        assertEquals("source42", VoiceAudioRules.sourceName(42));
        assertEquals("type99", VoiceAudioRules.deviceName(99));
    }
}
