/*
 * Shows documents sent by the server as HTML in a WebView over a dimmed backdrop, and short
 * notification cards on a layer that lets touches through. The game feeds lines to onLine.
 * "h|name" starts a template and clears its fields, and "h|=|key|value" adds a field. After that,
 * "h|!" renders the page, "h|." pushes new data to it and "h|x" closes it, while "n|..." pops up a
 * card. Render script waits in pending until the page has loaded. Native calls report whether a
 * document is open and where a side panel ends. Page clicks come back through Bridge as slash
 * commands.
 */
package com.zalvator.game.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Documents and dialogs inside the game as HTML pages over a dimmed backdrop,
 * plus short notification cards. Clicks go back to the game as ordinary
 * commands (/_ui ...).
 */
public class AmrpDoc {
    /**
     * The same charset decodes incoming text and encodes outgoing commands, so each character maps
     * to one byte both ways.
     */
    private static final Charset CP = Charset.forName("windows-1252");

    /** Decodes server text bytes as windows-1252. */
    public static String decode(byte[] b) { return b == null ? "" : new String(b, CP); }

    private final Activity activity;
    /**
     * Main-looper handler for the card timeout and for Bridge.close, because JavascriptInterface
     * methods are called off the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private FrameLayout root;
    private WebView web;
    /**
     * Set once the page has finished loading; until then, render script is stored in pending
     * instead of being run.
     */
    private boolean ready;
    private String pending;

    // accumulated document state
    private String tpl = "";
    /**
     * Insertion-ordered fields for the current template; a repeated key overwrites the old value,
     * and a new template name clears them all.
     */
    private final Map<String, String> data = new LinkedHashMap<>();

    // notification card
    private LinearLayout card;
    private TextView cardTitle, cardText;
    private View cardStripe;
    private final Runnable hideCard = () -> { if (card != null) card.setVisibility(View.GONE); };
    /**
     * Command sent when the card is tapped; an empty value sends nothing, because send drops
     * anything that does not start with "/".
     */
    private String cardCmd = "";

    private static void docOpen(boolean open) {
        // A native failure, such as the library not being loaded, is logged instead of thrown.
        try { nativeDocOpen(open); } catch (Throwable t) { Log.e(TAG, "docOpen: " + t); }
    }

    public AmrpDoc(Activity a) {
        activity = a;
        // Without a WebView, web stays null, so show and update do nothing while notification
        // cards still work.
        try { build(); }
        catch (Throwable t) { Log.e(TAG, "no WebView: " + t); web = null; }
        buildCard();
    }

    private int dp(float v) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                v, activity.getResources().getDisplayMetrics()));
    }

    private void build() {
        root = new FrameLayout(activity);
        root.setBackgroundColor(0x66000000);      // dimmed backdrop
        // tap on the backdrop closes
        root.setOnClickListener(v -> close());
        // Clickable so taps on the backdrop are consumed there and do not reach the game
        // underneath.
        root.setClickable(true);
        root.setFocusable(true);
        root.setVisibility(View.GONE);

        web = new WebView(activity);
        web.setBackgroundColor(Color.TRANSPARENT);
        WebSettings s = web.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setAllowFileAccess(true);
        s.setTextZoom(100); // ignore the system font scale
        web.setWebChromeClient(new WebChromeClient());
        web.setWebViewClient(new WebViewClient() {
            @Override public void onPageFinished(WebView v, String url) {
                // Runs on the UI thread when the page has loaded, then flushes any render queued
                // before that.
                ready = true;
                // tell the page where the skin previews live in the private dir
                String base = "file://" + activity.getFilesDir().getAbsolutePath() + "/previews/skins/";
                // JSONObject.quote yields an escaped, quoted string that works as a JS string
                // literal.
                web.evaluateJavascript("AMRP.skinBase=" + JSONObject.quote(base), null);
                // Only the latest queued render runs, because each show before loading overwrites
                // pending.
                if (pending != null) { web.evaluateJavascript(pending, null); pending = null; }
            }
        });
        // Exposes Bridge to the page as window.AmrpNative.
        web.addJavascriptInterface(new Bridge(), "AmrpNative");
        web.loadUrl(PAGE);
        root.addView(web, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The card layer is added after this in buildCard and so sits above it, until show calls
        // bringToFront.
        activity.addContentView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void buildCard() {
        // overlay layer that does not consume touches, so a card drops over
        // the game without blocking it
        FrameLayout layer = new FrameLayout(activity);
        layer.setClickable(false);
        layer.setFocusable(false);

        card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.HORIZONTAL);
        card.setVisibility(View.GONE);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xF2FFFFFF);
        bg.setCornerRadius(dp(12));
        card.setBackground(bg);
        card.setElevation(dp(6));

        cardStripe = new View(activity);
        GradientDrawable sbg = new GradientDrawable();
        // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the left corners are rounded, matching the card's edge.
        sbg.setCornerRadii(new float[]{dp(12),dp(12),0,0,0,0,dp(12),dp(12)});
        sbg.setColor(0xFF1D4ED8);
        cardStripe.setBackground(sbg);
        card.addView(cardStripe, new LinearLayout.LayoutParams(dp(6),
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout col = new LinearLayout(activity);
        col.setOrientation(LinearLayout.VERTICAL);
        col.setPadding(dp(12), dp(9), dp(14), dp(10));

        cardTitle = new TextView(activity);
        cardTitle.setTextColor(0xFF111827);
        cardTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        cardTitle.setTypeface(Typeface.DEFAULT_BOLD);
        cardTitle.setSingleLine(true);
        cardTitle.setEllipsize(TextUtils.TruncateAt.END);

        cardText = new TextView(activity);
        cardText.setTextColor(0xFF374151);
        cardText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        cardText.setMaxLines(3);
        cardText.setEllipsize(TextUtils.TruncateAt.END);

        col.addView(cardTitle);
        col.addView(cardText);
        card.addView(col, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Cancels the pending timeout before hiding, so a later hideCard cannot hide the next card
        // early.
        card.setOnClickListener(v -> {
            handler.removeCallbacks(hideCard);
            card.setVisibility(View.GONE);
            send(cardCmd);
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                dp(320), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = dp(56);
        layer.addView(card, lp);
        activity.addContentView(layer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Returning false leaves every touch unconsumed, so it passes on to the game.
        layer.setOnTouchListener((v, e) -> false);
    }

    public boolean isOpen() { return root != null && root.getVisibility() == View.VISIBLE; }

    public void close() {
        if (root == null) return;
        // Read before hiding, so the close commands below go out only when a document was actually
        // visible; a second close sends nothing.
        boolean was = isOpen();
        root.setVisibility(View.GONE);
        docOpen(false);
        // The "AMRP.clear&&" guard skips the call when the page does not define clear.
        if (web != null) web.evaluateJavascript("AMRP.clear&&AMRP.clear()", null);
        if (was && ("inv".equals(tpl) || "trunk".equals(tpl))) send("/_ui inv close");
        // If no "id" field was received, the command ends in "null".
        if (was && "dlg".equals(tpl)) send("/_ui dlg close " + data.get("id"));
        if (was && "casino".equals(tpl)) send("/_ui casino close");
        // Resetting tpl means a later close cannot send these commands again.
        tpl = "";
    }

    /** A line from the game (`h|...` document / `n|...` notification). */
    public void onLine(String line) {
        if (line.startsWith("n|")) { note(line.substring(2)); return; }
        if (!line.startsWith("h|")) return;
        String rest = line.substring(2);
        if (rest.equals("!")) { show(); return; }
        if (rest.equals("x")) { close(); return; }
        if (rest.equals(".")) { update(); return; }
        // Splits at the first bar only, so "=|gold|1|2" stores gold = "1|2"; bar > 0 drops an
        // empty key.
        if (rest.startsWith("=|")) {
            String kv = rest.substring(2);
            int bar = kv.indexOf('|');
            if (bar > 0) data.put(kv.substring(0, bar), kv.substring(bar + 1));
            return;
        }
        // Any other payload names a new template and drops the previous fields, so "!", "x" and
        // "." cannot be template names.
        tpl = rest; data.clear();
    }

    private void show() {
        if (web == null) return;
        try {
            JSONObject o = new JSONObject();
            // Every value goes into the page as a JSON string.
            for (Map.Entry<String, String> e : data.entrySet()) o.put(e.getKey(), e.getValue());
            // quote() over the template too: tpl goes into the JS string, so a
            // '"' in an unknown id must not break out
            String js = "AMRP.render(" + JSONObject.quote(tpl) + ","
                        + o.toString() + ")";
            // Before the page has loaded, the render is only queued, and onPageFinished runs it.
            if (ready) web.evaluateJavascript(js, null);
            else pending = js;
            // casino and anims open as a side panel instead of covering the screen
            boolean side = "casino".equals(tpl) || "anims".equals(tpl);
            // e.g. on a 2400 px wide screen, casino gets 1824 px and anims gets 1008 px.
            float part = "anims".equals(tpl) ? 0.42f : 0.76f;
            // Width is 0 before the first layout, and then the panel falls back to full width.
            int sw = activity.getWindow().getDecorView().getWidth();
            ViewGroup.LayoutParams lp = root.getLayoutParams();
            if (lp != null) {
                lp.width = (side && sw > 0) ? (int) (sw * part) : ViewGroup.LayoutParams.MATCH_PARENT;
                root.setLayoutParams(lp);
            }
            // tell native code where the panel ends
            int right = (side && sw > 0) ? (int) (sw * part) : Integer.MAX_VALUE;
            try { nativeDocRight(right); } catch (Throwable t) { Log.e(TAG, "docRight: " + t); }
            root.setVisibility(View.VISIBLE);
            // Lifts the document above the card layer, which was added later.
            root.bringToFront();
            docOpen(true);
            // focus the page so it receives key events
            web.requestFocus();
        } catch (Exception e) {
            Log.e(TAG, "show: " + e);
        }
    }

    // pushes new data to the open page without a full render
    private void update() {
        // Unlike show, nothing is queued here, so an update sent while the page is still loading
        // is lost.
        if (web == null || !isOpen()) return;
        try {
            JSONObject o = new JSONObject();
            for (Map.Entry<String, String> e : data.entrySet()) o.put(e.getKey(), e.getValue());
            String js = "AMRP.update&&AMRP.update(" + JSONObject.quote(tpl) + ","
                        + o.toString() + ")";
            if (ready) web.evaluateJavascript(js, null);
        } catch (Exception e) { Log.e(TAG, "update: " + e); }
    }

    /** `sec|kind|cmd|title|body` -> popup card, auto-dismissing. */
    private void note(String rest) {
        // A limit of 5 keeps bars inside the body, e.g. "5|1|/x|T|a|b" gives the body "a|b".
        String[] f = rest.split("\\|", 5);
        if (f.length < 5) return;
        int sec = 8;
        // Clamps to 3..20 seconds, so "60" gives 20 and "1" gives 3; a non-number keeps 8.
        try { sec = Math.max(3, Math.min(20, Integer.parseInt(f[0]))); } catch (NumberFormatException ignored) {}
        int accent;
        switch (f[1]) {
            case "1": accent = 0xFFB91C1C; break;
            case "2": accent = 0xFFEA8A12; break;
            case "3": accent = 0xFF15803D; break;
            default: accent = 0xFF1D4ED8;
        }
        ((GradientDrawable) cardStripe.getBackground()).setColor(accent);
        cardCmd = f[2];
        // The arrow is shown only when tapping the card will send a command.
        cardTitle.setText(f[3] + (cardCmd.isEmpty() ? "" : "  ›"));
        cardText.setText(f[4]);
        card.setVisibility(View.VISIBLE);
        // Resets alpha so every card fades in, even one that replaces a visible card.
        card.setAlpha(0f);
        card.animate().alpha(1f).setDuration(200).start();
        // Restarts the timer so each new card gets its full display time.
        handler.removeCallbacks(hideCard);
        handler.postDelayed(hideCard, sec * 1000L);
    }

    static void send(String cmd) {
        // Forwards only slash commands; null, empty and other text are dropped.
        if (cmd == null || !cmd.startsWith("/")) return;
        try { nativeSend(cmd.getBytes(CP)); } catch (Throwable t) { Log.e(TAG, "send: " + t); }
    }

    private native static void nativeSend(byte[] cmdBytes);
    private native static void nativeDocRight(int allowX);
    private native static void nativeDocOpen(boolean open);

    /** JS -> native. Clicks in the page come back as game commands. */
    private class Bridge {
        @JavascriptInterface public void send(String cmd) { AmrpDoc.send(cmd); }
        /**
         * Posted to the main thread because close touches views, while send runs directly on the
         * bridge thread.
         */
        @JavascriptInterface public void close() { handler.post(AmrpDoc.this::close); }
    }

    private static final String TAG = "AmrpDoc";
    private static final String PAGE = "file:///android_asset/amrp/doc/doc.html";
}
