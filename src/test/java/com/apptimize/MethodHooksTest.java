/*
 * Checks how MethodHooks behaves after initialization fails. start can be called repeatedly
 * without effect, and the capability queries give fixed answers. Registrations are dropped, and
 * invoke2 hands back the value it was given.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The native hook module and its hidden names are not to be had, so no hook can load here. */
@RunWith(RobolectricTestRunner.class)
public class MethodHooksTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test public void initializeAndStartReturnWithoutHooks() {
        ApptimizeRuntime runtime = new ApptimizeRuntime(app, new ApptimizeConfig(new ApptimizeOptions()));

        // initialize reports failure, and the calls after it have to cope with that.
        assertFalse(MethodHooks.initialize(app, runtime));
        MethodHooks.start(runtime, app);
        // A repeated start must also return quietly.
        MethodHooks.start(runtime, app);

        assertFalse(MethodHooks.isInitialized());
        assertTrue(MethodHooks.needsWorkaround());
        assertTrue(MethodHooks.supportsApi20());
    }

    @Test public void registrationBeforeInitializationIsIgnoredAndInvoke2GivesTheBridgedValue() throws Exception {
        List<Object> heard = new ArrayList<>();
        Method length = String.class.getMethod("length");
        MethodHook hook = new MethodHook() {
            @Override public void onInvoked(Method method, Object target, Object[] args, Object result) {
                heard.add(result);
            }
        };
        // Registered while MethodHooks is not initialized, so the hook is never notified.
        MethodHooks.register(length, hook);
        MethodHooks.registerByName(String.class, "length", hook);

        // invoke2 returns its third argument, 5, unchanged, and the hook hears nothing.
        assertEquals(5, MethodHooks.invoke2("hello", length, 5));
        assertTrue(heard.isEmpty());
    }
}
