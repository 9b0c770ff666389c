/*
 * Makes a main-looper Scheduler for each task it is given.
 */
package com.apptimize;

public class SchedulerFactory {
    public Scheduler create(Runnable task) {
        return new Scheduler(task);
    }
}
