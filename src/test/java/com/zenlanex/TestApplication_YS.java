package com.zenlanex;

import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;

import com.daldatia.ui.Classroom;
import com.tencent.smtt.sdk.TbsDownloader;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The application of the tests (robolectric.properties): Application_YS, whose onCreate starts the X5 kit's
 * initialisation and download check on the kit's own threads. Those threads outlive a test, and an earlier test's
 * check still running holds the kit's locks that the next test's Application_YS.onCreate waits for: so each test
 * ends once the kit's work is done.
 */
public class TestApplication_YS extends Application_YS implements TestLifecycleApplication {
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        final HandlerThread kit = TbsDownloader.getsTbsHandlerThread();
        try {
            Classroom.waitFor(() -> (kit == null || shadowOf(kit.getLooper()).isIdle())
                    && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("tbs_preinit")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
