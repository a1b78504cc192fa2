/*
 * Checks GameData's storage and library paths, the setup marker it reads, and the order and
 * preconditions of loading the engine's native libraries. Static state is reset before each test,
 * so the first load attempt runs before any engine is installed.
 */
package com.zalvator.launcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.zalvator.game.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameDataTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        GameHost.resetAll(GameData.class);
    }

    @Test
    public void pathsAndSetupMarker() throws Exception {
        assertEquals(app.getExternalFilesDir(null).getAbsolutePath() + "/", GameData.storageDir(app));
        assertEquals(new File(app.getFilesDir(), "gtasa-lib").getAbsolutePath() + "/", GameData.libDir(app));
        // A missing marker reads as "", and a 5000-byte marker is cut to 4096 characters.
        assertEquals("", GameData.readMarker(app));
        Files.write(GameData.markerFile(app).toPath(), "layout 1".getBytes(StandardCharsets.UTF_8));
        assertEquals("layout 1", GameData.readMarker(app));
        Files.write(GameData.markerFile(app).toPath(), new byte[5000]);
        assertEquals(4096, GameData.readMarker(app).length());
    }

    @Test
    public void withoutExternalStorageDataStaysInternal() {
        // The wrapper hides external storage and returns itself as application context, so
        // GameData cannot reach the real application's external directory.
        Context noExternal = new ContextWrapper(app) {
            @Override public File getExternalFilesDir(String type) { return null; }
            @Override public Context getApplicationContext() { return this; }
        };
        // Without external storage the data goes to filesDir/game.
        assertEquals(new File(app.getFilesDir(), "game").getAbsolutePath() + "/", GameData.storageDir(noExternal));
    }

    @Test
    public void engineLibrariesLoadInOrderAndNeedInit() throws Exception {
        // Loading before the engine is installed throws IllegalStateException; with one library
        // deleted it throws UnsatisfiedLinkError; after reinstalling it succeeds.
        assertThrows(IllegalStateException.class, GameData::loadNativeLibraries);
        GameHost.installEngine(app);
        new File(GameData.libDir(app), "libVendor_mpg123.so").delete();
        assertThrows(UnsatisfiedLinkError.class, GameData::loadNativeLibraries);
        GameHost.installEngine(app);
        GameData.loadNativeLibraries();
        List<String> loaded = new ArrayList<>();
        // Each log message ends with a library path, and only its last part is kept.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameData")) {
            loaded.add(item.msg.substring(item.msg.lastIndexOf('/') + 1));
        }
        // Both load calls in this test log, so the three dependency names appear twice, and
        // libGame.so comes once, after all of them.
        assertEquals(List.of("libc++_shared.so", "libopenal.so", "libVendor_mpg123.so",
                "libc++_shared.so", "libopenal.so", "libVendor_mpg123.so", "libGame.so"), loaded);
    }
}
