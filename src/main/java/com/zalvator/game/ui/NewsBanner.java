/*
 * Builds a non-interactive overlay once in the constructor, then plays queued text messages
 * through it one at a time. show clamps and enqueues a message, and starts the chain only when
 * nothing is on screen. next takes one message, fades it in, and posts a main-thread timer that
 * fades it out and calls next again, so the queue drains itself until it is empty and the showing
 * flag drops.
 */
package com.zalvator.game.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayDeque;

// Breaking-news banner overlaid near the top of the screen; messages are
// queued and shown one after another.
public class NewsBanner {
    private static final String LOGO = "amrp/ennahar_logo.png";
    private static final long FADE_MS = 300;

    private final Activity activity;
    private LinearLayout box;
    private TextView text;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<Object[]> queue = new ArrayDeque<>(); // {text, seconds}
    /**
     * True from the moment next takes a message until next finds the queue empty; while it is
     * true, show only enqueues and the running chain picks the message up later.
     */
    private boolean showing;

    public NewsBanner(Activity activity) {
        this.activity = activity;
        build();
    }

    /**
     * Converts density-independent pixels to whole screen pixels for this display, rounding to the
     * nearest; at a density of 2.0, dp(12) gives 24.
     */
    private int dp(float v) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                v, activity.getResources().getDisplayMetrics()));
    }

    private void build() {
        FrameLayout root = new FrameLayout(activity);
        // The full-screen root claims no clicks or focus, so laying it over the content leaves the
        // game below usable.
        root.setClickable(false);
        root.setFocusable(false);

        box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        // Left-to-right: text, then the breaking badge, then the logo at the right edge.
        box.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        box.setPadding(dp(12), dp(5), dp(6), dp(5));
        // Both gradient colours carry an alpha below full, so the game shows faintly through the
        // banner.
        GradientDrawable bg = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xE60A1440, 0xF0102A7A});
        bg.setCornerRadius(dp(10));
        bg.setStroke(dp(1), 0x66FFFFFF);
        box.setBackground(bg);
        box.setVisibility(View.GONE);
        box.setClickable(false); // touches pass straight through to the game

        text = new TextView(activity);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        text.setTextDirection(View.TEXT_DIRECTION_RTL);
        text.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // Long messages wrap to at most two lines within the 330 dp width cap and end in an
        // ellipsis beyond that.
        text.setMaxLines(2);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setShadowLayer(3f, 0, 1f, 0xFF000000);
        text.setMaxWidth(dp(330));
        box.addView(text, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // "عاجل" ("breaking") badge.
        TextView breaking = new TextView(activity);
        breaking.setText("عاجل");
        breaking.setTextColor(Color.WHITE);
        breaking.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        breaking.setTypeface(Typeface.DEFAULT_BOLD);
        breaking.setPadding(dp(7), dp(1), dp(7), dp(2));
        GradientDrawable red = new GradientDrawable();
        red.setColor(0xFFD7141A);
        red.setCornerRadius(dp(4));
        breaking.setBackground(red);
        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        bp.leftMargin = dp(8);
        bp.rightMargin = dp(8);
        box.addView(breaking, bp);

        // Ennahar logo.
        ImageView logo = new ImageView(activity);
        logo.setAdjustViewBounds(true);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        try (InputStream in = activity.getAssets().open(LOGO)) {
            Bitmap b = BitmapFactory.decodeStream(in);
            if (b != null) {
                logo.setImageBitmap(b);
            }
        } catch (Exception ignored) {
            // no logo -> text-only banner
        }
        // The fixed 30 dp height with adjustViewBounds lets the logo's width follow the bitmap's
        // aspect ratio.
        box.addView(logo, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, dp(30)));

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        root.addView(box, lp);
        activity.addContentView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Once the root is measured, place the banner 16% of its height down from the top.
        root.post(() -> {
            // For a root 1080 px tall the margin becomes round(172.8) = 173 px; reading the height
            // inside the posted runnable keeps it from being taken as zero before layout.
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) box.getLayoutParams();
            p.topMargin = Math.round(root.getHeight() * 0.16f);
            box.setLayoutParams(p);
        });
    }

    // Queues a message for 3..20 seconds; at most four wait in the queue, so
    // simultaneous pushes never pile up on screen.
    public void show(String message, int seconds) {
        if (message == null || message.isEmpty()) {
            return;
        }
        // A request for 1 second shows for 3, and one for 60 shows for 20.
        if (seconds < 3) {
            seconds = 3;
        }
        if (seconds > 20) {
            seconds = 20;
        }
        queue.add(new Object[] {message, seconds});
        // The limit is applied after adding, so a fifth push evicts the message queued earliest,
        // not the new one; the message on screen has already left the queue and is unaffected.
        if (queue.size() > 4) {
            queue.poll(); // drop the oldest
        }
        if (!showing) {
            next();
        }
    }

    private void next() {
        Object[] n = queue.poll();
        // An empty queue ends the chain; the next call to show restarts it because showing is now
        // false.
        if (n == null) {
            showing = false;
            return;
        }
        showing = true;
        text.setText((String) n[0]);
        // Each message starts transparent and 12 dp above its resting place, then slides down
        // while fading in over FADE_MS.
        box.setAlpha(0f);
        box.setTranslationY(-dp(12));
        box.setVisibility(View.VISIBLE);
        box.animate().alpha(1f).translationY(0f).setDuration(FADE_MS).start();

        // The display timer starts together with the fade-in, so with seconds = 5 the fade-out
        // begins 5000 ms after next runs, and the following message appears about 300 ms later,
        // when the fade-out's end action calls next.
        handler.postDelayed(() -> box.animate().alpha(0f).translationY(-dp(12))
                        .setDuration(FADE_MS)
                        .withEndAction(() -> {
                            box.setVisibility(View.GONE);
                            next(); // then the next queued message, if any
                        })
                        .start(),
                ((Integer) n[1]) * 1000L);
    }
}
