/*
 * Checks that Logger writes to the XxBeiAPI tag only while enabled, and that level 5 is logged as
 * Log.WARN.
 */
package com.seldavan.mp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void logsOnlyWhenEnabled() {
        Logger.log(5, "off");
        assertTrue(ShadowLog.getLogsForTag("XxBeiAPI").isEmpty());
        Logger.setEnabled(true);
        Logger.log(5, "on");
        // Logging is switched off again before the asserts, so a failed assert still leaves it off
        // for later tests.
        Logger.setEnabled(false);
        assertEquals(1, ShadowLog.getLogsForTag("XxBeiAPI").size());
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("XxBeiAPI").get(0).type);
    }
}
