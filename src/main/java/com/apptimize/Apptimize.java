/*
 * Wires the SDK together at setup. It builds the runtime from the options, makes two flushers (one
 * on the loaded cache, one on the context's cache directory) that feed an ExperimentStore, and
 * applies option values to the session. It then registers the lifecycle host on the Application,
 * initializes method hooks, and returns a client holding these parts.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;

/**
 * The SDK's entry point.
 */
public class Apptimize {
    public interface OnExperimentRunListener {
        void onExperimentRun(String experimentName, boolean firstRun);
    }

    /**
     * Builds the client, registers its activity lifecycle callbacks on the application and
     * initializes the method hooks.
     */
    public static ApptimizeClient setup(Context context, String appKey, ApptimizeOptions options) {
        // The options are passed to validation here, when the config is built, before any flusher,
        // listener or hook is set up.
        ApptimizeRuntime runtime = new ApptimizeRuntime(context, new ApptimizeConfig(options));
        Flusher2 primaryFlusher = new Flusher2(StorageHelper.loadCache(context, runtime));
        Flusher2 backupFlusher = new Flusher2(new Cache(context.getCacheDir()));
        ExperimentStore store = new ExperimentStore(primaryFlusher, backupFlusher);

        PropertySetter propertySetter = new PropertySetter(store.session);
        propertySetter.applyLong(ApptimizeClient.getLongProperty(options));
        propertySetter.applyString(ApptimizeClient.getStringValue(options));

        EventTracker eventTracker = new EventTracker();
        ActivityHost host = new ActivityHost(eventTracker);
        host.listeners.add(new ForegroundListener(eventTracker));
        host.callbacks.add(new ActivityResumeListener(host));
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(host);

        MethodHooks.initialize(context, runtime);
        return new ApptimizeClient(store, eventTracker, runtime, context, appKey, primaryFlusher, backupFlusher, options);
    }
}
