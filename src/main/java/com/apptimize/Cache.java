/*
 * Stores each key as its own UTF-8 file under one directory. It hands out sessions that take the
 * read or the write side of one read-write lock, so many readers can share access while an editor
 * has it alone. read and write are package-private and are reached through those sessions.
 */
package com.apptimize;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A key/value store kept as one UTF-8 file a key in a directory, read and edited in sessions.
 */
public class Cache {
    private static final String logTag = Cache.class.getSimpleName();
    private final File dir;
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public Cache(File dir) {
        this.dir = dir;
    }

    public StoreSession beginRead() {
        return new StoreSession(this, lock.readLock());
    }

    public StoreEditor beginEdit() {
        return new StoreEditor(this, lock.writeLock());
    }

    String read(String key) {
        File file = new File(dir, key);
        // A missing key, or a key that names a directory, reads as null, the same as an I/O
        // failure.
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error(logTag, "Cannot read " + key, e);
            return null;
        }
    }

    void write(String key, String value) {
        File file = new File(dir, key);
        // A null value deletes the key's file; this is how StoreEditor.remove takes effect.
        if (value == null) {
            if (file.isFile()) {
                file.delete();
            }
            return;
        }
        try {
            // Creates the directory on the first write, so a cache can be built on a directory
            // that does not exist yet.
            dir.mkdirs();
            Files.write(file.toPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.error(logTag, "Cannot write " + key, e);
        }
    }
}
