/*
 * Checks that Lang keeps the chosen language, maps it to a game code and wraps a Context in its
 * locale. The first test walks the stored choice through valid, unknown and corrupt values; the
 * second checks each choice's locale and text direction.
 */
package com.zalvator.launcher.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LangTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void choiceIsKeptAndUnknownCodesIgnored() {
        // With nothing stored yet, the expected default is DZ, whose game code is "dz".
        assertEquals(Lang.DZ, Lang.get(app));
        assertEquals("dz", Lang.gameCode(app));
        Lang.set(app, Lang.EN);
        assertEquals(Lang.EN, Lang.get(app));
        assertEquals("en", Lang.gameCode(app));
        // "fr" is not one of the choices, so set leaves the stored EN in place.
        Lang.set(app, "fr");
        assertEquals(Lang.EN, Lang.get(app));
        Lang.set(app, Lang.AR);
        // AR and DZ share the game code "dz".
        assertEquals("dz", Lang.gameCode(app));
        // Writes an unknown value straight into the preferences Lang reads, bypassing set; get
        // must fall back to DZ instead of returning it.
        app.getSharedPreferences("amrp_lang", Context.MODE_PRIVATE).edit().putString("lang", "xx").commit();
        assertEquals(Lang.DZ, Lang.get(app));
    }

    @Test
    public void wrappedContextCarriesLocaleAndDirection() {
        Lang.set(app, Lang.AR);
        Context ar = Lang.wrap(app);
        assertEquals(new Locale("ar", "DZ"), ar.getResources().getConfiguration().getLocales().get(0));
        assertEquals(View.LAYOUT_DIRECTION_RTL, ar.getResources().getConfiguration().getLayoutDirection());
        Lang.set(app, Lang.EN);
        Context en = Lang.wrap(app);
        assertEquals(Locale.ENGLISH, en.getResources().getConfiguration().getLocales().get(0));
        assertEquals(View.LAYOUT_DIRECTION_LTR, en.getResources().getConfiguration().getLayoutDirection());
        assertEquals("arq", Lang.locale(Lang.DZ).getLanguage());
    }
}
