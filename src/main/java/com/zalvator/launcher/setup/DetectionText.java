/*
 * Turns a detection scan into the text of the setup screen. `title` maps the detection state to a
 * string resource. `body` lists each candidate with its store and why it did or did not qualify,
 * then names the engine and the data source that were chosen. When no data was chosen, it
 * describes the failed sources of every candidate and of the scanned folders instead, and it ends
 * with advice for the state. The helpers `where`, `store` and `reason` each turn one enum value
 * into a localized string.
 */
package com.zalvator.launcher.setup;

import android.content.Context;

import com.zalvator.game.R;

import java.util.List;
import java.util.Map;

/**
 * Writes what was found and under which conditions.
 *
 * Each candidate says *why* it did or did not qualify.
 */
public final class DetectionText {

    private DetectionText() {}

    /** The state's title. */
    public static int title(GtaDetection.State s) {
        // Any state not listed here falls to the not-found title.
        switch (s) {
            case READY:       return R.string.gta_title_ready;
            case NO_DATA:     return R.string.gta_title_no_data;
            case DATA_ONLY:   return R.string.gta_title_data_only;
            case UNSUPPORTED: return R.string.gta_title_unsupported;
            default:          return R.string.gta_title_not_found;
        }
    }

    /** The body: what was found, then what it implies. */
    public static String body(Context ctx, GameLocator.Scan scan) {
        GtaDetection.Result r = scan.result;
        StringBuilder s = new StringBuilder();

        // The header and the candidate lines appear only when there is at least one candidate, and
        // the blank line separates them from the engine and data lines.
        if (!r.candidates.isEmpty()) {
            s.append(ctx.getString(R.string.gta_found_header));
            for (Map.Entry<GtaCandidate, GtaDetection.Reason> e : r.candidates.entrySet()) {
                GtaCandidate g = e.getKey();
                // An empty label is replaced by the fixed game name, so each line still names the
                // game beside its version, package, store and detection reason.
                s.append('\n').append(ctx.getString(R.string.gta_candidate,
                        g.label.isEmpty() ? "GTA San Andreas" : g.label,
                        g.versionName, g.packageName, store(ctx, g), reason(ctx, g, e.getValue())));
            }
            s.append("\n\n");
        }

        if (r.engine != null) {
            s.append(ctx.getString(R.string.gta_engine_used,
                    r.engine.packageName, r.engine.versionName)).append('\n');
        }

        if (r.data != null) {
            s.append(ctx.getString(R.string.gta_data_used, where(ctx, r.data))).append('\n');
        } else {
            // No data chosen: say what the sources *were* — readable or not.
            for (GtaCandidate g : r.candidates.keySet()) {
                problems(ctx, g.dataSources, s);
            }
            // The scan's own folders go through the same filter after the candidates' sources, so
            // usable ones stay silent here too.
            problems(ctx, scan.folders, s);
        }

        s.append('\n');
        // UNSUPPORTED, like any state not listed, gets the not-found advice, even though `title`
        // gives it its own title.
        switch (r.state) {
            case READY:     s.append(ctx.getString(R.string.gta_advice_ready)); break;
            case NO_DATA:   s.append(ctx.getString(R.string.gta_advice_no_data)); break;
            case DATA_ONLY: s.append(ctx.getString(R.string.gta_advice_data_only)); break;
            default:        s.append(ctx.getString(R.string.gta_advice_not_found)); break;
        }
        // Trimming drops stray edge newlines; with no candidates, engine, data or problems, the
        // text would otherwise start with the lone newline appended before the advice.
        return s.toString().trim();
    }

    /** Describes each unusable source and what it lacks. */
    private static void problems(Context ctx, List<DataSourceInfo> places, StringBuilder s) {
        for (DataSourceInfo d : places) {
            // Only sources that failed are described.
            if (d.usable()) continue;
            // Folders the user picked get their own wording: a readable one lists what it lacks,
            // and an unreadable one gets a message that does not name its path.
            if (d.kind == DataSourceInfo.Kind.USER_FOLDER) {
                s.append(d.readable
                        ? ctx.getString(R.string.gta_data_folder_bad, d.location,
                        String.join(", ", d.missing()))
                        : ctx.getString(R.string.gta_data_folder_lost))
                  .append('\n');
                continue;
            }
            if (!d.readable) {
                s.append(ctx.getString(R.string.gta_data_unreadable, d.location)).append('\n');
            } else if (d.layout != null && d.layout.prefix != null) {
                s.append(ctx.getString(R.string.gta_data_incomplete,
                        where(ctx, d), String.join(", ", d.missing()))).append('\n');
            }
        }
    }

    /** Where a source was found. */
    static String where(Context ctx, DataSourceInfo d) {
        switch (d.kind) {
            case APK:         return ctx.getString(R.string.gta_data_apk, d.location);
            case OBB:         return ctx.getString(R.string.gta_data_obb, d.location);
            case APP_FOLDER:  return ctx.getString(R.string.gta_data_app_folder, d.location);
            case USER_FOLDER: return ctx.getString(R.string.gta_data_user_folder, d.location);
            // OWN_FOLDER, and any kind not listed, uses a message without a location.
            default:          return ctx.getString(R.string.gta_data_own_folder);
        }
    }

    static String store(Context ctx, GtaCandidate g) {
        switch (g.store()) {
            case GOOGLE_PLAY:   return ctx.getString(R.string.gta_store_google_play);
            case AMAZON:        return ctx.getString(R.string.gta_store_amazon);
            case GALAXY_STORE:  return ctx.getString(R.string.gta_store_galaxy);
            case APPGALLERY:    return ctx.getString(R.string.gta_store_appgallery);
            case FILE:          return ctx.getString(R.string.gta_store_file);
            // Only an unrecognized installer is quoted by name; a null or unlisted store reads as
            // unknown.
            case OTHER:         return ctx.getString(R.string.gta_store_other, g.installer);
            default:            return ctx.getString(R.string.gta_store_unknown);
        }
    }

    static String reason(Context ctx, GtaCandidate g, GtaDetection.Reason r) {
        switch (r) {
            case RUNNABLE:            return ctx.getString(R.string.gta_reason_runnable);
            case DEFINITIVE_EDITION:  return ctx.getString(R.string.gta_reason_definitive);
            case ARM32_ONLY:          return ctx.getString(R.string.gta_reason_arm32);
            // Only OTHER_BUILD quotes the candidate's version; any reason not listed reads as
            // having no engine.
            case OTHER_BUILD:         return ctx.getString(R.string.gta_reason_other_build, g.versionName);
            default:                  return ctx.getString(R.string.gta_reason_no_engine);
        }
    }
}
