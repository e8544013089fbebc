package com.belbezo.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * Runs a task every period (in milliseconds) on the main thread, the first run one period after
 * start, until stop.
 */
public class MyTimeTask {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long period;
    private final TimerTask task;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, period);
            task.run();
        }
    };

    public MyTimeTask(long period, TimerTask task) {
        this.period = period;
        this.task = task;
    }

    public void start() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, period);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
