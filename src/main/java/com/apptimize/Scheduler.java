package com.apptimize;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main looper after a delay; a new schedule replaces a pending run.
 */
public class Scheduler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;

    Scheduler(Runnable task) {
        this.task = task;
    }

    public void schedule(long delayMs) {
        handler.removeCallbacks(task);
        handler.postDelayed(task, delayMs);
    }
}
