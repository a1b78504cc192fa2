package com.zalvator.launcher.setup;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The game data, wherever it comes from: an APK, an OBB, a flat zip, a folder.
 *
 * All sources are listed and read the same way, so detection and extraction
 * do not depend on the kind of place.
 *
 * No Android import: usable off-device.
 */
public interface DataSource extends Closeable {

    /**
     * One file in a source, as returned by list().
     */
    final class Entry {
        public final String name;
        public final long size;
        /** What `open` works on: opaque to the caller. */
        final Object handle;

        /**
         * name and size are stored as given. The handle is set by the source and read back only by
         * its own open().
         */
        public Entry(String name, long size, Object handle) {
            this.name = name;
            this.size = size;
            this.handle = handle;
        }
    }

    /** Files in the source. Does not open any of them. */
    List<Entry> list() throws IOException;

    /** Opens a stream on one entry. */
    InputStream open(Entry e) throws IOException;

    /** Human-readable description, for logs. */
    String describe();

    /** The entry names, for the layout check. */
    static List<String> names(List<Entry> entries) {
        // Keeps list order and drops sizes and handles.
        List<String> out = new ArrayList<>(entries.size());
        for (Entry e : entries) out.add(e.name);
        return out;
    }
}
