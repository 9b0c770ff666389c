/*
 * The session's long and string values; each stays null until its setter is called.
 */
package com.apptimize;

public class SessionValues {
    Long longValue;
    String stringValue;

    public void setLongValue(long value) {
        longValue = value;
    }

    public void setStringValue(String value) {
        stringValue = value;
    }
}
