/*
 * Keeps one process-wide instance holding a single remark receiver and a Context, and each setter
 * replaces the value held before.
 */
package com.belbezo.utils;

import android.content.Context;

/**
 * Holds the receiver of a courseware page's remark (speaker notes).
 */
public class PPTRemarkUtil {

    private static volatile PPTRemarkUtil mInstance;
    private ChangePPtRemarkIF changePPtRemarkIF;
    private Context context;

    public interface ChangePPtRemarkIF {
        /**
         * Receives a remark text, a JSON text and a number n, as the caller supplies them.
         */
        void changePPtRemark(String remark, String json, int n);
    }

    public static PPTRemarkUtil getInstance() {
        // Double-checked locking: thanks to the volatile field, the outer check skips the lock
        // once the instance exists, and the inner check stops two threads from both creating one.
        if (mInstance == null) {
            synchronized (PPTRemarkUtil.class) {
                if (mInstance == null) {
                    mInstance = new PPTRemarkUtil();
                }
            }
        }
        return mInstance;
    }

    public void setChangePPtRemarkIF(ChangePPtRemarkIF changePPtRemarkIF) {
        this.changePPtRemarkIF = changePPtRemarkIF;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
