package com.zalvator.launcher.setup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Decides which GTA installs the device has and whether AMRP can use them. It does
 * not touch the Android installer API, so the decisions can be exercised by simply
 * constructing {@link GtaCandidate}s and asserting on the result.
 *
 * A candidate is runnable only when the SHA of its arm64 {@code libGTASA.so} matches
 * the one build AMRP's patches were made for. The package name plays no part in
 * that check.
 *
 * Classification is per candidate and then aggregated: one unusable install does
 * not hide a runnable one.
 */
public final class GtaDetection {

    /** Why a candidate is or is not a launch target. */
    public enum Reason {
        RUNNABLE,
        /** A Definitive Edition install: a different game, not the one AMRP patches. */
        DEFINITIVE_EDITION,
        /**
         * A 32-bit game library exists but no arm64 one does.
         */
        ARM32_ONLY,
        /** lib/arm64 exists and is not AMRP's build. */
        OTHER_BUILD,
        /** No game library on any known ABI. */
        NO_ENGINE
    }

    /** Aggregate outcome over every candidate on the device. */
    public enum State {
        /** A runnable engine and a data source both exist. */
        READY,
        /** A runnable engine exists but no data source does. */
        NO_DATA,
        /** Data exists but nothing runnable does. */
        DATA_ONLY,
        /** GTA installs exist and none of them is runnable with AMRP. */
        UNSUPPORTED,
        /** Nothing found. */
        NOT_FOUND
    }

    /**
     * The whole detection result. {@link #engine} is set in {@link State#READY} and
     * {@link State#NO_DATA}; {@link #data} in {@link State#READY} and {@link State#DATA_ONLY}.
     */
    public static final class Result {
        public final State state;
        public final GtaCandidate engine;
        public final DataSourceInfo data;

        /** Every candidate with its {@link Reason}, in scan order. */
        public final Map<GtaCandidate, Reason> candidates;

        /** The {@link DataSourceInfo#usable() usable} entries of the extra data sources passed in. */
        public final List<DataSourceInfo> extraData;

        /**
         * The collections are wrapped read-only. The wrappers are views over the lists and map
         * that classify builds and does not touch afterwards.
         */
        Result(State state, GtaCandidate engine, DataSourceInfo data,
                Map<GtaCandidate, Reason> candidates, List<DataSourceInfo> extraData) {
            this.state = state;
            this.engine = engine;
            this.data = data;
            this.candidates = Collections.unmodifiableMap(candidates);
            this.extraData = Collections.unmodifiableList(extraData);
        }

        @Override
        public String toString() {
            return state
                    + " engine=" + (engine == null ? null : engine.packageName)
                    + " data=" + data
                    + " candidates=" + candidates;
        }
    }

    private GtaDetection() {
    }

    /**
     * The reason for one candidate, judged on its library fingerprints.
     */
    public static Reason reason(GtaCandidate candidate, String acceptedArm64Sha) {
        // Definitive Edition is a different game, whatever its libraries look like.
        if (candidate.definitiveEdition) return Reason.DEFINITIVE_EDITION;
        // Only the arm64 fingerprint decides runnability, compared without regard to hex case. A
        // null accepted SHA never matches, so no candidate can be RUNNABLE.
        String arm64 = candidate.libGameSha.get(GtaCandidate.ABI_ARM64);
        if (arm64 != null && arm64.equalsIgnoreCase(acceptedArm64Sha)) return Reason.RUNNABLE;
        // An empty fingerprint counts as no arm64 library and falls through to the 32-bit check.
        if (arm64 != null && !arm64.isEmpty()) return Reason.OTHER_BUILD;
        if (candidate.has32()) return Reason.ARM32_ONLY;
        return Reason.NO_ENGINE;
    }

    /**
     * Classify every candidate and pick the engine and the data source AMRP should use.
     *
     * Among several runnable builds, one with its own data wins first, then the
     * {@code com.rockstargames.gtasa} package, then the highest version code.
     *
     * @param candidates       everything found on the device, in scan order
     * @param extraData        further data sources not tied to a candidate
     * @param acceptedArm64Sha libGTASA.so SHA AMRP's patches were built against
     */
    public static Result classify(List<GtaCandidate> candidates, List<DataSourceInfo> extraData,
            String acceptedArm64Sha) {
        // Insertion order keeps scan order, which Result.candidates promises.
        LinkedHashMap<GtaCandidate, Reason> classified = new LinkedHashMap<>();
        List<GtaCandidate> runnable = new ArrayList<>();
        for (GtaCandidate c : candidates) {
            Reason r = reason(c, acceptedArm64Sha);
            classified.put(c, r);
            if (r == Reason.RUNNABLE) runnable.add(c);
        }

        List<DataSourceInfo> extra = new ArrayList<>();
        // Unusable extras are dropped here, so they reach neither the data choice nor
        // Result.extraData.
        for (DataSourceInfo d : extraData) if (d.usable()) extra.add(d);

        // Data sources of every install except Definitive Edition ones.
        List<DataSourceInfo> baselines = new ArrayList<>();
        for (GtaCandidate c : candidates) {
            if (classified.get(c) == Reason.DEFINITIVE_EDITION) continue;
            for (DataSourceInfo d : c.dataSources) if (d.usable()) baselines.add(d);
        }
        // Extra sources join the list, except our own folder, which goes last.
        List<DataSourceInfo> ownLast = new ArrayList<>();
        for (DataSourceInfo d : extra) {
            (d.kind == DataSourceInfo.Kind.OWN_FOLDER ? ownLast : baselines).add(d);
        }
        // User-picked folders first; the sort is stable for the rest.
        baselines.sort((a, b) -> Integer.compare(
                a.kind == DataSourceInfo.Kind.USER_FOLDER ? 0 : 1,
                b.kind == DataSourceInfo.Kind.USER_FOLDER ? 0 : 1));
        // Own-folder sources are added after the sort, so they stay behind even non-user sources.
        baselines.addAll(ownLast);

        if (!runnable.isEmpty()) {
            // ENGINE_ORDER puts the preferred install first. Ties keep scan order because
            // List.sort is stable.
            runnable.sort(ENGINE_ORDER);
            GtaCandidate chosen = runnable.get(0);
            DataSourceInfo data = chosen.ownData();
            // Without its own data, the engine borrows the best baseline, which may belong to
            // another install or be an extra folder.
            if (data == null && !baselines.isEmpty()) data = baselines.get(0);
            return new Result(data != null ? State.READY : State.NO_DATA, chosen, data, classified, extra);
        }
        // No runnable engine here. Any usable data still reports DATA_ONLY, whatever the
        // candidates' reasons.
        if (!baselines.isEmpty()) {
            return new Result(State.DATA_ONLY, null, baselines.get(0), classified, extra);
        }
        // Installs exist but none is usable: that is not the same as the game missing.
        if (!candidates.isEmpty()) return new Result(State.UNSUPPORTED, null, null, classified, extra);
        // Reached only with an empty candidate list and no usable extra data source.
        return new Result(State.NOT_FOUND, null, null, classified, extra);
    }

    /**
     * Every comparison passes b before a, so true or larger values sort first.
     */
    private static final Comparator<GtaCandidate> ENGINE_ORDER = (a, b) -> {
        // An install with its own data comes first.
        int byOwnData = Boolean.compare(b.ownData() != null, a.ownData() != null);
        if (byOwnData != 0) return byOwnData;
        // Then the Google Play package.
        int byStore = Boolean.compare(GtaCandidate.PLAY_PACKAGE.equals(b.packageName),
                GtaCandidate.PLAY_PACKAGE.equals(a.packageName));
        if (byStore != 0) return byStore;
        // Then the newest version.
        return Long.compare(b.versionCode, a.versionCode);
    };
}
