package com.apptimize;

import java.util.concurrent.Callable;

public class Tracer {
    /**
     * Gives the task's result; on an exception, logs it and gives the fallback.
     */
    public static <T> T trace(String tag, T fallback, Callable<T> task) {
        try {
            return task.call();
        } catch (Exception e) {
            Logger.error(tag, e.toString(), e);
            return fallback;
        }
    }
}
