package com.zenlanex;

import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    /** The manifest names Application_YS; its onCreate switches the log on and starts the X5 core. */
    @Test
    public void applicationStartsThroughTheManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application_YS);
        boolean logOn = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YSLog")) {
            logOn |= item.type == Log.INFO && item.msg.equals("log on");
        }
        assertTrue(logOn);
    }
}
