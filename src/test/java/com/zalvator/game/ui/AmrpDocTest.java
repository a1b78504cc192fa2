/*
 * Tests AmrpDoc, the document and card overlay, against a real activity and the native library
 * log. Lines starting h| name a template, set = fields, show it with !, push an update with . and
 * close it with x; n| lines show a timed card. Rendering waits until the WebView page has finished
 * loading. Closing sends the template's close command to the engine, and the page can send
 * commands and close through the AmrpNative JavaScript bridge. Each test compares the engine log
 * since the mark taken in start.
 */
package com.zalvator.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvator.game.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AmrpDocTest {

    private Activity activity;
    private AmrpDoc doc;
    private WebView web;
    private long mark;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // AmrpDoc calls native methods, so the libraries have to be loaded before it is built.
        GameHost.loadEngine(activity);
        doc = new AmrpDoc(activity);
        web = GameHost.field(doc, "web");
        mark = GameHost.logMark();
    }

    private void lines(String... lines) {
        for (String l : lines) doc.onLine(l);
    }

    private String engine() throws Exception {
        return GameHost.logSince(mark);
    }

    @Test
    public void documentRendersOnceLoadedUpdatesAndClosesWithItsCommand() throws Exception {
        assertEquals("file:///android_asset/amrp/doc/doc.html", shadowOf(web).getLastLoadedUrl());
        // Everything after the key is the value, so "a|b" survives intact; "h|=|bad" has no value
        // and is dropped, as the rendered JSON shows.
        lines("h|dlg", "h|=|id|7", "h|=|body|a|b", "h|=|bad", "h|!");
        assertTrue(doc.isOpen());
        // Nothing is evaluated until the page finishes; the render waits for onPageFinished below.
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals("AMRP.render(\"dlg\",{\"id\":\"7\",\"body\":\"a|b\"})",
                shadowOf(web).getLastEvaluatedJavascript());

        // "." sends update with all the fields so far: the id is kept and the body is replaced.
        lines("h|=|body|c", "h|.");
        assertEquals("AMRP.update&&AMRP.update(\"dlg\",{\"id\":\"7\",\"body\":\"c\"})",
                shadowOf(web).getLastEvaluatedJavascript());

        lines("h|x");
        assertFalse(doc.isOpen());
        // Opening a full-width document logs 2147483647 (Integer.MAX_VALUE) as the right edge,
        // then open true; closing logs open false and sends the close command with the id field.
        assertEquals("nativeDocRight 2147483647\nnativeDocOpen true\nnativeDocOpen false\n"
                + "nativeSend /_ui dlg close 7\n", engine());
        mark = GameHost.logMark();
        // A second x while closed sends no command and logs only open false; "." then clears the
        // page.
        lines("h|x", "h|.");
        assertEquals("AMRP.clear&&AMRP.clear()", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals("nativeDocOpen false\n", engine());
    }

    @Test
    public void eachTemplateClosesWithItsOwnCommand() throws Exception {
        // Per the expected output, trunk closes with the inv command and stats sends no command at
        // all.
        for (String tpl : new String[] {"inv", "trunk", "casino", "stats"}) {
            lines("h|" + tpl, "h|!", "h|x");
        }
        String sent = engine().replaceAll("(?m)^nativeDoc.*\n", "");
        assertEquals("nativeSend /_ui inv close\nnativeSend /_ui inv close\nnativeSend /_ui casino close\n", sent);
    }

    @Test
    public void casinoAndAnimsOpenAsSidePanels() throws Exception {
        // casino takes 76% and anims 42% of the decor width, each cast to int; other templates go
        // back to -1, MATCH_PARENT.
        int width = activity.getWindow().getDecorView().getWidth();
        View root = (View) web.getParent();
        lines("h|casino", "h|!");
        assertEquals((int) (width * 0.76f), root.getLayoutParams().width);
        lines("h|anims", "h|!");
        assertEquals((int) (width * 0.42f), root.getLayoutParams().width);
        lines("h|stats", "h|!");
        assertEquals(-1, root.getLayoutParams().width);
        // The first right edge sent to the engine is the casino panel's width.
        assertTrue(engine().startsWith("nativeDocRight " + (int) (width * 0.76f) + "\n"));
    }

    @Test
    public void cardShowsForItsSecondsAndSendsItsCommandWhenTapped() throws Exception {
        LinearLayout card = GameHost.field(doc, "card");
        TextView title = GameHost.field(doc, "cardTitle");
        // The card stays up for the 3 seconds in its third field: still visible at 2900 ms, gone
        // by 3100 ms; a card with a command gets "  ›" after its title.
        lines("n|1|3|/gps 4|Bank|Open now");
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Bank  ›", title.getText().toString());
        assertEquals("Open now", ((TextView) GameHost.field(doc, "cardText")).getText().toString());
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, card.getVisibility());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, card.getVisibility());

        // With 0 seconds the card stays 20 seconds in this test, and with no command the title has
        // no arrow.
        lines("n|60|0||Note|no command");
        assertEquals("Note", title.getText().toString());
        ShadowLooper.idleMainLooper(19900, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, card.getVisibility());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, card.getVisibility());

        // A non-numeric second field still shows the card, and the short line leaves it in place,
        // so the click hides it and sends its command once.
        lines("n|x|1|/gps 4|Bank|Open now", "n|5|short");
        card.performClick();
        assertEquals(View.GONE, card.getVisibility());
        assertEquals("nativeSend /gps 4\n", engine());
    }

    @Test
    public void pageSendsCommandsAndClosesThroughTheBridge() throws Exception {
        lines("h|dlg", "h|=|id|3", "h|!");
        // Reflection reaches send and close on the object the page sees as AmrpNative.
        Object bridge = shadowOf(web).getJavascriptInterface("AmrpNative");
        Method send = bridge.getClass().getMethod("send", String.class);
        send.setAccessible(true);
        send.invoke(bridge, "/bank withdraw");
        // Text that is not a slash command is not sent; the log shows only the first one.
        send.invoke(bridge, "not a command");
        Method close = bridge.getClass().getMethod("close");
        close.setAccessible(true);
        close.invoke(bridge);
        // close from the bridge posts to the UI thread, so the document stays open until the
        // looper is idled.
        assertTrue(doc.isOpen());
        ShadowLooper.idleMainLooper();
        assertFalse(doc.isOpen());
        assertEquals("nativeSend /bank withdraw\nnativeSend /_ui dlg close 3\n",
                engine().replaceAll("(?m)^nativeDoc.*\n", ""));
    }
}
