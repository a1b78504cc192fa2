package com.zalvator.launcher.setup;

import java.util.ArrayList;
import java.util.List;

/**
 * A place where the game data *might* be, with what was measured about it.
 *
 * Unreadable places are recorded too, so they can be reported.
 */
public final class DataSourceInfo {

    /**
     * Where a candidate was looked for. It decides the wording in DetectionText.
     */
    public enum Kind { APK, OBB, APP_FOLDER, USER_FOLDER, OWN_FOLDER }

    public final Kind kind;

    /** Path, or package for an APK. */
    public final String location;

    /** Opening it worked. Not readable does not mean without data: it is unknown. */
    public final boolean readable;

    /** Content verdict. Absent if it is not readable: it cannot be judged. */
    public final DataLayout.Result layout;

    /** Package owning the source, when known. */
    public String ownerPackage;

    /** The opened source, if any. Transient: a live handle is not serialized. */
    public transient DataSource source;

    /**
     * layout may be null, and it is null whenever readable is false.
     */
    public DataSourceInfo(Kind kind, String location, boolean readable, DataLayout.Result layout) {
        this.kind = kind;
        this.location = location;
        this.readable = readable;
        this.layout = layout;
    }

    /**
     * With no layout, usable() is false and missing() is empty. An unreadable place therefore
     * reports nothing missing.
     */
    public static DataSourceInfo unreadable(Kind kind, String location) {
        return new DataSourceInfo(kind, location, false, null);
    }

    /** Readable and complete in content. */
    public boolean usable() { return readable && layout != null && layout.valid(); }

    /** What is absent; empty if it has everything or did not answer. */
    public List<String> missing() { return layout == null ? new ArrayList<>() : layout.missing; }

    @Override
    public String toString() {
        // For example "OBB:/path (unreadable)", or the location followed by the layout verdict.
        return kind + ":" + location + (readable ? "" : "(unreadable)") + (layout != null ? " " + layout : "");
    }
}
