package com.belbezo.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a task every period (in milliseconds) on a timer thread, the first run one period after
 * start, until stop.
 */
public class MyTimeTask {

    private Timer timer;
    private final long period;
    private final TimerTask task;

    public MyTimeTask(long period, TimerTask task) {
        this.period = period;
        this.task = task;
    }

    public void start() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(task, period, period);
        }
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
