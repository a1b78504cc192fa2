/*
 * Tests DeviceTier's classification: RAM bands in MB with a flag that forces LOW, GPU tiers by
 * renderer family and model number, and the rule that the weaker of the two tiers wins. It also
 * checks that DeviceProfile.probe reads total and available memory and the core count from the
 * system. Each band edge is tested on both sides.
 */
package com.zalvator.game.device;

import static com.zalvator.game.device.DeviceTier.HIGH;
import static com.zalvator.game.device.DeviceTier.LOW;
import static com.zalvator.game.device.DeviceTier.MID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceTierTest {

    @Test
    public void probeReadsMemoryAndCoresAndRatesTheDevice() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // Total 3000 MB and available 1000 MB, given in bytes; probe is expected to report both in
        // MB.
        mi.totalMem = 3000L * 1024 * 1024;
        mi.availMem = 1000L * 1024 * 1024;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(mi);
        DeviceProfile p = DeviceProfile.probe(app);
        assertEquals(3000, p.totalMb);
        assertEquals(1000, p.availMb);
        assertEquals(Runtime.getRuntime().availableProcessors(), p.cores);
        // 3000 MB is below 3584, so RAM is LOW, and since the weaker tier wins, the device is LOW
        // even though its GPU rates MID.
        assertEquals(LOW, p.tier);
        assertTrue(p.toString().contains("tier LOW (RAM LOW, GPU MID)"));
    }

    @Test
    public void ramBands() {
        // LOW below 3584, MID from 3584 to 7167, HIGH from 7168; a true flag forces LOW even at
        // 12000, and 0 gives MID rather than LOW.
        assertEquals(LOW, DeviceTier.ramTier(3583, false));
        assertEquals(MID, DeviceTier.ramTier(3584, false));
        assertEquals(MID, DeviceTier.ramTier(7167, false));
        assertEquals(HIGH, DeviceTier.ramTier(7168, false));
        assertEquals(LOW, DeviceTier.ramTier(12000, true));
        assertEquals(MID, DeviceTier.ramTier(0, false));
    }

    @Test
    public void gpuFamiliesAndModels() {
        // Within one family the model number picks the tier; a bare family name or an empty string
        // gives MID, and null falls into the family "other".
        assertEquals(HIGH, DeviceTier.gpuTier("Adreno (TM) 660"));
        assertEquals(HIGH, DeviceTier.gpuTier("Adreno (TM) 740"));
        assertEquals(MID, DeviceTier.gpuTier("Adreno (TM) 710"));
        assertEquals(MID, DeviceTier.gpuTier("Adreno (TM) 618"));
        assertEquals(LOW, DeviceTier.gpuTier("Adreno (TM) 610"));
        assertEquals(MID, DeviceTier.gpuTier("Adreno"));
        assertEquals(HIGH, DeviceTier.gpuTier("Mali-G710"));
        assertEquals(MID, DeviceTier.gpuTier("Mali-G78"));
        assertEquals(LOW, DeviceTier.gpuTier("Mali-G52"));
        assertEquals(LOW, DeviceTier.gpuTier("Mali-T880"));
        assertEquals(HIGH, DeviceTier.gpuTier("Immortalis-G715"));
        assertEquals(HIGH, DeviceTier.gpuTier("Samsung Xclipse 920"));
        assertEquals(MID, DeviceTier.gpuTier("PowerVR B-Series BXM-8-256"));
        assertEquals(LOW, DeviceTier.gpuTier("PowerVR Rogue GE8320"));
        assertEquals("other", DeviceTier.gpuFamily(null));
        assertEquals(MID, DeviceTier.gpuTier(""));
    }

    @Test
    public void theWeakerTierWins() {
        // 6000 MB is MID RAM with a HIGH GPU, so MID; 12000 MB is HIGH RAM with a LOW GPU, so LOW;
        // HIGH only when both are HIGH.
        assertEquals(MID, DeviceTier.classify(6000, false, "Adreno (TM) 740"));
        assertEquals(LOW, DeviceTier.classify(12000, false, "Mali-G52"));
        assertEquals(HIGH, DeviceTier.classify(12000, false, "Adreno (TM) 750"));
    }
}
