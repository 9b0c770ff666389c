/*
 * Runnable that builds a Cache on the context's cache file and publishes it through the shared
 * AtomicReference, so the caller can read the result after the task has run.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Opens the Cache on the context's cache file.
 */
public class ContextCallback implements Runnable {
    private final Context context;
    private final AtomicReference<Cache> out;

    public ContextCallback(Context context, AtomicReference<Cache> out) {
        this.context = context;
        this.out = out;
    }

    @Override public void run() {
        out.set(new Cache(StorageHelper.getCacheFile(context)));
    }
}
