package com.apptimize;

import java.io.File;

/**
 * Runs storage tasks while its directory is usable.
 */
public class Storage {
    private final File dir;

    public Storage(File dir) {
        this.dir = dir;
    }

    public boolean isEnabled() {
        return dir.isDirectory() || dir.mkdirs();
    }

    public void execute(Runnable task) {
        if (isEnabled()) {
            task.run();
        }
    }
}
