package com.zalvator.launcher.setup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A physical folder as a data source.
 *
 * No filtering beyond skipping `.part` files: the layout check decides
 * whether the content is usable.
 */
public final class FolderDataSource implements DataSource {

    private final File root;

    /**
     * The root is not checked here. A missing or unreadable root lists as empty.
     */
    public FolderDataSource(File root) { this.root = root; }

    @Override
    public List<Entry> list() {
        List<Entry> out = new ArrayList<>();
        walk(root, "", out, 0);
        return out;
    }

    private static void walk(File dir, String rel, List<Entry> out, int depth) {
        File[] files = dir.listFiles();
        // listFiles() is null for a non-directory or unreadable folder. Files are listed down to
        // eight subfolders below the root, and deeper ones are dropped.
        if (files == null || depth > 8) return;     // bounded depth guards against link loops
        for (File f : files) {
            // Relative names always use '/' whatever the platform, and match DataLayout's checks.
            String name = rel + f.getName();
            if (f.isDirectory()) walk(f, name + "/", out, depth + 1);
            else if (f.isFile() && !f.getName().endsWith(".part")) {
                // The size is taken at listing time and may be outdated when the file is opened.
                out.add(new Entry(name, f.length(), f));
            }
        }
    }

    @Override
    public InputStream open(Entry e) throws IOException {
        // A fresh stream each time.
        return new FileInputStream((File) e.handle);
    }

    @Override
    public String describe() { return "folder " + root; }

    @Override
    public void close() { /* nothing to close: no handle is kept */ }
}
