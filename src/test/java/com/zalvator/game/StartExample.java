/*
 * Prints rather than asserts: it starts SAMP, supplies by hand the surface and page-finished
 * events that Robolectric never produces, and feeds a sample document, a card, a news line and a
 * status. It then prints the visible texts, the last script sent to the page and every call the
 * engine log recorded. Server lines are passed as bytes encoded with the class's charset, the form
 * onServerLine takes.
 */
package com.zalvator.game;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

/**
 * Starts the game screen under Robolectric and plays the engine's part for a moment; left out of
 * the default test run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * Encoding with this single-byte charset turns each character into one byte, which
     * onServerLine decodes back into text.
     */
    private static final Charset CP = Charset.forName("windows-1252");

    @Test
    public void run() throws Exception {
        GameHost.prepare(RuntimeEnvironment.getApplication());
        SAMP samp = Robolectric.buildActivity(SAMP.class).setup().get();
        // The mark is taken before any line is sent, so logSince later prints every call made
        // during the run.
        long mark = GameHost.logMark();
        // The display's part: Robolectric draws nothing, so the video's surface comes here.
        TextureView video = find(samp.getWindow().getDecorView(), TextureView.class);
        // 1280 and 720 are passed as the width and height of the new surface.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 1280, 720);

        // h|dlg opens a dlg document, each h|=|key|value sets a field, and h|! shows it; the n|
        // line is a card carrying a command, a title and a text.
        for (String line : new String[] {"h|dlg", "h|=|id|12", "h|=|title|Bank", "h|=|Balance|5000 DA",
                "h|=|Withdraw|/bank withdraw", "h|!", "n|6|3|/gps bank|Bank|The bank is open"}) {
            samp.onServerLine(line.getBytes(CP));
        }
        samp.showNews("Le serveur redémarre à minuit", 8);
        samp.setLoadingStatus("Connecting to the server...", false);
        // Five seconds of looper time run the posted tasks and any timers due in that span.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The WebView's part: Robolectric loads no page, so doc.html "finishes" here.
        WebView web = find(samp.getWindow().getDecorView(), WebView.class);
        // AmrpDoc renders only after the page reports finished, so without this call nothing would
        // be evaluated in the page.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());

        System.out.println("== The screen");
        ProgressBar bar = find(samp.getWindow().getDecorView(), ProgressBar.class);
        System.out.println("loading screen: progress " + bar.getProgress() + "%");
        print(samp.getWindow().getDecorView());
        System.out.println("document page: " + shadowOf(web).getLastEvaluatedJavascript());

        // h|x closes the open document, so the overlay's visibility prints false and the log gains
        // the close command.
        samp.onServerLine("h|x".getBytes(CP));
        ShadowLooper.idleMainLooper();
        System.out.println("document open after h|x: " + (((View) web.getParent()).getVisibility() == View.VISIBLE));
        System.out.println("== The engine received");
        System.out.print(GameHost.logSince(mark));
    }

    /**
     * Walks visible views depth first; an invisible or gone view is skipped along with everything
     * under it.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("text: " + ((TextView) v).getText());
        }
        if (v instanceof WebView) System.out.println("document overlay: shown");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }

    /**
     * Returns the first view of the type in depth-first child order, checking the view itself
     * first, or null when none matches.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
