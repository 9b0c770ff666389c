/*
 * Holds the shared pieces that one setup builds: the config, a diagnostics counter, a warning log,
 * storage on the context's cache file, and a scheduler factory. Only the config and the storage
 * depend on constructor arguments. The rest are created fresh for each runtime.
 */
package com.apptimize;

import android.content.Context;

/**
 * Holds the parts shared by the SDK: config, diagnostics, log, storage and scheduling.
 */
public class ApptimizeRuntime {
    /**
     * Static, so this flag is shared by every runtime in the process.
     */
    public static boolean debugMode;

    private final ApptimizeConfig config;
    private final Diagnostics diagnostics = new Diagnostics();
    private final RuntimeLog log = new RuntimeLog();
    private final Storage storage;
    private final SchedulerFactory schedulerFactory = new SchedulerFactory();

    public ApptimizeRuntime(Context context, ApptimizeConfig config) {
        this.config = config;
        this.storage = new Storage(StorageHelper.getCacheFile(context));
    }

    public ApptimizeConfig getConfig() {
        return config;
    }

    public Diagnostics getDiagnostics() {
        return diagnostics;
    }

    public RuntimeLog getLog() {
        return log;
    }

    public Storage getStorage() {
        return storage;
    }

    public SchedulerFactory getSchedulerFactory() {
        return schedulerFactory;
    }
}
