package com.zalvator.launcher.setup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Decides from entry names alone whether a source holds a complete game
 * dataset, before anything is copied.
 *
 *   · `data/gta.dat`, `data/vehicles.ide` and a `gta3.img` are required.
 *   · anim/ and text/ must contain files, not just exist as directories.
 *
 * Pure Java: no Android dependency.
 */
public final class DataLayout {

    /**
     * Static helpers only.
     */
    private DataLayout() {}

    /** Files a complete dataset must contain, relative to its root. */
    static final String[] REQUIRED = {"data/gta.dat", "data/vehicles.ide"};

    /** gta3.img is accepted under either texdb/ or models/. */
    static final String[] GTA3_IMG = {"texdb/gta3.img", "models/gta3.img"};

    /** Directories that must contain at least one file. */
    static final String[] REQUIRED_DIRS = {"anim/", "text/"};

    /** Top-level sections deployed from the dataset. */
    static final String[] DATA_DIRS = {"anim/", "audio/", "data/", "models/", "texdb/", "text/", "textures/"};

    public static final class Result {
        /** Prefix to strip, "" if the archive is rooted, null if unrecognized. */
        public final String prefix;
        /** What is missing to have a complete game. Empty = satisfied. */
        public final List<String> missing;

        Result(String prefix, List<String> missing) {
            this.prefix = prefix;
            // This is a read-only view of the list passed in. That list must not change after
            // construction.
            this.missing = Collections.unmodifiableList(missing);
        }

        /** A root was found and nothing is missing. */
        public boolean valid() { return prefix != null && missing.isEmpty(); }

        @Override
        public String toString() {
            return valid() ? "layout@'" + prefix + "'" : "invalid" + missing;
        }
    }

    /**
     * Does this archive hold a complete game? Answers before any extraction.
     *
     * @param names  entry names, as listed by a DataSource
     */
    public static Result check(Collection<String> names) {
        Set<String> lower = new HashSet<>();
        // Names are matched case-insensitively with '/' separators. Names that differ only in case
        // collapse to one.
        for (String n : names) lower.add(n.replace('\\', '/').toLowerCase(Locale.ROOT));

        // The root is located by gta.dat; everything else is checked relative to it.
        String prefix = null;
        for (String n : lower) {
            if (n.endsWith("data/gta.dat")) {
                // The rest must be empty or end in '/'. "gta/data/gta.dat" gives the root "gta/",
                // while "xdata/gta.dat" is rejected.
                String p = n.substring(0, n.length() - "data/gta.dat".length());
                // Several copies: the shortest prefix is taken as the root.
                if ((p.isEmpty() || p.endsWith("/"))
                        && (prefix == null || p.length() < prefix.length())) prefix = p;
            }
        }

        List<String> missing = new ArrayList<>();
        // With no root, only data/gta.dat is reported; the other requirements are not checked.
        if (prefix == null) {
            missing.add("data/gta.dat");
            return new Result(null, missing);
        }

        for (String r : REQUIRED) if (!lower.contains(prefix + r)) missing.add(r);
        boolean img = false;
        for (String g : GTA3_IMG) img |= lower.contains(prefix + g);
        // Either location satisfies the check, but a gap is always reported under texdb/.
        if (!img) missing.add("texdb/gta3.img");

        // A directory counts only if it holds at least one file.
        for (String d : REQUIRED_DIRS) {
            boolean hasFile = false;
            for (String n : lower) {
                // The length test skips the directory entry itself, and the '/' test skips
                // subdirectory entries. Files nested deeper still count.
                if (n.startsWith(prefix + d) && n.length() > (prefix + d).length()
                        && !n.endsWith("/")) {
                    hasFile = true; break;
                }
            }
            if (!hasFile) missing.add(d);
        }
        // The prefix is in lower case, so callers must compare it case-insensitively, as dataPath
        // does.
        return new Result(prefix, missing);
    }

    /**
     * The path to deploy, with the wrapping prefix removed, or null if the
     * entry does not belong to the game.
     */
    public static String dataPath(String entryName, String prefix) {
        String n = entryName.replace('\\', '/');
        // Case-insensitive, because check() returns a lower-cased prefix.
        if (!n.toLowerCase(Locale.ROOT).startsWith(prefix.toLowerCase(Locale.ROOT))) return null;
        // Cut from the original name, so the deployed path keeps the entry's casing.
        String rel = n.substring(prefix.length());
        // The root entry itself, or a directory entry.
        if (rel.isEmpty() || rel.endsWith("/")) return null;       // pure directory
        for (String seg : rel.split("/")) if (seg.equals("..")) return null; // must stay inside the dataset

        String l = rel.toLowerCase(Locale.ROOT);
        boolean known = false;
        // Only the section test is lower-cased. The returned path keeps the original case.
        for (String d : DATA_DIRS) if (l.startsWith(d)) { known = true; break; }
        // Top-level .ini/.txt files are kept; nested ones are not.
        if (!known && !l.contains("/")
                && (l.endsWith(".ini") || l.endsWith(".txt"))) known = true;
        return known ? rel : null;
    }

    /**
     * Keeps .obb and .zip archives at most one folder deep, ordered patch OBBs
     * first, then main OBBs, other OBBs, then zips; newest version first within
     * a rank.
     */
    public static List<String> orderArchives(Collection<String> names) {
        List<String> out = new ArrayList<>();
        for (String n : names) {
            String l = n.replace('\\', '/').toLowerCase(Locale.ROOT);
            // "a.obb" and "dir/a.obb" are kept, "a/b/c.obb" is not. The original name is added,
            // not the lower-cased one.
            if (l.chars().filter(ch -> ch == '/').count() > 1) continue; // too deeply nested
            if (l.endsWith(".obb") || l.endsWith(".zip")) out.add(n);
        }
        out.sort((a, b) -> {
            int ra = archiveRank(a), rb = archiveRank(b);
            if (ra != rb) return Integer.compare(ra, rb);
            long va = obbVersion(a), vb = obbVersion(b);
            // Archives with no version compare as 0 and tie with each other.
            if (va != vb) return Long.compare(vb, va);              // newest first
            // Case-sensitive on the original names, so equal keys always sort the same way.
            return a.compareTo(b);                                  // determinism
        });
        return out;
    }

    private static String baseName(String n) {
        String l = n.replace('\\', '/').toLowerCase(Locale.ROOT);
        int i = l.lastIndexOf('/');
        return i < 0 ? l : l.substring(i + 1);
    }

    private static int archiveRank(String n) {
        String b = baseName(n);
        if (b.startsWith("patch.") && b.endsWith(".obb")) return 0;
        if (b.startsWith("main.") && b.endsWith(".obb")) return 1;
        if (b.endsWith(".obb")) return 2;
        return 3;
    }

    /** "main.<version>.<package>.obb" → version. 0 when there is no number. */
    static long obbVersion(String n) {
        // "main.12.pkg.obb" gives 12. "data.zip" has too few parts and gives 0, and a non-numeric
        // second part gives 0.
        String[] p = baseName(n).split("\\.");
        if (p.length < 3) return 0;
        try { return Long.parseLong(p[1]); } catch (NumberFormatException e) { return 0; }
    }
}
