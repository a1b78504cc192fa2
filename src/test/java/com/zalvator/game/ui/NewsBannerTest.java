/*
 * Checks NewsBanner's timed message queue: empty or null messages are ignored, each message stays
 * for its requested seconds after clamping, and at most four messages wait behind the one shown.
 * The box and text views are read from private fields, and time is moved forward only by idling
 * the main looper.
 */
package com.zalvator.game.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvator.game.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NewsBannerTest {

    private NewsBanner banner;
    private LinearLayout box;
    private TextView text;

    @Before
    public void start() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner = new NewsBanner(activity);
        box = GameHost.field(banner, "box");
        text = GameHost.field(banner, "text");
    }

    private void after(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void messageShowsForItsClampedSecondsThenTheNext() {
        // Neither an empty nor a null message shows the box.
        banner.show("", 5);
        banner.show(null, 5);
        assertEquals(View.GONE, box.getVisibility());

        banner.show("first", 1);
        banner.show("second", 60);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals("first", text.getText().toString());
        // "first" asked for 1 s but is still shown at 2900 ms and replaced by 3400 ms, so short
        // times are raised to about 3 s; "second" asked for 60 s, yet the box is gone by 23.8 s in
        // total, so long times are cut.
        after(2900);
        assertEquals("first", text.getText().toString());
        after(500);
        assertEquals("second", text.getText().toString());
        after(19400);
        assertEquals(View.VISIBLE, box.getVisibility());
        after(1000);
        assertEquals(View.GONE, box.getVisibility());
    }

    @Test
    public void atMostFourWaitTheOldestWaitingIsDropped() {
        // Six queued at once: m1 shows and m2 to m6 wait, which is five waiting, so m2, the oldest
        // waiting, is dropped and the other four follow every 3300 ms.
        for (String m : new String[] {"m1", "m2", "m3", "m4", "m5", "m6"}) banner.show(m, 3);
        StringBuilder seen = new StringBuilder(text.getText());
        for (int i = 0; i < 4; i++) {
            after(3300);
            seen.append(' ').append(text.getText());
        }
        assertEquals("m1 m3 m4 m5 m6", seen.toString());
        after(3300);
        assertEquals(View.GONE, box.getVisibility());
    }
}
