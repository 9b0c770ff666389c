/*
 * Exercises code-block tests and variables on a client created over the Robolectric application.
 * An override stored in the client's store chooses which method of a test object runs. A missing
 * override, or a variant name with no method, falls back to baseline. Variable reads return the
 * stored value, the default, or a preview value only in debug mode. Each test gets a fresh client
 * from setup, and tearDown resets the static debug and verbose flags that some tests switch on, so
 * they cannot leak into later tests.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApptimizeClientTest {
    private ApptimizeClient client;

    /** The test's key is built from the blank string table, so every code-block test is stored under "". */
    private static final String TEST_KEY = "";

    /**
     * Records each method that ran; the tests expect the override's variant name to select the
     * method of that name, with baseline as the fallback.
     */
    public static class ButtonTest implements ApptimizeTest {
        final List<String> ran = new ArrayList<>();

        @Override public void baseline() {
            ran.add("baseline");
        }

        public void green() {
            ran.add("green");
        }

        public void broken() {
            // Lets a test check that an exception thrown by a variant is handed back by
            // executeTest instead of propagating.
            throw new IllegalStateException("variant failed");
        }
    }

    @Before public void setUp() {
        client = Apptimize.setup(RuntimeEnvironment.getApplication(), "key", new ApptimizeOptions());
    }

    @After public void tearDown() {
        // These flags are static and outlive the test instance, so they are reset after every
        // test.
        ApptimizeRuntime.debugMode = false;
        Logger.verbose = false;
    }

    @Test public void executeTestRunsTheOverriddenVariantAndRecordsIt() {
        ButtonTest test = new ButtonTest();
        client.getStore().putExperiment(TEST_KEY, new ExperimentOverride("button", "green", false, null, null));

        // executeTest returns null when the variant completes without throwing.
        assertNull(client.executeTest("button", test));

        assertEquals(List.of("green"), test.ran);
        // Running the overridden variant records exactly one participation under the test's key.
        assertEquals(1, client.getTestInfos().get(TEST_KEY).getParticipations());
    }

    @Test public void executeTestFallsBackToBaseline() {
        ButtonTest test = new ButtonTest();
        assertNull(client.executeTest("button", test));

        client.getStore().putExperiment(TEST_KEY, new ExperimentOverride("button", "missing", false, null, null));
        // A variant name with no matching method also falls back to baseline.
        assertNull(client.executeTest("button", test));

        assertEquals(List.of("baseline", "baseline"), test.ran);
        // The baseline runs record no participation at all.
        assertEquals(0, client.getTestInfos().size());
    }

    @Test public void variantExceptionComesBackAndRunTestByNameRunsTheMethod() {
        ButtonTest test = new ButtonTest();
        client.getStore().putExperiment(TEST_KEY, new ExperimentOverride("button", "broken", false, null, null));

        RuntimeException result = client.executeTest("button", test);

        assertEquals("variant failed", result.getMessage());
        // runTestByName runs the named variant directly, without consulting the override, and
        // returns null on success.
        assertNull(client.runTestByName(test, "button", "green"));
        assertEquals(List.of("green"), test.ran);
    }

    @Test public void getVariableGivesTheStoredValueOrTheDefault() {
        ApptimizeVar<String> title = new ApptimizeVar<>("title", String.class, "Hello", null);
        assertEquals("Hello", client.getVariable(title));

        client.getStore().putExperiment("title", new StringExperimentValue("Welcome", false));

        assertEquals("Welcome", client.getVariable(title));
        // The stored value replaces the default and counts as one participation.
        assertEquals(1, client.getTestInfos().get("title").getParticipations());
    }

    @Test public void getVariableReportsMismatches() {
        Diagnostics diagnostics = runtimeDiagnostics();
        ApptimizeVar<Integer> count = new ApptimizeVar<>("count", Integer.class, 3, null);
        client.getStore().putExperiment("count", new StringExperimentValue("7", false));
        // A string stored for an Integer variable is a mismatch, so the default 3 comes back.
        assertEquals(Integer.valueOf(3), client.getVariable(count));

        // The fourth argument is "Old" while the store holds "New"; the test expects this to count
        // as a mismatch too, returning the default "Off".
        ApptimizeVar<String> expected = new ApptimizeVar<>("label", String.class, "Off", "Old");
        client.getStore().putExperiment("label", new StringExperimentValue("New", false));
        assertEquals("Off", client.getVariable(expected));

        // Both reads are counted under VALUE_MISMATCH, and neither records a participation.
        assertEquals(Integer.valueOf(2), diagnostics.counts.get(DiagnosticCode.VALUE_MISMATCH));
        assertEquals(0, client.getTestInfos().size());
    }

    @Test public void previewValueIsUsedOnlyInDebugMode() {
        ApptimizeVar<String> title = new ApptimizeVar<>("title", String.class, "Hello", null);
        // Stored with the flag true; outside debug mode the default "Hello" still comes back.
        client.getStore().putExperiment("title", new StringExperimentValue("Preview", true));
        assertEquals("Hello", client.getVariable(title));

        ApptimizeRuntime.debugMode = true;
        Logger.verbose = true;
        assertEquals("Preview", client.getVariable(title));
        // A second read in debug mode gives the preview value again.
        assertEquals("Preview", client.getVariable(title));
    }

    /**
     * The diagnostics sit on the client's private runtime field, reached by reflection; a missing
     * field fails the test with an AssertionError.
     */
    private Diagnostics runtimeDiagnostics() {
        try {
            java.lang.reflect.Field runtime = ApptimizeClient.class.getDeclaredField("runtime");
            runtime.setAccessible(true);
            return ((ApptimizeRuntime) runtime.get(client)).getDiagnostics();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
