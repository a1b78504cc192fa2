/*
 * Checks GtaDetection, which gives each installed candidate a Reason by comparing its arm64 engine
 * library hash with the expected SHA, then picks an engine, a data source and an overall State
 * from the candidates and any extra folders. The helpers build candidates with a version and an
 * optional arm64 hash, and data sources whose layout is complete. Tests cover the reason order,
 * engine preference, data preference and the GtaCandidate and DataSourceInfo helpers used by the
 * classification.
 */
package com.zalvator.launcher.setup;

import static com.zalvator.launcher.setup.DataSourceInfo.Kind;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GtaDetectionTest {

    private static final String SHA = "ABCDEF";
    /**
     * Holds every required file under the empty prefix, so sources built by data() are usable.
     */
    private static final DataLayout.Result COMPLETE = DataLayout.check(Arrays.asList("data/gta.dat",
            "data/vehicles.ide", "texdb/gta3.img", "anim/ped.ifp", "text/american.gxt"));

    private static DataSourceInfo data(Kind kind, String where) {
        return new DataSourceInfo(kind, where, true, COMPLETE);
    }

    /**
     * With a null arm64Sha no arm64 entry is recorded at all, which differs from an empty hash.
     */
    private static GtaCandidate game(String pkg, long version, String arm64Sha) {
        GtaCandidate c = new GtaCandidate(pkg);
        c.versionCode = version;
        if (arm64Sha != null) c.libGameSha.put(GtaCandidate.ABI_ARM64, arm64Sha);
        return c;
    }

    @Test
    public void eachCandidateGetsItsReason() {
        GtaCandidate de = game("com.rockstargames.gtasa.de", 1, SHA);
        de.definitiveEdition = true;
        GtaCandidate arm32 = game("a", 1, null);
        arm32.libGameSha.put(GtaCandidate.ABI_ARM32, "");
        // A definitive edition is refused even with a matching hash; "abcdef" still counts as
        // runnable, so the hash match ignores case; a different hash, or no expected hash, gives
        // OTHER_BUILD; only an arm32 library gives ARM32_ONLY; an empty arm64 hash gives
        // NO_ENGINE.
        assertEquals(GtaDetection.Reason.DEFINITIVE_EDITION, GtaDetection.reason(de, SHA));
        assertEquals(GtaDetection.Reason.RUNNABLE, GtaDetection.reason(game("b", 1, "abcdef"), SHA));
        assertEquals(GtaDetection.Reason.OTHER_BUILD, GtaDetection.reason(game("c", 1, "0123"), SHA));
        assertEquals(GtaDetection.Reason.ARM32_ONLY, GtaDetection.reason(arm32, SHA));
        assertEquals(GtaDetection.Reason.NO_ENGINE, GtaDetection.reason(game("d", 1, ""), SHA));
        assertEquals(GtaDetection.Reason.OTHER_BUILD, GtaDetection.reason(game("e", 1, SHA), null));
    }

    @Test
    public void engineWithOwnDataThenPlayPackageThenNewest() {
        GtaCandidate old = game("com.x.old", 5, SHA);
        GtaCandidate play = game(GtaCandidate.PLAY_PACKAGE, 1, SHA);
        GtaCandidate newest = game("com.x.new", 9, SHA);
        // With no data anywhere, the PLAY_PACKAGE candidate is picked over the newer version 9,
        // and the state is NO_DATA.
        GtaDetection.Result r = GtaDetection.classify(Arrays.asList(old, play, newest),
                Collections.emptyList(), SHA);
        assertSame(play, r.engine);
        assertEquals(GtaDetection.State.NO_DATA, r.state);

        DataSourceInfo own = data(Kind.APK, "com.x.old");
        // The unreadable OBB comes first but is passed over, and the usable APK source makes old,
        // the engine with its own data, win over the play package.
        old.dataSources.add(DataSourceInfo.unreadable(Kind.OBB, "/obb"));
        old.dataSources.add(own);
        r = GtaDetection.classify(Arrays.asList(old, play, newest), Collections.emptyList(), SHA);
        assertSame(old, r.engine);
        assertSame(own, r.data);
        assertEquals(GtaDetection.State.READY, r.state);

        // Without old the play package wins; without the play package, old, which still carries
        // its own data, beats version 9.
        r = GtaDetection.classify(Arrays.asList(play, newest), Collections.emptyList(), SHA);
        assertSame(play, r.engine);
        r = GtaDetection.classify(Arrays.asList(old, newest), Collections.emptyList(), SHA);
        assertSame(old, r.engine);
    }

    @Test
    public void dataChoiceUserFolderFirstOwnFolderLastDefinitiveNever() {
        GtaCandidate de = game("com.x.de", 1, null);
        de.definitiveEdition = true;
        de.dataSources.add(data(Kind.APK, "de"));
        GtaCandidate other = game("com.x.other", 1, "0123");
        DataSourceInfo otherData = data(Kind.OBB, "other");
        other.dataSources.add(otherData);
        DataSourceInfo ownFolder = data(Kind.OWN_FOLDER, "own");
        DataSourceInfo userFolder = data(Kind.USER_FOLDER, "user");
        DataSourceInfo broken = new DataSourceInfo(Kind.USER_FOLDER, "half", true,
                DataLayout.check(Collections.singletonList("data/gta.dat")));
        List<DataSourceInfo> extra = Arrays.asList(ownFolder, broken, userFolder);

        // No candidate is runnable, so the state is DATA_ONLY; the user folder is chosen over the
        // other build's OBB and the own folder, the definitive edition's data is never used, and
        // extraData keeps the usable extras in order without the broken one.
        GtaDetection.Result r = GtaDetection.classify(Arrays.asList(de, other), extra, SHA);
        assertEquals(GtaDetection.State.DATA_ONLY, r.state);
        assertSame(userFolder, r.data);
        assertEquals(Arrays.asList(ownFolder, userFolder), r.extraData);

        // With a runnable engine the state is READY, and another candidate's OBB is chosen over
        // the own folder; the reason found for each candidate is kept in candidates.
        r = GtaDetection.classify(Arrays.asList(de, other, game("run", 1, SHA)),
                Collections.singletonList(ownFolder), SHA);
        assertEquals(GtaDetection.State.READY, r.state);
        assertSame(otherData, r.data);
        assertEquals(GtaDetection.Reason.OTHER_BUILD, r.candidates.get(other));

        // Only a definitive edition gives UNSUPPORTED with no data; no candidates with only a
        // partial folder gives NOT_FOUND.
        r = GtaDetection.classify(Collections.singletonList(de), Collections.emptyList(), SHA);
        assertEquals(GtaDetection.State.UNSUPPORTED, r.state);
        assertNull(r.data);
        assertEquals(GtaDetection.State.NOT_FOUND,
                GtaDetection.classify(Collections.emptyList(), Collections.singletonList(broken), SHA).state);
    }

    @Test
    public void candidateStoreDefinitiveAndInfo() {
        // The store comes from the installer package name: the shell and a vendor installer count
        // as FILE, an unknown installer as OTHER, and an empty name as UNKNOWN.
        assertEquals(GtaCandidate.Store.GOOGLE_PLAY, GtaCandidate.storeOf("com.android.vending"));
        assertEquals(GtaCandidate.Store.FILE, GtaCandidate.storeOf("com.android.shell"));
        assertEquals(GtaCandidate.Store.FILE, GtaCandidate.storeOf("com.miui.PackageInstaller"));
        assertEquals(GtaCandidate.Store.OTHER, GtaCandidate.storeOf("com.example.market"));
        assertEquals(GtaCandidate.Store.UNKNOWN, GtaCandidate.storeOf(""));
        // A definitive edition is recognised by its package name or by an arm64 libUE4.so entry,
        // but not by libGame.so.
        assertTrue(GtaCandidate.looksDefinitive("com.rockstargames.gtasa.DefinitiveEdition",
                Collections.emptyList()));
        assertTrue(GtaCandidate.looksDefinitive("com.x", Arrays.asList("lib/arm64-v8a/libUE4.so")));
        assertFalse(GtaCandidate.looksDefinitive("com.x", Arrays.asList("lib/arm64-v8a/libGame.so")));
        assertTrue(game("com.rockstargames.gtasa", 1, null).rockstar());

        // An unreadable source is never usable, reports nothing missing, and prints as
        // KIND:where(unreadable).
        DataSourceInfo gone = DataSourceInfo.unreadable(Kind.OBB, "/obb/main.obb");
        assertFalse(gone.usable());
        assertTrue(gone.missing().isEmpty());
        assertEquals("OBB:/obb/main.obb(unreadable)", gone.toString());
        DataSourceInfo half = new DataSourceInfo(Kind.APP_FOLDER, "/f", true,
                DataLayout.check(Collections.singletonList("data/gta.dat")));
        assertFalse(half.usable());
        // A readable but partial source lists every required path it lacks, in a fixed order.
        assertEquals(Arrays.asList("data/vehicles.ide", "texdb/gta3.img", "anim/", "text/"), half.missing());
    }
}
