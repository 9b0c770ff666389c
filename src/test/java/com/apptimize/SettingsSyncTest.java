/*
 * Exercises SettingsSync, which saves registered settings into the cache store of a Flusher2 and
 * loads them back into handlers. The Setting test double records every value it is given. Tests
 * cover scheduled saves on the main looper, per-type parsing on load, removal of failed or flagged
 * settings, and the cases where storage is disabled or the sync has been stopped. putCached and
 * getCached reach the store directly through its edit and read sessions.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApptimizeRuntime runtime;
    private Flusher2 flusher;
    private int saves;
    /**
     * The lock only increments saves, which lets the tests count how many saves ran.
     */
    private final SyncLock lock = () -> saves++;

    static class Setting<T> implements ValueHandler<T> {
        final String name;
        T value;
        boolean remove;
        /**
         * When set, getValue throws it, standing in for a setting that cannot produce its value on
         * save.
         */
        JSONException failure;
        /**
         * Every value passed to apply, in order, including null for a key missing from the store.
         */
        final List<T> applied = new ArrayList<>();

        Setting(String name, T value) {
            this.name = name;
            this.value = value;
        }

        @Override public String getName() {
            return name;
        }

        @Override public void apply(T loaded) {
            applied.add(loaded);
        }

        @Override public boolean shouldRemove() {
            return remove;
        }

        @Override public T getValue() throws JSONException {
            if (failure != null) {
                throw failure;
            }
            return value;
        }
    }

    @Before public void setUp() {
        runtime = new ApptimizeRuntime(app, new ApptimizeConfig(new ApptimizeOptions()));
        // One store serves the whole test, so a sync created later reads what an earlier one
        // saved.
        flusher = new Flusher2(StorageHelper.loadCache(app, runtime));
    }

    @Test public void scheduledSaveLoadsIntoANewSync() throws Exception {
        SettingsSync sync = new SettingsSync(lock, flusher, runtime);
        sync.register(SettingsSync.jsonObjectType, new Setting<>("obj", new JSONObject("{\"a\":1}")));
        sync.register(SettingsSync.jsonArrayType, new Setting<>("list", new JSONArray("[1,2]")));
        sync.register(SettingsSync.longType, new Setting<>("count", 5L));

        sync.schedule(1000);
        // With schedule(1000) pending, scheduleDefault has to replace it. There is no save by 1500
        // ms and exactly one by 2100 ms, so the default delay ends after 1500 ms and by 2100 ms.
        sync.scheduleDefault();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0, saves);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, saves);

        SettingsSync loaded = new SettingsSync(lock, flusher, runtime);
        Setting<JSONObject> obj = register(loaded, SettingsSync.jsonObjectType, "obj", null);
        Setting<JSONArray> list = register(loaded, SettingsSync.jsonArrayType, "list", null);
        Setting<Long> count = register(loaded, SettingsSync.longType, "count", null);
        // A key that was never saved still gets apply(null).
        Setting<Long> absent = register(loaded, SettingsSync.longType, "absent", null);
        loaded.load();

        assertEquals(1, obj.applied.get(0).getInt("a"));
        assertEquals(2, list.applied.get(0).length());
        assertEquals(Arrays.asList(5L), count.applied);
        assertEquals(Arrays.asList((Long) null), absent.applied);
    }

    @Test public void valuesThatDoNotParseAreNotApplied() {
        // Malformed JSON and a non-number: a failed parse skips apply entirely instead of passing
        // null.
        putCached("obj", "{bad");
        putCached("count", "many");
        putCached("other", "7");
        SettingsSync sync = new SettingsSync(lock, flusher, runtime);
        Setting<JSONObject> obj = register(sync, SettingsSync.jsonObjectType, "obj", null);
        Setting<Long> count = register(sync, SettingsSync.longType, "count", null);
        Setting<Long> other = register(sync, SettingsSync.longType, "other", null);

        sync.load();

        assertTrue(obj.applied.isEmpty());
        assertTrue(count.applied.isEmpty());
        // A well-formed value is still applied when other keys fail to parse.
        assertEquals(Arrays.asList(7L), other.applied);
    }

    @Test public void saveRemovesFailedAndRemovedSettings() {
        putCached("broken", "{}");
        putCached("gone", "1");
        SettingsSync sync = new SettingsSync(lock, flusher, runtime);
        Setting<JSONObject> broken = register(sync, SettingsSync.jsonObjectType, "broken", null);
        // getValue throws on save; this is counted once as SETTING_SAVE_FAILED and the cached key
        // is removed.
        broken.failure = new JSONException("no value");
        Setting<Long> gone = register(sync, SettingsSync.longType, "gone", 1L);
        // shouldRemove returning true deletes the cached key on save.
        gone.remove = true;
        sync.register(SettingsSync.longType, new Setting<>("kept", 3L));

        sync.save();

        assertEquals(Integer.valueOf(1), runtime.getDiagnostics().counts.get(DiagnosticCode.SETTING_SAVE_FAILED));
        assertNull(getCached("broken"));
        assertNull(getCached("gone"));
        assertEquals("3", getCached("kept"));
        // The long 3 is stored as the text "3"; the single save ran the lock once.
        assertEquals(1, saves);
    }

    @Test public void disabledStorageOrStoppedSyncWritesNothing() throws Exception {
        // A plain file where storage expects a directory makes loadCache return null.
        File notADirectory = new File(app.getFilesDir(), "plain-file");
        notADirectory.createNewFile();
        // A runtime whose storage points at that plain file.
        ApptimizeRuntime disabled = new ApptimizeRuntime(app, runtime.getConfig()) {
            final Storage storage = new Storage(notADirectory);

            @Override public Storage getStorage() {
                return storage;
            }
        };
        assertNull(StorageHelper.loadCache(app, disabled));

        SettingsSync sync = new SettingsSync(lock, flusher, disabled);
        sync.register(SettingsSync.longType, new Setting<>("count", 5L));
        sync.schedule(10);
        // Scheduling with disabled storage posts nothing to the main looper.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        sync.save();

        SettingsSync stopped = new SettingsSync(lock, flusher, runtime);
        Setting<Long> count = register(stopped, SettingsSync.longType, "count", 5L);
        // After stop, save writes nothing, load applies nothing, and the lock is never called.
        stopped.stop();
        stopped.save();
        stopped.load();

        assertNull(getCached("count"));
        assertTrue(count.applied.isEmpty());
        assertEquals(0, saves);
    }

    @Test public void editWritesOnlyWhenMarkedSuccessful() {
        StoreEditor editor = flusher.getStore().beginEdit();
        editor.put("count", "1");
        // Closing without markSuccessful discards the put.
        editor.close();
        assertNull(getCached("count"));

        putCached("count", "2");
        assertEquals("2", getCached("count"));
    }

    /**
     * Registers a new Setting and returns it, so the test can inspect what apply received.
     */
    private static <T> Setting<T> register(SettingsSync sync, TypedKey<T> key, String name, T value) {
        Setting<T> setting = new Setting<>(name, value);
        sync.register(key, setting);
        return setting;
    }

    private void putCached(String key, String value) {
        StoreEditor editor = flusher.getStore().beginEdit();
        editor.put(key, value);
        // Marked successful before close, so the write is kept.
        editor.markSuccessful();
        editor.close();
    }

    private String getCached(String key) {
        StoreSession session = flusher.getStore().beginRead();
        try {
            return session.get(key);
        } finally {
            session.close();
        }
    }
}
