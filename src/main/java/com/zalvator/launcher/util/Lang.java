package com.zalvator.launcher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * In-app language selection: Darja (default), Arabic, or English.
 */
public final class Lang {

    public static final String DZ = "dz";

    public static final String AR = "ar";
    public static final String EN = "en";

    private static final String PREFS = "amrp_lang";
    private static final String KEY = "lang";

    private Lang() {}

    public static String get(Context context) {
        try {
            // A stored code outside dz/ar/en reads back as DZ.
            String lang = prefs(context).getString(KEY, DZ);
            return valid(lang) ? lang : DZ;
        } catch (Exception e) {
            // a prefs read should never take the app down
            return DZ;
        }
    }

    public static void set(Context context, String lang) {
        // Unknown codes are ignored and leave the stored choice unchanged.
        if (!valid(lang)) return;
        prefs(context).edit().putString(KEY, lang).apply();
    }

    /**
     * The language code passed to the game: English when selected, otherwise Darja.
     */
    public static String gameCode(Context context) {
        // Arabic is passed to the game as "dz" too, so the game only ever receives "en" or "dz".
        return EN.equals(get(context)) ? EN : DZ;
    }

    public static boolean valid(String lang) {
        return DZ.equals(lang) || AR.equals(lang) || EN.equals(lang);
    }

    /** the locale a Context is wrapped with */
    public static Locale locale(String lang) {
        if (AR.equals(lang)) return new Locale("ar", "DZ");
        else if (EN.equals(lang)) return Locale.ENGLISH;
        // Anything other than AR or EN, null included, gets the Darja locale.
        return Locale.forLanguageTag("arq-Latn-DZ");
    }

    /**
     * base wrapped in a context carrying the selected language, also setting the
     * default locale and layout direction. Returns base unchanged when the wrap
     * throws; null for null.
     */
    public static Context wrap(Context base) {
        if (base == null) return null;
        try {
            String lang = get(base);
            Locale l = locale(lang);
            // This changes the process-wide default locale, not only the returned context.
            Locale.setDefault(l);
            Configuration cfg = new Configuration(base.getResources().getConfiguration());
            cfg.setLocale(l);
            // The direction follows the locale, so Arabic gives right-to-left layouts.
            cfg.setLayoutDirection(l);
            return base.createConfigurationContext(cfg);
        } catch (Exception e) {
            // fall back to the unwrapped context
            return base;
        }
    }

    private static SharedPreferences prefs(Context context) {
        // The application context keeps the same prefs file whichever context calls.
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
