package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Contains static helpers for the cache file and the cache
 */
public class StorageHelper {
    private static final String cacheFileName = decode("");

    /**
     * Gets the file used for caching data
     *
     * @param context Context whose files directory holds the file
     *
     * @return The cache file
     */
    public static File getCacheFile(Context context) {
        return new File(context.getFilesDir(), cacheFileName);
    }

    /**
     * Loads the cache through the runtime's storage
     *
     * @param context Context passed to the loading task
     * @param runtime runtime whose storage runs the loading task
     *
     * @return The cache
     */
    public static Cache loadCache(Context context, ApptimizeRuntime runtime) {
        AtomicReference<Cache> out = new AtomicReference<>(null);
        runtime.getStorage().execute(new ContextCallback(context, out));
        return out.get();
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
