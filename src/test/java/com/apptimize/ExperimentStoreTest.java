/*
 * Checks the client's record keeping on a fresh client per test. It covers event tracking into an
 * ordered event log, attributes and the user id on the store's session, and listener notifications
 * that mark the first record. It also covers per-scope values returned as copies, and flushing
 * queued entries into both the primary and the backup cache file.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExperimentStoreTest {
    private Context context;
    private ApptimizeClient client;

    @Before public void setUp() {
        context = RuntimeEnvironment.getApplication();
        client = Apptimize.setup(context, "key", new ApptimizeOptions());
    }

    @Test public void tracksEventsAttributesSessionAndTestInfos() {
        // The event's value is stored under the event name, beside its extra properties, in a
        // single log entry.
        client.trackEvent("purchase", new EventData(9.5), Map.of("item", "book"));
        client.trackDouble("score", 3.0);
        client.setAttribute("plan", "gold");
        client.setDouble("age", 30.0);
        client.setUserId("user-1");

        // Entries are compared by position, so the log's values must keep insertion order.
        List<Map<String, Object>> entries = new ArrayList<>(client.getEventLog().values());
        assertEquals(Map.of("item", "book", "purchase", 9.5), entries.get(0));
        assertEquals(Map.of("score", 3.0), entries.get(1));
        assertEquals(Map.of("plan", "gold", "age", 30.0), client.getStore().attributes);
        assertEquals("user-1", client.getStore().session.userId);
        assertEquals(client.getSessionId(), client.getSessionId());
        // The session id stays the same for one client but differs for a client from a new setup.
        assertFalse(client.getSessionId().equals(Apptimize.setup(context, "key", new ApptimizeOptions()).getSessionId()));
    }

    @Test public void listenerHearsEachRecordWithTheFirstRunMarked() {
        List<String> heard = new ArrayList<>();
        // The listener is given the record's name and whether it is the first record for that
        // name.
        client.addExperimentListener((name, firstRun) -> heard.add(name + ":" + firstRun));
        client.getStore().putExperiment("title", new StringExperimentValue("Welcome", false));
        ApptimizeVar<String> title = new ApptimizeVar<>("title", String.class, "Hello", null);

        client.getVariable(title);
        client.getVariable(title);

        // Both reads notify the listener, but only the first is marked true; both count as
        // participations.
        assertEquals(List.of("title:true", "title:false"), heard);
        assertEquals(2, client.getTestInfos().get("title").getParticipations());
    }

    @Test public void scopedValuesArePerScopeAndCleared() {
        client.setScopedValue(new ScopeKey("screen"), "a", 1);
        client.setScopedValues(new ScopeKey("screen"), Map.of("b", 2));
        Map<String, Object> copy = client.getScopedValues(new ScopeKey("screen"));
        // getScopedValues returns a copy, so clearing it leaves the stored scope untouched.
        copy.clear();

        // Separate ScopeKey instances with the same name reach the same scope.
        assertEquals(Map.of("a", 1, "b", 2), client.getScopedValues(new ScopeKey("screen")));
        assertTrue(client.getScopedValues(new ScopeKey("unknown")).isEmpty());
        client.clearScope(new ScopeKey("screen"));
        assertTrue(client.getScopedValues(new ScopeKey("screen")).isEmpty());
    }

    @Test public void flushAllWritesQueuedEntriesToBothCaches() throws Exception {
        File primary = new File(StorageHelper.getCacheFile(context), "1");
        File backup = new File(context.getCacheDir(), "1");
        client.trackDouble("score", 3.0);
        // Tracking only queues the entry; neither file exists until flushAll.
        assertFalse(primary.exists());
        assertFalse(backup.exists());

        client.flushAll();

        for (File file : new File[] {primary, backup}) {
            assertEquals(3.0, new JSONObject(Files.readString(file.toPath())).getDouble("score"), 0);
        }
        // Once the queue has been flushed, a second flushAll writes nothing, so the deleted
        // primary file stays absent.
        primary.delete();
        client.flushAll();
        assertFalse(primary.exists());
    }
}
