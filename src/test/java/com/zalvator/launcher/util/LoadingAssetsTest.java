/*
 * Checks that LoadingAssets.install copies the two loading pictures from the app assets into the
 * amrp folder under GameData storage, byte for byte. A second install must leave a matching copy
 * untouched and restore one whose bytes differ.
 */
package com.zalvator.launcher.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.zalvator.game.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoadingAssetsTest {

    @Test
    public void loadingImagesLandInStorageAndUnchangedOnesStay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GameHost.resetAll(GameData.class);
        LoadingAssets.install(app);
        File dir = new File(GameData.storageDir(app), "amrp");
        // Each stored copy must equal its asset under "amrp/".
        for (String name : new String[] {"loading_logo.png", "loading_bg.png"}) {
            try (InputStream in = app.getAssets().open("amrp/" + name)) {
                assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(dir, name).toPath()));
            }
        }
        File logo = new File(dir, "loading_logo.png");
        // Marks the logo with an old modification time; if install rewrote the unchanged file, the
        // time would change and the check after the second install would fail.
        logo.setLastModified(1_000_000_000L);
        File bg = new File(dir, "loading_bg.png");
        // Corrupts the background to two bytes so the second install has a differing copy to
        // replace.
        Files.write(bg.toPath(), new byte[] {1, 2});
        LoadingAssets.install(app);
        assertEquals(1_000_000_000L, logo.lastModified());
        try (InputStream in = app.getAssets().open("amrp/loading_bg.png")) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(bg.toPath()));
        }
    }
}
