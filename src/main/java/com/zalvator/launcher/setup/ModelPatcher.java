package com.zalvator.launcher.setup;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Writes AMRP's replacement models into gta3.img and the matching wheel values
 * into vehicles.ide.
 *
 * gta3.img is patched in place rather than rebuilt: each replacement is appended
 * at the end of the archive and its IMG v2 directory entry (offset and size in
 * sectors) is repointed at it, so nothing else in the archive moves.
 */
final class ModelPatcher {

    private static final String TAG = "AMRP-Models";
    private static final String DIR = "amrp/models";
    private static final int SECTOR = 2048;

    private ModelPatcher() {}

    /**
     * Appends every asset in {@link #DIR} into {@code imgFile} and repoints its
     * directory entry at them. Returns how many models were replaced.
     *
     * Appending never moves any other entry. Replacing the same model twice leaves
     * the earlier copy in the file as unused sectors.
     */
    static int apply(AssetManager assets, File imgFile) throws IOException {
        String[] names = assets.list(DIR);
        if (names == null || names.length == 0 || !imgFile.isFile()) return 0;

        int replaced = 0;
        try (RandomAccessFile img = new RandomAccessFile(imgFile, "rw")) {
            byte[] magic = new byte[8];
            // The 8-byte header is "VER2" followed by a little-endian entry count. The 32-byte
            // directory entries follow it.
            img.readFully(magic);
            if (magic[0] != 'V' || magic[1] != 'E' || magic[2] != 'R' || magic[3] != '2') {
                throw new IOException("gta3.img is not IMG v2");
            }
            int count = ByteBuffer.wrap(magic, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();

            byte[] directory = new byte[count * 32];
            img.readFully(directory);
            Map<String, Integer> index = new HashMap<>();
            for (int i = 0; i < count; i++) {
                int len = 0;
                while (len < 24 && directory[i * 32 + 8 + len] != 0) len++;
                // Matching ignores case. If two entries share a name, the later slot overwrites
                // the earlier one in the index and only that slot is repointed.
                index.put(new String(directory, i * 32 + 8, len, StandardCharsets.ISO_8859_1)
                        .toLowerCase(Locale.ROOT), i);
            }

            for (String fileName : names) {
                Integer slot = index.get(fileName.toLowerCase(Locale.ROOT));
                if (slot == null) {
                    Log.w(TAG, fileName + ": no such entry in gta3.img");
                    continue;
                }
                byte[] dff;
                try (InputStream in = assets.open(DIR + "/" + fileName)) {
                    dff = readAll(in);
                }

                // IMG entries are addressed in whole sectors.
                int sectors = (dff.length + SECTOR - 1) / SECTOR;
                // At 2048 bytes per sector this limit is about 128 MiB per entry.
                if (sectors > 0xFFFF) {
                    // The size field is 16-bit.
                    Log.w(TAG, fileName + ": too big for an IMG v2 entry");
                    continue;
                }
                // Appending starts at the next sector boundary. A 10000-byte file gives offset 5
                // (byte 10240).
                long offsetSectors = (img.length() + SECTOR - 1) / SECTOR;
                img.seek(offsetSectors * SECTOR);
                img.write(dff);
                // The padding leaves the file ending on a sector boundary, so the next append
                // lands right after this model.
                img.write(new byte[sectors * SECTOR - dff.length]);

                ByteBuffer entry = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
                entry.putInt((int) offsetSectors);
                entry.putShort((short) sectors);   // size used by the streamer
                entry.putShort((short) 0);         // archive size, left at 0
                // The offset and size fields are the first 8 bytes of the entry, located after the
                // 8-byte header.
                img.seek((long) slot * 32 + 8);
                img.write(entry.array());

                Log.i(TAG, fileName + ": " + sectors + " sectors at " + offsetSectors);
                replaced++;
            }
        }
        return replaced;
    }

    /**
     * Rewrites columns 12 and 13 of every vehicles.ide row listed in
     * {@code amrp/vehicles-wheels.txt}. Returns how many rows were changed.
     */
    static int patchVehiclesIde(AssetManager assets, File ideFile) throws IOException {
        // first column of the row -> {column 12, column 13}
        Map<String, String[]> wheels = new HashMap<>();
        try (InputStream in = assets.open("amrp/vehicles-wheels.txt")) {
            // Splitting on "\n" and then trimming also strips a trailing "\r". Blank lines, lines
            // starting with "#" and lines without exactly three fields are skipped. A repeated id
            // keeps its last values.
            for (String line : new String(readAll(in), StandardCharsets.ISO_8859_1).split("\n")) {
                String[] f = line.trim().split("\\s+");
                if (f.length == 3 && !f[0].startsWith("#")) {
                    wheels.put(f[0], new String[]{f[1], f[2]});
                }
            }
        } catch (IOException ignored) {
            return 0; // no table, nothing to do
        }
        if (wheels.isEmpty() || !ideFile.isFile()) return 0;

        String[] lines;
        try (InputStream in = new FileInputStream(ideFile)) {
            // The -1 limit keeps trailing empty strings, so a final newline survives the rejoin.
            lines = new String(readAll(in), StandardCharsets.ISO_8859_1).split("\n", -1);
        }
        int rows = 0;
        for (int i = 0; i < lines.length; i++) {
            // The -1 limit keeps trailing empty columns, so an unchanged row rejoins byte for
            // byte.
            String[] c = lines[i].split(",", -1);
            // Rows with fewer than 15 columns are left alone. Only longer rows have columns 12 and
            // 13 with more after them.
            if (c.length < 15) continue;
            // Ids match the trimmed first column exactly, including case.
            String[] w = wheels.get(c[0].trim());
            if (w == null) continue;
            // Each new value is written after a single space. Other columns keep their original
            // spacing.
            c[12] = " " + w[0];
            c[13] = " " + w[1];
            lines[i] = String.join(",", c);
            rows++;
            Log.i(TAG, "vehicles.ide " + c[0].trim() + ": wheels " + w[0] + " " + w[1]);
        }
        // The file is latin-1 and is written back in the same encoding.
        if (rows > 0) {
            // The file is truncated and rewritten only when at least one row changed.
            try (OutputStream out = new FileOutputStream(ideFile)) {
                out.write(String.join("\n", lines).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return rows;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
