/*
 * Checks ModelPatcher, which copies replacement models from the assets under amrp/ into a version
 * 2 IMG archive and rewrites wheel sizes in a vehicles.ide file. assets() packs name and content
 * pairs into a temporary package and opens it with an AssetManager, and entry() builds the 32-byte
 * little-endian directory records the archive uses. Archives of another version are refused with
 * an IOException.
 */
package com.zalvator.launcher.setup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.res.AssetManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ModelPatcherTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An AssetManager over a package that holds these assets (name, content pairs). */
    private AssetManager assets(String... files) throws Exception {
        // files must hold name, content pairs; an odd count fails at files[i + 1]. ISO_8859_1
        // keeps each char as one byte, so sizes match the text length.
        File apk = File.createTempFile("assets", ".apk", tmp.getRoot());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (int i = 0; i < files.length; i += 2) {
                zip.putNextEntry(new ZipEntry("assets/" + files[i]));
                zip.write(files[i + 1].getBytes(StandardCharsets.ISO_8859_1));
                zip.closeEntry();
            }
        }
        // The no-argument constructor and addAssetPath are reached by reflection, since they are
        // not public SDK API.
        AssetManager am = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(am, apk.getPath());
        return am;
    }

    /**
     * Offset and size are in 2048-byte sectors, followed by a zero short and the name, zero-padded
     * to 24 bytes; a longer name overflows the buffer.
     */
    private static byte[] entry(int offset, int sectors, String name) {
        ByteBuffer b = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(offset).putShort((short) sectors).putShort((short) 0);
        b.put(name.getBytes(StandardCharsets.ISO_8859_1));
        return b.array();
    }

    @Test
    public void modelIsAppendedOnASectorAndItsEntryPointsAtIt() throws Exception {
        char[] model = new char[3000];
        Arrays.fill(model, 'm');
        AssetManager am = assets("amrp/models/infernus.dff", new String(model),
                "amrp/models/nosuch.dff", "x");
        File img = tmp.newFile("gta3.img");
        try (RandomAccessFile f = new RandomAccessFile(img, "rw")) {
            // The "VER2" tag followed by an entry count of 2.
            f.write(new byte[] {'V', 'E', 'R', '2', 2, 0, 0, 0});
            f.write(entry(1, 1, "INFERNUS.DFF"));
            f.write(entry(2, 1, "landstal.dff"));
            // 3 * 2048 - 100 = 6044 bytes, not on a sector boundary, so the model must start at
            // the next one, sector 3.
            f.setLength(3 * 2048 - 100);
        }
        byte[] before = Files.readAllBytes(img.toPath());

        // INFERNUS.DFF matches infernus.dff, so names compare regardless of case; nosuch.dff has
        // no entry, so one model is applied.
        assertEquals(1, ModelPatcher.apply(am, img));
        byte[] after = Files.readAllBytes(img.toPath());
        // 3000 bytes need 2 sectors, so the file grows to sector 3 + 2 = 5, which is 10240 bytes,
        // and the entry becomes offset 3, size 2 with its name kept, while every other byte up to
        // the old length stays the same.
        assertEquals(5 * 2048, after.length);
        assertArrayEquals(entry(3, 2, "INFERNUS.DFF"), Arrays.copyOfRange(after, 8, 40));
        assertArrayEquals(Arrays.copyOfRange(before, 40, before.length),
                Arrays.copyOfRange(after, 40, before.length));
        assertEquals(new String(model),
                new String(after, 3 * 2048, 3000, StandardCharsets.ISO_8859_1));
    }

    @Test(expected = java.io.IOException.class)
    public void anArchiveOtherThanImgV2IsRefused() throws Exception {
        File img = tmp.newFile("gta3.img");
        Files.write(img.toPath(), "VER1xxxxxxxxxxxx".getBytes(StandardCharsets.ISO_8859_1));
        ModelPatcher.apply(assets("amrp/models/infernus.dff", "m"), img);
    }

    @Test
    public void wheelTableRowsGetColumnsTwelveAndThirteenOthersStay() throws Exception {
        // Counting from 0, columns 12 and 13 of a car row hold the front and rear wheel sizes
        // (0.7, 0.7 for 411).
        String other = "400,   landstal, landstal, car, LANDSTAL, LANDSTAL, null, normal, 10, 0, 0, -1, 0.768, 0.768, -1";
        String ide = "cars\r\n411, infernus, infernus, car, INFERNUS, INFERNUS, null, executive, 10, 0, 0, -1, 0.7, 0.7, -1\n"
                + other + "\n429, banshee, short, row\nend\n";
        File file = tmp.newFile("vehicles.ide");
        Files.write(file.toPath(), ide.getBytes(StandardCharsets.ISO_8859_1));
        // The wheel table mixes a comment, CRLF endings, a row for 429 whose ide line is too short
        // to change, and an unparsable line.
        AssetManager am = assets("amrp/vehicles-wheels.txt", "# id front rear\r\n411 0.75 0.8\n429 1 1\nbad line\n");

        assertEquals(1, ModelPatcher.patchVehiclesIde(am, file));
        // Only 411's two values change; the CRLF, the spacing, the landstal row and the short 429
        // row stay as they were.
        assertEquals(ide.replace("-1, 0.7, 0.7, -1", "-1, 0.75, 0.8, -1"),
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
        // Without a wheel table asset nothing is patched.
        assertEquals(0, ModelPatcher.patchVehiclesIde(assets("other.txt", "x"), file));
    }
}
