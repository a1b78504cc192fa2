/*
 * Checks the pure rules behind preview pictures without Android: which model numbers are skins or
 * vehicles, their download addresses and storage paths, the checks on downloaded bytes, the canvas
 * and fit sizes, and the retry backoff.
 */
package com.zalvator.launcher.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;

public class PreviewImageRulesTest {

    /**
     * The eight-byte PNG signature and the three-byte JPEG start marker, each used as a file
     * header by body.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
    private static final byte[] JPEG = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, 0};

    /**
     * Builds a zero-filled array of len bytes starting with the given header; len must be at least
     * the header length.
     */
    private static byte[] body(byte[] head, int len) {
        byte[] b = new byte[len];
        System.arraycopy(head, 0, b, 0, head.length);
        return b;
    }

    @Test
    public void rangesUrlsAndFiles() {
        // 311 is still a skin but 312 has no picture, and 400 starts the vehicles while 612 is
        // past them.
        assertTrue(PreviewImageRules.isSkin(311));
        assertFalse(PreviewImageRules.hasSource(312));
        assertTrue(PreviewImageRules.isVehicle(400));
        assertFalse(PreviewImageRules.hasSource(612));
        assertFalse(PreviewImageRules.hasSource(-1));
        assertEquals("https://assets.open.mp/assets/images/skins/7.png", PreviewImageRules.url(7));
        assertEquals("https://assets.open.mp/assets/images/vehiclePictures/Vehicle_411.jpg",
                PreviewImageRules.url(411));
        assertNull(PreviewImageRules.url(399));
        // Vehicle pictures are stored as .png under previews/vehicles even though 411 is fetched
        // as a .jpg.
        assertEquals(new File("/f/previews/vehicles/411.png"), PreviewImageRules.file(new File("/f"), 411));
        assertNull(PreviewImageRules.file(new File("/f"), 399));
    }

    @Test
    public void downloadsCheckedForSizeAndFormat() {
        // A null result means the download is accepted; a skin must carry the PNG signature.
        assertNull(PreviewImageRules.checkDownload(7, body(PNG, 2048), 2048));
        assertEquals("not a PNG file", PreviewImageRules.checkDownload(7, body(JPEG, 2048), 2048));
        assertNull(PreviewImageRules.checkDownload(411, body(JPEG, 2048), 2048));
        // Vehicles accept either a JPEG or a PNG header; the all-zero array matches neither.
        assertNull(PreviewImageRules.checkDownload(411, body(PNG, 2048), 2048));
        assertEquals("not a JPEG file", PreviewImageRules.checkDownload(411, new byte[2048], 2048));
        assertEquals("too small (1023 bytes)", PreviewImageRules.checkDownload(7, body(PNG, 1023), 1023));
        // A null array counts as 0 bytes, whatever length is passed.
        assertEquals("too small (0 bytes)", PreviewImageRules.checkDownload(7, null, 5000));
        // 2097153 is one byte over 2 MiB and is refused, while 2048 passes and 1023 is too small.
        assertEquals("too large (2097153 bytes)",
                PreviewImageRules.checkDownload(7, body(PNG, 2097153), 2097153));
        assertEquals("no picture for model 350", PreviewImageRules.checkDownload(350, body(PNG, 2048), 2048));
        // True only with all eight signature bytes and a length of 64; one fewer of either gives
        // false.
        assertTrue(PreviewImageRules.storedLooksValid(PNG, 8, 64));
        assertFalse(PreviewImageRules.storedLooksValid(PNG, 7, 64));
        assertFalse(PreviewImageRules.storedLooksValid(PNG, 8, 63));
    }

    @Test
    public void canvasFitAndBackoff() {
        // 150/100 = 1.5 picks the tall 128x256 canvas and 300/200 the wide one, but 140/100 = 1.4
        // stays square, as does a zero width.
        assertArrayEquals(new int[] {128, 256}, PreviewImageRules.canvasSize(100, 150));
        assertArrayEquals(new int[] {256, 128}, PreviewImageRules.canvasSize(300, 200));
        assertArrayEquals(new int[] {256, 256}, PreviewImageRules.canvasSize(100, 140));
        assertArrayEquals(new int[] {256, 256}, PreviewImageRules.canvasSize(0, 10));
        // Scale is the smaller of 256/300 and 128/200, so 0.64, giving 192x128; a 1x1000 picture
        // shrinks to 0.256 wide and is kept at 1.
        assertArrayEquals(new int[] {192, 128}, PreviewImageRules.fitSize(300, 200, 256, 128));
        assertArrayEquals(new int[] {1, 256}, PreviewImageRules.fitSize(1, 1000, 256, 256));
        assertEquals(0, PreviewImageRules.retryDelayMs(0));
        // The delay starts at 30 s and doubles per failure, so 5 failures give 30000*2^4 = 480000;
        // 6 would give 960000 and is capped at 600000, as is 40.
        assertEquals(30_000, PreviewImageRules.retryDelayMs(1));
        assertEquals(480_000, PreviewImageRules.retryDelayMs(5));
        assertEquals(600_000, PreviewImageRules.retryDelayMs(6));
        assertEquals(600_000, PreviewImageRules.retryDelayMs(40));
    }
}
