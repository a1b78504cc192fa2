/*
 * Checks that TestLab stays inert: start with its action and a scenario returns false, leaves it
 * inactive, writes no done marker, and step logs nothing under its tag.
 */
package com.zalvator.launcher.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TestLabTest {

    @Test
    public void gameLoopStaysOffInThisBuild() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(TestLab.start(app, new Intent(TestLab.ACTION).putExtra("scenario", 1)));
        assertFalse(TestLab.active());
        assertFalse(new File(app.getFilesDir(), "testlab-done").exists());
        TestLab.step("menu");
        assertTrue(ShadowLog.getLogsForTag(TestLab.TAG).isEmpty());
    }
}
