/*
 * Checks Apptimize.setup and option parsing. The event tracker follows an activity's lifecycle.
 * Options are trimmed, written back, and read through the client's static readers. Unknown names
 * and values that are not strings or not numbers raise ConfigException.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test public void setupFollowsTheActivityLifecycle() {
        EventTracker tracker = Apptimize.setup(app, "key", new ApptimizeOptions()).getEventTracker();

        // Creating and resuming the activity marks the tracker foreground and points it at that
        // activity; pausing clears foreground.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(tracker.foreground);
        assertSame(controller.get(), tracker.activity.get());

        controller.pause();
        assertFalse(tracker.foreground);
    }

    /** The valid keys and the keys the readers look up are hidden and blank, so "" is the one valid key. */
    @Test public void setupValidatesTrimsAndAppliesTheOptions() {
        ApptimizeOptions options = new ApptimizeOptions();
        // The value is padded with spaces, and setup writes the trimmed value back into the
        // options.
        options.setProperty("", " 42 ");

        ApptimizeClient client = Apptimize.setup(app, "key", options);

        assertEquals("42", options.getProperty(""));
        // The same trimmed text is parsed as a long and also kept as a string on the session.
        assertEquals(Long.valueOf(42), client.getStore().session.values.longValue);
        assertEquals("42", client.getStore().session.values.stringValue);
        assertEquals("42", ApptimizeClient.getFirstMappedValue(options));
        assertEquals("42", ApptimizeClient.getSecondMappedValue(options));
        assertEquals("42", ApptimizeClient.getOptionalProperty(options));
        // With a value present, the optional flag gives FALSE, not null; after the value becomes
        // true, readBooleanFlag returns true.
        assertEquals(Boolean.FALSE, ApptimizeClient.getOptionalFlag(options));
        options.setProperty("", "true");
        assertTrue(ApptimizeClient.readBooleanFlag(options));

        Properties empty = new Properties();
        assertNull(ApptimizeClient.getFirstMappedValue(empty));
        assertNull(ApptimizeClient.getLongProperty(empty));
        assertNull(ApptimizeClient.getOptionalFlag(empty));
        // With nothing set, the nullable readers give null and readBooleanFlag gives false.
        assertFalse(ApptimizeClient.readBooleanFlag(empty));
    }

    @Test public void invalidOptionsThrowConfigException() {
        ApptimizeOptions unknownKey = new ApptimizeOptions();
        unknownKey.setProperty("color", "red");
        // An unknown option name makes setup throw.
        assertThrows(ConfigException.class, () -> Apptimize.setup(app, "key", unknownKey));

        ApptimizeOptions nullValue = new ApptimizeOptions();
        // put stores an Integer rather than a String, and the config constructor rejects it.
        nullValue.put("", 5);
        assertThrows(ConfigException.class, () -> new ApptimizeConfig(nullValue));

        ApptimizeOptions notANumber = new ApptimizeOptions();
        notANumber.setProperty("", "many");
        // Text that is not a number makes the long reader throw ConfigException.
        assertThrows(ConfigException.class, () -> ApptimizeClient.getLongProperty(notANumber));

        // propertyNames lists the accepted name first, so validation must still reject the unknown
        // name that follows it.
        Properties validFirst = new Properties() {
            @Override public Enumeration<?> propertyNames() {
                return Collections.enumeration(List.of("", "color"));
            }
        };
        validFirst.setProperty("", "1");
        validFirst.setProperty("color", "red");
        // Validation runs with debugMode on, and the static flag is set back to false afterwards.
        ApptimizeRuntime.debugMode = true;
        assertThrows(ConfigException.class, () -> ApptimizeClient.validateProperties(validFirst));
        ApptimizeRuntime.debugMode = false;
    }
}
