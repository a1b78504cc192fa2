/*
 * Checks DataLayout, which looks through archive entry names for the required game files, picks
 * the root prefix they sit under, maps entry names to deploy paths and orders candidate archives,
 * plus FolderDataSource, which lists a directory as entries. check returns a Result with the
 * chosen prefix and the required paths still missing.
 */
package com.zalvator.launcher.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DataLayoutTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Mixed case and a bare directory entry, so the required files must be matched regardless of
     * case.
     */
    private static final List<String> GAME = Arrays.asList("GTA/Data/gta.dat", "gta/data/vehicles.ide",
            "gta/models/gta3.img", "gta/anim/ped.ifp", "gta/text/american.gxt", "gta/text/");

    @Test
    public void completeDataIsFoundUnderItsShortestRoot() {
        List<String> names = new ArrayList<>(GAME);
        // A deeper copy under gta/backup/ also holds data/gta.dat, yet the shorter root "gta/" is
        // chosen.
        names.add("gta/backup/data/gta.dat");
        DataLayout.Result r = DataLayout.check(names);
        assertTrue(r.valid());
        assertEquals("gta/", r.prefix);
        assertEquals("layout@'gta/'", r.toString());
    }

    @Test
    public void missingPartsAreNamed() {
        // With the empty prefix, "anim/" alone does not satisfy anim/ while a file under text/sub/
        // does satisfy text/, so only real files count.
        DataLayout.Result r = DataLayout.check(Arrays.asList("data/gta.dat", "anim/", "text/sub/", "text/sub/a.gxt"));
        assertFalse(r.valid());
        assertEquals("", r.prefix);
        assertEquals(Arrays.asList("data/vehicles.ide", "texdb/gta3.img", "anim/"), r.missing);

        // A name merely ending in data/gta.dat is no root, so the prefix is null and only
        // data/gta.dat is reported missing.
        DataLayout.Result none = DataLayout.check(Arrays.asList("xdata/gta.dat", "readme.txt"));
        assertNull(none.prefix);
        assertEquals(Collections.singletonList("data/gta.dat"), none.missing);
    }

    @Test
    public void deployPathsKeepTheGameAndStayInside() {
        // Backslashes become slashes and the prefix is cut off with the rest's case kept; unknown
        // files, libraries, directories, paths climbing out with "..", and names under another
        // root all map to null.
        assertEquals("Data/gta.dat", DataLayout.dataPath("GTA\\Data\\gta.dat", "gta/"));
        assertEquals("gta_sa.set.ini", DataLayout.dataPath("gta/gta_sa.set.ini", "gta/"));
        assertNull(DataLayout.dataPath("gta/misc/notes.txt", "gta/"));
        assertNull(DataLayout.dataPath("gta/lib/libGame.so", "gta/"));
        assertNull(DataLayout.dataPath("gta/data/", "gta/"));
        assertNull(DataLayout.dataPath("gta/data/../../x.dat", "gta/"));
        assertNull(DataLayout.dataPath("other/data/gta.dat", "gta/"));
    }

    @Test
    public void archivesOrderedPatchMainOtherObbThenZipNewestFirst() {
        // Patch first, then main archives by version descending (12 before 8), then other .obb
        // files, then .zip; a/b/main.20.com.x.obb and notes.txt are left out.
        List<String> ordered = DataLayout.orderArchives(Arrays.asList("data.zip", "main.8.com.x.obb",
                "obb/patch.9.com.x.obb", "main.12.com.x.obb", "x.obb", "a/b/main.20.com.x.obb", "notes.txt"));
        assertEquals(Arrays.asList("obb/patch.9.com.x.obb", "main.12.com.x.obb", "main.8.com.x.obb",
                "x.obb", "data.zip"), ordered);
    }

    @Test
    public void folderListsFilesWithSlashNamesAndSkipsPartFiles() throws Exception {
        File root = tmp.getRoot();
        new File(root, "data").mkdirs();
        // The .part file is skipped, the entry size is the file length, and a missing root lists
        // nothing.
        Files.write(new File(root, "data/gta.dat").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(root, "data/big.img.part").toPath(), new byte[] {1});
        FolderDataSource src = new FolderDataSource(root);
        List<DataSource.Entry> entries = src.list();
        assertEquals(Collections.singletonList("data/gta.dat"), DataSource.names(entries));
        assertEquals(3, entries.get(0).size);
        try (InputStream in = src.open(entries.get(0))) {
            assertEquals(3, in.readAllBytes().length);
        }
        assertTrue(new FolderDataSource(new File(root, "none")).list().isEmpty());
    }
}
