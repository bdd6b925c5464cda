/*
 * Checks that DLog writes to Android's log only while the static DEV_MODE flag is true, at the
 * level each method names.
 */
package me.lanrivel.forcefield.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DLogTest {

    /**
     * Clears ShadowLog, logs one message per method under tag T, and returns the log levels in
     * call order.
     */
    private static List<Integer> logAll() {
        ShadowLog.clear();
        DLog.debug("T", "d");
        DLog.error("T", "e");
        DLog.warning("T", "w");
        DLog.info("T", "i");
        List<Integer> types = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T")) {
            types.add(item.type);
        }
        return types;
    }

    @Test
    public void logsOnlyInDevMode() {
        assertTrue(logAll().isEmpty());
        DLog.DEV_MODE = true;
        try {
            assertEquals(Arrays.asList(Log.DEBUG, Log.ERROR, Log.WARN, Log.INFO), logAll());
        } finally {
            // DEV_MODE is static, so it is reset even when the assertion fails, keeping other
            // tests silent.
            DLog.DEV_MODE = false;
        }
    }
}
