/*
 * Runs PreviewImages against a local HTTP server from GameHost, checking the bundled skin install,
 * on-demand requests, background prefetch after start, and retry after a failed download. Each
 * test resets PreviewImages first, and serve places seeded noise images where the server answers
 * each model's download path.
 */
package com.zalvator.launcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalvator.game.GameHost;
import com.zalvator.stubs.PictureServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PreviewImagesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PictureServer server;

    @Before
    public void start() throws Exception {
        GameHost.resetAll(PreviewImages.class);
        server = GameHost.pictures();
    }

    /** A noisy picture of this size on the stand-in server, as the real one has it. */
    private void serve(int model, int w, int h, String format) throws Exception {
        // Random pixels, seeded by model so runs repeat, keep the encoded file from compressing
        // below the size that checkDownload accepts.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(model);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, r.nextInt());
        // Uses only the path of the public address, so the file lies where the server answers that
        // path.
        File f = server.file(new java.net.URL(PreviewImageRules.url(model)).getPath());
        f.getParentFile().mkdirs();
        ImageIO.write(img, format, f);
    }

    /**
     * Polls every 20 ms until the file's existence matches or ms pass, then asserts with the path
     * as message.
     */
    private static void await(File f, boolean exists, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (f.exists() != exists && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(f.getPath(), exists, f.exists());
    }

    @Test
    public void bundledSkinIsInstalledOncePerBundleVersion() throws Exception {
        // Skin 0 must already be a file when request returns, with no download.
        File skin0 = new File(PreviewImages.request(app, 0));
        assertTrue(skin0.isFile());
        File mark = new File(PreviewImageRules.root(app.getFilesDir()), "bundled.v");
        // The bundle mark records which bundle was installed; the skin is stored on the 128x256
        // tall canvas.
        assertEquals("qamis-1", new String(Files.readAllBytes(mark.toPath()), StandardCharsets.UTF_8));
        BufferedImage stored = ImageIO.read(skin0);
        assertEquals(128, stored.getWidth());
        assertEquals(256, stored.getHeight());

        skin0.delete();
        GameHost.resetAll(PreviewImages.class);
        // With the mark unchanged, start must not reinstall the deleted skin.
        PreviewImages.start(app);
        assertFalse(skin0.exists());
        // A differing mark makes the next start install the bundled skin again.
        Files.write(mark.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        GameHost.resetAll(PreviewImages.class);
        PreviewImages.start(app);
        assertTrue(skin0.isFile());
    }

    @Test
    public void requestsComeFirstThenThePrefetchFailuresRetriedAfterBackoff() throws Exception {
        // Every picture but three is stored already.
        for (int model = 0; model <= PreviewImageRules.VEHICLE_MAX; model++) {
            File f = PreviewImageRules.file(app.getFilesDir(), model);
            // Creates an empty file for every model with a picture except 5, 7 and 411, the three
            // the test watches.
            if (f == null || model == 5 || model == 7 || model == 411) continue;
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        serve(7, 100, 150, "png");
        serve(411, 300, 200, "jpg");
        // Model 350 has no picture, so request returns null.
        assertNull(PreviewImages.request(app, 350));

        File seven = new File(PreviewImages.request(app, 7));
        await(seven, true, 5000);
        BufferedImage stored = ImageIO.read(seven);
        assertEquals(128, stored.getWidth());
        File vehicle = PreviewImageRules.file(app.getFilesDir(), 411);
        File five = PreviewImageRules.file(app.getFilesDir(), 5);
        // Waits a little to show that a request fetches only its own model: 411 stays absent until
        // start.
        Thread.sleep(300);
        assertFalse(vehicle.exists());

        PreviewImages.start(app);
        await(vehicle, true, 5000);
        // The 300x200 JPEG lands on the 256x128 wide canvas.
        assertEquals(256, ImageIO.read(vehicle).getWidth());
        assertEquals(128, ImageIO.read(vehicle).getHeight());
        File err = PreviewImageRules.errorFile(five);
        await(err, true, 5000);
        // Model 5 is not on the server, so its error file records the 404.
        assertEquals("HTTP 404", new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8));

        serve(5, 120, 160, "png");
        // After one failure the retry waits 30 s; at 25 s the file must still be absent, and the
        // further 10 s wait covers the retry, which must also remove the error file.
        Thread.sleep(25_000);
        assertFalse(five.exists());
        await(five, true, 10_000);
        assertFalse(err.exists());
    }
}
