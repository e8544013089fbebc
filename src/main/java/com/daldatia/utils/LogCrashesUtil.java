/*
 * Gives a lazily created shared instance that registers the imported CrashManager with the build's
 * crash URL and a user email. Found crash reports upload automatically, and a bug-report dialog is
 * then shown on the given context. resetInstance clears the shared instance, so the next
 * getInstance call builds a new one.
 */
package com.daldatia.utils;

import android.content.Context;

import com.daldatia.R;
import com.daldatia.common.BuildVars;
import com.daldatia.dialog.YSBugReportDialog;
import com.daldatia.dialog.YSDialog;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class LogCrashesUtil {
    private static LogCrashesUtil mInstance;

    public static LogCrashesUtil getInstance() {
        synchronized ("") {
            if (mInstance == null) {
                mInstance = new LogCrashesUtil();
            }
            return mInstance;
        }
    }

    public void resetInstance() {
        mInstance = null;
    }

    public void checkForCrashes(final Context activity, String user_email) {
        CrashManagerListener listener = new CrashManagerListener() {
            @Override
            public boolean shouldAutoUploadCrashes() {

                // Returning true uploads reports without asking the user first.
                return true;
            }

            @Override
            public void onNewCrashesFound() {
                super.onNewCrashesFound();
                YSDialog dialog = new YSBugReportDialog(activity);
                dialog.setMessage(activity.getResources().getString(R.string.ys_bug_report_msg));
                dialog.show();
            }
        };
        CrashManager.register(activity, BuildVars.CRASH_URL,
                user_email,
                listener);
    }
}
